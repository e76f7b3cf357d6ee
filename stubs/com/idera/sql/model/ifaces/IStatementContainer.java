/*
 * Stand-in for the SQL parser library's statement container (the library is not served by any registry).
 */
package com.idera.sql.model.ifaces;

/**
 * Holds one parsed statement.
 */
public interface IStatementContainer {

    /**
     * @return The statement.
     */
    public ISQLFragment getStatement();
}
