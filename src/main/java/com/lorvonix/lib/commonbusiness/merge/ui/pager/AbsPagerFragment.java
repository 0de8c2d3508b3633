package com.lorvonix.lib.commonbusiness.merge.ui.pager;

import android.app.Fragment;

/**
 * A page of a pager: onFirstLoaded runs once, the first time the page is shown, and onPresent
 * each time it is shown.
 */
public abstract class AbsPagerFragment extends Fragment {

    private boolean loaded;

    public abstract void onFirstLoaded();

    public abstract void onPresent();

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            loaded = true;
            onFirstLoaded();
        }
        onPresent();
    }
}
