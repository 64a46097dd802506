/*
 * Loads SWT images from the plugin's images folder, caching each by name, and picks file-type
 * icons from a file's name or kind; GetAwt reads an AWT image from a bundle file instead.
 */
package commun;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

import valbetro.Activator;

public class NewImage {
	private static HashMap<String,Image> images=new HashMap<String,Image>();
	
	/**
	 * Only successful loads are cached, so a name that fails to load is retried on each call and
	 * returns null.
	 */
	public static Image Get(String nom) {
		if(!images.containsKey(nom)) {
			try {
				final Image img=Activator.getImageDescriptor("/images/"+nom).createImage();
				images.put(nom,img);
				return(img);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else return(images.get(nom));
		return(null);
	}
	
	public static Image Get(File file) {
		if(file==null) return(Get("iconesFichiers/undef"));
		else if(file.isDirectory()) return(Get("iconesFichiers/directory"));
		else return(GetFile(file.getName()));
	}
	
	/**
	 * matches needs the whole name to fit: "page.html" and "doc.pdf.bak" get the web and pdf
	 * icons, image and sound extensions must end the name, and the tests are case-sensitive, so
	 * "A.JPG" gets the undefined icon.
	 */
	public static Image GetFile(String fichier) {
		if(fichier.matches(".*\\.htm.*")) return(Get("iconesFichiers/web"));
		else if(fichier.matches(".*\\.jpg")||fichier.matches(".*\\.gif")||fichier.matches(".*\\.png")) return(Get("iconesFichiers/image"));
		else if(fichier.matches(".*\\.pdf.*")) return(Get("iconesFichiers/pdf"));
		else if(fichier.matches(".*\\.mp3")||fichier.matches(".*\\.wav")) return(Get("iconesFichiers/son"));
		else return(Get("iconesFichiers/undef"));
	}
	
	public static BufferedImage GetAwt(String fichier) {
		File file=null;
		try {
			Bundle bundle=Activator.getDefault().getBundle();
			Path path=new Path("images/"+fichier);
			URL url=FileLocator.find(bundle,path,Collections.EMPTY_MAP);
			URL fileUrl = null;
			try {
				fileUrl=FileLocator.toFileURL(url);
			} catch(IOException e) {
				e.printStackTrace();
			}
			file=new File(fileUrl.getPath());
			return(ImageIO.read(file));
		} catch(IOException e) {
			e.printStackTrace();
		}
		return(null);
	}
}
