/*
 * Describes the request for a user's contact groups. userUid becomes the JSON body, and
 * ContactGroup is the shape of each answered entry.
 */
package com.obsarex.imsdk.contact.api;

import com.obsarex.jimsdk.http.IRequestApi;

import java.util.List;

/** The user's contact groups; answers List<ContactGroup>. */
public final class ContactGroupListApi implements IRequestApi {
    private String userUid;

    @Override public String getApi() { return "contact/group/list"; }
    public ContactGroupListApi setUserUid(String v) { userUid = v; return this; }

    public static final class ContactGroup {
        /**
         * Gson fills these from the JSON fields ugUuid and name.
         */
        public String ugUuid, name;
    }
}
