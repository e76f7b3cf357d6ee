/*
 * Stand-in for the IDE's model change event (the IDE's core plug-ins are not served by any registry).
 */
package com.lanronia.talon.core.support;

/**
 * A change of the IDE's model.
 */
public interface IETModelChangeEvent {

    /**
     * @return What changed.
     */
    public Object getSource();

    /**
     * @return How it changed: 1 removed, 3 renamed.
     */
    public int getEventType();

    /**
     * @return What the change carries: for a rename, the previous alias.
     */
    public Object getEventData();
}
