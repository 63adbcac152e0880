/*
 * Blocks the chain once a retry count, stored under one fixed key shared by all event codes,
 * reaches the event's maximum; a maximum of zero or less turns the cap off. The count is only read
 * and reset here, and nothing in this class increments it.
 */
package com.bumptech.glide.load;

import com.skrr.ness.StringDecryptor;
import com.ully.android.AdDebugLog;

import org.greenrobot.eventbus.AdPolicy;

import unnamed.CounterStore;
import unnamed.EventLogger;
import unnamed.EventReporter;

public class LimitedRetryRequest extends ChainableTask {
	public static final String retryKey = StringDecryptor.decrypt(
		"");

	private int maxRetries;

	/**
	 * Uses the parent-only constructor, so key stays null and logging and persistent stay false.
	 */
	public LimitedRetryRequest(ChainableTask parent, AdPolicy event) {
		super(parent);
		this.maxRetries = event.getMaxRetries();
		this.event = event;
	}

	@Override
	public boolean run() {
		if (maxRetries > 0) {
			// Example: with maxRetries 3, a stored count of 3 or more returns false before the
			// parent runs.
			if (readRetryCount() >= maxRetries) {
				if (AdDebugLog.isEnabled()) {
					AdDebugLog.logInfo(StringDecryptor.decrypt(
						""
					), StringDecryptor.decrypt(
						""
					) + readRetryCount() + StringDecryptor.decrypt(
						""
					) + maxRetries);
				}
				return false;
			}
		}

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
	}

	@Override
	public void updateEvent(AdPolicy event) {
		super.updateEvent(event);
		this.maxRetries = event.getMaxRetries();
	}

	private int readRetryCount() {
		return CounterStore.getInt(retryKey, 0);
	}

	public static void resetRetryCount() {
		CounterStore.putInt(retryKey, 0);
	}
}
