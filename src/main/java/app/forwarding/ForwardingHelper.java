/*
 * Base for LoadBalancer.Helper wrappers: each overridden method here passes its arguments to
 * delegate() and returns its result unchanged. A subclass supplies delegate() and overrides only
 * the calls whose behaviour it wants to change.
 */
package app.forwarding;

import java.util.concurrent.ScheduledExecutorService;

import com.google.common.base.MoreObjects;

import io.grpc.ChannelLogger;
import io.grpc.LoadBalancer;
import io.grpc.SynchronizationContext;

/**
 * Forwards every call to the instance returned by {@link #delegate()}.
 */
public abstract class ForwardingHelper extends LoadBalancer.Helper {
    @Override
    public LoadBalancer.Subchannel createSubchannel(LoadBalancer.CreateSubchannelArgs args) {
        return delegate().createSubchannel(args);
    }

    @Override
    public SynchronizationContext getSynchronizationContext() { return delegate().getSynchronizationContext();
    }

    @Override
    public ScheduledExecutorService getScheduledExecutorService() {
        return delegate().getScheduledExecutorService();
    }

    @Override
    public void refreshNameResolution() {
        delegate().refreshNameResolution();
    }

    @Override
    public ChannelLogger getChannelLogger() {
        return delegate().getChannelLogger();
    }

    /**
     * Called again on every forwarded call and not cached, so whatever it returns at the time
     * receives that call.
     */
    public abstract LoadBalancer.Helper delegate();

    @Override
    public String toString() {
        // Shows the wrapped helper in the text, for logs.
        return MoreObjects.toStringHelper(this).add("delegate", delegate()).toString();
    }
}
