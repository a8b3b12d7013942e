// Stands in for the DOA library's full-screen login activity (not in the tree, not served): hosts
// the LoginFragment and returns RESULT_OK on "OK", else the event's error extras.
package com.galratix.doa.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galratix.doa.R;
import com.galratix.doa.listener.SdkErrorListener;
import com.galratix.doa.login.fragment.LoginFragment;
import com.galratix.doa.login.parts.LoginEventListener;

public class DOALoginActivity extends FragmentActivity implements LoginEventListener, SdkErrorListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_full_screen);
        if (savedInstanceState == null) {
            LoginFragment fragment = new LoginFragment();
            fragment.setParentActivity(this);
            getSupportFragmentManager().beginTransaction().add(R.id.login_fragment_area, fragment).commit();
        }
    }

    @Override
    public void onEvent(String code, Intent intent) {
        setResult("OK".equals(code) ? RESULT_OK : RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onReceivedError(String errorCode, String errorMessage, String failingUrl) {
    }
}
