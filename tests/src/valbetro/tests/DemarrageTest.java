/*
 * Tests start-up around Configuration: the login dialog with and without saved credentials,
 * offline use of cached rights, the manager version check, the tray icon that hides and restores
 * windows, and the local server whose saved port brings the window back. Cases change service data
 * with donnee and run Configuration.init again after relire, with dialog answers given beforehand
 * by repondre and the seen dialogs checked in vus.
 */
package valbetro.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static valbetro.tests.Essai.*;

import commun.Configuration;
import commun.HttpGet;
import commun.ServerSocketThinkro;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** connexion, contrôle de version du manager, barre des tâches, serveur local */
public class DemarrageTest extends Essai {

	/** sans valbetro.properties, le dialogue de connexion refuse un champ vide puis un mauvais mot de passe */
	@Test
	public void premierDemarrage() throws Exception {
		demarrage();
		// Without the properties file, init behaves as on a first start and asks for credentials.
		Files.delete(Path.of(Configuration.PROPERTIES_PATH));
		relire();
		// An empty login is refused, then a wrong password; only the third try passes, hence three
		// dialogs in all.
		repondre("Connexion", "", "");
		repondre("Connexion", "demo", "faux");
		repondre("Connexion", "demo", "demo");
		Configuration.init();
		fini();
		assertEquals(3, vus.size());
		assertTrue(vus.get(1), vus.get(1).contains("Le champ « Identifiant » ne peut pas être vide"));
		Properties enregistre = new Properties();
		enregistre.load(new FileInputStream(Configuration.PROPERTIES_PATH));
		assertEquals("demo", enregistre.getProperty("LOGIN"));
		assertEquals("demo", enregistre.getProperty("PASS"));
		assertEquals("USER", enregistre.getProperty("droits"));
		// The saved port is the one the local ServerSocketThinkro listens on.
		assertEquals(String.valueOf(ServerSocketThinkro.getPort()), enregistre.getProperty("port"));
		assertEquals("CL-1001", enregistre.getProperty("CLID"));
		assertEquals("1000", enregistre.getProperty("readTimeOut"));
		// le mot de passe y est : lisible par le seul propriétaire
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(Path.of(Configuration.PROPERTIES_PATH))));
	}

	/** identifiants enregistrés acceptés sans dialogue ; refusés, le dialogue revient pré-rempli */
	@Test
	public void demarrageSuivant() throws Exception {
		demarrage();
		assertTrue(vus.isEmpty());
		assertEquals("USER", Configuration.getValue("droits"));
		// The account password becomes 'nouveau', so the saved 'demo' is refused and the dialog
		// reopens filled with the saved values.
		donnee("comptes.csv", "demo;", "demo;nouveau;USER;CL-1001");
		relire();
		repondre("Connexion", "demo", "nouveau");
		Configuration.init();
		fini();
		assertTrue(vus.get(0), vus.get(0).contains("Identifiant | demo | Mot de passe | demo |"));
		assertEquals("nouveau", Configuration.getValueQuick("PASS"));
	}

	/** serveur injoignable : les droits en cache servent au démarrage, pas à une installation ; SUSER est accepté */
	@Test
	public void connexionHorsLigneEtSuser() throws Exception {
		demarrage();
		Configuration.setValue("droits", "ADMIN");
		// Port 1 on loopback is unreachable: login(true) accepts on cached ADMIN rights,
		// login(false) refuses, and the two OK answers close their dialogs.
		HttpGet.url = "http://127.0.0.1:1/manager-api.php";
		repondre("OK");
		repondre("OK");
		assertTrue(Configuration.login(true));
		assertFalse(Configuration.login(false));
		fini();
		assertEquals("ADMIN", Configuration.getValue("droits"));
		demarrage();
		donnee("comptes.csv", "demo;", "demo;demo;SUSER;CL-1001");
		// Back on the working server, SUSER rights are accepted for login(false).
		assertTrue(Configuration.login(false));
		assertEquals("SUSER", Configuration.getValue("droits"));
	}

	/** révision sous le minimum, mise à jour proposée puis obligatoire une fois la date passée */
	@Test
	public void miseAJourDuManager() throws Exception {
		demarrage();
		assertTrue(vus.isEmpty());
		assertTrue(texte(fenetre().getShell()).contains("Client : CL-1001"));
		// Raises the required revision to 500 with a date still to come, so the update is only
		// offered and 'Plus tard' dismisses it.
		donnee("manager.csv", "400", "500;2099-12-31");
		relire();
		repondre("Plus tard");
		Configuration.init();
		fini();
		assertTrue(vus.get(0).contains("Une nouvelle version du manager"));
		donnee("manager.csv", "500", "500;2020-01-01");
		relire();
		repondre("Quitter");
		// Once the date has passed the update is mandatory: refusing and accepting both end with
		// status 0, the accepted one after reporting the operating system as unrecognised.
		assertEquals(0, sortie(Configuration::init));
		relire();
		repondre("Mettre à jour");
		repondre("OK");
		assertEquals(0, sortie(Configuration::init));
		fini();
		assertTrue(vus.get(1).contains("obligatoire"));
		assertTrue(vus.get(3).contains("Système d'exploitation non reconnu"));
	}

	/** une fenêtre s'ouvre cachée ; fermer ou réduire la cache, l'icône et son menu la ramènent */
	@Test
	public void barreDesTaches() throws Exception {
		demarrage();
		IWorkbenchWindow nouvelle = PlatformUI.getWorkbench().openWorkbenchWindow("ValbeTro.perspective", null);
		// Dispatches pending events so the new window finishes opening before its visibility is
		// checked.
		while (display.readAndDispatch()) {}
		Shell shell = nouvelle.getShell();
		assertFalse(shell.isVisible());
		// Takes the newest tray item.
		TrayItem icone = display.getSystemTray().getItem(display.getSystemTray().getItemCount() - 1);
		icone.notifyListeners(SWT.DefaultSelection, new Event());
		assertTrue(shell.isVisible());
		shell.close();
		assertFalse(shell.isVisible());
		icone.notifyListeners(SWT.DefaultSelection, new Event());
		assertTrue(shell.isVisible());
		// Iconify hides the shell rather than leaving it minimised on screen.
		shell.notifyListeners(SWT.Iconify, new Event());
		assertFalse(shell.isVisible());
		menu("Afficher le manager");
		icone.notifyListeners(SWT.MenuDetect, new Event());
		// attendre polls because the shell is not yet visible right after the event.
		assertTrue(attendre(() -> shell.isVisible()));
		assertEquals("[Afficher le manager, , Accueil, Bureau, Sur mesure, , Quitter]", dernierMenu.toString());
	}

	/** une connexion au port enregistré ramène la fenêtre */
	@Test
	public void serveurLocal() throws Exception {
		demarrage();
		IWorkbenchWindow[] fenetres = PlatformUI.getWorkbench().getWorkbenchWindows();
		// All windows are hidden first, so a visible one proves the server acted.
		for (IWorkbenchWindow w : fenetres) w.getShell().setVisible(false);
		// A bare connect and close is enough: each accepted connection makes ServerSocketThinkro
		// restore the window through asyncExec, hence attendre.
		new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(Configuration.getValue("port"))).close();
		assertTrue(attendre(() -> Arrays.stream(fenetres).anyMatch(w -> w.getShell().isVisible())));
	}
}
