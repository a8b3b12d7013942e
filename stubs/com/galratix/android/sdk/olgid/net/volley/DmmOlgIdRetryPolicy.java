// Stands in for the OlgId library's retry policy (not in the tree, not served): an API call is
// sent once, with Volley's default timeout.
package com.galratix.android.sdk.olgid.net.volley;

import com.android.volley.DefaultRetryPolicy;

public class DmmOlgIdRetryPolicy extends DefaultRetryPolicy {

    public DmmOlgIdRetryPolicy() {
        super(DEFAULT_TIMEOUT_MS, 0, DEFAULT_BACKOFF_MULT);
    }
}
