/*
 * Base link of a task chain: each subclass checks its own condition in run and then defers to its
 * parent, so the chain passes only if every link passes, and a link with no parent returns true.
 * complete and updateEvent are forwarded up the same way.
 */
package com.bumptech.glide.load;

import android.support.annotation.NonNull;

import org.greenrobot.eventbus.AdPolicy;

import unnamed.CounterStore;

public class ChainableTask {
	protected ChainableTask parent;
	protected boolean logging;
	protected boolean persistent;
	protected String key;
	protected AdPolicy event;

	public ChainableTask(@NonNull ChainableTask parent, AdPolicy event, boolean logging, boolean persistent) {
		this(parent);
		this.logging = logging;
		this.persistent = persistent;
		// Example: code 22005 with AttemptCountLoad gives
		// "22005com.bumptech.glide.load.AttemptCountLoad", so each task type gets its own counter
		// per code.
		key = event.getCode() + getClass().getName();
		this.event = event;
	}

	public ChainableTask(ChainableTask parent) {
		this();
		this.parent = parent;
	}

	public ChainableTask() {
	}

	public boolean run() {
		if (parent != null) {
			return parent.run();
		} else {
			return true;
		}
	}

	public void complete() {
		if (parent != null) {
			parent.complete();
		}
	}

	public void updateEvent(AdPolicy event) {
		if (parent != null) {
			parent.updateEvent(event);
		}
	}

	void markIfPersistent() {
		if (persistent && !CounterStore.contains(key)) {
			CounterStore.markPersistent(key, 0);
		}
	}
}
