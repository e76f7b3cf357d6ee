/*
 * Stand-in for the IDE's SQL file helpers (the IDE's core plug-ins are not served by any registry).
 */
package com.lanronia.talon.core.support.resources;

import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.io.File;

import org.eclipse.core.resources.IFile;

/**
 * Helpers for SQL files.
 */
public final class SQLFileUtil {

    private SQLFileUtil() {
    }

    /**
     * @param file A SQL file.
     * @return The dialect its parser reads.
     */
    public static EnumParserVersion getParserVersion(IFile file) {
        return EnumParserVersion.ORACLE;
    }

    /**
     * @param file A workspace file.
     * @return The file on disk.
     */
    public static File asFile(IFile file) {
        return file.getLocation().toFile();
    }
}
