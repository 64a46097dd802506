/*
 * Wraps calls to a web service behind static helpers. Each helper builds a pair of form-field name
 * and value lists, hands them to HttpGetThread.showProgress with a mode (READCSV, TEXT, NORMAL or
 * DOWNLOADFILE), then turns the thread's integer status into a return value and optional PopErr
 * dialogs. All helpers except downloadProperties send the same leading fields in the same order:
 * login, pass and droits from Configuration, a revision string from Messages, the cached local IP,
 * the action, then param when one is given. Status 0 is the success path, 1 uses the timeOut
 * message keys, and 3 ends without a dialog. The two download helpers expect the fetched content
 * in a file named tmpCallBox in the working directory, which they then rename.
 */
package commun;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Lecture HTTP par les webservices
 */
public class HttpGet {

	/**
	 * URL du webService
	 */
	public static String url = "https://ws1.example/manager_web_service/manager-api.php";
	
	/**
	 * IP de l'ordinateur local
	 */
	private static String adresse = null;
	
	/**
	 * Recupere l'IP de l'ordinateur local
	 */
	public static String getLocalAdress() {
		// The field is set to a single space before the lookup, so if getLocalHost throws, " "
		// stays cached and later calls return it without retrying.
		if(adresse == null) {
			adresse = " ";
			try {
				adresse = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {}
		}
		// The first result is kept for the rest of the run and reused as the ip field of every
		// request.
		return adresse;
	}
	
	//*************** Recuperation de CSV ************************//
	
	public static Vector<HashMap<Integer,String>> getArray(String urlService,String action,boolean popErr) {
		// parameter defaults to null and showProgress to true.
		return getArray(urlService, action, null,popErr);
	}
	
	/**
	 * Same as the five-argument form with no param field sent.
	 */
	public static Vector<HashMap<Integer,String>> getArray(String urlService,String action,boolean popErr,boolean showProgress) {
		return getArray(urlService, action, null,popErr,showProgress);
	}	
	
	/**
	 * Shortest form: no param, error dialogs on, progress shown.
	 */
	public static Vector<HashMap<Integer,String>> getArray(String urlService,String action) {
		return getArray(urlService, action, null,true);
	}
	
	/**
	 * Sends param only when parameter is non-null, with dialogs and progress on.
	 */
	public static Vector<HashMap<Integer,String>> getArray(String urlService,String action,String parameter) {
		return getArray(urlService, action, parameter,true);
	}
	
	/**
	 * Delegates with showProgress true.
	 */
	public static Vector<HashMap<Integer,String>> getArray(String urlService,String action,String parameter,boolean popErr) {
		return getArray(urlService, action, parameter, popErr,true);
	}
	
	/**
	 * Returns the rows HttpGetThread builds in READCSV mode, each a map keyed by Integer. Any
	 * non-zero status yields null, so the caller can tell a timeout from another error only
	 * through the dialog.
	 */
	public static Vector<HashMap<Integer,String>> getArray(String urlService,String action,String parameter,boolean popErr, boolean showProgress) {
		Vector<String> dataName = new Vector<String>();
		Vector<Object> dataContent = new Vector<Object>();
		Vector<HashMap<Integer,String>> vecteur;
		// Names and values are matched by index. Every add to dataName must be paired with one add
		// to dataContent, or every later field would shift onto the wrong value.
		dataName.add("login");
		dataContent.add(Configuration.getValue("LOGIN"));
		dataName.add("pass");
		dataContent.add(Configuration.getValue("PASS"));
		dataName.add("droits");
		dataContent.add(Configuration.getValue("droits"));
		dataName.add("svn");
		dataContent.add(Messages.getString("Application.dyn.xml.revision"));
		dataName.add("ip");
		dataContent.add(HttpGet.getLocalAdress());
		dataName.add("action");
		dataContent.add(action);
		// A null parameter drops the param field entirely rather than sending an empty value.
		if(parameter != null) {
			dataName.add("param");
			dataContent.add(parameter);
		}
		HttpGetThread thread = HttpGetThread.showProgress("test", urlService, dataName, dataContent,HttpGetThread.READCSV,showProgress);
		int status = thread.getStatusI();
		// The vector is read before the status check but is returned only when status is 0.
		vecteur = thread.getCsvVector();
		// Status 1 gives the timeout dialog, 0 the rows, 3 a silent null, and any other value the
		// generic error dialog. popErr only suppresses dialogs; the result is null in every
		// non-zero case.
		if(status == 1) {
			if(popErr) {
				new PopErr(Messages.getString("HttpGet.timeOut"),Messages.getString("HttpGet.timeOutDetail"),PopErr.ERR);
			}
			return null;
		} else {
			if(status == 0) {
				return vecteur;
			} else if(status == 3) {
				return null;
			} else {
				if(popErr) {
					new PopErr(Messages.getString("HttpGet.erreur"),Messages.getString("HttpGet.erreurDetail"),PopErr.ERR);
				}	
				return null;
			}
		}
	}
	
	//*************** Recuperation de chaine de caractères ************************//
	
	public static String getText(String urlService,String action,String parameter) {
		// Error dialogs and the progress display both default to on.
		return getText(urlService,action, parameter,true,true);
	}
		
	/**
	 * Same request as getArray but in TEXT mode, returning the thread's response string.
	 */
	public static String getText(String urlService,String action,String parameter,boolean showErr,boolean showProgress) {
		Vector<String> dataName = new Vector<String>();
		Vector<Object> dataContent = new Vector<Object>();
		dataName.add("login");
		dataContent.add(Configuration.getValue("LOGIN"));
		dataName.add("pass");
		dataContent.add(Configuration.getValue("PASS"));
		dataName.add("droits");
		dataContent.add(Configuration.getValue("droits"));
		dataName.add("svn");
		dataContent.add(Messages.getString("Application.dyn.xml.revision"));
		dataName.add("ip");
		dataContent.add(HttpGet.getLocalAdress());
		dataName.add("action");
		dataContent.add(action);
		if(parameter != null) {
			dataName.add("param");
			dataContent.add(parameter);
		}
		HttpGetThread thread = HttpGetThread.showProgress("test", urlService, dataName, dataContent,HttpGetThread.TEXT,showProgress);
		int status = thread.getStatusI();
		String retour = thread.getRetour();
		if(status == 1) {
			if(showErr) {
				new PopErr(Messages.getString("HttpGet.timeOut"),Messages.getString("HttpGet.timeOutDetail"),PopErr.ERR);
			}
			return null;
		} else if(status == 0 && retour != null) {
			return retour;
		} else if(status == 3) {
			return null;
		} else {
			if(showErr) {
				new PopErr(Messages.getString("HttpGet.erreur"),Messages.getString("HttpGet.erreurDetail"),PopErr.ERR);
			}	
			return null;
		}
	}
	
	//*************** Envoi de commandes sur les webservice ************************//
	
	public static int call(String urlService,String action,String parameter) {
		// Dialogs and progress default to on.
		return call(urlService,action, parameter,true,true);
	}
	
	public static int call(String urlService,String action,String parameter,boolean showTimeOut) {
		// Progress defaults to on.
		return call(urlService,action, parameter,showTimeOut,true);
	}

	
	/**
	 * Result codes are 0 when status is 0 with an empty body, 1 on timeout, and 100 otherwise. For
	 * example, status 0 with a non-empty body shows that body in a PopErr and returns 100.
	 */
	public static int call(String urlService,String action,String parameter,boolean showTimeOut,boolean showProgress) {
		Vector<String> dataName = new Vector<String>();
		Vector<Object> dataContent = new Vector<Object>();
		dataName.add("login");
		dataContent.add(Configuration.getValue("LOGIN"));
		dataName.add("pass");
		dataContent.add(Configuration.getValue("PASS"));
		dataName.add("droits");
		dataContent.add(Configuration.getValue("droits"));
		dataName.add("svn");
		dataContent.add(Messages.getString("Application.dyn.xml.revision"));
		dataName.add("ip");
		dataContent.add(HttpGet.getLocalAdress());
		dataName.add("action");
		dataContent.add(action);
		if(parameter != null) {
			dataName.add("param");
			dataContent.add(parameter);
		}
		HttpGetThread thread = HttpGetThread.showProgress("test", urlService, dataName, dataContent,HttpGetThread.NORMAL,showProgress);
		String retour = thread.getRetour();
		int status = thread.getStatusI();
		//dans le cas normal
		if(status == 0) {
			//si il n'y pas de message d'erreur : log 0
			if(retour.length() == 0) {
				return 0;
			//si c'est un cas d'erreur
			} else {
				// A non-empty body on status 0 is treated as the server's error text and passed as
				// PopErr's first argument with an empty second one.
				if(showTimeOut) {
					new PopErr(retour,"",PopErr.ERR);
				}
				return 100;
			}
		//si c'est un cas d'UI
		} else if(status == 3) {
			return 100;
		//si c'est une erreur de communication
		} else if(status != 1) {
			// showTimeOut gates every dialog in this method, not just the timeout one.
			if(showTimeOut) {
				new PopErr(Messages.getString("HttpGet.erreur"),Messages.getString("HttpGet.erreurDetail"),PopErr.ERR);
			}
			return 100;
		} else {
			if(showTimeOut) {
				new PopErr(Messages.getString("HttpGet.timeOut"),Messages.getString("HttpGet.timeOutDetail"),PopErr.ERR);
			}	
			return 1;
		}
	}
	
	/**
	 * Uses the credentials passed in rather than Configuration, and sends only login and pass.
	 * Returns 0 on success, 5 when status is 0 but no tmpCallBox exists, 4 on timeout (always with
	 * a dialog), and 3 for any other status.
	 */
	public static int downloadProperties(String login,String pass) {

		Vector<String> dataName = new Vector<String>();
		Vector<Object> dataContent = new Vector<Object>();
		dataName.add("login");
		dataContent.add(login);
		dataName.add("pass");
		dataContent.add(pass);		
		HttpGetThread thread = HttpGetThread.showProgress("test", "https://ws2.example/webservice/appli_get_properties.php", dataName, dataContent,HttpGetThread.DOWNLOADFILE);
		int status = thread.getStatusI();
		File tmp = new File("tmpCallBox");
		//si c'est OK
		if(tmp.exists() && status == 0) {
			// The downloaded temp file becomes callbox.properties in the working directory.
			tmp.renameTo(new File("callbox.properties"));
		} else if(status == 0) {
			// The server reported success but nothing was written, so this is kept apart from the
			// network failure codes.
			return 5;
		}
		//si OK
		if(status == 0) {

			return 0;

			//si TIME OUT
		} else if(status == 1) {
			//ouvrir la fenetre
			new PopErr(Messages.getString("HttpGet.timeOut"),Messages.getString("HttpGet.timeOutDetail"),PopErr.ERR);
			return 4;
		} else {
			return 3;
		}
	}
		
	//*************** Telechargement de fichiers ************************//
	public static int download(String urlService,String action,Vector<String> fileListe,String destination,Vector<String> fileListeDestination) {
		// Sends one request per entry of fileListe, passing that entry as param. The loop stops at
		// the first failure, returning 4 on timeout or 3 on other errors, and files fetched before
		// it stay moved. For example, with three names where the second times out, the first is
		// already in destination and the third is never requested.
		String retour = "";
		for(int i=0;i<fileListe.size();i++) {
			Vector<String> dataName = new Vector<String>();
			Vector<Object> dataContent = new Vector<Object>();
			dataName.add("login");
			dataContent.add(Configuration.getValue("LOGIN"));
			dataName.add("pass");
			dataContent.add(Configuration.getValue("PASS"));
			dataName.add("droits");
			dataContent.add(Configuration.getValue("droits"));
			dataName.add("svn");
			dataContent.add(Messages.getString("Application.dyn.xml.revision"));
			dataName.add("ip");
			dataContent.add(HttpGet.getLocalAdress());
			dataName.add("action");
			dataContent.add(action);
			dataName.add("param");
			dataContent.add(fileListe.get(i));
			// Every iteration uses the same tmpCallBox name, so each file has to be renamed away
			// before the next request.
			HttpGetThread thread = HttpGetThread.showProgress("test", urlService, dataName, dataContent,HttpGetThread.DOWNLOADFILE);
			int status = thread.getStatusI();
			File tmp = new File("tmpCallBox");
			
			if(fileListeDestination != null) {
				// The file is moved only when this request succeeded. Without a destination list,
				// destination is joined with no separator, so it must end with one.
				if(status == 0) tmp.renameTo(new File(destination + File.separator + fileListeDestination.get(i)));
			} else if(status == 0) {
				// With destination "out" and name "a.csv", the target is "outa.csv".
				tmp.renameTo(new File(destination + fileListe.get(i)));
			}
			//si TIME OUT
			if(status == 1) {
				//ouvrir la fenetre
				new PopErr(Messages.getString("HttpGet.timeOut"),Messages.getString("HttpGet.timeOutDetail"),PopErr.ERR);
				return 4;
			} else {
				//si pas de prb de reseau
				if(status != 0) {
					return 3;
				}
			}				
		}
		//si il n'y pas de message d'erreur : log 0
		if(retour.length() == 0) {
			return 0;
		} else {
			new PopErr(retour,"",PopErr.ERR);
			return 100;
		}
	}
	
	//*************** Envoi de fichier ************************//
	
	public static int sendFile(String urlService,String action,String file,String parameter,boolean timeoutAlert) {
		// Progress is shown by default.
		return sendFile(urlService, action, file, parameter, timeoutAlert,true);
	}
	
	/**
	 * Wraps a single path in a one-element list.
	 */
	public static int sendFile(String urlService,String action,String file,String parameter,boolean timeoutAlert,boolean showprogress) {
		Vector<String> files = new Vector<String>();
		files.add(file);
		return sendFile(urlService,action, files, parameter,timeoutAlert,showprogress);
	}
	
	/**
	 * Appends each path as a File value after the shared fields and posts them in NORMAL mode.
	 * Returns 0 on success, 1 on timeout, and 100 otherwise.
	 */
	public static int sendFile(String urlService,String action,Vector<String> files,String parameter,boolean timeoutAlert,boolean showprogress) {
		Vector<String> dataName = new Vector<String>();
		Vector<Object> dataContent = new Vector<Object>();
		dataName.add("login");
		dataContent.add(Configuration.getValue("LOGIN"));
		dataName.add("pass");
		dataContent.add(Configuration.getValue("PASS"));
		dataName.add("droits");
		dataContent.add(Configuration.getValue("droits"));
		dataName.add("svn");
		dataContent.add(Messages.getString("Application.dyn.xml.revision"));
		dataName.add("ip");
		dataContent.add(HttpGet.getLocalAdress());
		dataName.add("action");
		dataContent.add(action);
		if(parameter != null) {
			dataName.add("param");
			dataContent.add(parameter);
		}
		// The first file is sent as fichier and later ones take their 1-based position as suffix,
		// so three files give fichier, fichier2 and fichier3.
		for(int i = 1;i<= files.size();i++) {
			String suffixe = "";
			if(i > 1) {
				suffixe = String.valueOf(i);
			}
			dataName.add("fichier" + suffixe);		
			dataContent.add(new File(files.get(i-1)));
		}
		HttpGetThread thread = HttpGetThread.showProgress("test", urlService, dataName, dataContent,HttpGetThread.NORMAL,showprogress);
		String retour = thread.getRetour();
		int status = thread.getStatusI();
		//si TIME OUT
		if(status == 1) {
			//ouvrir la fenetre
			if(timeoutAlert) {
				new PopErr(Messages.getString("HttpGet.timeOut"),Messages.getString("HttpGet.timeOutDetail"),PopErr.ERR);
			}
			// Timeout is checked first, so this path returns before the response body is read.
			return 1;
		}
		//si il n'y pas de message d'erreur : log 0
		if(retour.length() == 0 && status == 0) {
				// Success needs both status 0 and an empty body.
				return 0;
		} else {
			//si c'est un cas d'UI
			if(status == 3) {
				return 100;
			//si c'est une erreur de communication
			} else if(status != 0) {
				// This dialog and the server-message one appear regardless of timeoutAlert, which
				// gates only the timeout dialog.
				new PopErr(Messages.getString("HttpGet.erreur"),Messages.getString("HttpGet.erreurDetail"),PopErr.ERR);
				return 100;
			//si c'est un cas d'erreur
			} else {
				// Status 0 with a non-empty body is shown as the server's error text.
				new PopErr(retour,"",PopErr.ERR);
				return 100;
			}
		}
	}
	
}
