/*
 * A bar of four buttons that rotate the picture left or right or flip it vertically or
 * horizontally, laid out in one grid row. Each click is mapped through the item's id to a call on
 * the RotationView passed to setRotationView, and a tracking event is sent naming the direction.
 * setRotationView must be called before the first click, and clicks that arrive while onReset runs
 * are dropped.
 */
package com.almevio.module.collage.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.almevio.camera.R;
import com.almevio.module.edit.adapter.ItemSelectAdapter;
import com.almevio.module.edit.view.RotationView;
import com.almevio.module.edit.view.base.BaseBarView;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BaseItemAdapter;
import unnamed.BaseEventTracker;

public class CollageRotateBarView extends BaseBarView implements BaseItemAdapter.OnItemClickListener {

    private ItemSelectAdapter adapter;

    /**
     * The ids 0 to 3 are what onItemClick switches on, so the array order only sets where each
     * button appears.
     */
    private ItemSelectAdapter.ItemBean2[] rotateOptions = new ItemSelectAdapter.ItemBean2[]{
            new ItemSelectAdapter.ItemBean2(0, R.drawable.icon_rotate_90l,0),
            new ItemSelectAdapter.ItemBean2(1, R.drawable.icon_rotate_90r,0),
            new ItemSelectAdapter.ItemBean2(2, R.drawable.icon_rotate_symetry_ud,0),
            new ItemSelectAdapter.ItemBean2(3, R.drawable.icon_rotate_symetry_lr,0)
    };

    private RotationView rotationView;

    public CollageRotateBarView(Context context) {
        super(context);
    }

    public CollageRotateBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollageRotateBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getEditFun() {
        return R.id.rotate_bar;
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.rotate_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        // The RecyclerView is the single id this bar reports for exclusion from transitions.
        return new int[]{
                R.id.rotate_rv
        };
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        RecyclerView rv = findViewById(R.id.rotate_rv);
        // The span count equals the number of options, so all four buttons share one row.
        rv.setLayoutManager(new GridLayoutManager(getContext(), rotateOptions.length));
        // The adapter gets a new ArrayList built from the array, not the array itself.
        adapter = new ItemSelectAdapter<>(getContext(), R.layout.item_rv_rotate_bar, new ArrayList<>(Arrays.asList(rotateOptions)));
        adapter.setOnItemClickListener(this);
        rv.setAdapter(adapter);
    }

    /**
     * While true, every item click is ignored. It is set only while onReset runs.
     */
    private boolean resetting;

    @Override
    public void onReset() {
        // The flag is raised before super.onReset and lowered after it, so any click it triggers
        // is ignored.
        resetting = true;
        super.onReset();
        resetting = false;
    }

    public void setRotationView(RotationView rotationView) {
        this.rotationView = rotationView;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Before onFinishInflate has run there is no adapter to read the clicked item from.
        if (adapter == null) return;
        if (resetting) return;// 防止数据重置时的调用

        // The action comes from the item's id, not from the clicked position.
        ItemSelectAdapter.ItemBean2 rotateType = adapter.getItemAt(position);
        switch (rotateType.id) {
            case 0:
                // rotationView is used without a null check, so setRotationView must have been
                // called before any click. An id outside 0 to 3 does nothing and sends no event.
                rotationView.rotateLeft();
                BaseEventTracker.event("collage_single_rotate_c")
                        .param("eb_key1", "left")
                        .send();
                break;
            case 1:
                rotationView.rotateRight();
                BaseEventTracker.event("collage_single_rotate_c")
                        .param("eb_key1", "right")
                        .send();
                break;
            case 2:
                rotationView.flipVertical();
                BaseEventTracker.event("collage_single_rotate_c")
                        .param("eb_key1", "vertical")
                        .send();
                break;
            case 3:
                rotationView.flipHorizontal();
                BaseEventTracker.event("collage_single_rotate_c")
                        .param("eb_key1", "horizontal")
                        .send();
                break;
        }
    }

    @Override
    protected void onHide() {
        // Only delegates to the base class.
        super.onHide();
    }
}
