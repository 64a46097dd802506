/*
 * Decides whether installer mode is on, first from a cached "installateur" flag in
 * valbetro-cache.properties. Failing that, it checks whether the server's
 * "liste_service_installateur" list has any entries, and it keeps that installer list for the
 * whole process. The same cache file is shared with Services.
 */
package services;

import commun.HttpGet;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

public class ServicesInstallateur
{
	private static Vector<Service> listeServices = null;

	private static void getServices()
	{
		if (listeServices == null)
		{
			listeServices = new Vector<Service>();
			// Unlike Services there is no cache fallback here: a null answer leaves an empty list
			// that is never fetched again.
			Vector <HashMap<Integer, String>> liste = HttpGet.getArray(HttpGet.url, "liste_service_installateur", null, false);

			if (liste != null)
			{
				for (int i = 0; i < liste.size(); i++) {

					listeServices.add(new Service(liste.get(i).get(0), liste.get(i).get(1),
							liste.get(i).get(2), liste.get(i).get(3), liste.get(i).get(4),
							liste.get(i).get(5),liste.get(i).get(6),liste.get(i).get(7)));
				}
			}
		}
	}

	public static boolean isInstallateur()
	{
		Properties proprietes = new Properties();
		try {
			FileInputStream fis = new FileInputStream("valbetro-cache.properties");
			
			proprietes.load(fis);
			fis.close();

			// Only "0" or "1" decide at once. A missing file, a missing key or any other value
			// falls through to the fetch, whose result is written back so the next call reads it
			// from the file.
			if (proprietes.getProperty("installateur") != null)
			{
				if (proprietes.getProperty("installateur").compareTo("0") == 0)
					return false;
				if (proprietes.getProperty("installateur").compareTo("1") == 0)
					return true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		boolean retour = false;

		if ((getListeServices() != null) && (getListeServices().size() > 0))
		{
			// Keys already loaded from the file are kept when it is rewritten below.
			proprietes.setProperty("installateur", "1");
			retour = true;
		}
		else
		{
			proprietes.setProperty("installateur", "0");
			retour = false;
		}

		try {
			FileOutputStream fos = new FileOutputStream("valbetro-cache.properties");
			proprietes.store(fos, "AutoSave");
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return retour;
	}

	public static Vector<Service> getListeServices()
	{
		getServices();
		return listeServices;
	}
}
