package com.tencent.mm.opensdk.a;

import java.util.concurrent.ThreadFactory;

/** WeChat SDK stand-in: daemon threads for b's report pool. */
final class c implements ThreadFactory {
    private final b reporter;

    c(b reporter) {
        this.reporter = reporter;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "PayReport-" + reporter.hashCode());
        t.setDaemon(true);
        return t;
    }
}
