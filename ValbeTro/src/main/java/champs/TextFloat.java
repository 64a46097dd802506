package champs;

import commun.VerifInputListener;

import org.eclipse.swt.SWT;

/**
 * Champ nombre décimal (xx.xx)
 */
public class TextFloat extends ChampTexte {
	public TextFloat(String label, String tooltip, int max) {
		super(label, tooltip, max, SWT.SINGLE | SWT.BORDER);
		inputListener = new VerifInputListener(VerifInputListener.PRIX2, VerifInputListener.PRIX);
	}
	/**
	 * @return le nombre saisi, 0 si la saisie n'en est pas un
	 */
	public float getValeur() {
		try {
			return Float.parseFloat(lire());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	public Champs reclone() {
		return copie(new TextFloat(label, tooltip, max));
	}
}
