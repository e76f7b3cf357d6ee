/*
 * Stand-in for the IDE's datasource change event (the IDE's core plug-ins are not served by any registry).
 */
package com.lanronia.talon.core.support;

/**
 * A datasource was renamed or removed.
 */
public class ETDatasourceChangedEvent implements IETModelChangeEvent {

    private final Object source;
    private final int eventType;
    private final Object eventData;

    /**
     * @param source The datasource.
     * @param eventType 1 removed, 3 renamed.
     * @param eventData The previous alias.
     */
    public ETDatasourceChangedEvent(Object source, int eventType, Object eventData) {
        this.source = source;
        this.eventType = eventType;
        this.eventData = eventData;
    }

    public Object getSource() {
        return source;
    }

    public int getEventType() {
        return eventType;
    }

    public Object getEventData() {
        return eventData;
    }
}
