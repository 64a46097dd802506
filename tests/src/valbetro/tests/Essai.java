package valbetro.tests;

import commun.Configuration;
import commun.HttpGet;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.Assert;
import org.junit.Before;

import services.Services;
import services.ServicesInstallateur;

/**
 * Outils des tests, qui tournent dans le workbench du manager (thread UI), depuis un dossier de travail
 * jetable, contre le stand-in du webservice : état de démarrage, données du stand-in, réponses aux
 * dialogues et aux menus, attente des programmes lancés.
 */
public abstract class Essai {
	static final Display display = Display.getCurrent();
	static final Path donnees = Path.of(System.getProperty("stub.donnees"));
	static final Path installation = Path.of(Services.getInstallPath());
	private static final Map<String, byte[]> originaux = new HashMap<>();
	/** réponses attendues, dans l'ordre : libellé du bouton à choisir, puis les textes à saisir */
	private static final Deque<String[]> reponses = new ArrayDeque<>();
	/** textes des dialogues rencontrés (ceux non attendus sont préfixés de "inattendu") */
	static final List<String> vus = new ArrayList<>();
	/** libellé de l'entrée à choisir dans le prochain menu surgissant, et les entrées du dernier menu */
	private static String choixMenu = null;
	static final List<String> dernierMenu = new ArrayList<>();
	private static final Map<Shell, Long> depuis = new HashMap<>();

	static {
		for (String f : new String[] {"comptes.csv", "services.csv", "versions.csv", "manager.csv"})
			originaux.put(f, lire(donnees.resolve(f)).getBytes(StandardCharsets.UTF_8));
		display.timerExec(100, Essai::guetter);
		display.addFilter(SWT.Show, e -> {
			if (!(e.widget instanceof Menu)) return;
			Menu menu = (Menu) e.widget;
			dernierMenu.clear();
			for (MenuItem item : menu.getItems()) dernierMenu.add(item.getText());
			String choix = choixMenu;
			choixMenu = null;
			display.asyncExec(() -> {
				menu.setVisible(false);
				for (MenuItem item : menu.getItems())
					if (item.getText().equals(choix)) item.notifyListeners(SWT.Selection, new Event());
			});
		});
	}

	/**
	 * Remet le manager dans l'état d'un démarrage du compte demo (valbetro.properties avec les lignes
	 * données en plus), données du stand-in d'origine, rien d'installé, listes à relire du serveur.
	 */
	static void demarrage(String... proprietes) throws Exception {
		for (Map.Entry<String, byte[]> f : originaux.entrySet()) Files.write(donnees.resolve(f.getKey()), f.getValue());
		for (String d : new String[] {"callbox", "thinkrobusiness", "teamviewer", "custom"}) supprimer(installation.resolve(d));
		supprimer(Path.of("custom"));
		Files.deleteIfExists(Path.of("valbetro-cache.properties"));
		Files.writeString(Path.of(Configuration.PROPERTIES_PATH), "LOGIN=demo\nPASS=demo\n" + String.join("\n", proprietes) + "\n");
		HttpGet.url = System.getProperty("manager.url");
		for (Class<?> c : new Class<?>[] {Configuration.class, Services.class, ServicesInstallateur.class})
			for (String champ : new String[] {"properties", "listeServices"}) remettre(c, champ);
		Configuration.init();
		// la fenêtre de progression de la dernière requête se ferme d'elle-même peu après
		attendre(300, () -> false);
	}

	/** avant chaque test : aucune réponse ni dialogue d'un test précédent */
	@Before
	public void avant() {
		reponses.clear();
		vus.clear();
		choixMenu = null;
	}

	/** la configuration sera relue du fichier au prochain Configuration.init() */
	static void relire() throws IllegalAccessException {
		remettre(Configuration.class, "properties");
	}

