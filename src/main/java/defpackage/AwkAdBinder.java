package defpackage;

import android.view.View;
import android.view.ViewGroup;

import unnamed.ResponseData;

/** Binds a self-served ("awk") ad to an AdContainerView: a click on it takes the ad. */
public class AwkAdBinder {
    private AdContainerView container;

    public AwkAdBinder(AdContainerView container) {
        this.container = container;
    }

    public void bind(final ResponseData data, ViewGroup parent) {
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.onClick();
            }
        });
        parent.addView(container);
    }
}
