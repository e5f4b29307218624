/*
 * Base for LoadBalancer wrappers: the name-resolution callbacks and the empty-address-list query
 * go to delegate(), and its answers are returned unchanged. A subclass supplies delegate() and
 * overrides what it needs to alter.
 */
package app.forwarding;

import com.google.common.base.MoreObjects;

import io.grpc.LoadBalancer;
import io.grpc.Status;

/**
 * Forwards every call to the instance returned by {@link #delegate()}.
 */
public abstract class ForwardingHelperBase extends LoadBalancer {
    @Override
    public boolean canHandleEmptyAddressListFromNameResolution() {
        return delegate().canHandleEmptyAddressListFromNameResolution();
    }

    @Override
    public void handleNameResolutionError(Status address) {
        delegate().handleNameResolutionError(address);
    }

    @Override
    public void handleResolvedAddresses(LoadBalancer.ResolvedAddresses listener)
    {   delegate().handleResolvedAddresses(listener);}

    /**
     * Looked up on each forwarded call; never stored here.
     */
    public abstract LoadBalancer delegate();

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("delegate", delegate()).toString();
    }
}
