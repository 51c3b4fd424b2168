/*
 * Request that asks whether userUid may do what typeCode names.
 */
package com.obsarex.base.http.api;

import com.obsarex.jimsdk.http.IRequestApi;

/** Whether the user may do something: typeCode "UPFILE" (send files), "UPIMAGEVIDEOFILE" (send pictures and videos). Answer: Boolean. */
public class GetUserAuthorityApi implements IRequestApi {
    private String userUid, typeCode;

    @Override public String getApi() { return "user/authority"; }
    /**
     * Both setters return this, so one expression builds the whole request.
     */
    public GetUserAuthorityApi setUserUid(String userUid) { this.userUid = userUid; return this; }
    public GetUserAuthorityApi setTypeCode(String typeCode) { this.typeCode = typeCode; return this; }
}
