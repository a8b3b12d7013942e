// Stands in for the app event callback interface of MediaTek's MAGT extension service (not
// available); the SDK only hands it on.
package com.mediatek.magtext;

import android.os.IInterface;

public interface IAppEventCallback extends IInterface {
}
