package com.linecorp.trident.android.binding;

/**
 * Kind of generic auth info the native side asks for through setGenericAuthInfoHandler; no caller
 * names one.
 */
public enum AuthType {
}
