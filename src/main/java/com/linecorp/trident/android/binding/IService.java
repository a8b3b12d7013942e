package com.linecorp.trident.android.binding;

/**
 * Marker type that every object returned by ServiceManager.getService must implement.
 */
public interface IService {
}
