/*
 * Runs posted Runnables one at a time, in posting order, on one shared HandlerThread started when
 * the class is first loaded.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.skrr.ness.StringDecryptor;

public class BackgroundWorker {

    static private HandlerThread workerThread = new HandlerThread(StringDecryptor.decrypt(""));

    static private Handler workerHandler;

    static {
        // The thread must be started before getLooper, which waits until its looper exists; posted
        // Runnables run without reaching handleMessage.
        workerThread.start();
        workerHandler = new WorkerHandler(workerThread.getLooper());
    }

    public static void post(Runnable runnable) {
        workerHandler.post(runnable);
    }

    static private class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        }

    }

}
