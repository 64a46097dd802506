/*
 * Models one installable client application, identified by a type string and a numeric id. It
 * picks its icons, downloads and unzips the server's zip into a per-service install folder, and
 * compares the installed version with the server's. Before starting the platform-specific program,
 * it writes a manager.properties file holding the login. The fields versionCourante and
 * dateLimiteMaj are refreshed from the server by launch and then read by getLatest and upToDate.
 * launch runs its steps in order: install if missing, offer or force an update, write the
 * properties, then start the program. The static shell is shared by every instance as the parent
 * of the confirmation dialogs.
 */
package services;

import commun.Configuration;
import commun.DateLocal;
import commun.HttpGet;
import commun.Messages;
import commun.NewImage;
import commun.PopConfirmation;
import commun.PopErr;
import commun.UnZip;
import commun.mDns;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

import valbetro.Activator;

public class Service {

	///callbox (par exemple)
	private String type = null;
	
	/// 1 (par exemple)
	private int id = 0;
	
	/// Callbox Test (par exemple)
	private String name  = null;
	
	///Contiens la derniere version SVN (par exemple)
	private String versionCourante = null;
	
	///Contiens la date limite de la mise a jour
	private DateLocal dateLimiteMaj = null;
	
	//Pour les services custom :
	private String champ1  = "";
	/**
	 * For the "custom" type, champ1 serves as the server URL for images and downloads, and champ2
	 * is the base name of the app bundle or .exe; champ3 is only copied into the properties as
	 * CHAMP3.
	 */
	private String champ2  = "";
	private String champ3  = "";
	
	//Parent des confirmations de launch
	private static Shell fenetre = null;
	
	/**
	 * Integer.parseInt makes a non-numeric id throw NumberFormatException. The champ arguments may
	 * be null, which replaces the "" defaults; launch skips null ones.
	 */
	public Service (String type, String id, String name, String version,  String dateLimite, String champ1, String champ2, String champ3) {
		this.type = type;
		this.id = Integer.parseInt(id);
		this.name = name;
		this.versionCourante = version;
		this.dateLimiteMaj = new DateLocal(dateLimite);
		this.champ1 = champ1;
		this.champ2 = champ2;
		this.champ3 = champ3;
	}
	
	
	/**
	 * Small icon chosen by exact type match. A custom service uses its own logo, and an unknown
	 * type, or a custom logo that cannot be obtained (null), falls back to the "inconnu" icon.
	 */
	public Image getIcone() {

		if (type.compareTo("callbox") == 0) {
			return NewImage.Get("iconesServices/callbox");
		} else if (type.compareTo("thinkrobusiness") == 0) {
			return NewImage.Get("iconesServices/thinkrobusiness");
		} else if (type.compareTo("custom") == 0) {
			Image retour = getCustomImage("logo.png");
			if (retour != null)
				return retour;
			else
				return NewImage.Get("iconesServices/inconnu");
		} else
			return NewImage.Get("iconesServices/inconnu");
	}


	/**
	 * Same choice as getIcone, but each type has a second variant for services set to start at
	 * boot, decided by isBootStart.
	 */
	public Image getIconeBig() {
		 
		if (type.compareTo("callbox") == 0) {
			if (isBootStart())
				return NewImage.Get("iconesServices/callbox-big-bootstart");
			else
				return NewImage.Get("iconesServices/callbox-big");
		} else if (type.compareTo("thinkrobusiness") == 0) {
			if (isBootStart())
				return NewImage.Get("iconesServices/thinkrobusiness-big-bootstart");
			else
				return NewImage.Get("iconesServices/thinkrobusiness-big");
		} else if (type.compareTo("custom") == 0) {
			if (isBootStart()) {
				Image retour = getCustomImage("logo-big-bootstart.png");
				if (retour != null)
					return retour;
				else
					return NewImage.Get("iconesServices/inconnu");
			}
			else {
				Image retour = getCustomImage("logo-big.png");
				if (retour != null)
					return retour;
				else
					return NewImage.Get("iconesServices/inconnu");
			}
		} else
			return NewImage.Get("iconesServices/inconnu");
	}
 
