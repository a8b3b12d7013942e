package com.linecorp.trident.android.binding;

/**
 * Type that every object returned by ServiceManager.getService must implement; it names its service.
 */
public interface IService {
    ServiceType type();
}
