/*
 * Hands Runnables to a ThreadDispatcher that the subclass builds in createDelegate, on the first
 * execute call only. The initializer it offers names a thread and sets its priority when the task
 * is a PriorityRunnable.
 */
package unnamed;

abstract public class DelegatingExecutor {
    protected volatile ThreadDispatcher delegate;

    private byte[] lock = new byte[0];

    protected ThreadDispatcher.ThreadInitializer createThreadInitializer(){
        return new ThreadDispatcher.ThreadInitializer() {
            @Override
            public void initialize(Thread t, Runnable r) {
                // Plain Runnables leave the thread's name and priority unchanged.
                if (r instanceof PriorityRunnable) {
                    PriorityRunnable pr = (PriorityRunnable) r;
                    if (pr.threadName != null) {
                        t.setName(pr.threadName);
                    }
                    t.setPriority(pr.priority);
                }
            }

            @Override
            public void onError(Runnable r, Throwable t) {

            }
        };
    }

    public void execute(Runnable r) {
        // Double-checked creation: the volatile field lets most calls skip the lock, and the
        // second check under the lock stops two racing threads from each building a delegate.
        if (delegate==null) {
            synchronized (lock) {
                if (delegate==null) {
                    delegate = createDelegate();
                }
            }
        }
        delegate.execute(r);
    }

    abstract protected ThreadDispatcher createDelegate();

    static public class PriorityRunnable implements Runnable {
        public String threadName;
        public Runnable delegate;
        public int priority;

        @Override
        public void run() {
            delegate.run();
        }
    }
}
