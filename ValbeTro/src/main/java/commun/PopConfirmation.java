package commun;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Pop up de question à deux boutons (annuler / valider)
 */
public class PopConfirmation {
	private String question;
	private String detail;
	private Shell parentShell;
	private String boutonCancel;
	private String boutonOk;

	/**
	 * Constructeur
	 * @param question : question posée
	 * @param detail : précisions sous la question, ou null
	 * @param parentShell : shell parent de la popup, ou null
	 * @param boutonCancel : chaine label du bouton cancel
	 * @param boutonOk : chaine label du bouton OK
	 */
	public PopConfirmation(String question, String detail, Shell parentShell, String boutonCancel, String boutonOk) {
		this.question = question;
		this.detail = detail;
		this.parentShell = parentShell;
		this.boutonCancel = boutonCancel;
		this.boutonOk = boutonOk;
	}
	/**
	 * Pose la question
	 * @return true seulement si le bouton OK est choisi
	 */
	public boolean demander() {
		String texte = question;
		if (detail != null) texte += "\n\n" + detail;
		// sans parent donné, un parent à lui, comme PopErr
		Shell parent = parentShell != null ? parentShell : new Shell(Display.getDefault(), SWT.ON_TOP);
		MessageDialog pop = new MessageDialog(parent, question, null, texte, MessageDialog.QUESTION, 1, boutonCancel, boutonOk);
		boolean ok = pop.open() == 1;
		if (parent != parentShell) parent.dispose();
		return ok;
	}
}
