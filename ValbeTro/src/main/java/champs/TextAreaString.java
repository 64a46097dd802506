package champs;

import commun.VerifInputListener;

import org.eclipse.swt.SWT;

/**
 * Zone de texte multi-lignes
 */
public class TextAreaString extends ChampTexte {
	/**
	 * @param label : libellé
	 * @param tooltip : bulle d'aide
	 * @param requete : non utilisée
	 * @param max : longueur maximale
	 * @param hauteur : hauteur souhaitée en pixels
	 * @param largeur : largeur souhaitée en pixels
	 */
	public TextAreaString(String label, String tooltip, String requete, int max, int hauteur, int largeur) {
		super(label, tooltip, max, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		this.hauteur = hauteur;
		this.largeur = largeur;
	}
	public void setInputListener(VerifInputListener inputListener) {
		this.inputListener = inputListener;
	}
	public void setValeur(String valeur) {
		ecrire(valeur);
	}
	public String getValeur() {
		return lire();
	}
	public Champs reclone() {
		return copie(new TextAreaString(label, tooltip, null, max, hauteur, largeur));
	}
}
