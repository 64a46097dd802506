/*
 * Checks the service list, launching, installing, updates, start-up launching, reinstalling, the
 * installer view and the client bar, driving the manager's UI as a user would. Each test starts
 * with demarrage, which resets the test webservice data, installed folders, cache and
 * configuration. It then queues dialog answers with repondre and menu choices with menu before the
 * action that opens them, because Essai's timer uses the answers in queue order. Launches are
 * checked through lancements.log, and fini finally asserts that every queued answer was used and
 * no unexpected dialog appeared.
 */
package valbetro.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static valbetro.tests.Essai.*;

import commun.Configuration;
import commun.HttpGet;
import commun.NewImage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import services.Service;
import services.Services;

/** liste, lancement, installation et mises à jour des services, vue installateur, barre client */
public class ServicesTest extends Essai {

	/** les lignes viennent de liste_service, recopiées dans le cache ; logo d'un service custom téléchargé */
	@Test
	public void listeDesServices() throws Exception {
		demarrage();
		Table table = tableau("Accueil");
		assertEquals("Bureau", table.getItem(1).getText());
		// assertSame passes only if the row holds the very Image object that NewImage.Get returns
		// for that key, not just an equal picture.
		assertSame(NewImage.Get("iconesServices/callbox-big"), table.getItem(0).getImage());
		assertEquals(3, Services.getListeServices().size());
		// The cache stores each service as type_id followed by a semicolon, in list order, so the
		// custom service with id 7 comes third.
		assertTrue(lire(Path.of("valbetro-cache.properties")).contains("liste=callbox_1;thinkrobusiness_2;custom_7;"));
		assertNotNull(Services.getListeServices().get(2).getIconeBig());
		assertTrue(Files.exists(Path.of("custom/7-logo-big.png")));
	}

	/** serveur injoignable : la liste est reconstruite depuis le cache */
	@Test
	public void listeDepuisLeCache() throws Exception {
		demarrage();
		// The first call fills the cache, and clearing listeServices forces the next call to fetch
		// again, this time from a loopback port that is not expected to answer.
		Services.getListeServices();
		remettre(Services.class, "listeServices");
		HttpGet.url = "http://127.0.0.1:1/manager-api.php";
		Vector<Service> liste = Services.getListeServices();
		assertEquals("[Accueil, Bureau, Sur mesure]", liste.toString());
		assertEquals("custom", liste.get(2).getType());
		assertEquals(7, liste.get(2).getId());
	}

