/*
 * Stand-in for the IDE's model change listener (the IDE's core plug-ins are not served by any registry).
 */
package com.lanronia.talon.core.support;

/**
 * Hears changes of the IDE's model.
 */
public interface IETModelChangeListener {

    /**
     * @param event The change.
     */
    public void onModelChanged(IETModelChangeEvent event);
}
