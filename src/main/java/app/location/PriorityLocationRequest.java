/*
 * Location request that adds a priority value to the base request, which setPriority sets after
 * construction.
 */
package app.location;

import android.content.Context;

import com.huawei.hms.support.api.entity.location.common.LocationBaseRequest;

public class PriorityLocationRequest extends LocationBaseRequest {

    public int priority;

    public PriorityLocationRequest(Context context) {
        super(context);
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
