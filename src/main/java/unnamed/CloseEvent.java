package unnamed;

import com.almevio.module.store.LocalResManager;

/** Posted on EventBus when a store resource is applied: the editors open it, the store closes. */
public class CloseEvent {

    /** Where the apply came from (1: the resource's own detail page). */
    public final int source;
    public final LocalResManager.ResType resType;
    public final String resId;

    public CloseEvent(int source, LocalResManager.ResType resType, String resId) {
        this.source = source;
        this.resType = resType;
        this.resId = resId;
    }
}
