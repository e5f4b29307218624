/*
 * Resolves a host name to every address the system resolver returns, as a list of InetAddress. A
 * null name becomes UnknownHostException, and so does a NullPointerException from the lookup, with
 * that exception kept as the cause. Either one is then rethrown through sneakyThrow so callers
 * need not declare it.
 */
package app.network;

import okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

public abstract class HostLookup {
    static {
        // Reading the field forces the embedded network class to initialize
        Dns instance = Dns.SYSTEM;
    }

    public static List lookupAll(String hostname) {
        try {
            if (hostname == null) throw new UnknownHostException("hostname == null");
            try {
                return Arrays.asList(InetAddress.getAllByName(hostname));
            } catch (NullPointerException e) {
                UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
                unknownHostException.initCause(e);
                throw unknownHostException;
            }
        } catch (UnknownHostException e) {
            // The RuntimeException return type lets this be written as a throw statement;
            // sneakyThrow itself always throws.
            throw HostLookup.<RuntimeException>sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
