/*
 * Builds a single-row strip that shows the client identifier followed by clickable icons. The grid
 * has five columns when ServicesInstallateur.isInstallateur() is true, because one extra icon is
 * added in that case, and four otherwise. Each icon acts on mouse-down: two open web pages through
 * ActionExterne, one launches a Service built on the spot, and one opens the about dialog over the
 * active workbench window. The view has nothing to save and reports itself clean.
 */
package valbetro;

import commun.ActionExterne;
import commun.Configuration;
import commun.Messages;
import commun.NewImage;
import commun.PopAbout;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.part.ViewPart;

import services.Service;
import services.ServicesInstallateur;

public class VueClient extends ViewPart implements ISaveablePart2      
{
	public static final String ID = "ValbeTro.vueClient";

	public void createPartControl(Composite parent) 
	{
		Composite composite = new Composite(parent, SWT.NONE);
		// The column count must equal the number of labels created below; both isInstallateur()
		// checks must agree, or the extra icon would wrap onto a second row.
		if (ServicesInstallateur.isInstallateur() == true) composite.setLayout(new GridLayout(5, false));
		else composite.setLayout(new GridLayout(4, false));
		((GridLayout)composite.getLayout()).marginHeight = 6;
		((GridLayout)composite.getLayout()).marginWidth = 6;
		// Makes the strip fill all the space the parent gives it, in both directions.
		final GridData compositeData = new GridData(GridData.FILL_BOTH);
		compositeData.horizontalAlignment = GridData.FILL;
		compositeData.verticalAlignment = GridData.FILL_BOTH;
		compositeData.grabExcessHorizontalSpace = true;
		compositeData.grabExcessVerticalSpace = true;
		composite.setLayoutData(compositeData);
		
		Label label = new Label(composite, 1);
		// The CLID value from Configuration is appended directly after the localised prefix.
		label.setText(Messages.getString("VueClient.labelClid")+Configuration.getValue("CLID"));
		// Grabbing the spare horizontal width here pushes every icon that follows to the right
		// edge.
		GridData gd = new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
		label.setLayoutData(gd);
		
		if (ServicesInstallateur.isInstallateur() == true)
		{
			label = new Label(composite, SWT.NONE);
			label.setToolTipText(Messages.getString("VueClient.tooltipEspaceCallbox"));
			gd = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
			label.setLayoutData(gd);
			label.setImage(NewImage.Get("iconesAction/espacecallbox"));
			label.addListener(SWT.MouseDown, new Listener()
			{
				public void handleEvent(Event event)
				{
					// ActionExterne is created only for the effect of its constructor; the object
					// is not kept.
					new ActionExterne("https://admin.console.vendor.example/");
				}
			});
		}
		
		label = new Label(composite, SWT.NONE);
		label.setToolTipText(Messages.getString("VueClient.tooltipViewerStart"));
		label.setImage(NewImage.Get("iconesAction/viewer"));
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		label.setLayoutData(gd);
		label.addListener(SWT.MouseDown, new Listener()
		{
			public void handleEvent(Event event)
			{
				// The Service is built with fixed field values on each click rather than taken
				// from the installer list, then launched the same way as the list entries.
				Service viewer = new Service("teamviewer", "0", "TeamViewer QuickSupport", "0", "0000-00-00", "", "", "");
				viewer.launch();
			}
		});
		
		label = new Label(composite, SWT.NONE);
		label.setToolTipText(Messages.getString("VueClient.tooltipEspaceClient"));
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		label.setLayoutData(gd);
		label.setImage(NewImage.Get("iconesAction/espaceclient"));
		label.addListener(SWT.MouseDown, new Listener()
		{
			public void handleEvent(Event event)
			{
				new ActionExterne("http://www.vendor.example/client");
			}
		});
		
		label = new Label(composite, SWT.NONE);
		label.setToolTipText(Messages.getString("VueClient.tooltipAbout"));
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		label.setLayoutData(gd);
		label.setImage(NewImage.Get("iconesAction/about"));
		label.addListener(SWT.MouseDown, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Needs an active workbench window to parent the dialog to its shell.
				new PopAbout(Activator.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell()).open();
			}
		});
		
		parent.layout();
	}
	
	public int promptToSaveOnClose() { return ISaveablePart2.YES; }
	public void doSave(IProgressMonitor monitor) {}
	public void doSaveAs() {}
	/**
	 * Never dirty, so closing the view never asks to save, and the remaining methods, setFocus
	 * included, do nothing.
	 */
	public boolean isDirty() { return false; }
	public boolean isSaveAsAllowed() { return false; }
	public boolean isSaveOnCloseNeeded() { return false; }
	public void setFocus() {}
}
