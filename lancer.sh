#!/bin/sh
# Démarre le manager (produit construit par ./mvnw verify) contre le stand-in du webservice de stubs/,
# dans un espace de noms réseau et PID privé (loopback seul), sous Xvfb si aucun affichage n'est défini,
# depuis un dossier de travail jetable (ou celui donné en argument). Les services s'installent à côté.
set -e
racine=$(cd "$(dirname "$0")" && pwd)
travail=${1:-$(mktemp -d /tmp/valbetro.XXXXXX)/manager}
mkdir -p "$travail"
produit=$racine/product/target/products/valbetro.product/linux/gtk/$(uname -m | sed 's/amd64/x86_64/')
export racine travail produit
exec unshare --net --pid --fork --mount-proc sh -c '
ip link set lo up
java "$racine/stubs/WebServiceManager.java" 8089 "$racine/stubs/donnees" &
if [ -z "$DISPLAY" ]; then
	Xvfb -displayfd 3 -screen 0 1024x768x24 -nolisten tcp 3> "$travail/../affichage" &
	until [ -s "$travail/../affichage" ]; do sleep 0.2; done
	export DISPLAY=:$(cat "$travail/../affichage")
	openbox > /dev/null 2>&1 &
fi
sleep 3
cd "$travail"
echo "manager : affichage $DISPLAY, dossier $travail"
exec java -Dmanager.url=http://127.0.0.1:8089/manager-api.php -jar "$produit"/plugins/org.eclipse.equinox.launcher_*.jar -clearPersistedState -consoleLog'
