/*
 * Gates a chained ad load on a stored attempt counter keyed by event code and class. run hands
 * control to the parent chain only when CounterStore.checkCount returns false for the configured
 * attempts and that value is non-zero; otherwise it returns false. complete resets the counter to
 * zero after the parents complete, and updateEvent refreshes the attempts value.
 */
package com.bumptech.glide.load;

import android.support.annotation.NonNull;

import com.skrr.ness.StringDecryptor;
import com.ully.android.AdDebugLog;

import org.greenrobot.eventbus.AdPolicy;

import unnamed.CounterStore;
import unnamed.EventLogger;
import unnamed.EventReporter;

/**
 * 根据尝试次数加载广告的拦截器
 */
public class AttemptCountLoad extends ChainableTask {
	private int attempts;

	public AttemptCountLoad(@NonNull ChainableTask parent, @NonNull AdPolicy event, boolean persistent) {
		this(parent, event, false, persistent);
	}

	public AttemptCountLoad(@NonNull ChainableTask parent, @NonNull AdPolicy event, boolean logging, boolean persistent) {
		super(parent, event, logging, persistent);
		this.attempts = event.getAttempts();
	}

	@Override
	public boolean run() {
		// 标记为仅限设置一次
		markIfPersistent();
		// 检测当前需计数是否超出限制
		if (!CounterStore.checkCount(key, attempts, 0) && attempts != 0) {
			if (logging) {
				EventLogger.log(
					StringDecryptor.decrypt(
						""
					)
				);
			}

			if (event.getCode() == 22007) {
				EventReporter.report(StringDecryptor.decrypt(
					""
				));
			}

			if (event.getCode() == 22005) {
				EventReporter.report(StringDecryptor.decrypt(
					""
				));
			}

			return super.run();
		} else {
			if (AdDebugLog.isEnabled()) {
				AdDebugLog.logWarn(StringDecryptor.decrypt(
					""
				), StringDecryptor.decrypt(
					""
				) + attempts + StringDecryptor.decrypt(
					""
				) + key + StringDecryptor.decrypt(
					""
				) + CounterStore.getInt(
					key, 0));
			}
		}

		return false;
	}

	@Override
	public void updateEvent(AdPolicy event) {
		super.updateEvent(event);
		this.attempts = event.getAttempts();
	}

	@Override
	public void complete() {
		super.complete();
		// 完成后重置计数
		CounterStore.putInt(key, 0);
	}

}
