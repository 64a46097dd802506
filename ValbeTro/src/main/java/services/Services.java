/*
 * Builds one process-wide list of Service objects from the server's "liste_service" answer and
 * keeps it for later calls. When that answer is null, it falls back to valbetro-cache.properties
 * in the working directory, and it rewrites that cache after each successful fetch.
 * getListeServices is the only way in: the first call does the work and later calls return the
 * same Vector. The platform helpers map os.name to one of three int codes, which getInstallPath
 * and getPlateforme turn into a directory or a short platform string.
 */
package services;

import commun.HttpGet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

public class Services
{
	public static int WIN32 = 1;
	public static int MACOS = 2;
	public static int LINUX = 3;

	/**
	 * Null until the first getServices call and never reset afterwards. A null answer with no
	 * readable cache leaves an empty list for the rest of the process.
	 */
	private static Vector<Service> listeServices = null;

	private static void getServices()
	{
		if (listeServices == null)
		{
			listeServices = new Vector<Service>();
			Vector <HashMap<Integer, String>> liste = HttpGet.getArray(HttpGet.url, "liste_service", false, false);

			if (liste != null)
			{
				String chaine = "";
				Properties proprietes = new Properties();
				
				for (int i = 0; i < liste.size(); i++) {

					listeServices.add(new Service(liste.get(i).get(0), liste.get(i).get(1),
							liste.get(i).get(2), liste.get(i).get(3), liste.get(i).get(4),
							liste.get(i).get(5),liste.get(i).get(6),liste.get(i).get(7)));

					// Cache layout: "liste" holds each category_id key followed by ";", so rows
					// ("x","7",…) and ("custom","2",…) give "x_7;custom_2;". Each key also gets a
					// "_name" entry from column 2, and custom rows alone add "_champ2" from column
					// 6.
					chaine+=liste.get(i).get(0)+"_"+liste.get(i).get(1)+";";
					proprietes.setProperty(liste.get(i).get(0)+"_"+liste.get(i).get(1)+"_name",liste.get(i).get(2));

					if(liste.get(i).get(0).compareTo("custom") == 0)
						proprietes.setProperty(liste.get(i).get(0)+"_"+liste.get(i).get(1)+"_champ2",liste.get(i).get(6));
				}
				proprietes.setProperty("liste",chaine);

				try {
					// A fresh Properties is stored, so the whole file is replaced and any other
					// key in it is dropped, such as the "installateur" flag that
					// ServicesInstallateur writes.
					try (FileOutputStream fos = new FileOutputStream("valbetro-cache.properties")) {
						proprietes.store(fos, "AutoSave");
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else
			{
				Properties proprietes = new Properties();
				try {
					try (FileInputStream fis = new FileInputStream("valbetro-cache.properties")) {
						proprietes.load(fis);
					}
					
					String [] listeCache = proprietes.getProperty("liste").split(";");
					
					for (int i = 0; i < listeCache.length; i++) {
						// An empty list is cached as "", which splits into one empty entry.
						if (listeCache[i].length() == 0)
							continue;
						String[] categorie = listeCache[i].split("_");
						String custom_commande = "";
						if(proprietes.getProperty(listeCache[i]+"_champ2") != null)
							custom_commande = proprietes.getProperty(listeCache[i]+"_champ2");
						// A cached service carries only category, id, name and, for custom rows,
						// column 6. Columns 3 and 4 become null, and 5 and 7 become empty strings.
						listeServices.add(new Service(categorie[0],categorie[1],proprietes.getProperty(listeCache[i]+"_name"),null,null,"",custom_commande,""));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// Supprime récursivement le contenu du répertoire
	// ainsi que le répertoire lui-même
	public static boolean deleteDirectory(File path) {
		if( path.exists() ) {
			File[] files = path.listFiles();
			// Children go depth-first and their delete results are not checked. The return value
			// says only whether the top directory itself was removed, and a path that does not
			// exist counts as success.
			for(int i=0; i<files.length; i++) {
				if(files[i].isDirectory()) {
					deleteDirectory(files[i]);
				}
				else {
					files[i].delete();
				}
			}
			return path.delete();
		}
		return true;
	}
	
	public static Vector<Service> getListeServices()
	{
		getServices();
		return listeServices;
	}

	public static int getPlatform()
	{
		String os = System.getProperty("os.name");
		// Unmatched names give 0, which the helpers below treat as unknown: getPlateforme returns
		// "" and getInstallPath returns the unadjusted path.
		if (os.indexOf("Mac OS X") != -1)
			return MACOS;
		if (os.indexOf("Win") != -1)
			return WIN32;
		if (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0)
			return LINUX;
		return 0;
	}

	public static String getInstallPath()
	{
		return getInstallPath(false);
	}

	public static String getInstallPath(boolean includeValbeTroRep)
	{
		// Resolves against the working directory. With working directory /a/b/c/d/e and false, it
		// starts from /a/b/c/d/e and returns /a/b/c/d on Windows or Linux and /a on macOS. With
		// true, it starts from /a/b/c/d/e/detection and gives /a/b/c/d/e or /a/b.
		File file = new File("detection");
		file = new File(file.getAbsolutePath());
		if (!includeValbeTroRep)
			file = new File(file.getParentFile().getAbsolutePath());
		if (getPlatform() == MACOS)
			return file.getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath();

		if (getPlatform() == WIN32)
			return file.getParentFile().getAbsolutePath();

		if (getPlatform() == LINUX)
			return file.getParentFile().getAbsolutePath();

		return file.getAbsolutePath();
	}

	public static String getPlateforme()
	{
		if (getPlatform() == MACOS)
			return "macintel";

		if (getPlatform() == WIN32)
			return "win32";

		if (getPlatform() == LINUX)
			return "linux";

		return "";
	}
}
