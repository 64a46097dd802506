package commun;

/**
 * Formattage de la saisie des champs selon listes de caractères autorisés/interdits. Lors de la saisie, si un caractère ne correspond pas à la liste des autorisés/interdits, il est retiré de la chaine. Des contrôles sont opérés sur la longueur maximale de chaine saisie, du format des données saisies, etc.
 */
public class VerifInput {
	/** type d'input TEXTE (caractères autorisés et longueur maximale) */
	public static final int TEXTE = 1;
	/** type d'input DATE (format xx/xx/xxxx ou xx-xx-xxxx) */
	public static final int DATE = 2;
	/** type d'input PRIX2 (xx.xx) */
	public static final int PRIX2 = 3;
	/** liste des lettres de a à z */
	public static final String LOW_ALPHA = "abcdefghijklmnopqrstuvwxyz";
	/** liste des lettres de A à Z */
	public static final String HIGH_ALPHA = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";			
	/** liste des numériques de 0 à 9 */
	public static final String NUMERIC = "0123456789";
	/** liste des lettres accentuelles européennes */
	public static final String ACCENTS = "ÀÁÂÃÄÅÆÇÈÉÊËÌÍÎÏÐÑÒÓÔÕÖ" + "×ØÙÚÛÜÝÞßàáâãäåæçèéêëìíîïðñòóôõö÷øùúûüýþÿ";			
	/** liste des caractères autorisés dans un nombre (numériques et points ><) */
	public static final String PRIX = "0123456789.";			
	private int type = 0;
	private String autorise = null;
	private int max=0;
	private boolean showErr=true;
	
	/** 
	 * Le constructeur à 3 arguments (type d'input, chaine, longueur)<br/> interdit les chaines de lettres différentes des indiquées
	 * @param type : type() de controleur
	 * @param autorise : chaine autorisée (liste abcdef,...)
	 * @param max : longueur maximum de chaine
	 */
	public VerifInput (int type, String autorise, int max){
		this.autorise = autorise;
		this.max=max;
		this.type = type;
	}
	/** 
	 * Le constructeur à 4 arguments (type d'input, chaine, longueur, boolean)<br/> interdit les chaines de lettres différentes des indiquées
	 * @param type : type() de controleur
	 * @param autorise : chaine autorisée (liste abcdef,...)
	 * @param max : longueur maximum de chaine
	 * @param showErr : boolean permettant l'affichage des messages d'erreur
	 */
	public VerifInput (int type, String autorise, int max, boolean showErr){
		this (type,autorise,max);
		this.showErr=showErr;
	}
	/**
	 * retourne si la saisie est valide ou non
	 * @param  chaine : sa valeur
	 * @return true si valeur valide
	 */
	public boolean isValide (String chaine){
		switch (type) {
		case TEXTE :
		    // Length is checked before characters. A character passes if the list holds it as
		    // typed or in upper case, so HIGH_ALPHA accepts "abc" while a lower-case-only list
		    // refuses "A".
		    if (chaine.length() > max){
		    	if (showErr) new PopErr(Messages.getString("VerifInput.errNbCarac1")+String.valueOf(max)+Messages.getString("VerifInput.errNbCarac2"), Messages.getString("VerifInput.errSaisie-bis")+chaine,PopErr.WARN);
				return false;
		    }
			for(int i = 0; i < chaine.length(); i++) {
				String car = chaine.substring(i,i+1);
				if (autorise.indexOf(car) == -1) {	// interdit
					car =  car.toUpperCase();
					if (autorise.indexOf(car)==-1) {
						if (showErr) new PopErr(Messages.getString("VerifInput.errCaracInterdit"), Messages.getString("VerifInput.errSaisie-bis")+chaine,PopErr.WARN);
						return false;
					}
				}
			}
			return true;
		case DATE :	// format xx/xx/xxxx ou xx-xx-xxxx
			// The pattern is one or two digits, a separator, one or two digits, a separator, then
			// two to four digits. "/" and "-" may be mixed and ranges are not checked, so
			// "99-99/99" passes.
			if (chaine.matches("[0-9]?[0-9][/-][0-9]?[0-9][/-][0-9]?[0-9][0-9]?[0-9]"))return true;
			if (showErr) new PopErr(Messages.getString("VerifInput.errDate"), Messages.getString("VerifInput.errSaisie-bis")+chaine,PopErr.WARN);
			return false;
		case PRIX2:	// format xx.xx
			// The pattern is at least one digit, an optional dot, then at most two digits. "12",
			// "12." and "12.5" pass, while ".5" and "12.345" fail.
			if (chaine.matches("[0-9]+\\.?+[0-9]?[0-9]?"))return true;
			if (showErr) new PopErr(Messages.getString("VerifInput.errPrixPoids"), Messages.getString("VerifInput.errSaisie-bis")+chaine,PopErr.WARN);
			return false;
		}
		// An unknown type is always invalid, and no popup is shown.
		return false;
	}
}
