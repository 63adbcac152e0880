/*
 * Shows a store page's loading spinner or its empty-state tips, with an extra no-network tip and a
 * retry control. Its child views are inflated into itself in onFinishInflate, so the view must
 * come from a layout file before the show methods are called. Taps on the retry view are passed to
 * the registered RetryListener.
 */
package com.almevio.module.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.module.camera.view.LongTimeLoadingView;
import com.space.dlmodule.NetworkUtils;

import unnamed.NewLineSpan;

public class StoreEmptyContentView extends RelativeLayout {

  private View emptyTipsView;
  private View noNetworkTipsView;
  private LongTimeLoadingView loadingView;
  private View tryAgainView;
  private TextView tryAgainText;

  private RetryListener retryListener;

  public StoreEmptyContentView(Context context) {
    super(context);
  }

  public StoreEmptyContentView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public StoreEmptyContentView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    LayoutInflater.from(getContext()).inflate(R.layout.view_store_loading, this, true);
    emptyTipsView = findViewById(R.id.empty_tips_view);
    noNetworkTipsView = findViewById(R.id.no_network_tips_content);

    tryAgainView = findViewById(R.id.try_again_view);
    loadingView = findViewById(R.id.loading_view);
    tryAgainText = findViewById(R.id.try_again_text);
    NewLineSpan.applyTypeface(tryAgainText);
    tryAgainView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // With no listener set, taps on retry do nothing.
        if (retryListener != null) {
          retryListener.onTryAgain();
        }
      }
    });
  }

  public void hide() {
    setVisibility(GONE);
  }

  public void showLoading() {
    setVisibility(VISIBLE);
    // Leaves the no-network tip as it was.
    loadingView.setVisibility(VISIBLE);
    emptyTipsView.setVisibility(INVISIBLE);
  }

  public void showEmptyTips() {
    setVisibility(VISIBLE);

    // Connectivity is checked on each call, so the tip matches the network state at that moment.
    if (NetworkUtils.isNetworkAvailable(getContext())) {
      noNetworkTipsView.setVisibility(INVISIBLE);
    } else {
      noNetworkTipsView.setVisibility(VISIBLE);
    }

    loadingView.setVisibility(INVISIBLE);
    emptyTipsView.setVisibility(VISIBLE);
  }

  public void setOnTryAgainClickListener(RetryListener listener) {
    retryListener = listener;
  }

  public interface RetryListener {

    void onTryAgain();
  }
}
