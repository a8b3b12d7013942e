// Stands in for the DOA library's connect header class (not in the tree, not served): one request
// header that ApiConnect sends.
package com.galratix.doa.connect;

public class ApiHeader {

    private final String key;
    private final String value;

    public ApiHeader(final String key, final String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
