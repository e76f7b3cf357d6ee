/*
 * Stand-in for the IDE's datasource interface (the IDE's core plug-ins are not served by any registry).
 */
package com.lanronia.common.datasource.core.support;

/**
 * A database connection definition.
 */
public interface IETDatasource {

    /**
     * @return The name the user gave the datasource.
     */
    public String getAlias();

    /**
     * @return The datasource's fixed identifier.
     */
    public String getUniqueIdentifier();
}
