/*
 * Tests the form fields, their input filtering and PopForm's checks, then the commun helpers:
 * VerifInput, HttpGet requests and their error dialogs, NewImage icons, DateLocal formats, UnZip
 * and mDns proxy parsing. Dialog tests give their answers with repondre before the call that opens
 * the dialogs, then check the texts in vus, indexed in the order the dialogs appeared. servir acts
 * as a one-request HTTP server on a loopback socket, to capture exactly what HttpGet sends.
 */
package valbetro.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static valbetro.tests.Essai.*;

import champs.Champs;
import champs.ComboInt;
import champs.TextAreaString;
import champs.TextDate;
import champs.TextFloat;
import champs.TextString;
import commun.ActionExterne;
import commun.ColorProvider;
import commun.Configuration;
import commun.DateLocal;
import commun.HttpGet;
import commun.NewImage;
import commun.PopForm;
import commun.UnZip;
import commun.VerifInput;
import commun.VerifInputListener;
import commun.mDns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/** saisie des champs, contrôles des formulaires et aides de commun */
public class CommunTest extends Essai {

	/** un collage avec un caractère interdit ouvre la correction (origine / destination) */
	@Test
	public void collageCorrige() throws Exception {
		demarrage();
		TextString login = new TextString("Identifiant", "", VerifInputListener.LOW_ALPHA, 128);
		// The first answer validates the form with 'de$mo', whose '$' LOW_ALPHA refuses; the
		// second answers the correction dialog that this opens.
		repondre("Valider", "de$mo");
		repondre("Insérer");
		assertEquals(PopForm.OK, new PopForm(fenetre().getShell(), new Vector<Champs>(Arrays.asList(login)), "Titre", "Sous-titre", "Valider", "Annuler").open());
		fini();
		// The second dialog seen is the correction, showing the pasted text and the same text with
		// '$' removed.
		assertTrue(vus.get(1), vus.get(1).contains("Origine | de$mo | Destination | demo |"));
		assertEquals("demo", login.getValeurString());
		// deux caractères refusés qui se suivent sont tous deux retirés
		TextFloat prix = new TextFloat("Prix", "", 8);
		// '12,5xy' must become '12.5': the comma turns into a point and both refused letters go;
		// its correction is the fourth dialog, after the two of the first form.
		repondre("Valider", "12,5xy");
		repondre("Insérer");
		assertEquals(PopForm.OK, new PopForm(fenetre().getShell(), new Vector<Champs>(Arrays.asList(prix)), "Titre", "Sous-titre", "Valider", "Annuler").open());
		fini();
		assertTrue(vus.get(3), vus.get(3).contains("Origine | 12,5xy | Destination | 12.5 |"));
	}

	/** VerifInputListener : caractère refusé ignoré, minuscule passée en majuscule, virgule en point, champ plein */
	@Test
	public void filtrageDeLaSaisie() {
		Shell shell = new Shell(display);
		Text texte = new Text(shell, SWT.SINGLE);
		// '$' is refused and dropped, 'a' is accepted and upper-cased, so the text ends as 'A'.
		texte.addListener(SWT.Verify, new VerifInputListener(VerifInputListener.TEXTE, VerifInputListener.HIGH_ALPHA));
		texte.insert("$");
		texte.insert("a");
		assertEquals("A", texte.getText());
		Text prix = new Text(shell, SWT.SINGLE);
		prix.addListener(SWT.Verify, new VerifInputListener(VerifInputListener.PRIX2, null));
		// With a limit of 4, '12,5' fills the field as '12.5' and the later '9' no longer fits.
		prix.setTextLimit(4);
		prix.insert("12,5");
		prix.insert("9");
		assertEquals("12.5", prix.getText());
		Text date = new Text(shell, SWT.SINGLE);
		date.addListener(SWT.Verify, new VerifInputListener(VerifInputListener.DATE, null, false));
		// The whole insert is rejected because of ' x', so not even the valid date part remains.
		date.insert("31/12/2026 x");
		assertEquals("", date.getText());
		shell.dispose();
	}

	/** PopForm : un nombre nul, une date invalide, un texte trop court, puis un choix 0 sont refusés */
	@Test
	public void controlesDuFormulaire() {
		ComboInt choix = new ComboInt("Choix", "", null);
		choix.setContenu(new Vector<String>(Arrays.asList("aucun", "un")));
		choix.setValeur(0);
		Vector<Champs> champs = new Vector<Champs>(Arrays.asList(new TextFloat("Prix", "", 8), new TextDate("Date", "", 20), new TextAreaString("Note", "", null, 200, 40, 200), choix));
		Vector<Boolean> obligatoires = new Vector<Boolean>(Arrays.asList(true, true, true, true));
		// Every field is mandatory; each answer set breaks one rule in turn: a price of 0, an
		// empty date, a note under 10 characters, then the untouched choice 0.
		repondre("Valider", "0", "31/12/2026", "0123456789");
		repondre("Valider", "1.5", "", "0123456789");
		repondre("Valider", "1.5", "31/12/2026", "court");
		repondre("Valider", "1.5", "31/12/2026", "0123456789");
		repondre("Annuler");
		// CANCEL comes only from the fifth answer; the four failed validations each kept the form
		// open with an error dialog.
		assertEquals(PopForm.CANCEL, new PopForm(fenetre().getShell(), champs, "Titre", "Sous-titre", "Valider", "Annuler", obligatoires).open());
		fini();
		assertTrue(vus.get(1).contains("« Prix » doit contenir un nombre différent de 0"));
		assertTrue(vus.get(2).contains("« Date » doit contenir une date valide"));
		assertTrue(vus.get(3).contains("« Note » doit contenir au moins 10 caractères"));
		assertTrue(vus.get(4).contains("Choisissez une valeur dans la liste « Choix »"));
	}

