/*
 * Mutable int holder that starts at 0 and is changed only through setCount.
 */
package com.sf.sdk.model;

/**
 * 计数器
 */
public class Counter {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
