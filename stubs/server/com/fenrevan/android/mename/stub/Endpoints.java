package com.fenrevan.android.mename.stub;

import java.util.Map;

/**
 * One part of the app's HR server protocol, in the local stand-in of that server. Each part puts
 * its handlers into the table under the endpoint's file name without ".php" (for example
 * "getVersionAPI"); {@link HrServer#PARTS} lists the parts.
 */
public interface Endpoints {
    void register(Map<String, Handler> table, Store store);
}
