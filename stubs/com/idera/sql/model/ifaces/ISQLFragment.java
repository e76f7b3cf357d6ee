/*
 * Stand-in for the SQL parser library's fragment interface (the library is not served by any registry): a parsed piece
 * of SQL text with its type, offsets and name parts.
 */
package com.idera.sql.model.ifaces;

import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.SQLIdentifier;

/**
 * A parsed piece of SQL text.
 */
public interface ISQLFragment {

    /**
     * @return The kind of fragment, read from its leading keywords.
     */
    public EnumFragmentType getType();

    /**
     * @return The fragment's text.
     */
    public String getSQL();

    /**
     * @return The offset of the fragment's first character in the parsed text.
     */
    public int getSQLStart();

    /**
     * @return The offset of the fragment's last character in the parsed text (inclusive).
     */
    public int getEnd();

    /**
     * @return The catalog part of the fragment's name, or <code>null</code>.
     */
    public SQLIdentifier getCatalog();

    /**
     * @return The schema part of the fragment's name, or <code>null</code>.
     */
    public SQLIdentifier getSchema();

    /**
     * @return The object part of the fragment's name, or <code>null</code>.
     */
    public SQLIdentifier getObject();

    /**
     * @param type The kind of inner fragment.
     * @return The inner fragments of that kind, in text order.
     */
    public ISQLFragment[] getFragments(EnumFragmentType type);

    /**
     * @return The text that names the fragment.
     */
    public String getFragDisplayText();
}
