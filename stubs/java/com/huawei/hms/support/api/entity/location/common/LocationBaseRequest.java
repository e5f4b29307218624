package com.huawei.hms.support.api.entity.location.common;

import android.content.Context;

/**
 * Stand-in for the Huawei location kit's base request: a request made for a context, which it
 * keeps along with the calling package's name.
 */
public class LocationBaseRequest {

    public final Context context;

    public final String packageName;

    public LocationBaseRequest(Context context) {
        this.context = context;
        this.packageName = context == null ? null : context.getPackageName();
    }
}
