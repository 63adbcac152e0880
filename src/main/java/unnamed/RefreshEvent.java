package unnamed;

/** Posted on EventBus when the camera should drop its taken picture and preview again. */
public class RefreshEvent {
}
