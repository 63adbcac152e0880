/*
 * Shows one ad at a time inside a full-size overlay layer that it adds to a host container when
 * built. Ad results arrive through onAdFinish, which inflates a holder layout and switches it
 * between a banner and a native section by the ad's format. Clicks, the close buttons and removal
 * all lead to clearAd, which destroys the current ad and empties the overlay. The holder registers
 * with AdHolderRegistry under the session's placement id on creation and unregisters in
 * onAdRemoved.
 */
package com.bumptech.glide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.bumptech.glide.load.engine.bitmap_recycle.LayoutResolver;
import com.bumptech.glide.request.target.LifeAdLayout;
import com.facebook.internal.AdHolderRegistry;
import com.facebook.internal.AdSession;
import com.skrr.ness.R;
import com.skrr.ness.StringDecryptor;

import defpackage.AdContainerView;

import org.greenrobot.eventbus.AdPolicy;

import unnamed.AdData;
import unnamed.AdHolder;
import unnamed.AdListenerAdapter;
import unnamed.AdRemovedListener;

/**
 * 广告显示管理
 */

public class AdDisplayHolder extends AdListenerAdapter implements AdHolder, LifeAdLayout.LifecycleListener {
	/**
	 * Shared prefix for every key built by buildKey; it is read from StringDecryptor once, when
	 * the class loads.
	 */
	private static final String keyPrefix = StringDecryptor.decrypt(
		"");

	private AdSession adSession;
	private ViewGroup container;
	private ViewGroup adLayout;
	private AdRemovedListener listener;
	private View.OnClickListener closeClickListener;

	/**
	 * Animation resource played on the overlay before each new ad; zero or a negative value skips
	 * the animation.
	 */
	private int animationRes;
	private AdData currentAd;

	private AdDisplayHolder(AdSession adSession, ViewGroup container, AdRemovedListener listener, int animationRes) {
		this.adSession = adSession;
		this.container = container;
		this.animationRes = animationRes;
		//创建布局层 显示广告
		LifeAdLayout layout = new LifeAdLayout(container.getContext(), this);
		this.container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.adLayout = layout;
		this.listener = listener;

		AdHolderRegistry.getInstance().register(this.adSession.placementId, this);
	}

	public static AdDisplayHolder create(AdSession adSession, ViewGroup container, AdRemovedListener listener, int animationRes) {
		return new AdDisplayHolder(adSession, container, listener, animationRes);
	}

	@Override
	public String getKey() {
		return buildKey(adLayout);
	}

	@Override
	public void onAdFinish(boolean succeed, AdPolicy event, AdData ad) {
		// The succeed flag is not checked; showAd itself returns early when ad is null.
		showAd(ad);
	}

	@Override
	public void onAdClick(AdPolicy event, AdData ad) {
		// Clicking an ad removes it right away; the registry hears of the click only when the
		// session's notifyOnClick flag is set.
		clearAd();
		if (adSession.notifyOnClick) {
			AdHolderRegistry.getInstance().onAdClicked(adSession.placementId);
		}
	}

	public void clearAd() {
		if (currentAd != null) {
			currentAd.destroy();
			currentAd = null;
		}
		try {
			adLayout.removeAllViews();
		} catch (Exception e) {
			// ignore
		}
	}

	private void showAd(AdData ad) {
		if (ad == null) {
			return;
		}
		//试着移除广告布局
		try {
			// Old views are cleared before inflating, so only one holder layout sits in the
			// overlay at a time.
			adLayout.removeAllViews();
		} catch (Exception e) {
			// ignore
		}
		Context context = adLayout.getContext();
		//动画效果
		try {
			if (animationRes > 0) {
				adLayout.startAnimation(AnimationUtils.loadAnimation(context, animationRes));
			}
		} catch (Exception e) {
			// ignore
		}
		//填充新布局
		ViewGroup view = (ViewGroup) LayoutInflater.from(context)
				.inflate(LayoutResolver.getHolderLayout(context, adSession), adLayout, false);
		adLayout.addView(view);

		//关闭按键
		if (closeClickListener == null) {
			// Created once and reused for every later ad; each close view it is set on calls
			// clearAd.
			closeClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearAd();
				}
			};
		}
		//设置显示横幅广告还是原生广告
		if (ad.getInfo().format.isBannerAd()) {

			// Banner formats hide the native section and show the banner one; every lookup is
			// null-checked, so a holder layout may leave out any of these views.
			if (view.findViewById(R.id.native_parent) != null) {
				view.findViewById(R.id.native_parent).setVisibility(View.GONE);
			}
			if (view.findViewById(R.id.banner_parent) != null) {
				view.findViewById(R.id.banner_parent).setVisibility(View.VISIBLE);
			}
			if (view.findViewById(R.id.banner_close) != null) {
				view.findViewById(R.id.banner_close).setOnClickListener(closeClickListener);
			}
			//广告内容
			ViewGroup adWrapper = view.findViewById(R.id.banner_container);
			if (adWrapper != null) {
				AdContainerView adView = (AdContainerView) LayoutInflater.from(context)
						.inflate(LayoutResolver.getAdLayout(context, adSession), adWrapper, false);
				adView.bind(ad, 0, adWrapper, adSession.adStyle, adSession.adExtras);
			}
		} else {
			if (view.findViewById(R.id.banner_parent) != null) {
				view.findViewById(R.id.banner_parent).setVisibility(View.GONE);
			}
			if (view.findViewById(R.id.native_parent) != null) {
				view.findViewById(R.id.native_parent).setVisibility(View.VISIBLE);
			}
			View adClose = view.findViewById(R.id.native_close);
			if (adClose != null) {
				adClose.setOnClickListener(closeClickListener);
			}
			//广告内容
			ViewGroup adWrapper = view.findViewById(R.id.native_container);
			if (adWrapper != null) {
				AdContainerView adView = (AdContainerView) LayoutInflater.from(context)
						.inflate(LayoutResolver.getAdLayout(context, adSession), adWrapper, false);
				adView.bind(ad, 0, adWrapper, adSession.adStyle, adSession.adExtras);
				// Native ads may carry their own close view inside the bound content, looked up in
				// the wrapper after bind, and it gets the same close listener.
				View contentClose = adWrapper.findViewById(R.id.ad_close);
				if (contentClose != null) {
					contentClose.setOnClickListener(closeClickListener);
				}
			}
		}
		currentAd = ad;
	}

	/**
	 * The key joins the prefix, the view's class name, a second StringDecryptor string and the
	 * hashCode in hex; for example a hashCode of 255 ends the key with "ff".
	 */
	public static String buildKey(ViewGroup container) {
		return keyPrefix + container.getClass().getName() + StringDecryptor.decrypt(
			"") + Integer.toHexString(container.hashCode());
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onAdRemoved() {
		clearAd();
		listener.onRemoved(buildKey(container));
		AdHolderRegistry.getInstance().unregister(adSession.placementId, this);
	}
}