	/** double-clic ; annuler n'installe rien ; installer télécharge, décompresse et lance le programme */
	@Test
	public void lancerUnService() throws Exception {
		demarrage();
		Table table = tableau("Accueil");
		repondre("Annuler");
		// Button 1 makes clic send DefaultSelection, a double-click, and the queued "Annuler"
		// answers the confirmation once it has been open for 300 ms.
		clic(table, 0, 1);
		assertFalse(Files.exists(installation.resolve("callbox/1")));
		repondre("Installer");
		clic(table, 0, 1);
		fini();
		// attendre runs the event loop for up to 10 s until the log holds exactly one launch line.
		assertTrue(attendre(() -> lancements("callbox", 1).equals("CallBox Accueil\n")));
		assertEquals("2", Configuration.getValue("callbox-1-svn"));
		assertTrue(lire(installation.resolve("callbox/1/manager.properties")).contains("LOGIN=demo"));
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(installation.resolve("callbox/1/manager.properties"))));
	}

	/** mise à jour obligatoire refusée : pas de lancement ; facultative : « plus tard » lance l'ancienne version */
	@Test
	public void miseAJourDUnService() throws Exception {
		demarrage();
		Service accueil = Services.getListeServices().get(0);
		repondre("Installer");
		accueil.launch();
		assertTrue(attendre(() -> lancements("callbox", 1).length() > 0));
		// The callbox row of versions.csv becomes version 3 with a past date, which the dialog
		// reports as mandatory (checked through vus.get(1) below), so refusing it must not launch.
		donnee("versions.csv", "callbox;1;", "callbox;1;3;2020-01-01");
		repondre("Annuler");
		accueil.launch();
		donnee("versions.csv", "callbox;1;", "callbox;1;3;2099-12-31");
		repondre("Plus tard");
		accueil.launch();
		// Two lines means the first install and the "Plus tard" launch; the refused mandatory
		// update added none.
		assertTrue(attendre(() -> lancements("callbox", 1).split("\n").length == 2));
		assertEquals("2", Configuration.getValue("callbox-1-svn"));
		repondre("Mettre à jour");
		accueil.launch();
		fini();
		assertTrue(vus.get(1).contains("obligatoire"));
		assertEquals("3", Configuration.getValue("callbox-1-svn"));
		// The log held two lines before, so returning to a single line shows the update replaced
		// the install folder.
		assertTrue(attendre(() -> lancements("callbox", 1).equals("CallBox Accueil\n")));
	}

	/** le menu contextuel marque le service, son icône change ; une fenêtre qui s'ouvre le lance */
	@Test
	public void lancementAuDemarrage() throws Exception {
		demarrage();
		repondre("Installer");
		Services.getListeServices().get(1).launch();
		Table table = tableau("Accueil");
		menu("Lancer au démarrage");
		// Button 3 sends MouseDown; Essai's Show filter records the menu entries and selects the
		// chosen one asynchronously.
		clic(table, 1, 3);
		assertEquals("1", Configuration.getValueQuick("start-thinkrobusiness-2"));
		assertSame(NewImage.Get("iconesServices/thinkrobusiness-big-bootstart"), table.getItem(1).getImage());
		// Opening a new workbench window triggers launches for services marked to start, giving
		// the second log line.
		PlatformUI.getWorkbench().openWorkbenchWindow("ValbeTro.perspective", null);
		assertTrue(attendre(() -> lancements("thinkrobusiness", 2).split("\n").length == 2));
		menu("Ne plus lancer au démarrage");
		clic(table, 1, 3);
		assertFalse(Services.getListeServices().get(1).isBootStart());
		fini();
	}

	/** réinstaller, après confirmation, remplace le dossier d'installation */
	@Test
	public void reinstaller() throws Exception {
		demarrage();
		repondre("Installer");
		Services.getListeServices().get(0).launch();
		Path marque = installation.resolve("callbox/1/marque");
		Files.writeString(marque, "");
		menu("Réinstaller");
		// The label is used twice: first as the menu entry, then as the confirmation button.
		repondre("Réinstaller");
		clic(tableau("Accueil"), 0, 3);
		fini();
		assertFalse(Files.exists(marque));
		assertTrue(Files.exists(installation.resolve("callbox/1/CallBox")));
	}

	/** compte installateur : la fenêtre qui s'ouvre a la vue « [id] nom » ; lancer et réinitialiser */
	@Test
	public void vueInstallateur() throws Exception {
		// These lines are appended after LOGIN=demo and PASS=demo in valbetro.properties.
		demarrage("LOGIN=installateur", "PASS=installateur");
		PlatformUI.getWorkbench().openWorkbenchWindow("ValbeTro.perspective", null);
		Table table = tableau("[11] Client Martin");
		assertEquals("[12] Client Durand", table.getItem(1).getText());
		repondre("Installer");
		clic(table, 0, 1);
		assertTrue(attendre(() -> lancements("callbox", 11).equals("CallBox Client Martin\n")));
		Path proprietes = installation.resolve("callbox/11/callbox.properties");
		Files.writeString(proprietes, "");
		menu("Réinitialiser");
		clic(table, 0, 3);
		fini();
		assertFalse(Files.exists(proprietes));
		// Resetting deletes callbox.properties and launches again, so the log gets a second line.
		assertTrue(attendre(() -> lancements("callbox", 11).split("\n").length == 2));
	}

	/** CLID, espace client (navigateur : système non reconnu ici), assistance à distance, à propos */
	@Test
	public void barreClient() throws Exception {
		demarrage();
		Composite fenetre = fenetre().getShell();
		assertTrue(texte(fenetre).contains("Client : CL-1001"));
		// The three answers are used in order, one by each dialog opened by the clicks below, so
		// vus indices 0 to 2 match those dialogs.
		repondre("OK");
		etiquette(fenetre, "Espace client").notifyListeners(SWT.MouseDown, new Event());
		repondre("Installer");
		etiquette(fenetre, "Assistance à distance").notifyListeners(SWT.MouseDown, new Event());
		repondre("OK");
		etiquette(fenetre, "À propos").notifyListeners(SWT.MouseDown, new Event());
		fini();
		assertTrue(vus.get(0).contains("Système d'exploitation non reconnu"));
		assertTrue(Files.exists(installation.resolve("teamviewer/0/TeamViewerQS")));
		assertTrue(vus.get(2), vus.get(2).contains("(révision 412)") && vus.get(2).contains("Copyright"));
	}

	/**
	 * Depth-first search for a Label by its tooltip; it returns null when none matches, and the
	 * caller's notifyListeners then throws NullPointerException.
	 */
	private static Label etiquette(Composite parent, String bulle) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Label && bulle.equals(c.getToolTipText())) return (Label) c;
			Label l = c instanceof Composite ? etiquette((Composite) c, bulle) : null;
			if (l != null) return l;
		}
		return null;
	}
}
