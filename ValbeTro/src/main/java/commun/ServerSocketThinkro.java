package commun;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Serveur local sur l'adresse de bouclage : chaque connexion ramène la fenêtre au premier plan.
 * Son port, choisi par le système, est enregistré dans valbetro.properties (clé "port").
 */
public class ServerSocketThinkro extends Thread {
	private static ServerSocket serveur = null;
	private IWorkbenchWindow window;

	public ServerSocketThinkro(IWorkbenchWindow window) {
		super("ServerSocketThinkro");
		setDaemon(true);
		this.window = window;
	}

	/**
	 * Ouvre la socket d'écoute au premier appel (getPort ou le thread)
	 */
	private static synchronized ServerSocket getServeur() throws IOException {
		if (serveur == null) serveur = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		return serveur;
	}

	public static int getPort() {
		try {
			return getServeur().getLocalPort();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public void run() {
		try {
			ServerSocket ecoute = getServeur();
			while (true) {
				Socket connexion = ecoute.accept();
				// Comme la sélection de l'icône de la barre des tâches : dé-minimiser, montrer, activer
				window.getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						Shell shell = window.getShell();
						shell.setMinimized(false);
						shell.setVisible(true);
						shell.setActive();
						shell.forceActive();
					}
				});
				connexion.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
