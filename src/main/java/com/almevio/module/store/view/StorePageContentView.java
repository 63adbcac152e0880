/*
 * Builds one store page: a full-size vertical list of the bean's categories under a 3dp top
 * shadow. The list is created first, and setPageBean then attaches a new adapter to it.
 */
package com.almevio.module.store.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;

import com.almevio.camera.R;
import com.almevio.module.camera.view.BaseRecyclerView;
import com.almevio.module.store.bean.CategoryGroupBean;
import com.quaberio.utils.DensityUtils;

import unnamed.StoreCategoryAdapter;

/**
 * The view is only built in code with a bean, so it has no constructor for layout inflation.
 */
@SuppressLint("ViewConstructor")
public class StorePageContentView extends FrameLayout {

  private BaseRecyclerView recyclerView;
  private StoreCategoryAdapter adapter;
  private CategoryGroupBean pageBean;

  public StorePageContentView(Context context, CategoryGroupBean bean) {
    super(context);
    initViews();
    setPageBean(bean);
  }

  private void initViews() {
    recyclerView = new BaseRecyclerView(getContext());
    addView(recyclerView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    // Added after the list, so the shadow draws over the list's top edge.
    View shadow = new View(getContext());
    shadow.setBackgroundResource(R.drawable.shadow_top);
    addView(shadow, FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 3.0F));

    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
  }

  /**
   * Creates a new adapter on each call; the bean must be non-null because its categories and name
   * are read at once.
   */
  public void setPageBean(CategoryGroupBean bean) {
    pageBean = bean;
    adapter = new StoreCategoryAdapter(getContext(), pageBean.categories, pageBean.name);
    recyclerView.setAdapter(adapter);
  }
}
