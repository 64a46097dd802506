/*
 * Keeps the application's settings in one static Properties object, filled from a properties file
 * in the working directory. The first getValue or setValue call runs init. On a first launch init
 * asks for credentials, then it loads the file, records the port, logs in, checks the minimum
 * client revision against the server, stores the returned CLID and patches an info.plist. Later
 * calls reuse the loaded map. getValueQuick alone rereads the file without any of this.
 */
package commun;

import champs.ComboInt;
import champs.TextString;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.ui.PlatformUI;

import services.Services;

import valbetro.Activator;

public class Configuration {
	public static String  PROPERTIES_PATH = "valbetro.properties";
    /**
     * Null until init runs, so init's null check lets the startup sequence run only once.
     */
    private static Properties properties = null;
    private static File[] liste;
    /**
     * getCombo sets this only when several properties files exist and never resets it;
     * demandeIdentifiants passes combo == null to PopForm.
     */
    private static ComboInt combo = null;
    
    public static boolean present(String cle) {
    	return properties.containsKey(cle);
    }
    /**
     * A failed write is only printed, so callers carry on with the values in memory.
     */
    public static void save() {
    	try {
			enregistrer(properties, new File(PROPERTIES_PATH), "AutoSave");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    }
    /** Écrit les propriétés dans le fichier. Le mot de passe y est en clair (le webservice et les services le lisent) : seul le propriétaire lit le fichier. */
    public static void enregistrer(Properties proprietes, File fichier, String commentaire) throws IOException {
    	try (FileOutputStream out = new FileOutputStream(fichier)) {
    		// Read access is cleared for everyone first and then granted back to the owner, so
    		// only the owner's read bit stays set.
    		fichier.setReadable(false, false);
    		fichier.setReadable(true, true);
    		proprietes.store(out, commentaire);
    	}
    }
    public static void init() {
    	// This step sits before the null guard, so every getValue and setValue also deletes an
    	// update entry in the install folder if one exists.
    	File test = new File(Services.getInstallPath()+File.separatorChar+"update");
    	if(test.exists()) {
    		test.delete();
    	}
    	if(properties == null){
	        // This is assigned before the setValue calls below because they call init again, which
	        // must now skip this block; assigning it later would recurse without end.
	        properties = new Properties();
	        File theFile = new File(PROPERTIES_PATH);
	        setValue("connectTimeOut","1000");
	        setValue("readTimeOut","1000");
	        try  {
	        	if(!theFile.exists()) {
	        		// Lancement de la conf
	        		while(!demandeIdentifiants(null, null)) {};
	        		save();
	        		
	        	}
	        			
	            FileInputStream theInputStream = new FileInputStream(theFile);
	            
	            properties.load(theInputStream);
	            theInputStream.close();
	            
	            setValue("port",String.valueOf(ServerSocketThinkro.getPort()));
	            save();
	            
	            
	            //login temporaire
	            if(!login(true)) {
	            	while(!demandeIdentifiants(getValue("LOGIN"), getValue("PASS"))) {};
	            	// This runs only when login(true) failed even with the cached rights, and the
	            	// prefilled dialog then succeeded.
	            	save();
	            	
	            }
	            // Row 0 of the reply holds the minimum revision at index 0, the date that switches
	            // the prompt to its mandatory wording at index 1, and the CLID at index 2.
	            Vector<HashMap<Integer,String>> retour = HttpGet.getArray(HttpGet.url, "version_manager", null, false);
	            if(retour != null) {
	            	
	            	// This keeps the first run of digits, e.g. "rev 512 x" gives group 1 = "512".
	            	Pattern p = Pattern.compile("[^\\d]*([0-9]+)[^\\d]*");
		            Matcher m = p.matcher(Messages.getString("Application.dyn.xml.revision"));
		            if(m.find()){
		            	//Version courante
		            	
		            	try {
		            		int versionCourante = Integer.parseInt(m.group(1));
		            		// A non-numeric value lands in the catch below, which skips the
		            		// prompts but still lets the CLID be stored.
		            		int versionMinimale = Integer.parseInt(retour.get(0).get(0));
			            	//Rev minimale
		            		if(versionCourante < versionMinimale) {
		            			//MAJ Demandé
		            			//Une mise à jour obligatoire est dispo. On check si on peut prévenir q'il existe une mise à jour
		            			if((new DateLocal()).getTime() > (new DateLocal(retour.get(0).get(1))).getTime()) {
			            			// Past the server date, declining exits. A date DateLocal
			            			// cannot parse becomes time 0, so it always takes this branch.
			            			PopConfirmation confirm = new PopConfirmation(Messages.getString("Configuration.confirmUpdateObli"), null, null, Messages.getString("Configuration.confirmUpdateObliCancel"), Messages.getString("Configuration.confirmUpdateObliOk"));
			            			if(confirm.demander()) {
			            				updateManager(retour.get(0).get(0));
			            			}else {
			            				System.exit(0);
			            			}
		            			}else {
		            				//Pas encore confirmé !
		            				PopConfirmation confirm = new PopConfirmation(Messages.getString("Configuration.confirmUpdate"), null, null, Messages.getString("Configuration.confirmUpdateCancel"), Messages.getString("Configuration.confirmUpdateOk"));
			            			if(confirm.demander()) {
			            				updateManager(retour.get(0).get(0));
			            			}
		            			}
		            		}
		            	} catch (NumberFormatException e) {
		            		e.printStackTrace();
		            	}
		            }
	            	setValue("CLID", retour.get(0).get(2));
	            	save();
	            }
	            
	        	
	            File plist = new File (PROPERTIES_PATH);
	            plist = new File(plist.getAbsolutePath());
	            // This looks two folders above the properties file, e.g.
	            // /A/B.app/Contents/MacOS/valbetro.properties gives /A/B.app/Contents/info.plist.
	            plist = new File(plist.getParentFile().getParent() + File.separator+"info.plist");
	            if(plist.exists()) {
		            BufferedReader br = new BufferedReader(new FileReader(plist));
		            String line; 
		            
		            List<String> lines = new ArrayList<String>();
		            boolean write = false;
		            while((line=br.readLine())!= null){
		                if(line.matches(".*org.eclipse.eclipse.*")) {
		                	write = true;
		                }
		            	lines.add(line.replaceFirst("org.eclipse.eclipse", "com.thinkrosystem.valbetro"));
		            }
		            br.close();
		            // The file is rewritten only when a line matched, so an already patched plist
		            // is left untouched.
		            if(write) {
		            	PrintWriter pw = new PrintWriter(plist);
		            	for(String l : lines) {
		            		pw.println(l);
		            	}
		            	pw.close();
		            }
	            }
	        }catch (IOException ioe){
	            ioe.printStackTrace();
	        }
    	}
    }
    
    /**
     * Maps the platform to the key that get_update_url takes, opens the returned address through
     * ActionExterne and exits; a null reply returns without exiting.
     */
    private static void updateManager(String version) {
    	String os = "";
    	//On update
		if (Services.getPlatform()==Services.MACOS) {
			// Mac
			os = "macintel";
		} else if (Services.getPlatform()==Services.LINUX) {
			// linux
			os = "linux";
		} else if (Services.getPlatform()==Services.WIN32) {
			// windows
			os = "win32";
			
		} else {
			// not supported
			new PopErr(Messages.getString("Configuration.ErrOsNonReconnu"), "", PopErr.ERR);
		}
		Vector<HashMap<Integer,String>> url = HttpGet.getArray(HttpGet.url, "get_update_url", os);
		if(url != null) {
		
			String urlString = url.get(0).get(0);
			new ActionExterne(urlString);
			
			System.exit(0);
			
		}
    }
    /**
     * The server answers with a right plus a newline, which is stored under droits. With cache
     * true, an unreachable server falls back to the stored right; with cache false it yields
     * false.
     */
    public static boolean login(boolean cache) {
    	String retour = HttpGet.getText(HttpGet.url, "login", getValue("LOGIN")+"///"+getValue("PASS"));
    	if(retour == null) {
    		if(!cache) {
    			return false;
    		} else {
    			// The newline lets the cached value pass the same comparisons, e.g. "ADMIN"
    			// becomes "ADMIN\n", while an absent right gives "null\n" and false.
    			retour = Configuration.getValue("droits")+"\n";
    		}
    	}
    	if(retour.compareTo("USER\n") == 0) {
			Configuration.setValue("droits", "USER");
		} else if(retour.compareTo("SUSER\n") == 0){
			Configuration.setValue("droits", "SUSER");
		} else if (retour.compareTo("ADMIN\n") == 0){
			Configuration.setValue("droits", "ADMIN");
		} else {
			return false;
		}
		return true;
    }
    /**
     * Returns true only when the server accepts the typed pair, after putting the right, login and
     * password in memory; the caller saves them. Closing the dialog exits.
     */
    private static boolean demandeIdentifiants(String defaultLogin, String defaultPass) {
    	Vector<champs.Champs> champs1 = new Vector<champs.Champs>();
		TextString login = new champs.TextString(Messages.getString("Configuration.labelLogin"), Messages.getString("Configuration.tooltipLogin"), "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzÀÁÂÃÄÅÆÇÈÉÊËÌÍÎÏÐÑÒÓÔÕÖ×ØÙÚÛÜÝÞßàáâãäåæçèéêëìíîïðñòóôõö÷øùúûüýþÿ*;!@#:=-", 128);
		TextString pass = new champs.TextString(Messages.getString("Configuration.labelPasswd"), Messages.getString("Configuration.tooltipPasswd"), "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzÀÁÂÃÄÅÆÇÈÉÊËÌÍÎÏÐÑÒÓÔÕÖ×ØÙÚÛÜÝÞßàáâãäåæçèéêëìíîïðñòóôõö÷øùúûüýþÿ*;!@#:=-", 128, "*");
		
		if(defaultLogin!=null) {
			login.setValeur(defaultLogin);
		}if(defaultPass!=null) {
			pass.setValeur(defaultPass);
		}
		
		
		// The return value is ignored; the call only refreshes the static combo field that the
		// PopForm call reads.
		Configuration.getCombo();
		
		champs1.add(login);
		champs1.add(pass);
		PopForm pop= new PopForm(Activator.getDefault().getWorkbench().getDisplay().getActiveShell(), champs1, Messages.getString("Configuration.popLoginTitre"), Messages.getString("Configuration.popLoginSousTitre"), Messages.getString("Configuration.popLoginBoutonOk"), Messages.getString("Configuration.popLoginBoutonCancel"), "iconesPop/login", combo == null);
		if(pop.open() == PopForm.OK) {
			//Connexion OK
			String retour = HttpGet.getText(HttpGet.url, "login", login.getValeurString()+"///"+pass.getValeurString());
			if(retour == null) {
				return false;
			}
			if(retour.compareTo("USER\n") == 0) {
				Configuration.setValue("droits", "USER");
			} else if(retour.compareTo("SUSER\n") == 0){
				Configuration.setValue("droits", "SUSER");
			} else if (retour.compareTo("ADMIN\n") == 0){
				Configuration.setValue("droits", "ADMIN");
			} else {
				return false;
			}
			Configuration.setValue("LOGIN", login.getValeurString());
			Configuration.setValue("PASS", pass.getValeurString());
			return true;
		} else {
			//On a quitte via la croix
			PlatformUI.getWorkbench().close();
			System.exit(0);
			return false;
		}
    	
    }
    
    /**
     * Because each read goes through init, the first read anywhere starts the full startup,
     * dialogs included.
     */
    public static String getValue(String cle) {
    	init();
    	return properties.getProperty(cle);
    }
    /**
     * Reads the file on each call; a missing file or any error gives null, and unsaved setValue
     * changes are not seen.
     */
    public static String getValueQuick(String cle) {
    	try {
	    	Properties properties = new Properties();
	    	File theFile = new File(PROPERTIES_PATH);
			FileInputStream theInputStream = new FileInputStream(theFile);
	    	properties.load(theInputStream);
	    	theInputStream.close();
	    	return properties.getProperty(cle);
    	} catch (Exception e) {
    		return null;
    	}
    }
    /**
     * Splits a value on semicolons, e.g. "a;b" gives ["a", "b"]; the key must exist.
     */
    public static String[] getValues(String cle) {
    	init();
    	return properties.getProperty(cle).split(";");
    }
    
    public static void setValue(String cle, String valeur) {
    	init();
    	properties.setProperty(cle, valeur);
    	
    }
    /**
     * Lists files named like valbetro*properties beside the properties file. With two or more it
     * builds a ComboInt of their titles in listing order; otherwise it returns null.
     */
    public static ComboInt getCombo() {
    	File theFile = new File(PROPERTIES_PATH);
		
		liste = new File(
			theFile.getAbsolutePath()).getParentFile().listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if(name.matches("valbetro.*properties")) {
						return true;
					}
					return false;
				}
			});
		if(liste.length>1) {
			combo = new ComboInt("", Messages.getString("Configuration.tooltipChoixProperties"), null);
			Vector<String> titres = new Vector<String>();
			for(int i=0;i<liste.length;i++) {
				String titre = liste[i].getName();
				try {
					BufferedReader d = new BufferedReader(new FileReader(liste[i]));
			        String firstLine = d.readLine();
			        // A first line "##TITLE:Prod" shows "Prod"; otherwise, or on a read error, the
			        // file name is shown.
			        if(firstLine != null && firstLine.matches("##TITLE:.*")) {
			        	titre = firstLine.replaceFirst("##TITLE:", "");
			        }
			        d.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				titres.add(i, titre);
			}
			combo.setContenu(titres);
			return combo;
		} else {
			return null;
		}
    }
}
