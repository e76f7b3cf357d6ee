/*
 * Stand-in for the IDE's SQL file configurator (the IDE's core plug-ins are not served by any registry).
 */
package com.lanronia.talon.core.support.resources;

import com.lanronia.talon.core.support.ETConfigurationManager;

import org.eclipse.core.resources.IFile;

/**
 * Stores a SQL file's configuration.
 */
public class SQLFileConfigurator {

    /**
     * @param file A SQL file.
     * @param element Its new configuration.
     */
    public void configure(IFile file, SQLEditorConfigElement element) {
        ETConfigurationManager.getSQLEditorConfigModel().setConfigElement(file, element);
    }
}
