package app.forwarding;

import java.util.List;

import ph.o0_2;

/**
 * Forwards every call to the instance returned by {@link #delegate()}.
 */
public abstract class ForwardingSubchannel extends o0_2.h_2 {
    @Override
    public void e() {
        delegate().e();
    }

    @Override
    public void f() {
        delegate().f();
    }

    @Override
    public List b() {
        return delegate().b();
    }

    @Override
    public void g(o0_2.j_2 args) {delegate().g(args);}

    @Override
    public Object d() {
        return delegate().d();
    }


    public abstract o0_2.h_2 delegate();


    @Override
    public String toString() {
        return n7.h_2.b(this).d("delegate", delegate()).toString();
    }
}
