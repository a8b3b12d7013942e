// Stands in for the DOA library's setting entry (not in the tree, not served): one key and value
// of assets/setting.xml.
package com.galratix.doa.util.entity;

public class XmlElement {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }
}
