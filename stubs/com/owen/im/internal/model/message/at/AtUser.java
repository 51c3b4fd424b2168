// Stand-in for the IM client SDK (com.owen.im, not obtainable): a user mentioned in a text; equal by uid.
package com.owen.im.internal.model.message.at;

import java.util.Objects;

public class AtUser {
    private String uid, name;

    public AtUser(String uid) {
        this.uid = uid;
    }

    public AtUser(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public String getUid() { return uid; }
    public String getName() { return name; }

    @Override
    public boolean equals(Object o) {
        return o instanceof AtUser && Objects.equals(uid, ((AtUser) o).uid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uid);
    }
}
