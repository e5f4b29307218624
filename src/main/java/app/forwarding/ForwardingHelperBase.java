package app.forwarding;

import ph.g1_2;
import ph.o0_2;

/**
 * Forwards every call to the instance returned by {@link #delegate()}.
 */
public abstract class ForwardingHelperBase extends o0_2 {
    @Override
    public boolean b() {
        return delegate().b();
    }

    @Override
    public void c(g1_2 address) {
        delegate().c(address);
    }

    @Override
    public void d(o0_2.g_2 listener)
    {   delegate().d(listener);}

    public abstract o0_2 delegate();

    @Override
    public String toString() {
        return n7.h_2.b(this).d("delegate", delegate()).toString();
    }
}
