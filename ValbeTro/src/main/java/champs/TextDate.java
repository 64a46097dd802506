package champs;

import commun.DateLocal;
import commun.VerifInputListener;

import org.eclipse.swt.SWT;

/**
 * Champ date (jj/mm/aaaa, aaaa-mm-jj, ...)
 */
public class TextDate extends ChampTexte {
	public TextDate(String label, String tooltip, int max) {
		super(label, tooltip, max, SWT.SINGLE | SWT.BORDER);
		inputListener = new VerifInputListener(VerifInputListener.DATE, "");
	}
	/**
	 * @return la date saisie, au temps 0 si la saisie n'en est pas une
	 */
	public DateLocal getValeur() {
		return new DateLocal(lire());
	}
	public Champs reclone() {
		return copie(new TextDate(label, tooltip, max));
	}
}
