/*
 * Opens a string in an outside application, chosen by a prefix found anywhere in it: web, mail,
 * directory or SIP. On Mac OS X it runs open -a with a fixed application. On Windows it uses SWT
 * Program.launch, or explorer.exe for directories. Any other system, or a string with no known
 * prefix, shows an error popup. I/O errors from starting the process are only printed. getIcone
 * maps each prefix constant to a menu icon.
 */
package commun;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;

public class ActionExterne {
	public static String web = "http";
	public static String mail = "mailto:";
	public static String file = "rep:";
	public static String sip = "sip:";

	public ActionExterne(String chaine) {
		String os;
		os = System.getProperty("os.name");
		try {
			// indexOf matches anywhere, and the branches are tested in order. A string holding
			// both "http" and "mailto:" is therefore opened as web.
			if (chaine.indexOf(web) != -1) {
				if (os.indexOf("Mac OS X") != -1) {
					Runtime.getRuntime().exec(
							new String[] { "open", "-a", "Safari.app", chaine });
				} else if (os.indexOf("Win") != -1) {
					Program.launch(chaine);
				} else {
					new PopErr(
							Messages.getString("ActionExterne.PopErr_OsNonReconnu") ,
							"", PopErr.ERR);
				}
			} else if (chaine.indexOf(mail) != -1) {

				if (os.indexOf("Mac OS X") != -1) {
					Runtime.getRuntime().exec(
							new String[] { "open", "-a", "Mail.app", chaine });
				} else if (os.indexOf("Win") != -1) {
					Program.launch(chaine);
				} else {
					new PopErr(
							Messages.getString("ActionExterne.PopErr_OsNonReconnu") ,
							"", PopErr.ERR);
				}

			} else if (chaine.indexOf(file) != -1) {
				// The directory path is the string minus its first "rep:". It is created, with any
				// missing parents, before being opened.
				String rep = chaine.replaceFirst(file, "");
				File dir = new File(rep);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				if (os.indexOf("Mac OS X") != -1) {
					Runtime.getRuntime().exec(
							new String[] { "open", "-a", "Finder.app",
									rep });
				} else if (os.indexOf("Win") != -1) {
					Runtime.getRuntime().exec(new String[] { "explorer.exe", rep });
				} else {
					new PopErr(
							Messages.getString("ActionExterne.PopErr_OsNonReconnu") ,
							"", PopErr.ERR);
				}

			} else if (chaine.indexOf(sip) != -1) {

				if (os.indexOf("Mac OS X") != -1) {
					Runtime.getRuntime().exec(
							new String[] { "open", "-a", "X-Lite.app",
									chaine });
				} else if (os.indexOf("Win") != -1) {
					Program.launch(chaine);
				} else {
					new PopErr(
							Messages.getString("ActionExterne.PopErr_OsNonReconnu") ,
							"", PopErr.ERR);
				}

			} else {
				new PopErr(
						Messages.getString("ActionExterne.PopErr_AppNonReconnu") ,
						"", PopErr.ERR);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Exact match against the constants only, so a full action string gets null. prefixeAction
	 * must not be null.
	 */
	public static Image getIcone(String prefixeAction){
		if(prefixeAction.compareTo(web) == 0){
			return NewImage.Get("iconesMenus/actionweb");
		} else if (prefixeAction.compareTo(mail) == 0){
			return NewImage.Get("iconesMenus/actionmail");
		} else if (prefixeAction.compareTo(file) == 0){
			return NewImage.Get("iconesMenus/actionfile");
		} else if (prefixeAction.compareTo(sip) == 0){
			return NewImage.Get("iconesMenus/actionsip");
		} else {
			return null;
		}
		
	}
}
