/*
 * Stand-in for the SQL parser library's factory (the library is not served by any registry).
 */
package com.idera.sql.model.infrastructure;

import com.idera.sql.model.ifaces.IFragmentManager;

/**
 * Creates fragment managers.
 */
public final class FragmentManagerFactory {

    private FragmentManagerFactory() {
    }

    /**
     * @param version The dialect to read; the stand-in reads the one it knows.
     * @return A new fragment manager.
     */
    public static IFragmentManager createFragmentManager(EnumParserVersion version) {
        return new SQLFragmentManager();
    }
}
