/*
 * Starts the workbench on a new display with ApplicationWorkbenchAdvisor, after letting the
 * manager.url system property replace HttpGet.url, and maps a workbench restart to EXIT_RESTART.
 */
package valbetro;

import commun.HttpGet;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Demarrage du manager
 */
public class Application implements IApplication
{
	public Object start(IApplicationContext context) throws Exception
	{
		// La propriete systeme manager.url remplace l'URL du webservice.
		if (System.getProperty("manager.url") != null)
			HttpGet.url = System.getProperty("manager.url");

		Display display = PlatformUI.createDisplay();
		try
		{
			if (PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor()) == PlatformUI.RETURN_RESTART)
				return IApplication.EXIT_RESTART;
			return IApplication.EXIT_OK;
		}
		finally
		{
			// Runs for both exit codes and on exceptions, so the display never outlives start.
			display.dispose();
		}
	}

	public void stop()
	{
		if (!PlatformUI.isWorkbenchRunning())
			return;
		final IWorkbench workbench = PlatformUI.getWorkbench();
		// syncExec runs the close on the UI thread; the isDisposed check skips it when the display
		// is already gone.
		workbench.getDisplay().syncExec(new Runnable() {
			public void run()
			{
				if (!workbench.getDisplay().isDisposed())
					workbench.close();
			}
		});
	}
}
