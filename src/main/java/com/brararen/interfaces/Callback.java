/*
 * Single-method callback that passes one string to its implementer.
 */
package com.brararen.interfaces;

public interface Callback {
    void getOpenClose(String str);
}
