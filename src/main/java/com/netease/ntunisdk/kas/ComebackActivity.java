/*
 * Activity that finishes as soon as it is created; the daemon notification's tap intent opens it.
 */
package com.netease.ntunisdk.kas;

import android.app.Activity;
import android.os.Bundle;

public class ComebackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

}