	/** VerifInput, téléchargement, envoi de fichier, appel, icônes et couleurs */
	@Test
	public void aidesDeCommun() throws Exception {
		demarrage();
		// TEXTE with HIGH_ALPHA and length 3: 'abcd' fails on length and 'a1' on the digit, while
		// 'abc' passes.
		VerifInput texte = new VerifInput(VerifInput.TEXTE, VerifInput.HIGH_ALPHA, 3, false);
		assertTrue(texte.isValide("abc"));
		assertFalse(texte.isValide("abcd"));
		assertFalse(texte.isValide("a1"));
		// A date mixing '-' and '/' with a two-digit year is accepted, while PRIX2 refuses a third
		// decimal.
		assertTrue(new VerifInput(VerifInput.DATE, null, 0, false).isValide("31-12/26"));
		assertFalse(new VerifInput(VerifInput.PRIX2, null, 0, false).isValide("12.345"));
		Path dossier = Files.createTempDirectory("telechargement");
		// 0 means success; the file lands under its own name in the temporary folder.
		assertEquals(0, HttpGet.download(HttpGet.url, "telecharger_appli", new Vector<String>(Arrays.asList("callbox-linux-2.zip")), dossier + File.separator, null));
		assertTrue(Files.size(dossier.resolve("callbox-linux-2.zip")) > 0);
		try (ServerSocket serveur = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Files.writeString(dossier.resolve("envoi.txt"), "contenu envoyé");
			String[] requete = new String[1];
			// The receiving thread answers one request with an empty 200 and keeps the raw
			// request; join waits for it before the multipart checks below.
			Thread recepteur = new Thread(() -> requete[0] = servir(serveur, "HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n"));
			recepteur.start();
			assertEquals(0, HttpGet.sendFile("http://127.0.0.1:" + serveur.getLocalPort() + "/", "envoi", dossier + "/envoi.txt", null, true));
			recepteur.join();
			assertTrue(requete[0].contains("name=\"fichier\"; filename=\"envoi.txt\"") && requete[0].contains("contenu envoyé"));
		}
		assertEquals(0, HttpGet.call(HttpGet.url, "liste_service_installateur", null));
		// assertSame shows NewImage hands back the same Image instance for a directory as for the
		// 'directory' key, and for a .pdf name as for the pdf icon.
		assertSame(NewImage.Get("iconesFichiers/directory"), NewImage.Get(dossier.toFile()));
		assertSame(NewImage.Get("iconesFichiers/pdf"), NewImage.GetFile("facture.pdf"));
		assertSame(NewImage.Get("iconesMenus/actionmail"), ActionExterne.getIcone(ActionExterne.mail));
		assertEquals(new RGB(106, 113, 140), ColorProvider.labelInputColor().getRGB());
	}

	/** HttpGet : délai dépassé, réponse refusée (non 200), texte d'erreur d'un appel */
	@Test
	public void etatsDesRequetes() throws Exception {
		demarrage();
		try (ServerSocket muet = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Nothing ever accepts on this socket, so the request gets no reply: getText gives
			// null and one OK closes the 'server does not answer' dialog.
			repondre("OK");
			assertNull(HttpGet.getText("http://127.0.0.1:" + muet.getLocalPort() + "/", "login", "demo///demo"));
		}
		// A wrong stored password makes each authenticated request fail: getArray gives null, call
		// and sendFile give 100, each after an error dialog.
		Configuration.setValue("PASS", "faux");
		repondre("OK");
		assertNull(HttpGet.getArray(HttpGet.url, "liste_service"));
		repondre("OK");
		assertEquals(100, HttpGet.call(HttpGet.url, "liste_service", null));
		Path envoi = Files.writeString(Files.createTempFile("envoi", ".txt"), "contenu");
		repondre("OK");
		assertEquals(100, HttpGet.sendFile(HttpGet.url, "envoi", envoi.toString(), null, true));
		Configuration.setValue("PASS", "demo");
		repondre("OK");
		// With the right password back, call still returns 100 here, and its dialog carries the
		// response text checked at index 4.
		assertEquals(100, HttpGet.call(HttpGet.url, "version_manager", null));
		fini();
		assertTrue(vus.get(0).contains("Le serveur ne répond pas"));
		assertTrue(vus.get(1).contains("Erreur de communication avec le serveur"));
		assertTrue(vus.get(2).contains("Erreur de communication avec le serveur"));
		assertTrue(vus.get(3).contains("Erreur de communication avec le serveur"));
		assertTrue(vus.get(4).contains("400;2099-12-31;CL-1001"));
	}

