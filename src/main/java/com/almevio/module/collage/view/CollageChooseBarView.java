/*
 * Lets the user pick a collage layout template from a horizontal list and cycle the canvas ratio
 * with a button. onFinishInflate finds the views and sets up the list, and setCollageTemplates
 * must come after it because it attaches the adapter to that list. A tap on the ratio icon
 * advances CollageType and reports the new ratio. A tap on a template selects it and reports it
 * with its position, while the extra entry at the end of the list opens the store through the tab
 * listener instead.
 */
package com.almevio.module.collage.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevio.camera.R;
import com.almevio.module.collage.bean.CollageTemplate;
import com.almevio.module.collage.bean.CollageType;
import com.almevio.module.edit.view.base.BaseBarView;
import com.almevio.module.store.activity.ShangDianActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseItemAdapter;
import unnamed.CollageTemplateAdapter;
import unnamed.BaseEventTracker;

/**
 * description: 拼图选择处理类,包括比例
 */

public class CollageChooseBarView extends BaseBarView implements BaseItemAdapter
        .OnItemClickListener,View.OnClickListener {

    public interface OnTemplateSelectedListener {
        void onTemplateSelected(CollageTemplate template, int index);
    }

    public interface OnRatioChangeListener{
        void onRatioChanged(CollageType ratio);
    }

    private RecyclerView templateRecyclerView;
    private CollageTemplateAdapter templateAdapter;
    /**
     * Starts at the default preset, whose icon and text initController shows before any tap.
     */
    private CollageType currentRatio = CollageType.Presets.DEFAULT;
    private OnTemplateSelectedListener templateListener;
    private OnRatioChangeListener ratioListener;
    private ImageView ratioIcon;
    private TextView ratioText;

    private ShangDianActivity.OnTabSelectedListener storeEnterListener;
    private List<CollageTemplate> templates;

    public CollageChooseBarView(Context context) {
        this(context,null);
    }

    public CollageChooseBarView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CollageChooseBarView(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initController();
    }

    /**
     * Sets only the horizontal layout manager; the list stays empty until setCollageTemplates
     * attaches an adapter.
     */
    private void initController() {
        ratioIcon = findViewById(R.id.ratio);
        ratioText = findViewById(R.id.radio_text);
        if(currentRatio != null){
            ratioIcon.setImageResource(currentRatio.iconRes);
            ratioText.setText(currentRatio.text);
        }
        templateRecyclerView = findViewById(R.id
                .collage_template_recycler_view);
        templateRecyclerView.setLayoutManager(new LinearLayoutManager
                (getContext(), LinearLayoutManager.HORIZONTAL,false));
        ratioIcon.setOnClickListener(this);
    }

    public void setCollageTemplates(List<CollageTemplate> templates) {
        // The caller's list is kept as is, while the adapter gets a copy with one empty
        // CollageTemplate appended, so 5 templates give 6 items at positions 0 to 5. Each call
        // builds a new adapter and highlights position 0 without calling templateListener.
        this.templates = templates;
        List<CollageTemplate> showTemplates = new ArrayList<>();
        showTemplates.addAll(this.templates);
        showTemplates.add(new CollageTemplate()); // 模板列表项结尾添加最后一 项,显示更多
        templateAdapter = new CollageTemplateAdapter(getContext
                (), showTemplates);
        templateAdapter.setOnItemClickListener(this);
        templateRecyclerView.setAdapter(templateAdapter);
        // 初始化选中第0个
        templateAdapter.selectItem(0);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The adapter's view type decides the branch: an entry of type TYPE_ENTER opens the store
        // and never becomes the selected template.
        int itemType = templateAdapter.getItemViewType(position);
        if(itemType == CollageTemplateAdapter.TYPE_ENTER){
            BaseEventTracker.event("collage_layout_template_c")
                    .send();
            // 点击了商店入口
            if(storeEnterListener != null){
                storeEnterListener.onTabSelected(3);
            }
        }else{
            if (templateAdapter != null) {
                // The highlight moves before the listener runs. Because the extra entry is
                // appended last, a template's position here equals its index in the list given to
                // setCollageTemplates.
                templateAdapter.selectItem(position);
                if (templateListener != null) {
                    templateListener.onTemplateSelected(
                            templateAdapter.getItem(position),position);
                }
            }
        }
    }

    public void setOnCollageTemplateSelectedListener(OnTemplateSelectedListener
                                                             listener) {
        this.templateListener = listener;
    }

    public void setOnRatioChangeListener(OnRatioChangeListener listener){
        this.ratioListener = listener;
    }

    @Override
    public void onClick(View v) {
        // CollageType.next decides the order of the ratios. The icon and text are updated before
        // the listener receives the new value.
        if(v == ratioIcon){
            currentRatio = CollageType.next(currentRatio);
            ratioIcon.setImageResource(currentRatio.iconRes);
            ratioText.setText(currentRatio.text);
            if (ratioListener != null) {
                ratioListener.onRatioChanged(currentRatio);
            }
        }
    }

    public void setStoreEnterClickListenter(ShangDianActivity.OnTabSelectedListener storeEnterClickListenter) {
        this.storeEnterListener = storeEnterClickListenter;
    }
}
