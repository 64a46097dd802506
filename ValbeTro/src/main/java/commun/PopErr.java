package commun;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Pop up d'erreur ou d'avertissement, affichée dès l'instanciation
 */
public class PopErr {
	/** type erreur */
	public static final int ERR = MessageDialog.ERROR;
	/** type avertissement */
	public static final int WARN = MessageDialog.WARNING;

	/**
	 * Affiche une erreur
	 * @param message : message principal
	 * @param detail : précisions sous le message
	 */
	public PopErr(String message, String detail) {
		this(message, detail, ERR);
	}
	/**
	 * Affiche une erreur ou un avertissement
	 * @param message : message principal
	 * @param detail : précisions sous le message
	 * @param type : ERR ou WARN
	 */
	public PopErr(String message, String detail, int type) {
		String texte = message;
		if (detail != null && detail.length() > 0) texte += "\n\n" + detail;
		// Un parent à lui : la fenêtre de progression de HttpGetThread, encore active, se ferme seule peu après
		// et fermerait le message avec elle.
		Shell parent = new Shell(Display.getDefault(), SWT.ON_TOP);
		MessageDialog.open(type, parent, message, texte, SWT.NONE);
		parent.dispose();
	}
}
