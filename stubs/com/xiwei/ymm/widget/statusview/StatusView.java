/*
 * Builds one hidden view per provider over the content view and stores it under the provider's
 * status. Show and hide only change that view's visibility.
 */
package com.xiwei.ymm.widget.statusview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside status view library: a FrameLayout over the content view that shows or
 * hides, by status name, the view that a provider made.
 */
public class StatusView extends FrameLayout {

    private final Map<String, View> statusViews = new HashMap<>();

    StatusView(Context context) {
        super(context);
    }

    public void show(String status) {
        statusViews.get(status).setVisibility(VISIBLE);
    }

    public void hide(String status) {
        statusViews.get(status).setVisibility(GONE);
    }

    public static class Builder {

        private final List<LoadingViewProvider> providers = new ArrayList<>();

        public Builder addProvider(LoadingViewProvider provider) {
            providers.add(provider);
            return this;
        }

        public StatusView build(View content) {
            StatusView statusView = new StatusView(content.getContext());
            statusView.addView(content);
            for (LoadingViewProvider provider : providers) {
                View view = provider.getView(content.getContext());
                view.setVisibility(GONE);
                statusView.addView(view);
                statusView.statusViews.put(provider.getStatus(), view);
            }
            return statusView;
        }
    }
}
