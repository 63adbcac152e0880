// Stand-in for the ad mediation SDK's request-style loader base (com.skrr.ness, the maker's SDK, not
// in the tree): like BaseAdLoader, every load ends in "no fill".
package com.skrr.ness.request.base;

import com.skrr.ness.code.FailReason;
import com.skrr.ness.data.AdRequest;

import unnamed.AdUnit;
import unnamed.ParsedResponse;

public abstract class BaseRequest extends BaseAdLoader {
    protected AdRequest context;
    protected ParsedResponse parsedResponse;
    protected FailureReporter failureReporter = new FailureReporter();

    protected abstract void onStart();

    protected abstract void onError();

    protected abstract boolean isRetryable();

    protected abstract void startLoad();

    protected abstract void onFinish();

    protected void notifyResult() {
    }

    protected void onLoaded() {
        notifyLoaded();
    }

    protected void onLoadFailed(String message) {
        notifyFailed(message);
    }

    public static class FailureReporter {
        public void report(FailReason reason, AdRequest request, AdUnit unit) {
        }
    }
}
