/*
 * The example plays the IDE that loads this plug-in, which is not available here.
 */
package com.lanronia.talon.index.example;

import com.lanronia.talon.core.model.sqleditor.SQLEditor;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.utils.ETFolderWorkspace;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.index.ETTalonIndexPlugin;
import com.lanronia.talon.index.core.ETIndexAttribute;
import com.lanronia.talon.index.core.ETMemoryIndex;
import com.lanronia.talon.index.core.ETMemoryIndexModelChangeListener;
import com.lanronia.talon.index.core.ETMemoryIndexSQLEditorUpdateListener;
import com.lanronia.talon.index.core.ETResourceObject;
import com.lanronia.talon.index.core.ETResourceObject.ETResourceType;
import com.lanronia.talon.index.core.IETMemoryIndexListener;

import java.io.File;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * <code>IndexExample &lt;workspace-folder&gt;</code>: starts the index on the folder as the IDE does, lets the indexer
 * take every SQL file, prints each project's objects by type and stops the index, which saves it.
 */
public final class IndexExample {

    private IndexExample() {
    }

    /**
     * @param args The workspace folder.
     * @throws Exception When the workspace cannot be read.
     */
    public static void main(String[] args) throws Exception {
        // Without an argument this throws ArrayIndexOutOfBoundsException. The absolute path makes
        // the state location below a full path.
        File folder = new File(args[0]).getAbsoluteFile();
        IWorkspace workspace = ETFolderWorkspace.create(folder);
        ETTalonCore.setWorkspace(workspace);

        // What the platform and ETTalonIndexPlugin.start do; the state location needs the OSGi runtime.
        new ETTalonIndexPlugin();
        // The saved index lives at .metadata/.plugins/<plug-in id>/ inside the workspace folder,
        // so each folder keeps its own.
        File stateLocation = new File(folder, ".metadata/.plugins/" + ETTalonIndexPlugin.PLUGIN_ID); //$NON-NLS-1$
        // The result is ignored; the folder may already exist from an earlier run.
        stateLocation.mkdirs();
        IPath stateFile = new Path(stateLocation.getPath()).append(ETMemoryIndex.DEFAULT_RESOURCES_FILE);
        ETMemoryIndex index = ETMemoryIndex.getInstance();
        index.initialize(stateFile, workspace);
        // Counts the files that initialize restored. It runs before the indexer starts, so nothing
        // from this run is counted.
        int restored = 0;
        for (IProject project : workspace.getRoot().getProjects()) {
            for (IFile file : ETTalonCore.getSQLFiles(project)) {
                restored += index.isIndexed(file.getFullPath().toString()) ? 1 : 0;
            }
        }
        System.out.println("Restored " + restored + " file(s) from the saved index"); //$NON-NLS-1$ //$NON-NLS-2$

        // What the IDE's core does with the plug-in's listeners.
        SQLEditor.addUpdateListener(new ETMemoryIndexSQLEditorUpdateListener());
        ETConfigurationManager.addModelChangeListener(new ETMemoryIndexModelChangeListener());
        // Starts at now, so the wait below lasts at least one second even when nothing gets
        // indexed.
        AtomicLong lastIndexed = new AtomicLong(System.currentTimeMillis());
        index.addListener(new IETMemoryIndexListener() {
            public void projectContentChanged(IProject project) {
            }

            public void indexedFile(IFile file) {
                System.out.println("Indexed " + file.getFullPath()); //$NON-NLS-1$
                // Called from the indexer's side, so the atomic value carries the time over to the
                // waiting main thread.
                lastIndexed.set(System.currentTimeMillis());
            }
        });
        // The indexer starts before the refresh, so the files the refresh reports reach a running
        // indexer.
        index.startIndexer();
        workspace.getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
        // Ends after one full second with no indexed file, checked every 100 ms.
        while (System.currentTimeMillis() - lastIndexed.get() < 1000) {
            Thread.sleep(100);
        }

        for (IProject project : workspace.getRoot().getProjects()) {
            System.out.println("Project " + project.getName()); //$NON-NLS-1$
            for (ETResourceType type : ETResourceType.values()) {
                List<ETResourceObject> objects = index.getObjectsForProject(project, type);
                // Sorts the returned list in place, by file and then by start offset, so the
                // printout has a stable order.
                objects.sort(Comparator.comparing(ETResourceObject::getResourcePath)
                        .thenComparing(ETResourceObject::getStartOffset));
                for (ETResourceObject object : objects) {
                    print("  ", object); //$NON-NLS-1$
                }
            }
        }

        // What ETTalonIndexPlugin.stop does.
        index.shutdown(stateFile);
        // Ends the process even if threads started by the index are still running.
        System.exit(0);
    }

    /**
     * Calls itself for package methods, adding four spaces of indent for each level.
     */
    private static void print(String indent, ETResourceObject object) {
        // Whitespace runs in the name become one space, and the name is cut to at most 60
        // characters, the trailing "..." included.
        System.out.println(indent + object.getType() + " " + object.getSchema() + " " //$NON-NLS-1$ //$NON-NLS-2$
                + StringUtils.abbreviate(object.getName().replaceAll("\\s+", " "), 60) //$NON-NLS-1$ //$NON-NLS-2$
                + "  " + object.getResourcePath() + " [" + object.getStartOffset() + "-" + object.getEndOffset() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + "] lines " + object.getStartLine() + "-" + object.getEndLine()); //$NON-NLS-1$ //$NON-NLS-2$
        // Prints parameters before variables. A null list counts as empty.
        for (List<ETIndexAttribute> attributes : List.of(nonNull(object.getParameters()), nonNull(object.getVariables()))) {
            for (ETIndexAttribute attribute : attributes) {
                System.out.println(indent + "    " + attribute.getType().name().toLowerCase() + " " //$NON-NLS-1$ //$NON-NLS-2$
                        + attribute.getName() + " " + attribute.getDataType()); //$NON-NLS-1$
            }
        }
        for (ETResourceObject method : nonNull(object.getPackageMethods())) {
            print(indent + "    ", method); //$NON-NLS-1$
        }
    }

    private static <T> List<T> nonNull(List<T> list) {
        return (list == null) ? List.of() : list;
    }
}
