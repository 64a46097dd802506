package commun;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * About box with the icon on the left and the application text on the right, closed by a single OK
 * button.
 */
public class PopAbout extends Dialog {
	/**
	 * Constructeur
	 * @param parentShell : sheel parent de la popup
	 */
	public PopAbout(Shell parentShell) {
		super (parentShell);
	}
	/**
	 * crée la zone de la popup
	 */
	protected Control createDialogArea (Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		container.setLayout(new GridLayout(2, false));
		// icône a gauche
		Label image= new Label(container, SWT.NULL);
		image.setImage(NewImage.Get ("manager-64x64.png"));
		GridData gridData = new GridData();
		// Spanning 10 rows keeps the icon alone in the first column, so each following label lands
		// in the second column on its own row.
		gridData.verticalSpan = 10;
		gridData.verticalAlignment = GridData.BEGINNING;
		image.setLayoutData(gridData);
		// colonne avec version
		Label texte = new Label (container, SWT.WRAP);
		// Only the digits and dots of the revision are kept, e.g. "Rev 2.1b" becomes "2.1".
		texte.setText(Messages.getString("Application.dyn.xml.about")+Messages.getString("PopAbout.revision1")+Messages.getString("Application.dyn.xml.revision").replaceAll("[^\\d.]", "")+Messages.getString("PopAbout.revision2"));
		gridData = new GridData();
		gridData.heightHint=30;
		texte.setLayoutData(gridData);
		// copyright
		texte = new Label (container, SWT.WRAP);
		texte.setText(Messages.getString("Application.dyn.xml.copyright"));
		return container;
	}
	/**
	 * configure la mention à placer sur le cadre de fenetre
	 */
	protected void configureShell (Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("PopAbout.title"));
	}
	/**
	 * taille initiale de la popup en pixels
	 */
	protected Point getInitialSize () {
		// The size is fixed in pixels, and longer text wraps inside it.
		return new Point (450, 200);
	}
	/**
	 * Crée le bouton OK
	 */
	protected void createButtonsForButtonBar(Composite parent) {
	    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
}
