package app.network;

import com.huawei.hms.network.embedded.s6_2;
import com.huawei.hms.network.embedded.v7_2;
import com.huawei.hms.network.embedded.x7_2;
import com.huawei.hms.network.embedded.z7_2;

public abstract class ConnectionRouter {
    static {
        // Reading the field forces the embedded network class to initialize
        s6_2 instance = s6_2.a;
    }

    public static v7_2 route(z7_2 target, x7_2 source)  
    {
        return null;
    }
}
