/*
 * Serializable holder for a single general/non-general flag, with a public key string under which
 * the object can be stored.
 */
package com.galratix.doa.register.parts;

import java.io.Serializable;

public class DMMRegisterExtraEntity implements Serializable {
    
    private static final long serialVersionUID = -5482832280662135271L;
    
    public static final String DMM_REGISTER_EXTRA = "DMMRegisterExtraEntity";
    
    private boolean isGeneral;
    
    public boolean isGeneral() {
        return isGeneral;
    }
    
    public void setGeneral(boolean isGeneral) {
        this.isGeneral = isGeneral;
    }
    
}
