// Stand-in for the IM client SDK (com.owen.im, not obtainable): one-value result; on the main thread.
package com.owen.im.callback.interfaces;

public interface ValueCallback<T> {
    void a(T value);
}
