// Stand-in for the IM client SDK (com.owen.im, not obtainable): a member of a group call; equal by id.
package com.owen.im.internal.model.message.call;

import java.util.Objects;

public class CallMemberDTO {
    private String id;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    @Override
    public boolean equals(Object o) {
        return o instanceof CallMemberDTO && Objects.equals(id, ((CallMemberDTO) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
