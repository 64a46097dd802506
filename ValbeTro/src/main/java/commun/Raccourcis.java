package commun;

import org.eclipse.swt.widgets.Event;

/**
 * Reconnaissance des clics et raccourcis
 */
public class Raccourcis {
	/**
	 * @param event : évènement souris
	 * @return true pour un clic du bouton droit
	 */
	public static boolean isRightClic(Event event) {
		return event.button == 3;
	}
}
