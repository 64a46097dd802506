/*
 * Holds the value of a text-backed form field and keeps it in step with an SWT Text created on
 * demand. ecrire pushes into the widget while it is alive, update pulls back from it, and lire
 * always pulls first. ajoutF builds the label and the editable Text with mask, size hints and
 * Verify listener. A dispose listener saves the last text so the value outlives the widget.
 * ajoutLabel shows the same value read-only, and copie and declone move it between a field and its
 * working clone.
 */
package champs;

import commun.ColorProvider;
import commun.FontProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Base des champs saisis dans une zone de texte (TextString, TextAreaString, TextFloat, TextDate)
 */
abstract class ChampTexte implements Champs {
	/**
	 * Starts empty so lire and ajoutLabel have a string before any widget exists or ecrire is
	 * called.
	 */
	private String valeur = "";
	/**
	 * Null until ajoutF; every access checks both null and isDisposed, so the field keeps working
	 * without a live widget.
	 */
	private Text valeurF = null;
	protected String label;
	protected String tooltip;
	protected int max;
	private int style;
	/** caractère affiché à la place de chaque caractère saisi, ou null */
	protected String masque = null;
	/** contrôle de la saisie (SWT.Verify), posé après la valeur initiale */
	protected Listener inputListener = null;
	protected int hauteur = SWT.DEFAULT;
	protected int largeur = SWT.DEFAULT;

	protected ChampTexte(String label, String tooltip, int max, int style) {
		this.label = label;
		this.tooltip = tooltip;
		this.max = max;
		this.style = style;
	}

	protected String lire() {
		update();
		return valeur;
	}

	protected void ecrire(String valeur) {
		this.valeur = valeur;
		if ((valeurF != null) && (!valeurF.isDisposed())) valeurF.setText(valeur);
	}

	/** recopie dans le clone tout ce que l'instanciation ne lui a pas donné */
	protected Champs copie(ChampTexte retour) {
		retour.masque = masque;
		retour.inputListener = inputListener;
		// lire rather than valeur, so the clone gets text still sitting in a live widget.
		retour.valeur = lire();
		return retour;
	}

	public void update() {
		if ((valeurF != null) && (!valeurF.isDisposed())) valeur = valeurF.getText();
	}

	private void ajoutTitre(FormToolkit toolkit, Composite section) {
		Label labelF = toolkit.createLabel(section, label, SWT.WRAP);
		labelF.setFont(FontProvider.labelInputFont());
		labelF.setForeground(ColorProvider.labelInputColor());
		labelF.setToolTipText(tooltip);
	}

	public void ajoutF(FormToolkit toolkit, Composite section) {
		// Pulls first, so text typed into an earlier widget that still exists is kept instead of
		// the older stored value.
		update();
		ajoutTitre(toolkit, section);
		valeurF = toolkit.createText(section, valeur, style);
		valeurF.setToolTipText(tooltip);
		valeurF.setFont(FontProvider.inputFont());
		valeurF.setTextLimit(max);
		if (masque != null) valeurF.setEchoChar(masque.charAt(0));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = hauteur;
		gd.widthHint = largeur;
		valeurF.setLayoutData(gd);
		if (inputListener != null) valeurF.addListener(SWT.Verify, inputListener);
		// When the form disposes the widget, this copies its last text into valeur, so later
		// getValeur calls still see what was typed.
		valeurF.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				update();
			}
		});
	}

	public void ajoutLabel(FormToolkit toolkit, Composite section) {
		ajoutTitre(toolkit, section);
		String texte = lire();
		// replaceAll takes a regex: '.' matches each character except line terminators, so 'abc'
		// with mask '*' shows '***'.
		if (masque != null) texte = texte.replaceAll(".", masque);
		toolkit.createLabel(section, texte, SWT.WRAP).setFont(FontProvider.inputFont());
	}

	public void declone(Champs champLocal) {
		// The cast means champLocal must be a ChampTexte; its lire also pulls text from its own
		// widget if that is still alive.
		valeur = ((ChampTexte) champLocal).lire();
	}

	public String getLabel() {
		return label;
	}
}
