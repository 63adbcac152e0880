package unnamed;

/** Runs tasks on its threads; the initializer names and prioritises each thread. */
public interface ThreadDispatcher {

    void execute(Runnable r);

    interface ThreadInitializer {
        void initialize(Thread t, Runnable r);

        void onError(Runnable r, Throwable t);
    }
}
