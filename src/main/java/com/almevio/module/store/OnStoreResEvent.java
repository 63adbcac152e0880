/*
 * Event posted on EventBus when a local store resource is added or deleted, carrying the action,
 * resource type and resource id.
 */
package com.almevio.module.store;

public class OnStoreResEvent {

    private EventType type;
    private LocalResManager.ResType resType;
    private String resId;

    public OnStoreResEvent(EventType type, LocalResManager.ResType resType, String resId) {
        this.type = type;
        this.resType = resType;
        this.resId = resId;
    }

    public enum EventType {
        ADD,
        DELETE,
        INDEX_CHANGE
    }
}
