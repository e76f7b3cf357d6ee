/*
 * Gives each test a new workspace folder with project p, points the core and the singleton index
 * at it, and registers a Recorder as index listener. The editor and model listeners are registered
 * once, when the class loads, as the host would register them. Helpers write files with increasing
 * modification times, open editors and wait for them, refresh the workspace, and turn objects or
 * attributes into strings for assertions.
 */
package com.lanronia.talon.index.core;

import static org.junit.Assert.assertTrue;

import com.lanronia.talon.core.model.sqleditor.SQLEditor;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.utils.ETFolderWorkspace;
import com.lanronia.talon.core.utils.ETTalonCore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Joins the index as the host does, on a fresh workspace folder with one project "p" for each test.
 */
public abstract class ETIndexTestBase {

    /**
     * Static, so it keeps growing across all tests. It rises by 1000 on every write, so a
     * rewritten file never keeps its old modification time, even when two writes fall within one
     * clock tick.
     */
    private static long stamp = 1600000000000L;

    static {
        SQLEditor.addUpdateListener(new ETMemoryIndexSQLEditorUpdateListener());
        ETConfigurationManager.addModelChangeListener(new ETMemoryIndexModelChangeListener());
    }

    @Rule
    public TemporaryFolder temporary = new TemporaryFolder();

    protected File folder;
    protected IWorkspace workspace;
    protected IProject project;
    protected IPath stateFile;
    /**
     * A process-wide singleton shared by every test; startIndex initializes it again with this
     * test's state file and workspace.
     */
    protected final ETMemoryIndex index = ETMemoryIndex.getInstance();
    protected final Recorder recorder = new Recorder();

    @Before
    public void startIndex() throws Exception {
        folder = temporary.newFolder("workspace");
        new File(folder, "p").mkdir();
        workspace = ETFolderWorkspace.create(folder);
        ETTalonCore.setWorkspace(workspace);
        project = workspace.getRoot().getProject("p");
        stateFile = new Path(new File(folder, ETMemoryIndex.DEFAULT_RESOURCES_FILE).getPath());
        // The state file has not been written yet for a fresh test folder; ETIndexRulesTest
        // expects initializing from a missing file to start empty.
        index.initialize(stateFile, workspace);
        index.addListener(recorder);
    }

    /** Writes a file of project p with a new modification time. */
    protected IFile write(String name, String sql) throws IOException {
        File file = new File(folder, "p/" + name);
        Files.writeString(file.toPath(), sql);
        // The bumped stamp is used instead of the clock, so this write's time is later than every
        // earlier write's.
        file.setLastModified(stamp += 1000);
        return workspace.getRoot().getFile(new Path("/p/" + name));
    }

    /** Opens an editor on the file and waits for its first reconcile. */
    protected SQLEditor open(IFile file) throws Exception {
        SQLEditor editor = SQLEditor.open(file);
        // The first reconcile is reported like any indexing, so the caller continues only once the
        // opened text is in the index.
        recorder.await(file);
        return editor;
    }

    protected void refresh() throws Exception {
        workspace.getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
    }

    protected static List<String> names(List<ETResourceObject> objects) {
        return objects.stream().map(ETResourceObject::getName).collect(Collectors.toList());
    }

    protected static List<String> attributes(List<ETIndexAttribute> attributes) {
        return attributes.stream().map(a -> a.getName() + " " + a.getDataType()).collect(Collectors.toList());
    }

    /**
     * Records what the index tells its listeners.
     */
    protected static class Recorder implements IETMemoryIndexListener {

        /**
         * A blocking queue, so await can poll it with a timeout; projects is a plain list that
         * tests read after the calls that fill it.
         */
        final BlockingQueue<String> files = new LinkedBlockingQueue<String>();
        final List<String> projects = new ArrayList<String>();

        public void projectContentChanged(IProject theProject) {
            projects.add(theProject.getName());
        }

        public void indexedFile(IFile item) {
            files.add(item.getFullPath().toString());
        }

        /** Waits until the index has told of the file. */
        void await(IFile file) throws InterruptedException {
            String path = file.getFullPath().toString();
            // The total wait is about 10 seconds: each poll gets only the time left, and a null
            // from poll on timeout ends the loop and fails the assertion.
            long end = System.currentTimeMillis() + 10000;
            String heard;
            // Notices for other files are discarded until one for this file arrives.
            do {
                heard = files.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            } while (heard != null && !heard.equals(path));
            assertTrue("not indexed: " + path, path.equals(heard));
        }
    }
}
