/*
 * Stand-in for the SQL parser library's object description (the library is not served by any registry).
 */
package com.idera.sql.facilities.describe;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.SQLIdentifier;

/**
 * Describes a parsed fragment for display.
 */
public final class SQLObjectDescription {

    private SQLObjectDescription() {
    }

    /**
     * @param fragment The fragment.
     * @return Its qualified name as written, or its first line where it has no name.
     */
    public static String getDisplayName(ISQLFragment fragment) {
        int[] span = span(fragment);
        return fragment.getSQL().substring(span[0], span[1]);
    }

    /**
     * @param fragment The fragment.
     * @return The length of its display name in the source.
     */
    public static int getFragmentDisplayTextLength(ISQLFragment fragment) {
        int[] span = span(fragment);
        return span[1] - span[0];
    }

    /** @return The start and end of the display name in the fragment's SQL. */
    private static int[] span(ISQLFragment fragment) {
        String sql = fragment.getSQL();
        SQLIdentifier object = fragment.getObject();
        if (object == null) {
            int lineEnd = sql.indexOf('\n');
            return new int[] {0, sql.substring(0, (lineEnd < 0) ? sql.length() : lineEnd).stripTrailing().length()};
        }
        SQLIdentifier first = (fragment.getCatalog() != null) ? fragment.getCatalog()
                : (fragment.getSchema() != null) ? fragment.getSchema() : object;
        int start = fragment.getSQLStart();
        return new int[] {first.getStreamPosition() - start, object.getStreamPosition() + object.getLength() - start};
    }
}
