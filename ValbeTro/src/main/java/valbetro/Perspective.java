/*
 * Lays out a fixed perspective with the editor area hidden. It stacks VueClient above the services
 * View and, in installer mode, ViewInstallateur, with ratios sized from the number of services.
 */
package valbetro;

import java.util.Vector;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

import services.Service;
import services.Services;
import services.ServicesInstallateur;

public class Perspective implements IPerspectiveFactory
{
	public void createInitialLayout(IPageLayout layout)
	{
		Vector<Service> liste = Services.getListeServices();
		String editorArea = layout.getEditorArea();

		layout.setEditorAreaVisible(false);
		layout.setFixed(true);

		float hauteurUtile = 215f;
		float hauteurUtileInstallateur = 500f;
		// The ratio grows by 57 per service over 215 and is capped at 1.5; for example, 2 services
		// give 121/215 ≈ 0.563. In installer mode coeff = 215/500 = 0.43, so the three views get
		// 0.086, 0.242 and 1 − 0.363 × 0.43 ≈ 0.844. Otherwise they get 0.2 and 0.8.
		float ratioServices = (float) Math.min((liste.size()*57+7f)/hauteurUtile, 1.5);
		float coeff = 1f;
		
		if(ServicesInstallateur.isInstallateur())
			coeff = hauteurUtile/hauteurUtileInstallateur;

		layout.addStandaloneView(VueClient.ID, false, IPageLayout.TOP, 0.2f*coeff, editorArea);
		
		
		if(ServicesInstallateur.isInstallateur())
		{
			layout.addStandaloneView(View.ID, false, IPageLayout.TOP, ratioServices*coeff, editorArea);
			layout.addStandaloneView(ViewInstallateur.ID, false, IPageLayout.TOP, 1.0f-((ratioServices-0.2f)*coeff), editorArea);
		}
		else
			layout.addStandaloneView(View.ID, false, IPageLayout.TOP, 0.8f*coeff, editorArea);
	}
}
