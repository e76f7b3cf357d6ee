package com.lanronia.talon.index;

import com.lanronia.talon.index.core.ETMemoryIndex;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class ETTalonIndexPlugin extends Plugin
{
    public static final String PLUGIN_ID = "com.lanronia.talon.index"; //$NON-NLS-1$

    /** Singleton plug-in instance. */
    private static ETTalonIndexPlugin plugin;

    /**
     * Constructor called by the platform.
     * */
    public ETTalonIndexPlugin()
    {
        // The platform creates one instance per bundle, so the static field holds the instance
        // that getDefault returns until stop clears it.
        plugin = this;
    }

    /**
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     * @param context The context.
     * @exception java.lang.Exception The exception.
     * */
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        // Runs after super.start so the state location is available; the index file lives in that
        // per-bundle state area.
        ETMemoryIndex.getInstance().initialize(
            this.getStateLocation().append(ETMemoryIndex.DEFAULT_RESOURCES_FILE),
            ResourcesPlugin.getWorkspace());
    }

    /**
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     * @param context The context.
     * @exception java.lang.Exception the exception.
     * */
    public void stop(BundleContext context) throws Exception
    {
        // Uses the same file name as start so the index written here is the one read back on the
        // next start.
        ETMemoryIndex.getInstance().shutdown(
            this.getStateLocation().append(ETMemoryIndex.DEFAULT_RESOURCES_FILE));
        // Cleared before super.stop; getDefault returns null from here on.
        plugin = null;
        super.stop(context);
    }

    /**
     * @return The plugin singleton.
     * */
    public static ETTalonIndexPlugin getDefault()
    {
        return plugin;
    }
}
