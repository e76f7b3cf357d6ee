/*
 * Stand-in for the SQL parser library's parameter (the library is not served by any registry).
 */
package com.idera.sql.model.commands.ifaces;

import com.idera.sql.model.infrastructure.SQLIdentifier;

/**
 * A parameter of a procedure or function.
 */
public interface IParameter {

    /**
     * @return The parameter's name.
     */
    public SQLIdentifier getName();

    /**
     * @return The parameter's data type as written, or <code>null</code>.
     */
    public String getDataType();
}
