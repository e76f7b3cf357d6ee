/*
 * Stand-in for the IDE's SQL editor update listener (the IDE's core plug-ins are not served by any registry).
 */
package com.lanronia.talon.core.model.sqleditor;

import com.idera.sql.model.ifaces.IFragmentManager;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.reconciler.DirtyRegion;

/**
 * Hears what happens in the SQL editors.
 */
public interface ISQLEditorUpdateListener {

    /**
     * @param editor The editor.
     * @param caretIndex The caret's new offset.
     */
    public void cursorChange(ISQLEditor editor, int caretIndex);

    /**
     * @param editor The edited editor.
     * @param fragmentManager The statements of the changed region, with offsets in the region.
     * @param location The changed region: the whole statements the edit touches.
     * @param damage The edit.
     */
    public void update(ISQLEditor editor, IFragmentManager fragmentManager, IRegion location, DirtyRegion damage);

    /**
     * @param editor The editor whose input is being set.
     */
    public void inputChanging(ISQLEditor editor);

    /**
     * @param event The closing.
     */
    public void editorDisposed(ISQLEditorEvent event);

    /**
     * @param event The execution.
     */
    public void executeSQL(ISQLEditorEvent event);
}
