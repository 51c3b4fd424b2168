// Stand-in for the IM client SDK (com.owen.im, not obtainable): a value and whether the operation succeeded; on
// the main thread.
package com.owen.im.callback.interfaces;

public interface ResultCallback<T> {
    void a(T value, boolean success);
}
