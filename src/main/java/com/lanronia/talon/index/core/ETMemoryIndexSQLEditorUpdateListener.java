/*
 * Relays SQL editor callbacks to the ETMemoryIndex singleton. Content updates, input changes and
 * editor disposal are passed on with their arguments unchanged, while caret moves and SQL
 * execution are dropped.
 */
package com.lanronia.talon.index.core;

import com.lanronia.talon.core.model.sqleditor.ISQLEditor;
import com.lanronia.talon.core.model.sqleditor.ISQLEditorEvent;
import com.lanronia.talon.core.model.sqleditor.ISQLEditorUpdateListener;
import com.idera.sql.model.ifaces.IFragmentManager;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.reconciler.DirtyRegion;

/**
 * Forwards SQL editor updates to the memory index.
 */
public class ETMemoryIndexSQLEditorUpdateListener implements
		ISQLEditorUpdateListener {
	
	private ETMemoryIndex memoryIndex;
	
	public ETMemoryIndexSQLEditorUpdateListener() {
		// The index is fetched once at construction, so every callback of this listener reaches
		// the same instance.
		memoryIndex = ETMemoryIndex.getInstance();
	}

	@Override
	public void cursorChange(ISQLEditor editor, int caretIndex) {
		// nothing to do
	}

	@Override
	public void update(ISQLEditor editor, IFragmentManager fragmentManager,
			IRegion location, DirtyRegion damage) {
		
		// No offsets or regions are computed here; the index receives the editor's own location
		// and damage.
		memoryIndex.update(editor, fragmentManager, location, damage);
	}

	@Override
	public void inputChanging(ISQLEditor editor) {
		memoryIndex.inputChanging(editor);
	}

	@Override
	public void editorDisposed(ISQLEditorEvent event) {
		memoryIndex.editorDisposed(event);
	}

	@Override
	public void executeSQL(ISQLEditorEvent event) {
		// nothing to do
	}
}
