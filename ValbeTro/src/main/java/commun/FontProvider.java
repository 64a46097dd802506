/*
 * Creates the application's SWT fonts on first request and caches each one in its own static
 * field, so each font is built once on the workbench display and then shared. Every font takes its
 * family from the fontFamily setting. All but bigFont take a size derived from fontSize through
 * getDefaultFontSize. Because they read Configuration.getValue, the first font request can trigger
 * Configuration's full startup if it has not yet run.
 */
package commun;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

import valbetro.Activator;

public class FontProvider {
	private static Font defaultFont = null;
	private static Font labelInputFont = null;
	private static Font inputFont = null;
	private static Font cellFont = null;
	private static Font titreFont = null;
	private static Font sectionFont = null;
	private static Font ongletFont = null;
	private static Font giantFont;
	private static Font graphicFont;
	private static Font defaultFontBold = null;
	private static Font bigFont;
	
	
	/**
	 * With fontSize 12, an os.name containing Win or win gives 9, one containing nix or nux gives
	 * 10, and any other gives 12.
	 */
	public static int getDefaultFontSize() {
		String os = System.getProperty("os.name");
		if (os.indexOf("Win") != -1 || os.indexOf("win") != -1){
			return Integer.parseInt(Configuration.getValue("fontSize"))-3;
		} else if (os.indexOf("nix")>=0 || os.indexOf("nux")>=0){
			//linux
			return Integer.parseInt(Configuration.getValue("fontSize"))-2;
		} else {
			return Integer.parseInt(Configuration.getValue("fontSize"));
		}
	}
	
	public static Font defaultFont() {
		if(defaultFont == null){
			FontData fontData = new FontData(Configuration.getValue("fontFamily"), getDefaultFontSize(), SWT.NORMAL);
			
			// Later calls return this same instance, so a change to fontFamily or fontSize after
			// the first call has no effect on it.
			defaultFont = new Font(Activator.getDefault().getWorkbench().getDisplay(), fontData);
		}
		return defaultFont;
	}
	
	public static Font defaultFontBold() {
		if(defaultFontBold == null){
			FontData fontData = new FontData(Configuration.getValue("fontFamily"), getDefaultFontSize(), SWT.BOLD);
			
			defaultFontBold = new Font(Activator.getDefault().getWorkbench().getDisplay(), fontData);
		}
		return defaultFontBold;
	}
	
	
	public static Font labelInputFont() {
		// Returns null while fontSize is unset and leaves the field null, so a later call builds
		// the font once the setting exists.
		if(labelInputFont == null && (Configuration.getValue("fontSize") != null )){
			FontData fontData = new FontData(Configuration.getValue("fontFamily"), getDefaultFontSize(), SWT.BOLD);
			labelInputFont = new Font(Activator.getDefault().getWorkbench().getDisplay(), fontData);
		}
		return labelInputFont;
	}
	
	/**
	 * Same null behaviour as labelInputFont.
	 */
	public static Font inputFont() {
		if(inputFont == null && (Configuration.getValue("fontSize") != null )){
			FontData fontData = new FontData(Configuration.getValue("fontFamily"), getDefaultFontSize(), SWT.NORMAL);
			inputFont = new Font(Activator.getDefault().getWorkbench().getDisplay(), fontData);
		}
		return inputFont;
	}
	
	public static Font cellFont() {
		if(cellFont == null){
			FontData fontData = new FontData(Configuration.getValue("fontFamily"), getDefaultFontSize(), SWT.NORMAL);
			cellFont = new Font(Activator.getDefault().getWorkbench().getDisplay(), fontData);
		}
		return cellFont;
	}

	public static Font titreFont() {
		if(titreFont == null){
			// This is one point above the default; ongletFont and graphicFont use the same size.
			FontData fontData = new FontData(Configuration.getValue("fontFamily"), getDefaultFontSize()+1, SWT.NORMAL);
			titreFont = new Font(Activator.getDefault().getWorkbench().getDisplay(), fontData);
		}
		return titreFont;
	}
	public static Font sectionFont() {
		if(sectionFont == null){
			FontData fontData = new FontData(Configuration.getValue("fontFamily"), getDefaultFontSize(), SWT.BOLD);
			sectionFont = new Font(Activator.getDefault().getWorkbench().getDisplay(), fontData);
		}
		return sectionFont;
	}
	public static Font ongletFont() {
		if(ongletFont == null){
			FontData fontData = new FontData(Configuration.getValue("fontFamily"), getDefaultFontSize()+1, SWT.NORMAL);
			ongletFont = new Font(Activator.getDefault().getWorkbench().getDisplay(), fontData);
		}
		return ongletFont;
	}
	public static Font giantFont() {
		if(giantFont == null){
			// This is five times the default, e.g. 9 becomes 45.
			FontData fontData = new FontData(Configuration.getValue("fontFamily"), getDefaultFontSize()*5, SWT.NORMAL);
			giantFont = new Font(Activator.getDefault().getWorkbench().getDisplay(), fontData);
		}
		return giantFont;
	}
	public static Font graphicFont() {
		if(graphicFont == null){
			FontData fontData = new FontData(Configuration.getValue("fontFamily"), getDefaultFontSize()+1, SWT.NORMAL);
			graphicFont = new Font(Activator.getDefault().getWorkbench().getDisplay(), fontData);
		}
		return graphicFont;
	}
	public static Font bigFont() {
		if(bigFont == null){
			// The size is fixed at 20 points whatever fontSize or the platform is.
			FontData fontData = new FontData(Configuration.getValue("fontFamily"), 20, SWT.BOLD);
			bigFont = new Font(Activator.getDefault().getWorkbench().getDisplay(), fontData);
		}
		return bigFont;
	}
}
