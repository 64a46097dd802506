package champs;

import commun.VerifInputListener;

import org.eclipse.swt.SWT;

/**
 * Champ texte d'une ligne, limité aux caractères autorisés
 */
public class TextString extends ChampTexte {
	/**
	 * @param label : libellé
	 * @param tooltip : bulle d'aide
	 * @param autorise : caractères autorisés
	 * @param max : longueur maximale
	 */
	public TextString(String label, String tooltip, String autorise, int max) {
		super(label, tooltip, max, SWT.SINGLE | SWT.BORDER);
		inputListener = new VerifInputListener(VerifInputListener.TEXTE, autorise);
	}
	/**
	 * @param masque : caractère affiché à la place de la saisie ("*" pour un mot de passe)
	 */
	public TextString(String label, String tooltip, String autorise, int max, String masque) {
		this(label, tooltip, autorise, max);
		this.masque = masque;
	}
	public void setValeur(String valeur) {
		ecrire(valeur);
	}
	public String getValeur() {
		return lire();
	}
	public String getValeurString() {
		return lire();
	}
	public Champs reclone() {
		return copie(new TextString(label, tooltip, null, max));
	}
}
