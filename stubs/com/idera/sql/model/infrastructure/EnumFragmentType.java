/*
 * Stand-in for the SQL parser library's fragment types (the library is not served by any registry).
 */
package com.idera.sql.model.infrastructure;

/**
 * The kinds of fragment, read from the leading keywords of a statement.
 */
public enum EnumFragmentType {
    UNKNOWN,
    OTHER,
    BATCHSEPARATOR,
    BLOCK,
    SELECT,
    INSERT,
    UPDATE,
    DELETE,
    MERGE,
    CREATETABLE(true),
    CREATEVIEW(true),
    CREATEINDEX(true),
    CREATESEQUENCE(true),
    CREATEPROCEDURE(true),
    CREATEFUNCTION(true),
    CREATEPACKAGE(true),
    CREATEPACKAGEBODY(true),
    CREATETRIGGER(true),
    ALTERTABLE(true),
    CONSTRAINTSCLAUSES(true);

    private final boolean named;

    private EnumFragmentType() {
        this(false);
    }

    private EnumFragmentType(boolean named) {
        this.named = named;
    }

    /**
     * @return <code>true</code> if a name follows this kind's keywords.
     */
    public boolean isNamed() {
        return named;
    }
}