	/** une requête HTTP reçue sur le serveur, puis la réponse donnée */
	private static String servir(ServerSocket serveur, String reponse) {
		try (Socket client = serveur.accept()) {
			InputStream in = client.getInputStream();
			StringBuilder recu = new StringBuilder();
			byte[] tampon = new byte[8192];
			int n;
			// Reading stops at end of stream or after 500 ms without data; the timeout is caught
			// as the normal end so the reply can still be written.
			client.setSoTimeout(500);
			try {
				while ((n = in.read(tampon)) > 0) recu.append(new String(tampon, 0, n, StandardCharsets.UTF_8));
			} catch (java.net.SocketTimeoutException fin) {}
			client.getOutputStream().write(reponse.getBytes(StandardCharsets.UTF_8));
			return recu.toString();
		} catch (Exception e) {
			// Any other failure comes back as the exception text, which then fails the caller's
			// contains checks.
			return e.toString();
		}
	}

	/** DateLocal : formats reconnus, date invalide au temps 0, affichage des durées */
	@Test
	public void formatsDeDate() {
		// Two-digit years are read as 20xx, so '26' gives 2026; a time without seconds gets ':00'.
		assertEquals("2026-12-31 10:20:30", new DateLocal("31/12/26 10:20:30").recupDateTimeBase());
		assertEquals("2026-12-31 10:20:00", new DateLocal("2026-12-31 10:20").recupDateTimeBase());
		assertEquals("31/12/2026", new DateLocal("31-12-2026").recupDateAff());
		assertEquals("31/12/2026 10:20:30", new DateLocal("31-12-2026 10:20:30").recupDateTimeAff());
		// Unparsable text and null both give time 0.
		assertEquals(0, new DateLocal("demain").getTime());
		assertEquals("31/12/2026", new DateLocal("31-12-26").recupDateAff());
		assertEquals("31/12/2026 10:20:30", new DateLocal("31-12-26 10:20:30").recupDateTimeAff());
		assertEquals(0, new DateLocal((String) null).getTime());
		// 3725 seconds = 1 h 2 min 5 s.
		assertEquals("Durée 01h 02min 05s", DateLocal.format(3725));
	}

	/** UnZip : une entrée qui sort du dossier n'est pas écrite hors de lui ; extraction Java d'un fichier en sous-dossier */
	@Test
	public void zipQuiSortDuDossier() throws Exception {
		Path dossier = Files.createTempDirectory("zip");
		File zip = dossier.resolve("a.zip").toFile();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			// Followed literally, '../dehors.txt' under sortie would land in dossier itself, next
			// to a.zip.
			z.putNextEntry(new ZipEntry("../dehors.txt"));
			z.write(1);
		}
		UnZip.unzip(zip, dossier.resolve("sortie").toFile());
		assertFalse(Files.exists(dossier.resolve("dehors.txt")));
		// sans commande unzip (Windows) : le dossier d'un fichier n'a pas d'entrée à lui dans le zip
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			z.putNextEntry(new ZipEntry("CallBox.app/CallBox"));
			z.write(1);
		}
		String systeme = System.getProperty("os.name");
		// os.name is set to Windows so UnZip cannot rely on an unzip command; finally restores it
		// for the other tests.
		System.setProperty("os.name", "Windows 11");
		try {
			assertTrue(UnZip.unzip(zip, dossier.resolve("windows").toFile()));
		} finally {
			System.setProperty("os.name", systeme);
		}
		assertTrue(Files.exists(dossier.resolve("windows/CallBox.app/CallBox")));
	}

	/** mDns.parseProxyString : proxy joignable, injoignable, chaîne sans hôte */
	@Test
	public void lectureDuProxy() throws Exception {
		try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// A reachable proxy gives its port back in the 'port' entry.
			assertEquals(String.valueOf(proxy.getLocalPort()), mDns.parseProxyString("proxy://127.0.0.1:" + proxy.getLocalPort()).get("port"));
		}
		// Nothing listens on loopback port 1, so the unreachable proxy gives null; 'AUTO' has no
		// host and also gives null.
		assertNull(mDns.parseProxyString("proxy://127.0.0.1:1"));
		assertNull(mDns.parseProxyString("AUTO"));
		// recherche sans réponse (loopback seul) : le port 5060 est rendu
		assertNull(mDns.discoverSipProxy());
		// 13C4 is 5060 in hex, the form /proc/net/udp uses; no UDP socket may stay bound to 5060
		// after discovery.
		assertFalse(lire(Path.of("/proc/net/udp")).contains(":13C4 ") || lire(Path.of("/proc/net/udp6")).contains(":13C4 "));
	}
}
