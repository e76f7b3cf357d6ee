/*
 * Stand-in for the IDE's SQL editor (the IDE's core plug-ins are not served by any registry): an EditorPart over a
 * Document loaded from its file, without a window.
 */
package com.lanronia.talon.core.model.sqleditor;

import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.ifaces.IStatementContainer;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.model.infrastructure.FragmentManagerFactory;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.resources.SQLFileUtil;
import com.lanronia.talon.core.utils.ETTalonCore;

import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;

/**
 * Opening calls inputChanging, then update with the statements of the whole document and no damage (the first
 * reconcile); an edit changes the document, marks it dirty, parses again the whole statements that the edit touches
 * and calls update with their region and a DirtyRegion; saving writes the file and refreshes the workspace; closing
 * calls editorDisposed. The update listeners are those registered for all SQL editors.
 */
public class SQLEditor extends EditorPart implements ISQLEditor {

    private static final List<ISQLEditorUpdateListener> LISTENERS = new CopyOnWriteArrayList<ISQLEditorUpdateListener>();

    private final IFile file;
    private final Document document;
    private volatile boolean dirty;

    private SQLEditor(IFile file) throws IOException {
        this.file = file;
        this.document = new Document(Files.readString(file.getLocation().toFile().toPath()));
    }

    /**
     * @param listener Hears every SQL editor.
     */
    public static void addUpdateListener(ISQLEditorUpdateListener listener) {
        LISTENERS.add(listener);
    }

    /**
     * @param file The SQL file to open.
     * @return The editor on it, after its first reconcile: the statements of the whole document, with no damage.
     * @throws IOException When the file cannot be read.
     */
    public static SQLEditor open(IFile file) throws IOException {
        SQLEditor editor = new SQLEditor(file);
        for (ISQLEditorUpdateListener listener : LISTENERS) {
            listener.inputChanging(editor);
            listener.update(editor, editor.parse(editor.document.get()), new Region(0, editor.document.getLength()),
                    null);
        }
        return editor;
    }

    /**
     * @param offset Where to insert.
     * @param text What to insert.
     * @throws BadLocationException When the offset is outside the document.
     */
    public void insert(int offset, String text) throws BadLocationException {
        String before = document.get();
        document.replace(offset, 0, text);
        edited(before, new DirtyRegion(offset, text.length(), DirtyRegion.INSERT, text), text.length());
    }

    /**
     * @param offset Where to remove.
     * @param length How many characters to remove.
     * @throws BadLocationException When the range is outside the document.
     */
    public void remove(int offset, int length) throws BadLocationException {
        String before = document.get();
        document.replace(offset, length, ""); //$NON-NLS-1$
        edited(before, new DirtyRegion(offset, length, DirtyRegion.REMOVE, null), -length);
    }

    /**
     * Parses again, from the end of the statement before at the latest, the statements that the edit falls in or next
     * to, and those that it adds, splits or joins: the statements of the text before the edit that are not in the text
     * after it, moved by the edit's length, and the reverse. If there are none, it parses again the nearest statement.
     */
    private void edited(String before, DirtyRegion damage, int shift) {
        dirty = true;
        int from = damage.getOffset();
        Set<List<Integer>> gone = new HashSet<List<Integer>>();
        for (IStatementContainer container : parse(before).getStatements()) {
            ISQLFragment statement = container.getStatement();
            int first = moved(statement.getSQLStart(), from, shift);
            gone.add(List.of(first, moved(statement.getEnd() + 1, from, shift) - 1));
        }
        int start = from;
        int end = -1;
        boolean found = false;
        ISQLFragment nearest = null;
        IStatementContainer[] statements = parse(document.get()).getStatements();
        for (IStatementContainer container : statements) {
            ISQLFragment statement = container.getStatement();
            if (!gone.remove(List.of(statement.getSQLStart(), statement.getEnd()))
                    || (statement.getSQLStart() <= from + Math.max(shift, 0) && statement.getEnd() + 1 >= from)) {
                start = Math.min(start, statement.getSQLStart());
                end = Math.max(end, statement.getEnd());
                found = true;
            } else if (nearest == null || statement.getEnd() < from) {
                nearest = statement;
            }
        }
        for (List<Integer> span : gone) {
            start = Math.min(start, span.get(0));
            end = Math.max(end, span.get(1));
        }
        if (!found && nearest != null) {
            start = Math.min(start, nearest.getSQLStart());
            end = Math.max(end, nearest.getEnd());
        }
        // the region starts where the statement before it ends, so that it starts in no comment
        int floor = 0;
        for (IStatementContainer container : statements) {
            floor = (container.getStatement().getEnd() < start) ? container.getStatement().getEnd() + 1 : floor;
        }
        Region region = new Region(floor, Math.max(end + 1 - floor, 0));
        IFragmentManager changed = parse(document.get().substring(floor, floor + region.getLength()));
        for (ISQLEditorUpdateListener listener : LISTENERS) {
            listener.update(this, changed, region, damage);
        }
    }

    /**
     * @return Where an offset of the text before an edit at from stands after it, the edit adding shift characters
     * (removing, if negative).
     */
    private static int moved(int offset, int from, int shift) {
        return (offset < from) ? offset : Math.max(offset + shift, from);
    }

    private IFragmentManager parse(String text) {
        IFragmentManager manager = FragmentManagerFactory.createFragmentManager(getAdapter(EnumParserVersion.class));
        manager.parse(text);
        return manager;
    }

    /**
     * Closes the editor.
     */
    public void close() {
        for (ISQLEditorUpdateListener listener : LISTENERS) {
            listener.editorDisposed(() -> this);
        }
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        try {
            Files.writeString(file.getLocation().toFile().toPath(), document.get());
            // The dirty flag changes here without firing PROP_DIRTY, which Eclipse editors send so
            // the workbench sees the change.
            dirty = false;
            ETTalonCore.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, monitor);
        } catch (IOException | CoreException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == IFile.class) {
            return adapter.cast(file);
        }
        if (adapter == IDocument.class) {
            return adapter.cast(document);
        }
        // Any other type gives null in this stub, whereas EditorPart asks the platform's adapter
        // manager.
        return (adapter == EnumParserVersion.class) ? adapter.cast(SQLFileUtil.getParserVersion(file)) : null;
    }

    public IETDBContentProvider getContentProvider() {
        String alias = ETConfigurationManager.getSQLEditorConfigModel().getConfigElement(file).getDatasourceID();
        return (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(alias);
    }

    public boolean isParsingEnabled(boolean showMessage) {
        return ETTalonCore.isParsingEnabledForFile(document.getLength());
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void doSaveAs() {
    }

    /**
     * Sets neither site nor input, so getSite and getEditorInput stay null, unlike Eclipse
     * editors, whose init must set both.
     */
    @Override
    public void init(IEditorSite site, IEditorInput input) {
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void createPartControl(Composite parent) {
    }

    @Override
    public void setFocus() {
    }
}
