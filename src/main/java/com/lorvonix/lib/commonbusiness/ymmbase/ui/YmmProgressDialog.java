package com.lorvonix.lib.commonbusiness.ymmbase.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog that blocks the page while work runs.
 */
public class YmmProgressDialog extends ProgressDialog {

    public YmmProgressDialog(Context context) {
        super(context);
    }
}
