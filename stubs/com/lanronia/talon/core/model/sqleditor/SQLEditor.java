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
import java.util.List;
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
 * Opening calls inputChanging; an edit changes the document, marks it dirty, parses again the whole statements that
 * the edit touches and calls update with their region and a DirtyRegion; saving writes the file and refreshes the
 * workspace; closing calls editorDisposed. The update listeners are those registered for all SQL editors.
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
     * @return The editor on it.
     * @throws IOException When the file cannot be read.
     */
    public static SQLEditor open(IFile file) throws IOException {
        SQLEditor editor = new SQLEditor(file);
        for (ISQLEditorUpdateListener listener : LISTENERS) {
            listener.inputChanging(editor);
        }
        return editor;
    }

    /**
     * @param offset Where to insert.
     * @param text What to insert.
     * @throws BadLocationException When the offset is outside the document.
     */
    public void insert(int offset, String text) throws BadLocationException {
        document.replace(offset, 0, text);
        edited(new DirtyRegion(offset, text.length(), DirtyRegion.INSERT, text), offset, offset + text.length());
    }

    /**
     * @param offset Where to remove.
     * @param length How many characters to remove.
     * @throws BadLocationException When the range is outside the document.
     */
    public void remove(int offset, int length) throws BadLocationException {
        document.replace(offset, length, ""); //$NON-NLS-1$
        edited(new DirtyRegion(offset, length, DirtyRegion.REMOVE, null), offset, offset);
    }

    /**
     * Parses again the statements that [from, to] touches, or the nearest one, and tells the listeners.
     */
    private void edited(DirtyRegion damage, int from, int to) {
        dirty = true;
        IFragmentManager all = FragmentManagerFactory.createFragmentManager(getAdapter(EnumParserVersion.class));
        all.parse(document.get());
        ISQLFragment first = null;
        ISQLFragment last = null;
        ISQLFragment before = null;
        ISQLFragment after = null;
        for (IStatementContainer container : all.getStatements()) {
            ISQLFragment statement = container.getStatement();
            if (statement.getSQLStart() > to) {
                after = (after == null) ? statement : after;
            } else if (statement.getEnd() + 1 < from) {
                before = statement;
            } else {
                first = (first == null) ? statement : first;
                last = statement;
            }
        }
        if (first == null) {
            first = (before != null) ? before : after;
            last = first;
        }
        Region region = (first == null) ? new Region(from, 0)
                : new Region(first.getSQLStart(), last.getEnd() + 1 - first.getSQLStart());
        IFragmentManager changed = FragmentManagerFactory.createFragmentManager(getAdapter(EnumParserVersion.class));
        changed.parse(document.get().substring(region.getOffset(), region.getOffset() + region.getLength()));
        for (ISQLEditorUpdateListener listener : LISTENERS) {
            listener.update(this, changed, region, damage);
        }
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
