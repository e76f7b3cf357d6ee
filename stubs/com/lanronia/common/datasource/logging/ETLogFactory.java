/*
 * Stand-in for the IDE's log factory (the IDE's core plug-ins are not served by any registry): hands on to
 * commons-logging.
 */
package com.lanronia.common.datasource.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Plugin;

/**
 * Gives the log of a plug-in's class.
 */
public final class ETLogFactory {

    private ETLogFactory() {
    }

    /**
     * @param plugin The plug-in, or <code>null</code>.
     * @param clazz The class that logs.
     * @return The class's log.
     */
    public static Log getLog(Plugin plugin, Class<?> clazz) {
        return LogFactory.getLog(clazz);
    }
}
