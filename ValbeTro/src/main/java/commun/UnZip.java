package commun;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import services.Service;
import services.Services;

/**
 * Classe : extraction de zip
 */
public class UnZip {
	/** Taille du buffer */
	static final int BUFFER = 4096;
	/**
	 * traitement 
	 * @param zipIn : fichier .zip à extraite
	 * @param outDir : repertoire vers lequel s'effectue l'extraction
	 */
	public static boolean unzip(File zipIn, File outDir) {
		BufferedOutputStream dest = null;
		ZipInputStream zis = null;
		try {
			// prepa repertoire cible
			(new File (outDir.getAbsolutePath ()+File.separatorChar)).mkdirs (); // creation arbo si besoin
			// On macOS and Linux the system unzip command is tried first. A non-zero exit, or no
			// such command, falls through to the Java extraction below.
			if (Services.getPlatform ()==Services.MACOS || Services.getPlatform ()==Services.LINUX) { // extraction par la commande unzip du système
				try {
					Process process = Runtime.getRuntime().exec(new String[] {"unzip", zipIn.getAbsolutePath(), "-d", outDir.getAbsolutePath()+File.separatorChar});
					Service.outWindows (process);
					int retour = process.waitFor();
					if (retour == 0) return true;
				} catch (IOException e) {}
			}
			// source
			FileInputStream fis = new FileInputStream (zipIn);
			zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry;
			// décompression élements en stream
			while ((entry = zis.getNextEntry ()) != null) {
				// Every entry name goes through cible, so an entry escaping outDir throws and
				// unzip returns false. Entries already written stay on disk.
				if (entry.isDirectory ()) cible (outDir, entry.getName ()).mkdirs ();
				else {
					int count;
					byte data[] = new byte[BUFFER];
					// writes the file to the disk
					File fichier = cible (outDir, entry.getName ());
					fichier.getParentFile ().mkdirs (); // dossier sans entrée dans le zip
					FileOutputStream fos = new FileOutputStream (fichier);
					dest = new BufferedOutputStream (fos, BUFFER);
					while ((count = zis.read (data, 0, BUFFER)) != -1) {
						dest.write (data, 0, count);
					}
					// close the file
					dest.flush ();
					dest.close ();
				}
			}
			zis.close ();
			return true;
		} catch (EOFException e){
			new PopErr (Messages.getString("Service.errUnzip"), Messages.getString("Service.errUnzip-bis")+zipIn.getName());
			e.printStackTrace ();
			return false;
		} catch (Exception e) {
			e.printStackTrace ();
			return false;
		} finally {
			try {
				if (dest != null) dest.close ();
				if (zis != null) zis.close ();
			} catch (IOException e) {}
		}
	}
	/**
	 * chemin de sortie d'un élément, contenu dans le repertoire d'extraction
	 * @param outDir : repertoire d'extraction
	 * @param name : nom de l'élément dans le zip
	 */
	private static File cible(File outDir, String name) throws IOException {
		// Canonical paths resolve ".." and links before the check. Path.startsWith compares whole
		// name elements, so "/out2/x" is not inside "/out".
		File base = outDir.getCanonicalFile ();
		File f = new File (base, name).getCanonicalFile ();
		if (!f.toPath ().startsWith (base.toPath ())) throw new IOException (name);
		return f;
	}
}
