/*
 * Shows every service from Services as a table row with its large icon. A double-click launches a
 * service. A right-click on a single selected row opens a menu to launch it, toggle its boot-start
 * flag, or reinstall it after a confirmation. The content provider ignores the viewer input and
 * reads the shared service list each time the viewer asks for elements.
 */
package valbetro;

import commun.Configuration;
import commun.Messages;
import commun.NewImage;
import commun.PopConfirmation;
import commun.Raccourcis;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.ISizeProvider;
import org.eclipse.ui.part.ViewPart;

import services.Service;
import services.Services;

public class View extends ViewPart implements ISaveablePart2
{
	public static final String ID = "ValbeTro.view";

	private TableViewer viewer;

	class ViewContentProvider implements IStructuredContentProvider
	{
		public void inputChanged(Viewer v, Object oldInput, Object newInput)
		{
		}

		public void dispose()
		{
		}

		public Object[] getElements(Object parent)
		{
			// Called on setInput and on each refresh. toArray copies the Vector's current contents
			// into a new array.
			return Services.getListeServices().toArray();
		}
	}

	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider
	{
		public String getColumnText(Object obj, int index)
		{
			// getText is LabelProvider's default, which uses the element's toString, so the row
			// text comes from Service.toString.
			return getText(obj);
		}

		public Image getColumnImage(Object obj, int index)
		{
			return getImage(obj);
		}

		public Image getImage(Object obj)
		{
			// Rows use the large icon, while the context and tray menus use the small getIcone.
			return ((Service) obj).getIconeBig();
		}
	}

	public void createPartControl(Composite parent)
	{
		parent.setBackground(new Color(null, 255, 255, 255));

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FillLayout());
		((FillLayout) composite.getLayout()).marginHeight = 3;
		((FillLayout) composite.getLayout()).marginWidth = 0;
		composite.setBackground(new Color(null, 255, 255, 255));

		viewer = new TableViewer(composite, SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		// The site is passed as input, but getElements never looks at it.
		viewer.setInput(getViewSite());

		FontRegistry fontRegistry = new FontRegistry(parent.getDisplay());
		
		String os = System.getProperty("os.name");

		// The registry keeps the last put for a key, so on Windows (matched in either letter case)
		// size 17 replaces 20.
		fontRegistry.put("services-name", new FontData[]{new FontData("Arial", 20, SWT.BOLD)});
		if ((os.indexOf("Win") != -1) || (os.indexOf("win") != -1))
			fontRegistry.put("services-name", new FontData[]{new FontData("Arial", 17, SWT.BOLD)});
		
		viewer.getTable().setFont(fontRegistry.get("services-name"));

		Configuration.init();

		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event)
			{
				IStructuredSelection sel = (IStructuredSelection) event.getSelection();
				// An empty or multi-row selection launches nothing.
				if (sel.size() != 1)
					return;
				final Service service = (Service) sel.getFirstElement();
				service.launch();
			}
		});

		viewer.getTable().addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event)
			{
				if (Raccourcis.isRightClic(event))
				{
					// A right-click with an empty or multiple selection shows no menu.
					if (viewer.getSelection().isEmpty())
						return;
					IStructuredSelection sel = ((IStructuredSelection) viewer.getSelection());
					if (sel.size() != 1)
						return;

					final Service service = (Service) sel.getFirstElement();
					
					Menu menu = new Menu(viewer.getTable().getShell(), SWT.POP_UP);

					MenuItem item = new MenuItem(menu, SWT.PUSH);
					item.setText(Messages.getString("View.menuLancerService"));
					item.setImage(service.getIcone());
					item.addListener(SWT.Selection, new Listener() {
						public void handleEvent(Event event)
						{
							service.launch();
						}
					});
					
					new MenuItem(menu, SWT.SEPARATOR);
					
					MenuItem item3 = new MenuItem(menu, SWT.PUSH);
					
					if(service.isBootStart())
						item3.setText(Messages.getString("View.menuBootStopService"));
					else
						item3.setText(Messages.getString("View.menuBootStartService"));
					
					item3.setImage(NewImage.Get("iconesAction/bootstart"));
					item3.addListener(SWT.Selection, new Listener() {
						public void handleEvent(Event event)
						{
							// Flips the flag that postWindowOpen checks at the next startup, then
							// refreshes so the rows re-read each service.
							service.setBootStart(!service.isBootStart());
							viewer.refresh();
						}
					});

					MenuItem item2 = new MenuItem(menu, SWT.PUSH);
					item2.setText(Messages.getString("View.menuReinstallerService"));
					item2.setImage(NewImage.Get("iconesAction/reinstall"));
					item2.addListener(SWT.Selection, new Listener() {
						public void handleEvent(Event event)
						{
							PopConfirmation confirm = new PopConfirmation(Messages.getString("View.confirmReinstall"), null, null, Messages.getString("View.confirmReinstallBoutonCancel"), Messages.getString("View.confirmReinstallBoutonOk"));
							// reinstaller runs only when demander returns true.
							if (!confirm.demander())
								return;

							service.reinstaller();
						}
					});

					menu.setVisible(true);

					// A nested event loop: handleEvent does not return until the menu is hidden.
					// The menu is then disposed of, so each right-click builds and frees its own
					// menu.
					while (!menu.isDisposed() && menu.isVisible())
					{
						if (!viewer.getTable().getDisplay().readAndDispatch())
							viewer.getTable().getDisplay().sleep();
					}
					menu.dispose();
				}
			}
		});

		parent.layout();
	}

	public Object getAdapter(Class adapter)
	{
		// Only the height is adjusted, raised to at least 52: a preferred height of 40 becomes 52,
		// 80 stays 80, and the width keeps its preferred result.
		if (ISizeProvider.class == adapter)
			return new ISizeProvider() {
				public int getSizeFlags(boolean width)
				{
					return SWT.FILL | SWT.MIN | SWT.MAX;
				}

				public int computePreferredSize(boolean width, int availableParallel, int availablePerpendicular, int preferredResult)
				{
					if (width)
						return preferredResult;
					else
						return Math.max(preferredResult, 52);
				}
			};
		return super.getAdapter(adapter);
	}

	public void setFocus()
	{
		viewer.getControl().setFocus();
	}

	/**
	 * isDirty and isSaveOnCloseNeeded are always true, so closing the view raises a save request.
	 * YES makes the workbench save without showing a dialog, and doSave then writes nothing.
	 */
	public int promptToSaveOnClose()
	{
		return ISaveablePart2.YES;
	}

	public void doSave(IProgressMonitor monitor)
	{

	}

	public void doSaveAs()
	{

	}

	public boolean isDirty()
	{
		return true;
	}

	public boolean isSaveAsAllowed()
	{
		return false;
	}

	public boolean isSaveOnCloseNeeded()
	{
		return true;
	}
}
