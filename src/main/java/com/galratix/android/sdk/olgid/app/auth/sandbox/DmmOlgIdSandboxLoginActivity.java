/*
 * Hosts the sandbox login fragment inside the base fragment activity and gives it a title and
 * cancel handling. Once the fragment finishes, the login result reaches the caller through the
 * activity result.
 */
package com.galratix.android.sdk.olgid.app.auth.sandbox;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galratix.android.sdk.olgid.R;
import com.galratix.android.sdk.olgid.app.DmmOlgIdBaseFragmentActivity;
import com.galratix.android.sdk.olgid.app.auth.sandbox.fragment.DmmOlgIdSandboxLoginFragment;

public class DmmOlgIdSandboxLoginActivity extends DmmOlgIdBaseFragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        FragmentManager manager = getSupportFragmentManager();
        // The fragment is added only when the manager holds no fragments yet. Every resume passes
        // through here, so a resume after a pause or a recreation does not stack a second login
        // fragment.
        if ((manager != null) && (manager.getFragments() == null || manager.getFragments().size() == 0)) {
            DmmOlgIdSandboxLoginFragment fragment = new DmmOlgIdSandboxLoginFragment();
            fragment.setArguments(null);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.dmm_olgid_sdk_fragment_base, fragment);
            transaction.show(fragment);
            transaction.commit();
        }
    }

    @Override
    protected View.OnClickListener getCancelClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed before finishing, and RESULT_CANCELED tells the caller
                // that no login took place.
                InputMethodManager inputMethodMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodMgr.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                setResult(RESULT_CANCELED);
                finish();
            }
        };
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.dmm_olgid_sdk_sandbox_login_activity_title);
    }
}
