/*
 * Adds nothing to EMCoreStandardOS; it only passes the controller to the parent constructor.
 */
package com.garvatec.core.os_specific;

import com.garvatec.core.interfaces.EMCoreControllerInterface;

public class EMCoreStandardOSApi4 extends EMCoreStandardOS{

    public EMCoreStandardOSApi4(EMCoreControllerInterface emcci) {
        super(emcci);
    }

}
