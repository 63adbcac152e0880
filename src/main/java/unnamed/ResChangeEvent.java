package unnamed;

import com.almevio.module.store.LocalResManager;

/** Posted on EventBus when local resources of a type were added or removed. */
public class ResChangeEvent {

    public final LocalResManager.ResType resType;
    /** The resource that changed, or null when the whole type changed. */
    public final String resId;

    public ResChangeEvent(LocalResManager.ResType resType) {
        this(resType, null);
    }

    public ResChangeEvent(LocalResManager.ResType resType, String resId) {
        this.resType = resType;
        this.resId = resId;
    }
}
