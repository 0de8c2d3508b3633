package com.xiwei.logistics.common.uis.widgets.ptr.view;

import android.content.Context;
import android.widget.ListView;

/**
 * Stand-in for the outside widget library: the list inside a PtrLayout.
 */
public class XListView extends ListView {

    public XListView(Context context) {
        super(context);
    }
}
