/*
 * Stand-in for the SQL parser library's character sets (the library is not served by any registry).
 */
package com.idera.sql.model.infrastructure;

import java.nio.charset.Charset;

/**
 * The character sets a SQL file may be read in.
 */
public enum EnumCharacterSet {
    UTF8("UTF-8"), //$NON-NLS-1$
    ISO88591("ISO-8859-1"), //$NON-NLS-1$
    USASCII("US-ASCII"); //$NON-NLS-1$

    private final String charset;

    private EnumCharacterSet(String charset) {
        this.charset = charset;
    }

    /**
     * @param charset An upper-case charset name.
     * @return The matching character set; UTF-8 for a name that matches none.
     */
    public static EnumCharacterSet valueFromCharset(String charset) {
        for (EnumCharacterSet value : values()) {
            if (value.charset.equals(charset)) {
                return value;
            }
        }
        return UTF8;
    }

    /**
     * @return The Java character set.
     */
    public Charset getCharset() {
        return Charset.forName(charset);
    }
}
