/*
 * Stand-in for the IDE's database content provider interface (the IDE's core plug-ins are not served by any registry).
 */
package com.lanronia.talon.core.contentproviders;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.talon.core.support.IETContentProvider;

/**
 * Gives the content of one database datasource.
 */
public interface IETDBContentProvider extends IETContentProvider {

    /**
     * @return The datasource.
     */
    public IETDatasource getNativeDatasource();
}