	/**
	 * Looks for a local cached copy first. For id 3 and "logo.png" the path is custom/3-logo.png.
	 * On a cache miss it asks the champ1 server for the file, moves it into the cache and loads
	 * it; it returns null when the download reports failure. Every call builds a new SWT Image on
	 * the workbench display.
	 */
	private Image getCustomImage(String name) {
		
		File logo = new File("custom/" + id + "-" + name);

		if (logo.exists()) {
			return new Image(Activator.getDefault().getWorkbench().getDisplay(), logo.getAbsolutePath());
		} else {
			Vector<String> fileListe = new Vector<String>();
			fileListe.add(name);
			
			// The result is treated as success only when it equals 0.
			int retour = HttpGet.download(champ1,"get_image", fileListe, "", null);
			if (retour == 0) {
				File repCustom = new File("custom");
				if (!repCustom.exists())
					repCustom.mkdir();
				// The file arrives under its bare name in the working directory, so it is moved to
				// the cache path and found there on the next call.
				File logoTmp = new File(name);
				logoTmp.renameTo(logo);
				return new Image(Activator.getDefault().getWorkbench().getDisplay(), logo.getAbsolutePath());
			} else
				return null;
		}
	}
	
	
	/**
	 * Lancer le service
	 * 
	 * Procedure :
	 * Si pas installe
	 * 		demander d'installer
	 * 		si ok
	 * 			installer la derniere version
	 * Sinon
	 * 		si pas a jour et dateMaj est depassee
	 * 			demander d'installer la derniere version
	 * 			si ok
	 * 				installer la derniere version
	 * 			sinon
	 * 				ne pas lancer
	 * 		si pas a jour et dateMaj n'est pas depassee
	 * 			demander d'installer la derniere version
	 * 			si ok
	 * 				installer la derniere version
	 * 
	 * si a jour
	 * 		lancer
	 */
	public void launch() {
		//Verifier si nouvelle version
		//(utilise VERSION ET DATEDEPLOIMENT)
		Vector<HashMap<Integer,String>> liste = HttpGet.getArray(HttpGet.url, "version_service", type+"///"+id, true);
		
		// When the server gives no answer, the version and deadline passed to the constructor are
		// kept.
		if (liste != null) {
			// Only the first row is read: column 0 holds the latest version and column 1 the
			// update deadline.
			this.versionCourante = liste.get(0).get(0);
			this.dateLimiteMaj = new DateLocal(liste.get(0).get(1));
		}
		
		
		// One parent window serves every launch, instead of a new one each time.
		if (fenetre == null || fenetre.isDisposed())
			fenetre = new Shell(SWT.ON_TOP);
		Shell shell = fenetre;

		// Raising and focusing the parent shell puts the following confirmation dialogs in front
		// of other windows.
		shell.setActive();
		shell.setFocus();
		shell.forceActive();
		shell.forceFocus();
		
		//Si pas installe
		if (!isInstalled()) {
			// When nothing is installed, either declining or a failed install ends launch without
			// starting anything.
			PopConfirmation confirm = new PopConfirmation(Messages.getString("Service.confirmInstaller1")+name+Messages.getString("Service.confirmInstaller2"), null, shell, Messages.getString("Service.confirmInstallerCancel"), Messages.getString("Service.confirmInstallerOk"));
			if (confirm.demander()) {
				if (!getLatest())
					return;
			} else {
				return;
			}
		}
	
		//Si on connait la version en cours
		if (this.versionCourante != null) {
			
			//si pas a jour
			if (!upToDate()) {
				
				//Si date limite depassee
				if (dateLimiteMaj != null && dateLimiteMaj.getTime() <= new DateLocal().getTime()) {
					// The deadline counts as passed when it is at or before now. The update is
					// then mandatory: declining returns without starting the program.
					PopConfirmation confirm = new PopConfirmation(Messages.getString("Service.confirmUpdateObli1")+name+Messages.getString("Service.confirmUpdateObli2"), null, shell, Messages.getString("Service.confirmUpdateObliCancel"), Messages.getString("Service.confirmUpdateObliOk"));
					if (confirm.demander()) {
						if (!getLatest())
							return;
					} else
						return;
				} 
				
				//Si pas de date limite
				else {
					// With no deadline, or one still in the future, the update is optional.
					// Declining still launches the current installation; only a failed install
					// stops the launch.
					PopConfirmation confirm = new PopConfirmation(Messages.getString("Service.confirmUpdate1")+name+Messages.getString("Service.confirmUpdate2"), null, shell, Messages.getString("Service.confirmUpdateCancel"), Messages.getString("Service.confirmUpdateOk"));
					if (confirm.demander()) {
						if (!getLatest())
							return;
					}
				}
			}
		}
		
		
		//Creer le fichier de properties
		Properties managerProperties = new Properties();
		// Login and password come from the global configuration. The champ values are added only
		// when non-null, because Properties, being a Hashtable, rejects null values.
		managerProperties.setProperty("LOGIN", Configuration.getValue("LOGIN"));
		managerProperties.setProperty("PASS", Configuration.getValue("PASS"));
		managerProperties.setProperty("NOM", this.name);
		if (champ1 != null)
			managerProperties.setProperty("CHAMP1", champ1);
		if (champ2 != null)
			managerProperties.setProperty("CHAMP2", champ2);
		if (champ3 != null)
			managerProperties.setProperty("CHAMP3", champ3);
		
		//Enregistrer dans le fichier
		if (Services.getPlatform() == Services.MACOS) {
			// On macOS the properties file goes inside the bundle's Contents/MacOS folder. The
			// inner executable is made executable, and the bundle is then opened with open -a.
			try {
				if (type.compareTo("callbox") == 0) {
					

					File managerPropertiesFile = new File(this.getRepInstall().getAbsolutePath()+File.separatorChar+"CallBox.app/Contents/MacOS/manager.properties");
					
					Configuration.enregistrer(managerProperties, managerPropertiesFile, "Wrote by ValbeTro");
					
					Runtime.getRuntime().exec(new String[] {"chmod", "+x", this.getRepInstall().getAbsolutePath()+File.separatorChar+"CallBox.app/Contents/MacOS/CallBox"});
					Runtime.getRuntime().exec(new String[] {"open", "-a", this.getRepInstall().getAbsolutePath()+File.separatorChar+"CallBox.app"});
					
				} else if (type.compareTo("thinkrobusiness") == 0) {
					
					File managerPropertiesFile = new File(this.getRepInstall().getAbsolutePath()+File.separatorChar+"ThinkroBusiness.app/Contents/MacOS/manager.properties");
					
					Configuration.enregistrer(managerProperties, managerPropertiesFile, "Wrote by ValbeTro");
					
					Runtime.getRuntime().exec(new String[] {"chmod", "+x", this.getRepInstall().getAbsolutePath()+File.separatorChar+"ThinkroBusiness.app/Contents/MacOS/ThinkroBusiness"});
					Runtime.getRuntime().exec(new String[] {"open", "-a", this.getRepInstall().getAbsolutePath()+File.separatorChar+"ThinkroBusiness.app"});
					
				} else if (type.compareTo("teamviewer") == 0) {
					
					// This type gets no properties file on macOS; the bundle is only made
					// executable and opened.
					Runtime.getRuntime().exec(new String[] {"chmod", "+x", this.getRepInstall().getAbsolutePath()+File.separatorChar+"TeamViewerQS"+".app/Contents/MacOS/TeamViewerQS"});
					Runtime.getRuntime().exec(new String[] {"open", "-a", this.getRepInstall().getAbsolutePath()+File.separatorChar+"TeamViewerQS"+".app"});
					
				} else if (type.compareTo("custom") == 0) {
					
					File managerPropertiesFile = new File(this.getRepInstall().getAbsolutePath()+File.separatorChar+champ2+".app/Contents/MacOS/manager.properties");
					
					Configuration.enregistrer(managerProperties, managerPropertiesFile, "Wrote by ValbeTro");
					
					// A custom bundle's inner executable is always named SAM, whatever champ2
					// holds.
					Runtime.getRuntime().exec(new String[] {"chmod", "+x", this.getRepInstall().getAbsolutePath()+File.separatorChar+champ2+".app/Contents/MacOS/SAM"});
					Runtime.getRuntime().exec(new String[] {"open", "-a", this.getRepInstall().getAbsolutePath()+File.separatorChar+champ2+".app"});
					
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (Services.getPlatform() == Services.LINUX) {
			// On Linux, waitFor on chmod makes sure the executable bit is set before the program
			// is started. Only callbox and thinkrobusiness are started here; other types do
			// nothing.
			try {
				if (type.compareTo("callbox") == 0) {
					
					File managerPropertiesFile = new File(this.getRepInstall().getAbsolutePath()+File.separatorChar+"manager.properties");
					
					Configuration.enregistrer(managerProperties, managerPropertiesFile, "Wrote by ValbeTro");
					
					Runtime.getRuntime().exec(new String[] {"chmod", "+x", this.getRepInstall().getAbsolutePath()+File.separatorChar+"CallBox"}).waitFor();
					outWindows(Runtime.getRuntime().exec(new String[] {this.getRepInstall().getAbsolutePath()+File.separatorChar+"CallBox"}));
					
				} else if (type.compareTo("thinkrobusiness") == 0) {
					
					File managerPropertiesFile = new File(this.getRepInstall().getAbsolutePath()+File.separatorChar+"manager.properties");
					
					Configuration.enregistrer(managerProperties, managerPropertiesFile, "Wrote by ValbeTro");
					
					Runtime.getRuntime().exec(new String[] {"chmod", "+x", this.getRepInstall().getAbsolutePath()+File.separatorChar+"ThinkroBusiness"}).waitFor();
					outWindows(Runtime.getRuntime().exec(new String[] {this.getRepInstall().getAbsolutePath()+File.separatorChar+"ThinkroBusiness"}));
					
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else if (Services.getPlatform() == Services.WIN32) {
			// On Windows the properties file is written into the install folder for every type,
			// before the type is checked.
			try {
				
				File managerPropertiesFile = new File(this.getRepInstall().getAbsolutePath()+File.separatorChar+"manager.properties");
				
				Configuration.enregistrer(managerProperties, managerPropertiesFile, "Wrote by ValbeTro");
				
				if (type.compareTo("callbox") == 0) 
					launchWindows("CallBox.exe");
				else if (type.compareTo("thinkrobusiness") == 0) 
					launchWindows("ThinkroBusiness.exe");
				else if (type.compareTo("teamviewer") == 0) {
					
					// The proxy comes from mDns discovery. Only when it can be parsed are the two
					// registry values written (type 2 and "ip:port"), before the program starts.
					HashMap<String, String > proxyH = mDns.parseProxyString(mDns.discoverSipProxy());
					if (proxyH != null) {
						outWindows(Runtime.getRuntime().exec("reg add HKEY_LOCAL_MACHINE\\SOFTWARE\\TeamViewer /v Proxy_Type /t REG_DWORD /d 2 /f "));
						outWindows(Runtime.getRuntime().exec("reg add HKEY_LOCAL_MACHINE\\SOFTWARE\\TeamViewer /v Proxy_IP /t REG_SZ /d "+proxyH.get("ip")+":"+proxyH.get("port")+" /f "));
					}
					
					launchWindows("TeamViewerQS.exe");
					
				} else if (type.compareTo("custom") == 0) 
						launchWindows(champ2+".exe");
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * The result is ignored; getLatest already reports its own errors in pop-ups.
	 */
	public void reinstaller() {
		this.getLatest();
	}

	
	/**
	 * Needs a successful login. It deletes the application's own settings file for callbox and
	 * thinkrobusiness, leaves other types untouched, then runs the full launch sequence, version
	 * check included.
	 */
	public void reinitialiser() {
		if (!Configuration.login(false))
			return;
		
		if (Services.getPlatform() == Services.MACOS) {
			if (type.compareTo("callbox") == 0) 
				new File(this.getRepInstall().getAbsolutePath()+File.separatorChar+"CallBox.app/Contents/MacOS/callbox.properties").delete();
			else if (type.compareTo("thinkrobusiness") == 0) 
				new File(this.getRepInstall().getAbsolutePath()+File.separatorChar+"ThinkroBusiness.app/Contents/MacOS/thinkro.properties").delete();
			
		} else if (Services.getPlatform() == Services.LINUX) {
			if (type.compareTo("callbox") == 0) 
				new File(this.getRepInstall().getAbsolutePath()+File.separatorChar+"callbox.properties").delete();
			
			else if (type.compareTo("thinkrobusiness") == 0) 
				new File(this.getRepInstall().getAbsolutePath()+File.separatorChar+"thinkro.properties").delete();
			
		} else if (Services.getPlatform() == Services.WIN32) {
			if (type.compareTo("callbox") == 0) 
				new File(this.getRepInstall().getAbsolutePath()+File.separatorChar+"callbox.properties").delete();
			
			else if (type.compareTo("thinkrobusiness") == 0) 
				new File(this.getRepInstall().getAbsolutePath()+File.separatorChar+"thinkro.properties").delete();
			
		}
		
		this.launch();
	}
	
	
	/** Va vers le serveur et recupere le service avec sa derniere version
	 * retourne TRUE si reussi, FALSE sinon
	 */
	private boolean getLatest() {
		
		// Without a login nothing is downloaded and the caller sees failure.
		if (!Configuration.login(false))
			return false;
		
		// The server is only asked when the version is still unknown; launch normally fills it
		// beforehand.
		if (this.versionCourante == null) {
			Vector<HashMap<Integer,String>> liste = HttpGet.getArray(HttpGet.url, "version_service", type+"///"+id);
			
			if (liste != null) {
				this.versionCourante = liste.get(0).get(0);
				this.dateLimiteMaj = new DateLocal(liste.get(0).get(1));
			}
		}
		
		
		//telecharger le zip dans le rep courant
		File zip = new File(type+"-"+Services.getPlateforme()+"-"+ this.versionCourante + ".zip");
		
		// The zip name is built as type-platform-version.zip. For type "callbox" and version "120"
		// that gives callbox-<platform>-120.zip.
		Vector<String> fileListe = new Vector<String>();
		fileListe.add(zip.getName());

		// Custom services download from their own server in champ1 rather than the default URL.
		String url = HttpGet.url;
		if (type.compareTo("custom") == 0)
			url = champ1;
		
		int retour1 = HttpGet.download(url,"telecharger_appli", fileListe, "", null);
		// A zero result with no file on disk is still treated as a failed download.
		if ( retour1 != 0 || !zip.exists()) {
			new PopErr(Messages.getString("Service.errTelechargement"), Messages.getString("Service.errTelechargement-bis")+zip.getName());
			return false;
		}
		
		//ecrire la nouvelle version dans la configuration
		Configuration.setValue(type +"-"+id+"-svn", this.versionCourante);
		Configuration.save();
		
		//Si ca s'est bien passe
		//Tuer le process
		if (Services.getPlatform() == Services.WIN32) {
			// Running copies are stopped so the install folder can be deleted. Both taskkill /F
			// and TSKILL are run, each awaited, on the image name launch starts; callbox gives
			// "callbox.exe".
			try {
				// the program that launch starts for this type
				String exe = type+".exe";
				if (type.compareTo("teamviewer") == 0)
					exe = "TeamViewerQS.exe";
				else if (type.compareTo("custom") == 0)
					exe = champ2+".exe";
				Process process = Runtime.getRuntime().exec(new String[] {"taskkill", "/IM", exe, "/F"});
				process.waitFor();
				
				process = Runtime.getRuntime().exec(new String[] {"TSKILL", exe});
				process.waitFor();
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else if (Services.getPlatform() == Services.MACOS || Services.getPlatform() == Services.LINUX) {
			try {
				// Kills with -9 every process whose ps line contains the type, matched without
				// regard to case. The type goes in as the positional argument $1 and is not pasted
				// into the script text.
				Process process = Runtime.getRuntime().exec(new String[] {"/bin/bash", "-c", "/bin/kill -9 `ps x| grep -i -e \"$1\" | grep -v grep | awk '{print $1}'`", "bash", type});
				process.waitFor();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
		
		
		//supprimer le dossier d'installation
		if (!Services.deleteDirectory(this.getRepInstall())) {
			// On failure this returns before the zip is deleted, so the downloaded file stays in
			// the working directory.
			new PopErr(Messages.getString("Service.errSuppression"), Messages.getString("Service.errSuppression-bis")+zip.getName());
			return false;
		}
		
		//l'installer (dezziper)
		boolean retour = UnZip.unzip(zip, this.getRepInstall());
	
		//puis supprimer le zip
		zip.delete();
		
		// The zip is deleted whatever the unzip result, so a failed unzip needs a new download.
		return retour;
	}
	
	/**
	 * Compare la version du properties avec la version actuelle. Retourne FALSE si y a une nouvelle release dispo, TRUE si on est a la version courante.
	 * On prends  la valeur SVN se trouvant dans manager.properties en priorite.
	 */
	private boolean upToDate() {
		
		// An unknown server version counts as up to date, so launch goes on to start the program.
		if (this.versionCourante == null)
			return true;
		
		Properties managerProperties = new Properties();
		String versionTmp = null;
		
		File managerPropertiesFile = null;
		
		// Where manager.properties sits depends on the platform. On macOS a type with no case here
		// (such as teamviewer) leaves the file null and falls through to the configuration value.
		if (Services.getPlatform() == Services.MACOS) {
			if (type.compareTo("callbox") == 0) 
				managerPropertiesFile = new File(this.getRepInstall().getAbsolutePath()+File.separatorChar+"CallBox.app/Contents/MacOS/manager.properties");
			else if (type.compareTo("thinkrobusiness") == 0) 
				managerPropertiesFile = new File(this.getRepInstall().getAbsolutePath()+File.separatorChar+"ThinkroBusiness.app/Contents/MacOS/manager.properties");
			else if (type.compareTo("custom") == 0) 
				managerPropertiesFile = new File(this.getRepInstall().getAbsolutePath()+File.separatorChar+champ2+".app/Contents/MacOS/manager.properties");
			
		} else if (Services.getPlatform() == Services.LINUX) {
			managerPropertiesFile = new File(this.getRepInstall().getAbsolutePath()+File.separatorChar+"manager.properties");
		} else if (Services.getPlatform() == Services.WIN32) {
			managerPropertiesFile = new File(this.getRepInstall().getAbsolutePath()+File.separatorChar+"manager.properties");
		}
		
		if (managerPropertiesFile != null && managerPropertiesFile.exists()) {
			try {
				try (FileInputStream in = new FileInputStream(managerPropertiesFile)) {
					managerProperties.load(in);
				}
				
				// The SVN entry written into the installed application's properties takes priority
				// over the value stored by getLatest.
				versionTmp = managerProperties.getProperty("SVN");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (versionTmp == null) {
			// This is the key getLatest writes after each download.
			versionTmp = Configuration.getValue(type + "-"+ id + "-svn");
		}
		
		
		if (versionTmp != null) {
			//Fait la conversion : chaine -> chiffres (si y en a)
			Pattern p = Pattern.compile("[^\\d]*([0-9]+)[^\\d]*");
			Matcher m = p.matcher(versionTmp);
			if (m.find()) {
				if (this.versionCourante.compareTo(m.group(1)) != 0)
					return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Builds <install path>/<type>/<id>/; for type callbox and id 1 that is .../callbox/1/.
	 */
	public File getRepInstall() {
		// => .../callbox/1/
		return new File(Services.getInstallPath()+File.separatorChar+type+File.separatorChar+id+File.separatorChar);
	}
	
	/**
	 * Any existing directory counts as installed, even an empty one left by a failed unzip.
	 */
	public boolean isInstalled() {
		File appli = this.getRepInstall();
		if (appli.exists() && appli.isDirectory())
			return true;
		return false;
	}
	
	
	
	/**
	 * START runs the exe with the service name as window title, /D sets the install folder as
	 * working directory, and /B avoids a new console window. The paths are quoted so they can
	 * contain spaces.
	 */
	public void launchWindows(String exeName) throws IOException {
		Process process = Runtime.getRuntime().exec("cmd.exe /C START \""+name+"\" /D\""+this.getRepInstall().getAbsoluteFile() + File.separatorChar+"\" /B \""+this.getRepInstall().getAbsoluteFile() + File.separatorChar+exeName+"\"");
		outWindows(process);
	}
	
	
	//Vide les sorties du process pour qu'il ne se bloque pas
	public static void outWindows(final Process process) {
		// stdout and stderr are read on separate threads, because reading one stream to its end
		// could wait while the other fills and stalls the process. Each thread ends once the
		// process closes its stream.
		new Thread() {
			  public void run() {
			    try {
			      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			      try {
			        while ((reader.readLine()) != null) {}
			      } finally {
			        reader.close();
			      }
			    } catch (IOException ioe) {
			      ioe.printStackTrace();
			    }
			  }
			}.start();

		new Thread() {
			  public void run() {
			    try {
			      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			      try {
			        while ((reader.readLine()) != null) {}
			      } finally {
			        reader.close();
			      }
			    } catch (IOException ioe) {
			      ioe.printStackTrace();
			    }
			  }
			}.start();

	}
	
	/**
	 * Only the exact value "1" means start at boot; a missing key counts as false.
	 */
	public boolean isBootStart() {
		if (Configuration.getValue("start-"+type+"-"+id) != null && Configuration.getValue("start-"+type+"-"+id).compareTo("1") == 0)
			return true;
		return false;
	}

	/**
	 * The value is saved right away, so the choice survives without any other save.
	 */
	public void setBootStart(boolean start) {
		if (start)
			Configuration.setValue("start-"+type+"-"+id, "1");
		else
			Configuration.setValue("start-"+type+"-"+id, "0");
		Configuration.save();
	}
	
	
	/*Getters*/
	public String getType() {return type;}
	public int getId() {return id;}
	public String getName() {return name;}

	//Affichage dans la liste
	public String toString() {
		// The list shows the display name only, so two services with the same name look the same.
		return name;
	}
}
