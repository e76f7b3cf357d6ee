/*
 * Stand-in for the IDE's SQL file configuration (the IDE's core plug-ins are not served by any registry).
 */
package com.lanronia.talon.core.support.resources;

/**
 * The configuration of one SQL file: the alias of the datasource it runs against.
 */
public class SQLEditorConfigElement {

    private String datasourceID;

    /**
     * @param datasourceID The datasource alias, or <code>null</code>.
     */
    public SQLEditorConfigElement(String datasourceID) {
        this.datasourceID = datasourceID;
    }

    /**
     * @return The datasource alias, or <code>null</code>.
     */
    public String getDatasourceID() {
        return datasourceID;
    }

    /**
     * @param datasourceID The datasource alias, or <code>null</code>.
     */
    public void setDatasourceID(String datasourceID) {
        this.datasourceID = datasourceID;
    }
}
