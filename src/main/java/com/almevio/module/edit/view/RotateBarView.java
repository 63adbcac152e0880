/*
 * Toolbar for rotating an image: four grid items turn a RotationView left or right or flip it
 * vertically or horizontally, and a ruler sets a free angle on the same view. onReset puts the
 * ruler back at 0 and, through ignoreRuleChanges, drops ruler callbacks and item clicks for the
 * next 500 ms so the reset does not push an angle to the view. rotationChanged records whether the
 * ruler moved the angle; onHide reports that once and clears it. setRotationView must be called
 * before the ruler or items are used, since neither path checks the view for null.
 */
package com.almevio.module.edit.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.almevio.camera.R;
import com.almevio.module.edit.adapter.ItemSelectAdapter;
import com.almevio.module.edit.view.base.BaseBarView;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BaseItemAdapter;
import unnamed.EventTracker;

public class RotateBarView extends BaseBarView implements BaseItemAdapter.OnItemClickListener {

    private ItemSelectAdapter adapter;
    private RotateRuleView ruleView;
    private RotationView rotationView;

    /**
     * onItemClick maps ids 0 to 3 to rotate left, rotate right, vertical flip and horizontal flip.
     */
    private ItemSelectAdapter.ItemBean2[] styles = {
            new ItemSelectAdapter.ItemBean2(0, R.drawable.icon_rotate_90l, 0),
            new ItemSelectAdapter.ItemBean2(1, R.drawable.icon_rotate_90r, 0),
            new ItemSelectAdapter.ItemBean2(2, R.drawable.icon_rotate_symetry_ud, 0),
            new ItemSelectAdapter.ItemBean2(3, R.drawable.icon_rotate_symetry_lr, 0)
    };

    public RotateBarView(Context context) {
        super(context);
    }

    public RotateBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.rotate_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.rotate_rv};
    }

    @Override
    protected int getEditFun() {
        return R.id.rotate_bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RecyclerView rv = findViewById(R.id.rotate_rv);
        // The span count equals the four items, which keeps them in one row.
        rv.setLayoutManager(new GridLayoutManager(getContext(), styles.length));
        adapter = new ItemSelectAdapter<>(getContext(),
                R.layout.item_rv_rotate_bar, new ArrayList<>(Arrays.asList(styles)));
        adapter.setOnItemClickListener(this);
        rv.setAdapter(adapter);
        ruleView = findViewById(R.id.rule_view);
        ruleView.setOnValueChangedListener(new RotateRuleView.OnValueChangedListener() {
            @Override
            public void onValueChanged(float degrees) {
                // Values arriving during the reset window are dropped, so they neither rotate the
                // view nor count as a user change.
                if (ignoreRuleChanges) {
                    return;
                }
                rotationView.setRotateAngle(degrees);
                rotationChanged = true;
            }
        });
    }

    @Override
    public void onReset() {
        // The flag is raised before setCurrentValue(0), so any callback that call triggers is
        // ignored. A task posted on the ruler clears it 500 ms later, and item clicks in that
        // window are ignored too.
        ignoreRuleChanges = true;
        ruleView.setCurrentValue(0);
        ruleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ignoreRuleChanges = false;
            }
        }, 500);
    }

    public void setRotationView(RotationView rotationView) {
        this.rotationView = rotationView;
    }

    /**
     * Set only by onReset and cleared by the delayed task it posts.
     */
    private boolean ignoreRuleChanges;
    /**
     * Set on each accepted ruler value and cleared once onHide reports the change; item clicks do
     * not set it.
     */
    private boolean rotationChanged;

    @Override
    public void onItemClick(View view, int position) {
        if (adapter == null) {
            return;
        }
        if (ignoreRuleChanges) {
            return;
        }
        switch (adapter.getItemAt(position).id) {
            case 0:
                rotationView.rotateLeft();
                EventTracker.trackRotate("left");
                break;
            case 1:
                rotationView.rotateRight();
                EventTracker.trackRotate("right");
                break;
            case 2:
                rotationView.flipVertical();
                EventTracker.trackRotate("vertical");
                break;
            case 3:
                rotationView.flipHorizontal();
                EventTracker.trackRotate("horizontal");
                break;
        }
    }

    @Override
    protected void onHide() {
        super.onHide();
        // Reports once for each show-and-hide cycle in which the ruler moved the angle.
        if (rotationChanged) {
            EventTracker.trackRotateStart();
            rotationChanged = false;
        }
    }
}
