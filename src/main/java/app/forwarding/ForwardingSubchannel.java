/*
 * Base for Subchannel wrappers: shutdown, connection requests, start, the address list and the
 * internal subchannel all go to delegate(), and its results are returned unchanged. A subclass
 * supplies delegate() and overrides only the calls it changes.
 */
package app.forwarding;

import java.util.List;

import com.google.common.base.MoreObjects;

import io.grpc.LoadBalancer;

/**
 * Forwards every call to the instance returned by {@link #delegate()}.
 */
public abstract class ForwardingSubchannel extends LoadBalancer.Subchannel {
    @Override
    public void shutdown() {
        delegate().shutdown();
    }

    @Override
    public void requestConnection() {
        delegate().requestConnection();
    }

    @Override
    public List getAllAddresses() {
        return delegate().getAllAddresses();
    }

    @Override
    public void start(LoadBalancer.SubchannelStateListener args) {delegate().start(args);}

    @Override
    public Object getInternalSubchannel() {
        return delegate().getInternalSubchannel();
    }


    /**
     * Called on every forwarded call and never cached here.
     */
    public abstract LoadBalancer.Subchannel delegate();


    @Override
    public String toString() {
        // Puts the wrapped subchannel in the text, for logs.
        return MoreObjects.toStringHelper(this).add("delegate", delegate()).toString();
    }
}
