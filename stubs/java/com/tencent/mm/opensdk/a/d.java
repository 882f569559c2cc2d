package com.tencent.mm.opensdk.a;

import java.util.List;

/** WeChat SDK stand-in: sends one batch of b's report at once. */
final class d implements Runnable {
    private final List<f> list;

    d(b reporter, List<f> list) {
        this.list = list;
    }

    @Override
    public void run() {
        b.access$24500(list);
    }
}
