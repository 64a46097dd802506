/*
 * Keeps the running plug-in instance in a static field between start and stop, so getDefault
 * returns null outside that span, and loads images from this bundle by path.
 */
package valbetro;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Cycle de vie du plug-in ValbeTro
 */
public class Activator extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "ValbeTro";

	private static Activator plugin;

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault()
	{
		return plugin;
	}

	/**
	 * Image de ce plug-in, par son chemin (par exemple "/images/manager-16x16.png")
	 */
	public static ImageDescriptor getImageDescriptor(String path)
	{
		// orElse(null) turns an image missing from the bundle into null instead of an empty
		// Optional.
		return ResourceLocator.imageDescriptorFromBundle(PLUGIN_ID, path).orElse(null);
	}
}
