package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

/**
 * Stand-in for the Huawei push kit's token source. There is no Huawei push service here, so
 * asking for a token fails as it does on a device without one.
 */
public class HmsInstanceId {

    public final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException("Huawei push service is not available");
    }
}
