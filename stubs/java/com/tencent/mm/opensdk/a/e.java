package com.tencent.mm.opensdk.a;

/** WeChat SDK stand-in: flushes the entries b has queued. */
final class e implements Runnable {
    private final b reporter;

    e(b reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        b.access$23500(reporter);
    }
}
