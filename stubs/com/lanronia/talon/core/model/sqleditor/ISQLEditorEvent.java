/*
 * Stand-in for the IDE's SQL editor event (the IDE's core plug-ins are not served by any registry).
 */
package com.lanronia.talon.core.model.sqleditor;

/**
 * Something that happened in a SQL editor.
 */
public interface ISQLEditorEvent {

    /**
     * @return The editor.
     */
    public ISQLEditor getEditor();
}
