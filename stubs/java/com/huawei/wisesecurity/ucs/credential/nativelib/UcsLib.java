package com.huawei.wisesecurity.ucs.credential.nativelib;

/**
 * Stand-in for the Huawei credential kit's native-library loader (called under its shrunk name
 * a()). There is no native library here: the call only records that the check was made.
 */
public final class UcsLib {

    public static volatile boolean checked;

    private UcsLib() {
    }

    public static void a() {
        checked = true;
    }
}
