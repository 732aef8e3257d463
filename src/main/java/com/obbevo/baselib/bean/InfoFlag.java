/*
 * Wraps a single mutable int in an object, so every holder of the same InfoFlag sees a change to
 * value.
 */
package com.obbevo.baselib.bean;

/** Marks where an item event comes from (1 text, 3 picture or section, 4 counter, 5 date, 7 loaded, 8 barcode). */
public class InfoFlag {
    public int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
