// Stands in for the DOA library's error listener (not in the tree, not served): a web view error
// with its code, message and URL.
package com.galratix.doa.listener;

public interface SdkErrorListener {

    void onReceivedError(String errorCode, String errorMessage, String failingUrl);
}
