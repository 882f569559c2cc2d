package com.tencent.mm.opensdk.a;

import java.util.List;

/** WeChat SDK stand-in: the pay report sink that b implements. */
public interface a {
    void a(List<f> list, boolean now);

    void flush();
}
