/*
 * Gates a chained ad load on CounterStore.checkInterval, given this task's key, the event's
 * interval, the force flag and the error code captured at construction. It is never persistent,
 * and complete records a time for the key through CounterStore.recordTime after the parent chain
 * completes.
 */
package com.bumptech.glide.load;

import android.support.annotation.NonNull;

import com.skrr.ness.StringDecryptor;

import org.greenrobot.eventbus.AdPolicy;

import unnamed.CounterStore;
import unnamed.EventLogger;
import unnamed.EventReporter;

public class TimedLoad extends ChainableTask {
	private long time;
	private int errorCode;
	private boolean force;

	public TimedLoad(@NonNull ChainableTask parent, @NonNull AdPolicy event, boolean force) {
		this(parent, event, false, force);
	}

	public TimedLoad(@NonNull ChainableTask parent, @NonNull AdPolicy event, boolean logging, boolean force) {
		super(parent, event, logging, false);
		this.time = event.getInterval();
		this.errorCode = event.getCode();
		this.force = force;
	}

	@Override
	public boolean run() {
		if (CounterStore.checkInterval(key, time, force, errorCode)) {
			if (logging) {
				EventLogger.log(
					StringDecryptor.decrypt("")
				);
			}

			if (event.getCode() == 22007) {
				EventReporter.report(
					StringDecryptor.decrypt(
						"")
				);
			}

			if (event.getCode() == 22005) {
				EventReporter.report(StringDecryptor.decrypt(
					""
				));
			}

			return super.run();
		} else {
			return false;
		}
	}

	@Override
	public void updateEvent(AdPolicy event) {
		super.updateEvent(event);
		// errorCode is not refreshed here, so checkInterval keeps the code captured at
		// construction.
		this.time = event.getInterval();
	}

	@Override
	public void complete() {
		super.complete();
		CounterStore.recordTime(key, force);
	}

}
