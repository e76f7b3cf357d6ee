/*
 * Stand-in for the SQL parser library's parser versions (the library is not served by any registry).
 */
package com.idera.sql.model.infrastructure;

/**
 * The SQL dialects the parser reads.
 */
public enum EnumParserVersion {
    ORACLE
}
