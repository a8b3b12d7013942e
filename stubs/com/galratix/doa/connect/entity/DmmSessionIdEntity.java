// Stands in for the DOA library's session id entity (not in the tree, not served): the ids that
// the session endpoint issues.
package com.galratix.doa.connect.entity;

public class DmmSessionIdEntity extends ApiResult {

    private String uniqueId;
    private String secureId;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(final String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getSecureId() {
        return secureId;
    }

    public void setSecureId(final String secureId) {
        this.secureId = secureId;
    }
}
