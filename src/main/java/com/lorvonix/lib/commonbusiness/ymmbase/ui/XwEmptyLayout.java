package com.lorvonix.lib.commonbusiness.ymmbase.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view shown in place of a list that has no rows; the layout gives its content.
 */
public class XwEmptyLayout extends FrameLayout {

    public XwEmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
