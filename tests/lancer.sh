#!/bin/bash
# Construit le manager et lance ses tests dans son propre workbench (tycho-surefire), contre le stand-in
# du webservice, dans un espace de noms réseau et PID privé (loopback seul), sous Xvfb, depuis un dossier
# de travail jetable : le manager y écrit ses fichiers et installe les services à côté.
set -e
racine=$(cd "$(dirname "$0")/.." && pwd)
cd "$racine"
# 1. avec le réseau : tout ce qui vient de Maven Central (build, plateforme cible, exécution des tests)
./mvnw -B verify -DskipTests
./mvnw -B -q dependency:get -Dartifact=org.eclipse.tycho:org.eclipse.tycho.surefire.junit4:4.0.13
./mvnw -B -q dependency:get -Dartifact=org.eclipse.tycho:org.eclipse.tycho.surefire.osgibooter:4.0.13
# 2. le dossier de travail : une copie des sources, dont le module de tests est le dossier courant des tests
travail=$(mktemp -d /tmp/valbetro-tests.XXXXXX)
tar --exclude=./.git --exclude=target -cf - . | tar -C "$travail" -xf -
cp -r stubs/donnees "$travail/donnees"
# le workbench démarre avant les tests : la connexion du premier démarrage est déjà faite
printf 'LOGIN=demo\nPASS=demo\n' > "$travail/tests/valbetro.properties"
echo "dossier de travail : $travail"
# 3. sans réseau : stand-in, Xvfb avec un gestionnaire de fenêtres, et tests hors ligne
export racine travail
exec unshare --net --pid --fork --mount-proc bash -c '
ip link set lo up
Xvfb -displayfd 3 -screen 0 1280x1024x24 -nolisten tcp 3> "$travail/affichage" 2> "$travail/xvfb.log" &
xvfb=$!
until [ -s "$travail/affichage" ]; do sleep 0.2; done
export DISPLAY=:$(cat "$travail/affichage")
openbox > /dev/null 2>&1 &
java "$racine/stubs/WebServiceManager.java" 8089 "$travail/donnees" > "$travail/webservice.log" &
sleep 3
cd "$travail" && ./mvnw -o -B verify -pl ValbeTro,tests
statut=$?
kill $xvfb && wait $xvfb
exit $statut'
