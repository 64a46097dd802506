package valbetro;

import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * La barre de menus et la barre d'outils sont masquees : aucune action n'y est ajoutee.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor
{
	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer)
	{
		super(configurer);
	}
}
