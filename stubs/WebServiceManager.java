/*
 * Stand-in du webservice du vendeur (HttpGet.url), pour faire tourner le manager et ses tests sur cette machine.
 * Ce n'est pas le service réel : il calcule chaque réponse à partir de la requête et des fichiers de
 * données du dossier donné (par défaut stubs/donnees, décrit dans son LISEZMOI).
 *
 * Lancement (JDK seul) : java stubs/WebServiceManager.java <port> [dossier des données]
 * puis le manager avec -Dmanager.url=http://127.0.0.1:<port>/manager-api.php
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WebServiceManager {
	private static Path donnees;

	public static void main(String[] args) throws IOException {
		donnees = Path.of(args.length > 1 ? args[1] : "stubs/donnees");
		HttpServer serveur = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		serveur.createContext("/", WebServiceManager::repondre);
		serveur.start();
		System.out.println("webservice stand-in sur http://127.0.0.1:" + args[0] + "/ (données : " + donnees + ")");
	}

	/** lignes d'un fichier de données, découpées sur ";" (les lignes vides et les commentaires # sont ignorés) */
	private static List<String[]> lire(String fichier) throws IOException {
		List<String[]> lignes = new ArrayList<>();
		for (String ligne : Files.readAllLines(donnees.resolve(fichier)))
			if (!ligne.isBlank() && !ligne.startsWith("#")) lignes.add(ligne.split(";", -1));
		return lignes;
	}

	/** ligne du compte (login;pass;droits;CLID), ou null si l'identifiant ou le mot de passe est faux */
	private static String[] compte(String login, String pass) throws IOException {
		for (String[] c : lire("comptes.csv"))
			if (c[0].equals(login) && c[1].equals(pass)) return c;
		return null;
	}

	/** version;dateLimite d'un service, ou null s'il est inconnu */
	private static String version(String type, String id) throws IOException {
		for (String[] v : lire("versions.csv"))
			if (v[0].equals(type) && v[1].equals(id)) return v[2] + ";" + v[3];
		return null;
	}

	/** les services du compte d'une liste (service ou installateur) : type;id;nom;version;dateLimite;champ1;champ2;champ3 */
	private static String services(String login, String liste, String hote) throws IOException {
		StringBuilder texte = new StringBuilder();
		for (String[] s : lire("services.csv")) {
			if (!s[0].equals(login) || !s[1].equals(liste)) continue;
			// un champ1 qui commence par "/" désigne ce même stand-in (services custom)
			String champ1 = s[5].startsWith("/") ? "http://" + hote + s[5] : s[5];
			texte.append(String.join(";", s[2], s[3], s[4], version(s[2], s[3]), champ1, s[6], s[7])).append('\n');
		}
		return texte.toString();
	}

	private static byte[] zip(Path dossier) throws IOException {
		ByteArrayOutputStream octets = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(octets); Stream<Path> fichiers = Files.walk(dossier)) {
			for (Path f : (Iterable<Path>) fichiers.filter(Files::isRegularFile)::iterator) {
				zip.putNextEntry(new ZipEntry(dossier.relativize(f).toString().replace('\\', '/')));
				zip.write(Files.readAllBytes(f));
				zip.closeEntry();
			}
		}
		return octets.toByteArray();
	}

	private static byte[] reponse(Map<String, String> form, String chemin, String hote) throws IOException {
		String action = form.getOrDefault("action", "");
		String param = form.getOrDefault("param", "");
		if (action.equals("login")) {
			String[] identifiants = (param + "///").split("///", -1);
			String[] c = compte(identifiants[0], identifiants[1]);
			return ((c == null ? "REFUS" : c[2]) + "\n").getBytes(StandardCharsets.UTF_8);
		}
		String[] c = compte(form.get("login"), form.get("pass"));
		if (c == null) return null;
		String texte = null;
		switch (action) {
		case "liste_service":
			texte = services(c[0], "service", hote);
			break;
		case "liste_service_installateur":
			texte = services(c[0], "installateur", hote);
			break;
		case "version_service":
			String[] service = (param + "///").split("///", -1);
			texte = version(service[0], service[1]);
			break;
		case "version_manager":
			String[] manager = lire("manager.csv").get(0);
			texte = manager[0] + ";" + manager[1] + ";" + c[3];
			break;
		case "get_update_url":
			for (String[] u : lire("urls.csv"))
				if (u[0].equals(param)) texte = u[1];
			break;
		case "telecharger_appli":
			// type-plateforme-version.zip est construit à partir du dossier type-plateforme-version/
			if (param.matches("[a-z]+-[a-z0-9]+-[A-Za-z0-9.]+\\.zip") && Files.isDirectory(donnees.resolve(param.replaceFirst("\\.zip$", ""))))
				return zip(donnees.resolve(param.replaceFirst("\\.zip$", "")));
			break;
		case "get_image":
			// logo d'un service custom : son champ1 se termine par son id
			Path logo = donnees.resolve("logos").resolve(chemin.substring(chemin.lastIndexOf('/') + 1)).resolve(param);
			if (param.matches("[a-z-]+\\.png") && Files.isRegularFile(logo)) return Files.readAllBytes(logo);
			break;
		}
		return texte == null ? null : (texte + (texte.endsWith("\n") ? "" : "\n")).getBytes(StandardCharsets.UTF_8);
	}

	private static void repondre(HttpExchange echange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String champ : new String(echange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] nomValeur = champ.split("=", 2);
			if (nomValeur.length == 2) form.put(URLDecoder.decode(nomValeur[0], StandardCharsets.UTF_8), URLDecoder.decode(nomValeur[1], StandardCharsets.UTF_8));
		}
		byte[] corps = echange.getRequestMethod().equals("POST") ? reponse(form, echange.getRequestURI().getPath(), echange.getRequestHeaders().getFirst("Host")) : null;
		System.out.println(form.get("login") + " " + form.get("action") + " " + form.get("param") + " -> " + (corps == null ? "refus" : corps.length + " octets"));
		int statut = corps == null ? 403 : 200;
		if (corps == null) corps = "refus\n".getBytes(StandardCharsets.UTF_8);
		echange.sendResponseHeaders(statut, corps.length);
		echange.getResponseBody().write(corps);
		echange.close();
	}
}
