package app.forwarding;

import java.util.concurrent.ScheduledExecutorService;

import ph.k1_2;
import ph.o0_2;

/**
 * Forwards every call to the instance returned by {@link #delegate()}.
 */
public abstract class ForwardingHelper extends o0_2.d_2 {
    @Override
    public o0_2.h_2 a(o0_2.b_2 args) {
        return delegate().a(args);
    }

    @Override
    public k1_2 d() { return delegate().d();
    }

    @Override
    public ScheduledExecutorService c() {
        return delegate().c();
    }

    @Override
    public void e() {
        delegate().e();
    }

    @Override
    public ph.f_2 b() {
        return delegate().b();
    }

    public abstract o0_2.d_2 delegate();

    @Override
    public String toString() {
        return n7.h_2.b(this).d("delegate", delegate()).toString();
    }
}
