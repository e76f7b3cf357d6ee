/*
 * Stand-in for the SQL parser library's package statement (the library is not served by any registry).
 */
package com.idera.sql.model.commands.ifaces.create;

import com.idera.sql.model.commands.ifaces.IFunction;
import com.idera.sql.model.commands.ifaces.IProcedure;
import com.idera.sql.model.commands.ifaces.IVariable;
import com.idera.sql.model.ifaces.ISQLFragment;

/**
 * A package or package body.
 */
public interface ICreatePackage extends ISQLFragment {

    /**
     * @return The procedures that have a body here.
     */
    public IProcedure[] getProcedures();

    /**
     * @return The functions that have a body here.
     */
    public IFunction[] getFunctions();

    /**
     * @return The package level declarations.
     */
    public IVariable[] getVariables();
}
