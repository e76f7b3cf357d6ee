/*
 * Stand-in for the SQL parser library's procedure (the library is not served by any registry).
 */
package com.idera.sql.model.commands.ifaces;

import com.idera.sql.model.ifaces.ISQLFragment;

/**
 * A procedure, standing alone or in a package.
 */
public interface IProcedure extends ISQLFragment {

    /**
     * @return The parameters from the parenthesised list.
     */
    public IParameter[] getParameters();

    /**
     * @return The declarations before the first BEGIN.
     */
    public IVariable[] getVariables();
}
