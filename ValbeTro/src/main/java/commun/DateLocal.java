/*
 * Wraps java.util.Date so that one object can parse a date from the database or from user input
 * and format it back. The String constructor tries a fixed sequence of patterns and keeps the
 * first that parses. A null or unparseable string, like a null Date, gives time 0, which the recup
 * methods render as a placeholder meaning no date. format turns a count of seconds into a duration
 * text built from message strings.
 */
package commun;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * Sert juste d'emballage de date pour qu'on ait la dans un meme objet et ga une récuperation en base de donnée, la conversion a l'affichage, ...
 * 
 */
public class DateLocal extends Date {

	private static final long serialVersionUID = 1L;
	/**
	 * Pads to at least two digits: 5 prints "05", while 123 prints in full.
	 */
	public static DecimalFormat decimalFormat=new DecimalFormat("00");

	
	public DateLocal() {
		this(new Date().getTime());
	}
	public DateLocal(Date date) {
		if(date != null) {
			super.setTime(date.getTime());
		} else {
			super.setTime(0);
		}
	}
	public DateLocal(String chaine) {
		if(chaine == null) {
			super.setTime(0);
			return;
		}
		// Everything from the first plus sign is dropped, e.g. "12/03/24 10:15:00+01" is parsed as
		// "12/03/24 10:15:00".
		if(chaine.matches(".*\\+.*")) {
			String []tmp = chaine.split("\\+", -1);
			chaine = tmp[0];
		}
		try {
			// Patterns with a time come first because parse reads a prefix and ignores the rest. A
			// date-only pattern tried earlier would accept a date-time string and lose its time.
			String dateFormatString="dd/MM/yy HH:mm:ss";
			SimpleDateFormat format = new SimpleDateFormat(dateFormatString);
			super.setTime(format.parse(chaine).getTime());
		} catch (ParseException e) {
			try {
				String dateFormatString="dd/MM/yyyy HH:mm:ss";
				SimpleDateFormat format = new SimpleDateFormat(dateFormatString);
				super.setTime(format.parse(chaine).getTime());
			} catch (ParseException ej) {
				try {
					String dateFormatString="yyyy-MM-dd HH:mm";
					SimpleDateFormat format = new SimpleDateFormat(dateFormatString);
					// l'année en tête a quatre chiffres : "31-12-26" est lu plus bas, le jour en tête
					if(!chaine.matches("\\d{4}-.*")) throw new ParseException(chaine, 0);
					super.setTime(format.parse(chaine).getTime());
				} catch (ParseException e0) {
					try {
						String dateFormatString="dd-MM-yy HH:mm:ss";
						SimpleDateFormat format = new SimpleDateFormat(dateFormatString);
						super.setTime(format.parse(chaine).getTime());
					} catch (ParseException e00) {
						try {
							String dateFormatString="yyyy-MM-dd";
							SimpleDateFormat format = new SimpleDateFormat(dateFormatString);
							if(!chaine.matches("\\d{4}-.*")) throw new ParseException(chaine, 0);
							super.setTime(format.parse(chaine).getTime());
						} catch (ParseException e1) {
							try {
								String dateFormatString="dd/MM/yy";
								SimpleDateFormat format = new SimpleDateFormat(dateFormatString);
								super.setTime(format.parse(chaine).getTime());
							} catch (ParseException e2) {
								try {
									String dateFormatString="dd/MM/yyyy";
									SimpleDateFormat format = new SimpleDateFormat(dateFormatString);
									super.setTime(format.parse(chaine).getTime());
								} catch (ParseException e3) {
									try {
										String dateFormatString="dd-MM-yy";
										SimpleDateFormat format = new SimpleDateFormat(dateFormatString);
										super.setTime(format.parse(chaine).getTime());
									} catch (ParseException e4) {
										try {
											String dateFormatString="dd-MM-yyyy";
											SimpleDateFormat format = new SimpleDateFormat(dateFormatString);
											super.setTime(format.parse(chaine).getTime());
										} catch (ParseException e5) {
											// Reached only when all nine patterns fail.
											super.setTime(0);
									}
								}
							}
						}
					}
				}
			}
			}
		}
	}
	public DateLocal (long time) {
		super.setTime(time);
		
	}
	public Date recupDate() {
		return this;
	}
	public String recupDateBase() {
		// Time 0 means no date, so an instant exactly at the epoch also prints the placeholder.
		if(super.getTime() != 0) {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			return dateFormat.format(this);
		} else {
			return "0000-00-00";
		}
	}
	public String recupDateTimeBase() {
		if(super.getTime() != 0) {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return dateFormat.format(this);
		} else {
			return "0000-00-00";
		}
	}
	public String recupDateAff() {
		if(super.getTime() != 0) {
			DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			return dateFormat.format(this);
		} else {
			return "";
		}
	}
	public String recupDateTimeAff() {
		if(super.getTime() != 0) {
			DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			return dateFormat.format(this);
		} else {
			return "";
		}
	}
	/**
	 * 3725 seconds gives 62 minutes and 5 seconds, then 1 hour and 2 minutes, shown as 01, 02 and
	 * 05 between the message prefixes and suffixes. The hour part is left out when it is 0;
	 * minutes and seconds always appear.
	 */
	public static String format(int seconds) {
		int minutes = seconds/60;
		int nouvellesSecondes = seconds%60;
		int heures = minutes/60;
		int nouvellesMinutes = minutes%60;
		String retour = Messages.getString("DateLocal.displayTimePrefixe");
		if(heures > 0) {
			//heures
			retour += Messages.getString("DateLocal.displayTimeHeurePrefixe")+ decimalFormat.format(heures)+Messages.getString("DateLocal.displayTimeHeureSuffixe");
		}
		retour += Messages.getString("DateLocal.displayTimeMinPrefixe")+ decimalFormat.format(nouvellesMinutes)+Messages.getString("DateLocal.displayTimeMinSuffixe");
		retour += Messages.getString("DateLocal.displayTimeSecPrefixe")+ decimalFormat.format(nouvellesSecondes)+Messages.getString("DateLocal.displayTimeSecSuffixe");
		return retour;
		
	}
}
