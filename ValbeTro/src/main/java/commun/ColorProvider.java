/*
 * Holds shared SWT colors, each created once when the class loads, on the display of the plugin's
 * workbench. The class must first be used after that workbench exists. Every getter returns the
 * same instance each time, so callers must not dispose the colors: disposing one would affect
 * every widget using it.
 */
package commun;

import org.eclipse.swt.graphics.Color;

import valbetro.Activator;

public class ColorProvider {	
	/**
	 * Foreground for field captions, used by the label code in the combo field.
	 */
	private static Color labelInputColor = new Color(Activator.getDefault()
			.getWorkbench().getDisplay(), 106, 113, 140);

	private static Color titreColor = new Color(Activator.getDefault()
			.getWorkbench().getDisplay(), 0, 0, 0);

	private static Color ongletColor = new Color(Activator.getDefault()
			.getWorkbench().getDisplay(), 0, 0, 0);

	private static Color suColor = new Color(Activator.getDefault().getWorkbench()
			.getDisplay(), 255, 0, 0);

	private static Color grise = new Color(Activator.getDefault().getWorkbench()
			.getDisplay(), 231, 231, 232);

	/**
	 * Background given to every combo that ComboInt creates.
	 */
	private static Color blanc = new Color(Activator.getDefault().getWorkbench()
			.getDisplay(), 255, 255, 255);

	private static Color extColor = new Color(Activator.getDefault()
			.getWorkbench().getDisplay(), 0, 10, 255);
	
	private static Color pasImportantColor = new Color(Activator.getDefault()
			.getWorkbench().getDisplay(), 140, 140, 140);
	
	private static Color okColor = new Color(Activator.getDefault().getWorkbench()
			.getDisplay(), 0, 255, 0);
	public static Color labelInputColor() {
		return labelInputColor;
	}
	public static Color titreColor() {
		return titreColor;
	}
	public static Color ongletColor() {
		return ongletColor;
	}
	public static Color suColor() {
		return suColor;
	}
	public static Color grise() {
		return grise;
	}
	public static Color blanc() {
		return blanc;
	}
	public static Color extColor() {
		return extColor;
	}
	public static Color pasImportantColor() {
		return pasImportantColor;
	}
	public static Color okColor() {
		return okColor;
	}
    
}
