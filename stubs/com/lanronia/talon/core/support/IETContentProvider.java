/*
 * Stand-in for the IDE's content provider interface (the IDE's core plug-ins are not served by any registry).
 */
package com.lanronia.talon.core.support;

/**
 * Gives the content of one datasource.
 */
public interface IETContentProvider {

    /**
     * @return The datasource's fixed identifier.
     */
    public String getUniqueIdentifier();

    /**
     * @return The datasource's alias.
     */
    public String getAlias();
}
