/*
 * Sets up the workbench window as a small panel with no cool bar, menu bar or status line. Where
 * the display has a system tray, the window becomes a tray application: minimizing or closing
 * hides the shell, the tray icon restores it, and the tray menu lists every service plus show and
 * quit entries. preWindowOpen picks the size from installer mode before the window exists.
 * postWindowOpen then fills the window and trayItem fields that every listener and
 * preWindowShellClose read, starts ServerSocketThinkro with the window, and launches the services
 * flagged for boot start.
 */
package valbetro;

import commun.Messages;
import commun.NewImage;
import commun.ServerSocketThinkro;

import java.util.Vector;

import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

import services.Service;
import services.Services;
import services.ServicesInstallateur;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor
{
	private IWorkbenchWindow window;
	/**
	 * Null when the display has no system tray, and that decides whether closing hides the window
	 * or really closes it.
	 */
	private TrayItem trayItem;
	private Image trayImage;
	/**
	 * The last popup built, held only so the next MenuDetect can dispose of it.
	 */
	private Menu trayMenu;

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer)
	{
		super(configurer);
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer)
	{
		return new ApplicationActionBarAdvisor(configurer);
	}

	public void preWindowOpen()
	{
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();

		// isInstallateur may query the server and rewrites the cache file. The taller size is for
		// installer mode, where Perspective stacks a third view.
		if (ServicesInstallateur.isInstallateur())
			configurer.setInitialSize(new Point(400, 520));
		else
			configurer.setInitialSize(new Point(400, 225));
		configurer.setShowCoolBar(false);
		configurer.setShowMenuBar(false);
		configurer.setShowStatusLine(false);
	}

	public void postWindowOpen()
	{
		super.postWindowOpen();

		window = getWindowConfigurer().getWindow();
		// window must be assigned before createMinimize and hookPopupMenu run, because their
		// listeners read it.
		trayItem = initTaskItem(window);
		if (trayItem != null)
		{
			// The workbench opens the shell after this method, as its model says: the model is hidden.
			window.getService(MWindow.class).setVisible(false);
			createMinimize();
			hookPopupMenu();
		}
		
		// Started whether or not a tray exists.
		new ServerSocketThinkro(window).start();
		
		// Whichever caller reaches getListeServices first triggers the fetch, and later calls
		// reuse the same Service objects. Each service flagged for boot start is launched once
		// here, after the window has opened.
		Vector<Service> listeService = Services.getListeServices();
		
		for(Service service : listeService) {
			if (service.isBootStart() == true) {
				service.launch();
			}
		}
	}

	/**
	 * With a tray icon, closing only hides the window. Returning false vetoes the close, so the app
	 * ends through the tray menu's System.exit. Without one, nothing could bring the window back: it
	 * closes.
	 */
	public boolean preWindowShellClose()
	{
		if (trayItem == null)
			return true;
		window.getShell().setVisible(false);
		return false;
	}

	private void createMinimize()
	{
		// Turns minimize into hide-to-tray: once the shell is hidden, doit = false cancels the
		// iconify itself.
		window.getShell().addShellListener(new ShellAdapter() {
			public void shellIconified(ShellEvent e)
			{
				if (window.getShell().getVisible())
				{
					window.getShell().setVisible(false);
					e.doit = false;
				}
			}

			public void shellDeiconified(ShellEvent e)
			{
				// A hidden shell is re-shown on deiconify only on macOS; on other platforms the
				// tray item is the way back.
				if ((Services.getPlatform() == Services.MACOS) && (!window.getShell().getVisible()))
				{
					window.getShell().setVisible(true);
					e.doit = false;
				}
			}

			public void shellClosed(ShellEvent e)
			{
				// Matches preWindowShellClose: a visible shell is hidden and the close is
				// canceled.
				if (window.getShell().getVisible())
				{
					window.getShell().setVisible(false);
					e.doit = false;
				}
			}
		});
		// Default selection of the tray icon brings back a hidden shell and leaves a visible one
		// alone. forceActive and forceFocus also raise it when another application holds the
		// focus.
		trayItem.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event event)
			{
				Shell shell = window.getShell();
				if (!shell.isVisible())
				{
					window.getShell().setMinimized(false);
					window.getShell().setVisible(true);
					window.getShell().setActive();
					window.getShell().setFocus();
					window.getShell().forceActive();
					window.getShell().forceFocus();
				}
			}
		});
	}

	private void hookPopupMenu()
	{
		// The menu is rebuilt on each request, so it always lists the current services. The
		// previous one, closed by then, is disposed.
		trayItem.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event)
			{
				if (trayMenu != null)
					trayMenu.dispose();
				Menu menu = new Menu(window.getShell(), SWT.POP_UP);
				trayMenu = menu;

				// Same restore sequence as the tray icon's default selection.
				MenuItem defaut = new MenuItem(menu, SWT.NONE);
				defaut.setText(Messages.getString("ApplicationWorkbenchWindowAdvisor.trayAppliDisplay"));
				defaut.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event)
					{
						Shell shell = window.getShell();
						if (!shell.isVisible())
						{
							window.getShell().setMinimized(false);
							window.getShell().setVisible(true);
							window.getShell().setActive();
							window.getShell().setFocus();
							window.getShell().forceActive();
							window.getShell().forceFocus();
						}
					}
				});

				new MenuItem(menu, SWT.SEPARATOR);

				Vector<Service> liste = Services.getListeServices();
				
				for(int i = 0; i < liste.size(); i++) {
					
					// Final so that each anonymous listener captures its own service.
					final Service service = liste.get(i);
					
					MenuItem item = new MenuItem(menu, SWT.NONE);
					item.setText(service.getName());
					item.setImage(service.getIcone());
					
					item.addListener(SWT.Selection, new Listener() {
						public void handleEvent(Event event)
						{
							service.launch();
						}
					});
					
				}

				new MenuItem(menu, SWT.SEPARATOR);

				MenuItem exit = new MenuItem(menu, SWT.NONE);
				exit.setText(Messages.getString("ApplicationWorkbenchWindowAdvisor.trayQuitter"));
				exit.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event)
					{
						// Ends the JVM directly, so preWindowShellClose's veto is never consulted.
						System.exit(0);
					}
				});

				menu.setVisible(true);
			}
		});
	}

	private TrayItem initTaskItem(IWorkbenchWindow window)
	{
		// See if we're on a platform with a systray
		final Tray tray = window.getShell().getDisplay().getSystemTray();
		if (tray != null)
		{
			// Create a tray item
			final TrayItem trayItem = new TrayItem(tray, SWT.NONE);
			// Linux and unrecognized platforms share the 16x16 image.
			if (Services.getPlatform() == Services.WIN32)
				trayItem.setImage(NewImage.Get("tray-win32.png"));
			else if (Services.getPlatform() == Services.MACOS)
				trayItem.setImage(NewImage.Get("tray-macos.png"));
			else
				trayItem.setImage(NewImage.Get("manager-16x16.png"));
			trayItem.setToolTipText(Messages.getString("ApplicationWorkbenchWindowAdvisor.trayToolTip"));

			return trayItem;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Disposing of the tray item removes its icon from the system tray when the advisor goes away.
	 */
	public void dispose()
	{
		if (trayImage != null)
			trayImage.dispose();
		if (trayItem != null)
			trayItem.dispose();
	}
}
