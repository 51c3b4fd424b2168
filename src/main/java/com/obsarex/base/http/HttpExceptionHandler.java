/*
 * Turns a failed request into a toast for the user.
 */
package com.obsarex.base.http;

import android.text.TextUtils;

import com.obsarex.base.R;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.jimsdk.http.exception.ResultException;

/** Tells the user of a failed request: the server's message, else the generic failure. */
public final class HttpExceptionHandler {
    private HttpExceptionHandler() {
    }

    public static void handle(Exception e) {
        // Only a ResultException carries the server's message; any other exception gives null.
        String message = e instanceof ResultException ? ((ResultException) e).getHttpData().getMessage() : null;
        // An empty server message also falls back to the generic string.
        if (TextUtils.isEmpty(message)) {
            ToastUtil.show(R.string.business_code_99999);
        } else {
            ToastUtil.show(message);
        }
    }
}
