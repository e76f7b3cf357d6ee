/*
 * Stand-in for the IDE's core helpers (the IDE's core plug-ins are not served by any registry).
 */
package com.lanronia.talon.core.utils;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.IPath;

/**
 * The workspace the IDE runs on, and helpers for its SQL files.
 */
public final class ETTalonCore {

    /** Files larger than this are not parsed. */
    public static final long PARSING_SIZE_LIMIT = 5L * 1024 * 1024;

    private static volatile IWorkspace workspace;

    private ETTalonCore() {
    }

    /**
     * @return The workspace.
     */
    public static IWorkspace getWorkspace() {
        return workspace;
    }

    /**
     * @param newWorkspace The workspace the IDE runs on.
     */
    public static void setWorkspace(IWorkspace newWorkspace) {
        workspace = newWorkspace;
    }

    /**
     * @param size A file's size in bytes.
     * @return <code>true</code> if a file of that size may be parsed.
     */
    public static boolean isParsingEnabledForFile(long size) {
        return size <= PARSING_SIZE_LIMIT;
    }

    /**
     * @param path A SQL file's workspace path.
     * @return The file where the editor keeps the SQL file's parse tree.
     */
    public static File getAst(IPath path) {
        return new File(workspace.getRoot().getLocation().toFile(),
                ".metadata/.plugins/com.lanronia.talon.core/ast" + path + ".ast"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @param project A project.
     * @return Its SQL files, in path order.
     */
    public static IFile[] getSQLFiles(IProject project) {
        return ETFolderWorkspace.members(project).stream().filter(path -> "sql".equals(path.getFileExtension())) //$NON-NLS-1$
                .map(path -> workspace.getRoot().getFile(path)).toArray(IFile[]::new);
    }
}
