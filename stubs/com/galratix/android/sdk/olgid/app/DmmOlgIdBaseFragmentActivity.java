// Stands in for the OlgId library's base screen (not in the tree, not served): a title bar with a
// progress mark and a cancel button over the container that the screens put their fragment in.
package com.galratix.android.sdk.olgid.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.galratix.android.sdk.olgid.R;

public abstract class DmmOlgIdBaseFragmentActivity extends FragmentActivity {

    protected abstract View.OnClickListener getCancelClickListener();

    protected abstract String getActivityTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmm_olgid_sdk_activity_fragment_base);
        findViewById(R.id.dmm_olgid_sdk_fragment_activity_cancel).setOnClickListener(getCancelClickListener());
        resetActivityTitle();
    }

    protected void resetActivityTitle() {
        ((TextView) findViewById(R.id.dmm_olgid_sdk_fragment_activity_title)).setText(getActivityTitle());
    }

    protected View getProgressBar() {
        return findViewById(R.id.dmm_olgid_sdk_title_progress);
    }
}