	/** lance l'action avec System.exit intercepté : rend le code de sortie demandé, -1 sans sortie */
	@SuppressWarnings("removal")
	static int sortie(Runnable action) {
		SecurityManager garde = new SecurityManager() {
			public void checkPermission(java.security.Permission p) {}
			public void checkExit(int statut) {
				throw new SecurityException(String.valueOf(statut));
			}
		};
		System.setSecurityManager(garde);
		try {
			action.run();
			return -1;
		} catch (SecurityException e) {
			return Integer.parseInt(e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
	}

	/** remet à null un champ statique (une liste ou la configuration, relues ensuite) */
	static void remettre(Class<?> classe, String nom) throws IllegalAccessException {
		for (Field champ : classe.getDeclaredFields())
			if (champ.getName().equals(nom)) {
				champ.setAccessible(true);
				champ.set(null, null);
			}
	}

	static void supprimer(Path chemin) throws IOException {
		if (!Files.exists(chemin)) return;
		try (Stream<Path> tout = Files.walk(chemin)) {
			for (Path p : (Iterable<Path>) tout.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
		}
	}

	static String lire(Path fichier) {
		try {
			return Files.exists(fichier) ? Files.readString(fichier) : "";
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** remplace une ligne des données du stand-in (celle qui commence par debut) */
	static void donnee(String fichier, String debut, String ligne) throws IOException {
		Path f = donnees.resolve(fichier);
		Files.writeString(f, lire(f).replaceAll("(?m)^" + debut + ".*$", ligne));
	}

	/** ajoute une réponse au prochain dialogue : le bouton à choisir après avoir saisi les textes */
	static void repondre(String bouton, String... textes) {
		String[] r = new String[textes.length + 1];
		r[0] = bouton;
		System.arraycopy(textes, 0, r, 1, textes.length);
		reponses.add(r);
	}

	/** choisit l'entrée libellée ainsi dans le prochain menu surgissant */
	static void menu(String entree) {
		choixMenu = entree;
	}

	/** vérifie que toutes les réponses ont servi et qu'aucun dialogue inattendu n'est apparu */
	static void fini() {
		Assert.assertTrue("réponses non utilisées : " + reponses.size(), reponses.isEmpty());
		for (String v : vus) Assert.assertFalse(v, v.startsWith("inattendu"));
	}

	private static void guetter() {
		if (display.isDisposed()) return;
		display.timerExec(100, Essai::guetter);
		for (Shell s : display.getShells()) {
			if (!s.isVisible() || bouton(s, null) == null) continue;
			// un dialogue ne reçoit de réponse qu'une fois ouvert depuis 300 ms (sa boucle d'évènements tourne)
			depuis.putIfAbsent(s, System.currentTimeMillis());
			long ouvert = System.currentTimeMillis() - depuis.get(s);
			String[] r = reponses.peek();
			Button b = r == null ? null : bouton(s, r[0]);
			if (b != null && ouvert > 300) {
				reponses.poll();
				vus.add(texte(s));
				List<Text> champs = new ArrayList<>();
				saisies(s, champs);
				for (int i = 1; i < r.length; i++) champs.get(i - 1).setText(r[i]);
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
			// un dialogue que personne n'attend est noté puis fermé (un message au bout de 3 s, un autre de 10 s)
			if (b == null && ouvert > (s.getData() instanceof MessageDialog ? 3000 : 10000)) {
				vus.add("inattendu : " + texte(s));
				s.close();
			}
		}
	}

	private static Button bouton(Composite parent, String libelle) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && (libelle == null || ((Button) c).getText().equals(libelle))) return (Button) c;
			Button b = c instanceof Composite ? bouton((Composite) c, libelle) : null;
			if (b != null) return b;
		}
		return null;
	}

	private static void saisies(Composite parent, List<Text> champs) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Text && (c.getStyle() & SWT.READ_ONLY) == 0) champs.add((Text) c);
			if (c instanceof Composite) saisies((Composite) c, champs);
		}
	}

	/** textes des libellés et des champs d'un composite */
	static String texte(Composite parent) {
		StringBuilder t = new StringBuilder();
		for (Control c : parent.getChildren()) {
			if (c instanceof Label) t.append(((Label) c).getText()).append(" | ");
			if (c instanceof Text) t.append(((Text) c).getText()).append(" | ");
			if (c instanceof Composite) t.append(texte((Composite) c));
		}
		return t.toString();
	}

	/** fait tourner la boucle d'évènements jusqu'à ce que la condition soit vraie (10 s ou le délai au plus) */
	static boolean attendre(BooleanSupplier condition) {
		return attendre(10000, condition);
	}

	static boolean attendre(long delai, BooleanSupplier condition) {
		long fin = System.currentTimeMillis() + delai;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < fin)
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {});
				display.sleep();
			}
		return condition.getAsBoolean();
	}

	static IWorkbenchWindow fenetre() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	/** le tableau d'une vue dont la première ligne porte ce texte */
	static Table tableau(String premiereLigne) {
		for (IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			Table t = tableau(w.getShell(), premiereLigne);
			if (t != null) return t;
		}
		return null;
	}

	private static Table tableau(Composite parent, String premiereLigne) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Table && ((Table) c).getItemCount() > 0 && ((Table) c).getItem(0).getText().equals(premiereLigne)) return (Table) c;
			Table t = c instanceof Composite ? tableau((Composite) c, premiereLigne) : null;
			if (t != null) return t;
		}
		return null;
	}

	/** sélectionne une ligne puis envoie un double-clic, ou un clic droit (bouton 3) */
	static void clic(Table table, int ligne, int bouton) {
		table.setSelection(ligne);
		Event e = new Event();
		e.button = bouton;
		table.notifyListeners(bouton == 3 ? SWT.MouseDown : SWT.DefaultSelection, e);
	}

	/** lignes notées par le stand-in d'un programme installé (../type/id/lancements.log) */
	static String lancements(String type, int id) {
		return lire(installation.resolve(type).resolve(String.valueOf(id)).resolve("lancements.log"));
	}
}
