/*
 * Shows the function entries from FuncEvent.FUNC_ITEMS in a three-column grid and reports a tap to
 * an OnFuncClickListener as the tapped FuncItem. Setup runs in onFinishInflate, so the grid and
 * adapter exist only after the layout holding main_func_rv is inflated. The adapter's click
 * callback comes back to onItemClick, which looks up the item and forwards it.
 */
package com.almevio.module.main.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.almevio.camera.R;
import com.quaberio.utils.DensityUtils;

import java.util.Arrays;
import java.util.List;

import unnamed.BaseItemAdapter;
import unnamed.FuncEvent;
import unnamed.FuncEvent.FuncItem;
import unnamed.ViewHolder;

public class MainFuncLayout extends FrameLayout implements BaseItemAdapter.OnItemClickListener {

    private int selectedPosition = -1;
    private MainFuncAdapter adapter;
    private OnFuncClickListener listener;

    public MainFuncLayout(Context context) {
        this(context, null);
    }

    public MainFuncLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainFuncLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setClipChildren(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus(); //使控件获取焦点

        RecyclerView recyclerView = findViewById(R.id.main_func_rv);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MainFuncAdapter(getContext(), Arrays.asList(FuncEvent.FUNC_ITEMS));
        adapter.setOnItemClickListener(this);
        recyclerView.setClipChildren(false);
        recyclerView.setAdapter(adapter);
        // With nested scrolling off, the grid's scrolls are not passed to a nested-scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);//禁止嵌套滑动
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.addItemDecoration(new FirstRowDecoration());
    }

    @Override
    public void onItemClick(View view, int position) {
        // adapter is null until onFinishInflate has run; a position with no item, or a tap with no
        // listener set, is dropped.
        if (adapter == null) {
            return;
        }
        FuncItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        if (listener != null) {
            listener.onFuncClick(item);
        }
    }

    public void setCallback(OnFuncClickListener listener) {
        this.listener = listener;
    }

    public interface OnFuncClickListener {
        void onFuncClick(@NonNull FuncItem item);
    }

    public static class MainFuncAdapter extends BaseItemAdapter<FuncItem> {
        public MainFuncAdapter(Context context, List<FuncItem> data) {
            super(context, data);
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_rv_main_func;
        }

        @Override
        public void bindItem(ViewHolder holder, final int pos, final FuncItem item) {
            RoundRectGradientView shadowView = holder.getView(R.id.main_func_gradient_view);
            ImageView redView = holder.getView(R.id.red_dot_view);
            // The red dot, the text group and the ad badge are set both ways on each bind, so a
            // recycled holder does not keep them from its previous item.
            if (item.redDot) {
                redView.setVisibility(View.VISIBLE);
            } else {
                redView.setVisibility(View.GONE);
            }

            ViewGroup viewGroup = holder.getView(R.id.main_func_llyt);
            // A gradient item shows its background image with a grey shadow and hides the
            // text-and-icon group; any other item shows the group and gets its gradient colour.
            if (item.isGradient()) {
                shadowView.setImageResource(item.bgIconRes);
                shadowView.setShadowColor(Color.GRAY);
                viewGroup.setVisibility(GONE);
            } else {
                viewGroup.setVisibility(VISIBLE);
                shadowView.setGradientColor(item.gradientColor);
            }
            holder.getTextView(R.id.main_func_txt).setText(item.title);
            holder.getImageView(R.id.main_func_img).setImageResource(item.iconRes);
            // The ad marker is shown only for items whose type is 5.
            holder.getImageView(R.id.main_func_ad).setVisibility(item.type == 5 ? VISIBLE : GONE);
        }
    }

    class FirstRowDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // With three columns, positions 0 to 2 are the first row, and only they get a top
            // offset, computed from 0 dp.
            int position = parent.getChildAdapterPosition(view);

            //第一行Item加顶部间距
            if (position < 3) {
                outRect.top = DensityUtils.dpToPx(view.getContext(), 0);
            }
        }
    }
}
