package com.lorrizo.tomobox.model.extend.realtime;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Reusable byte arrays in power-of-two sizes, so that audio frames do not allocate a buffer each.
 * An obtained array may be longer than asked for; it goes back with release once it is used.
 */
public final class ByteArrayPool {
    private static final ByteArrayPool DEFAULT = new ByteArrayPool(16);

    /** Free arrays kept per size. */
    private final int keepPerSize;
    private final Map<Integer, ArrayDeque<byte[]>> free = new HashMap<>();

    public ByteArrayPool(int keepPerSize) {
        this.keepPerSize = keepPerSize;
    }

    public static ByteArrayPool defaultPool() {
        return DEFAULT;
    }

    public synchronized byte[] obtain(int size) {
        int capacity = size <= 1 ? 1 : Integer.highestOneBit(size - 1) << 1;
        ArrayDeque<byte[]> list = free.get(capacity);
        byte[] b = list == null ? null : list.poll();
        return b != null ? b : new byte[capacity];
    }

    /** Arrays not obtained here (not a power of two long) are left to the garbage collector. */
    public synchronized void release(byte[] b) {
        if (b == null || Integer.bitCount(b.length) != 1) return;
        ArrayDeque<byte[]> list = free.computeIfAbsent(b.length, k -> new ArrayDeque<>());
        if (list.size() < keepPerSize) list.push(b);
    }
}
