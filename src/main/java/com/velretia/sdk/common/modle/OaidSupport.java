package com.velretia.sdk.common.modle;

import android.content.Context;

/**
 * Implemented by the host app, which knows how to read the device's OAID.
 */
public interface OaidSupport {
    String getOaid(Context context);
}
