/*
 * Request for the boot configuration at boot/info; it takes no parameters.
 */
package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** The app's boot configuration, loaded after sign-in (SpManager.getBootInfo). Answer: BootInfo. */
public class BootInfoApi implements IRequestApi {
    @Override public String getApi() { return "boot/info"; }
}
