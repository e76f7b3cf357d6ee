/*
 * Stand-in for the SQL parser library's variable declaration (the library is not served by any registry).
 */
package com.idera.sql.model.commands.ifaces;

import com.idera.sql.model.infrastructure.SQLIdentifier;

/**
 * A declaration of one or more variables of one data type.
 */
public interface IVariable {

    /**
     * @return The declared names.
     */
    public SQLIdentifier[] getNames();

    /**
     * @return The data type as written, or <code>null</code>.
     */
    public String getDataType();
}
