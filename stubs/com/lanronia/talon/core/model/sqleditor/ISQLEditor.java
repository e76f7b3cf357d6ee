/*
 * Stand-in for the IDE's SQL editor interface (the IDE's core plug-ins are not served by any registry).
 */
package com.lanronia.talon.core.model.sqleditor;

import com.lanronia.talon.core.contentproviders.IETDBContentProvider;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A SQL editor; it adapts to its IFile, its IDocument and its EnumParserVersion.
 */
public interface ISQLEditor extends IAdaptable {

    /**
     * @param showMessage Whether the user is told when parsing is off.
     * @return <code>true</code> if the editor's text may be parsed.
     */
    public boolean isParsingEnabled(boolean showMessage);

    /**
     * @return The content provider of the datasource the editor's file is bound to, or <code>null</code>.
     */
    public IETDBContentProvider getContentProvider();
}
