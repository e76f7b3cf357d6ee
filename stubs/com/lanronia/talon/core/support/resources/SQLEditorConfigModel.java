/*
 * Stand-in for the IDE's SQL file configuration model (the IDE's core plug-ins are not served by any registry): the
 * files' datasource bindings, in memory, by location on disk.
 */
package com.lanronia.talon.core.support.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;

/**
 * The configuration of the SQL files.
 */
public class SQLEditorConfigModel {

    private final Map<String, String> bindings = new ConcurrentHashMap<String, String>();

    /**
     * @param file A SQL file.
     * @return A copy of its configuration.
     */
    public SQLEditorConfigElement getConfigElement(IFile file) {
        return new SQLEditorConfigElement(bindings.get(file.getLocation().toString()));
    }

    void setConfigElement(IFile file, SQLEditorConfigElement element) {
        if (element.getDatasourceID() == null) {
            bindings.remove(file.getLocation().toString());
        } else {
            bindings.put(file.getLocation().toString(), element.getDatasourceID());
        }
    }
}
