package commun;

import champs.Champs;
import champs.TextAreaString;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import valbetro.Activator;

/**
 * Formattage de la saisie des champs selon listes de caractères autorisés/interdits en Listener. Lors de la saisie, si un caractère ne correspond pas à la liste des autorisés/interdits, il est retiré de la chaine. La modification de la chaine incriminée peut etre rectifié par une modification via la popup décrite par {@link VerifInputListener#handleEvent(Event e)}. Des contrôles sont opérés sur la longueur maximale de chaine saisie, du format des données saisies, etc.
 * */
public class VerifInputListener implements Listener{
	/** type d'input TEXTE (caractères autorisés) */
	public static final int TEXTE = 1;
	/** type d'input DATE (chiffres et séparateurs de date/heure) */
	public static final int DATE = 2;
	/** type d'input PRIX2 (xx.xx) */
	public static final int PRIX2 = 3;
	/** liste des lettres de a à z */
	public static final String LOW_ALPHA = "abcdefghijklmnopqrstuvwxyz";
	/** liste des lettres de A à Z */
	public static final String HIGH_ALPHA = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";			
	/** liste des chiffres de 0 à 9 */
	public static final String NUMERIC = "0123456789";
	/** liste des lettres accentuées européennes */
	public static final String ACCENTS = "ÀÁÂÃÄÅÆÇÈÉÊËÌÍÎÏÐÑÒÓÔÕÖ" + "×ØÙÚÛÜÝÞßàáâãäåæçèéêëìíîïðñòóôõö÷øùúûüýþÿ";			
	/** liste des caractères autorisés dans un nombre (numériques et points ><) */
	public static final String PRIX = "0123456789.";	
	/** l'événement ne se produit pas */
	boolean ignore;
	/** affiche la popup de correction en cas de saisie rectifiée */
	boolean popup=true;
	private int type = 0;
	private String arg = null;
	/** 
	 * Le constructeur à 2 arguments
	 * @param type : type() de controleur
	 * @param arg : chaine autorisée (liste abcdef,...)
	 */
	public VerifInputListener (int type, String arg){
		this.arg=arg;
		this.type = type;
	}
	/** 
	 * Le constructeur à 3 arguments
	 * @param type : type() de controleur
	 * @param arg : chaine autorisée (liste abcdef,...)
	 * @param popup : affiche la popup de correction
	 */
	public VerifInputListener (int type, String arg, boolean popup){
		this.arg=arg;
		this.type = type;
		this.popup=popup;
	}
	/**
	 * traitement en cas d'événement (diverses vérifications sur la saisie)
	 * @param e : objet Event de Eclipse
	 */
	public void handleEvent(Event e){
		// An empty text, such as a deletion, is always let through.
		if (e.text.length () == 0) {
			e.doit = true;
			return;
		}
		String origine=e.text;
		boolean pb=false; // est ce qu'une erreur s'est glissée dans la frappe et notamment la longueur
		// vérification caractère par caractère
		for (int i=0; i<e.text.length(); i++) {
			String car = e.text.substring(i,i+1);
			switch (type) {
			case TEXTE:
				if (arg.indexOf(car) == -1) {
					if (arg.indexOf(car.toUpperCase())==-1) {
						// ni A, ni a
						e.text=e.text.replace(car, "");
						if (arg.indexOf(car.toLowerCase())==-1) e.text=e.text.replace(car.toLowerCase(), "");
						i--;pb=true;
					} else {			
						// inteterdit minuscule UNIQUEMENT, on passe en majuscule
						car = car.toUpperCase();
				        char[] texte = e.text.toCharArray(); 	// conversion en tableau char
						texte[i] = car.charAt(0);				// depuis la 1ere, remplacement par containte exigée
						e.text = String.valueOf(texte);		// conversion en text SWT
					}
				}
				break;
			case DATE:
				// DATE and PRIX2 overwrite arg with fixed sets, so the constructor's list is not
				// used for them.
				arg = "0123456789/ :-";
				if (arg.indexOf(car) == -1) {
					if (arg.indexOf(car.toUpperCase()) == -1) {
						// ni A, ni a
						e.text = e.text.replace(car, "");
						i--;pb=true;
					} else {			
						// inteterdit minuscule UNIQUEMENT, on passe en majuscule
						car = car.toUpperCase();
				        char[] texte = e.text.toCharArray(); 	// conversion en tableau char
						texte[i] = car.charAt(0);				// depuis la 1ere, remplacement par containte exigée
						e.text = String.valueOf(texte);			// conversion en text SWT
					}
				}
				break;
			case PRIX2:
				// Commas become dots before checking, so "12,5" is accepted as "12.5".
				e.text = e.text.replaceAll(",",".");
				car = car.replaceAll(",",".");
				arg = PRIX;
				if (arg.indexOf(car) == -1) {
					if (arg.indexOf(car.toUpperCase()) == -1) {
						// ni A, ni a
						e.text=e.text.replace(car, "");
						i--;pb=true;
					} else {			
						// inteterdit minuscule UNIQUEMENT, on passe en majuscule
						car = car.toUpperCase();
				        char[] texte = e.text.toCharArray(); 	// conversion en tableau char
						texte[i] = car.charAt(0);				// depuis la 1ere, remplacement par containte exigée
						e.text = String.valueOf(texte);			// conversion en text SWT
					}
				}
				break;
			}
		}
		int limit=-1;
		if (e.widget instanceof Text) {
			limit = ((Text)e.widget).getTextLimit();
			// Room left is the limit minus the current length plus the selected characters, which
			// the insertion replaces. A limit of 10 with 8 characters and 2 selected leaves 4.
			// Other widgets keep -1, meaning no cap.
			limit = limit - ((Text) e.widget).getCharCount () + ((Text) e.widget).getSelectionCount ();
		}
		if (limit == 0) {
			e.doit = false;
			return;
		}
		if (e.text.length () > limit && limit > -1) {
			e.text = e.text.substring (0, limit);
			pb=true;
		}
		// The popup appears only for multi-character insertions such as pastes. A refused single
		// key stroke is simply dropped by the last line.
		if (pb==true && popup && origine.length()>1 && e.text.length ()>1) {
			Label label = new Label(Activator.getDefault().getWorkbench().getDisplay().getShells()[0], SWT.NONE);
			label.setText(origine);
			int rec_width=Math.min(label.computeSize (SWT.DEFAULT, SWT.DEFAULT).x,500);
			int rec_height=200;
			// When the width is not capped at 500, width/600 is 0, so the height is one line. A
			// capped width keeps 200.
			if (rec_width==label.computeSize (SWT.DEFAULT, SWT.DEFAULT).x) rec_height=(rec_width/600+1)*label.computeSize (SWT.DEFAULT, SWT.DEFAULT).y;
			label.dispose ();
			Vector<Champs> champs1 = new Vector<Champs>();
			// The source accepts ten times the room left and the destination only the room left,
			// so the corrected text fits.
			TextAreaString src = new TextAreaString(Messages.getString("VerifInputListener.labelOrigine"), Messages.getString("VerifInputListener.tooltipOrigine"), null,10*limit, rec_height, rec_width);
			src.setInputListener(new VerifInputListener(type,"",false));
			TextAreaString dst = new TextAreaString(Messages.getString("VerifInputListener.labelDst"), Messages.getString("VerifInputListener.tooltipDst"), null,limit, rec_height, rec_width);
			dst.setInputListener(new VerifInputListener(type,arg,false));
			src.setValeur(origine);
			dst.setValeur(e.text);
			champs1.add(src);
			champs1.add(dst);
			PopForm confirm = new PopForm (Activator.getDefault().getWorkbench().getDisplay().getShells()[0],champs1,Messages.getString("VerifInputListener.PopFormTitre"),Messages.getString("VerifInputListener.PopFormSousTitre"),Messages.getString("VerifInputListener.PopFormOk"),Messages.getString("VerifInputListener.PopFormCancel"),"iconesPop/copiercollercaracinterdit",false);			
			// PopForm copies back into dst only on OK, so dst holds the edited text here. Cancel
			// refuses the whole insertion.
			if (confirm.open ()==PopForm.OK) {
				e.text=dst.getValeur();
				e.doit = true;
			}
			else e.doit = false;
			return;
		}
		
		e.doit = !pb;
	}
}
