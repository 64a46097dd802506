/*
 * Shows the installer's services in a table and lets the user act on one service at a time. The
 * content provider reads the list from ServicesInstallateur whenever the viewer asks for elements,
 * and the label provider draws each Service as "[id] name" with its icon. A double-click launches
 * the selected service. A right-click on a single selected row opens a popup menu to launch it,
 * reinstall it after a confirmation, or reinitialise it. The save methods do nothing, while the
 * view reports itself dirty and answers yes to the save-on-close prompt.
 */
package valbetro;

import commun.Configuration;
import commun.Messages;
import commun.NewImage;
import commun.PopConfirmation;
import commun.Raccourcis;

import org.eclipse.core.runtime.IProgressMonitor;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.part.ViewPart;

import services.Service;
import services.ServicesInstallateur;

public class ViewInstallateur extends ViewPart implements ISaveablePart2     
{
	public static final String ID = "ValbeTro.viewInstallateur";
	
	private TableViewer viewer;
	
	/**
	 * Ignores the viewer input and returns a fresh array of the current service list, so each
	 * refresh shows whatever ServicesInstallateur holds at that moment.
	 */
	class ViewContentProvider implements IStructuredContentProvider 
	{
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {}
		public void dispose() {}
		
		public Object[] getElements(Object parent) 
		{
			return ServicesInstallateur.getListeServices().toArray();
		}
	}
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider 
	{
		public String getColumnText(Object obj, int index) 
		{
			// The column index is ignored, so every column shows the same text; a Service with id
			// 7 named Backup shows as "[7] Backup", and other objects fall back to the plain
			// LabelProvider text.
			if (obj instanceof Service) return "["+((Service)obj).getId()+"] "+((Service)obj).getName();  
			else return getText(obj);
		}
		public Image getColumnImage(Object obj, int index) 
		{
			return getImage(obj);
		}
		public Image getImage(Object obj) 
		{
			// Casts without a check, so every element the content provider returns must be a
			// Service.
			return ((Service)obj).getIcone();
		}
	}
	
	public void createPartControl(Composite parent) 
	{
		parent.setBackground(new Color(null, 255, 255, 255));
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FillLayout());
		((FillLayout)composite.getLayout()).marginHeight = 3;
		((FillLayout)composite.getLayout()).marginWidth = 0;
		composite.setBackground(new Color(null, 255, 255, 255));
		
		viewer = new TableViewer(composite, SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		// The content provider never reads this object; setting any input is what makes the viewer
		// fetch and show the service list.
		viewer.setInput(getViewSite());
		
		Configuration.init();
		
		viewer.addDoubleClickListener(new IDoubleClickListener() 
		{
			public void doubleClick(DoubleClickEvent event) 
			{
				IStructuredSelection sel = (IStructuredSelection)event.getSelection();
				// Double-clicks on a multiple or empty selection do nothing.
				if (sel.size() != 1) return;
				Service service = (Service)sel.getFirstElement();
				
				service.launch();
			}
		});
		
		viewer.getTable().addListener(SWT.MouseDown, new Listener() 
		{
			public void handleEvent(Event event) 
			{
				// Only a right-click with exactly one selected row builds a menu; the selection is
				// the row chosen before this press.
				if (Raccourcis.isRightClic(event) == false) return;
				if (viewer.getSelection().isEmpty()) return;
				IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
				if (sel.size() != 1) return;
				// Final so the menu item listeners below can capture the service chosen when the
				// menu was opened.
				final Service service = (Service)sel.getFirstElement();
				
				Menu menu = new Menu(viewer.getTable().getShell(), SWT.POP_UP);
				MenuItem menuitem = new MenuItem(menu, SWT.PUSH);
				menuitem.setText(Messages.getString("View.menuLancerService"));
				menuitem.setImage(service.getIcone());
				menuitem.addListener(SWT.Selection, new Listener() 
				{ 
					public void handleEvent(Event e) { service.launch(); }
				});
				new MenuItem(menu, SWT.SEPARATOR);
				menuitem = new MenuItem(menu, SWT.PUSH);
				menuitem.setText(Messages.getString("View.menuReinstallerService"));
				menuitem.setImage(NewImage.Get("iconesAction/reinstall"));
				menuitem.addListener(SWT.Selection, new Listener()
				{
					public void handleEvent(Event e)
					{
						PopConfirmation confirm = new PopConfirmation(Messages.getString("View.confirmReinstall"), null, null,
																		Messages.getString("View.confirmReinstallBoutonCancel"),
																		Messages.getString("View.confirmReinstallBoutonOk"));
						// Reinstallation runs only when the dialog returns true; cancelling leaves
						// the service untouched.
						if (confirm.demander() == false) return;
						service.reinstaller();	
				    }
				});
				menuitem = new MenuItem(menu, SWT.PUSH);
				menuitem.setText(Messages.getString("View.menuReinitialiserService"));
				menuitem.setImage(NewImage.Get("iconesAction/reinit"));
				menuitem.addListener(SWT.Selection, new Listener()
				{
					public void handleEvent(Event e)
					{
						service.reinitialiser();	
				    }
				});
				
				// Pump events until the popup menu is closed
				menu.setVisible(true);
				while (menu.isDisposed() == false && menu.isVisible() == true)
				{
					if (viewer.getTable().getDisplay().readAndDispatch() == false)
						 viewer.getTable().getDisplay().sleep();
				}
				// A new menu is built on every right-click, so it is disposed here once the loop
				// ends to avoid piling up menus.
				menu.dispose();
			}
		});
		
		parent.layout();
	}
	
	public void setFocus() 
	{
		viewer.getControl().setFocus();
	}

	/**
	 * The save contract has no real effect: saving does nothing, and save-as is refused.
	 */
	public int promptToSaveOnClose() { return ISaveablePart2.YES; }
	public void doSave(IProgressMonitor monitor) {}
	public void doSaveAs() {}
	public boolean isDirty() { return true; }
	public boolean isSaveAsAllowed() { return false; }
	public boolean isSaveOnCloseNeeded() { return true; }
}
