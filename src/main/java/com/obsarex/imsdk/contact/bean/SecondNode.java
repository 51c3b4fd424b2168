/*
 * A leaf of the target tree holding one peer's uid, display name, avatar and flags. Selection and
 * enabled state change as the user picks; uid, avatar, group and statusDisabled are fixed.
 */
package com.obsarex.imsdk.contact.bean;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;
import java.util.Objects;

/** A forward target: a contact or a group chat; equal by its uid. */
public class SecondNode extends BaseNode {
    private final String peerUid, avatar;
    private String name;
    private final boolean group, statusDisabled;
    /**
     * New nodes start unselected and enabled.
     */
    private boolean selected, enabled = true;

    public SecondNode(String peerUid, String name, String avatar, boolean group, boolean statusDisabled) {
        this.peerUid = peerUid;
        this.name = name;
        this.avatar = avatar;
        this.group = group;
        this.statusDisabled = statusDisabled;
    }

    public String getPeerUid() { return peerUid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAvatar() { return avatar; }
    public boolean isGroup() { return group; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isStatusDisabled() { return statusDisabled; }

    /**
     * Null marks a leaf with no children.
     */
    @Override
    public List<BaseNode> getChildNode() { return null; }

    /**
     * Only the uid counts, so a renamed or reselected node still equals its old self, and lists of
     * selected nodes find it by uid.
     */
    @Override
    public boolean equals(Object o) { return o instanceof SecondNode && Objects.equals(peerUid, ((SecondNode) o).peerUid); }

    /**
     * Hashes the uid alone to stay consistent with equals, for example in hash sets.
     */
    @Override
    public int hashCode() { return Objects.hashCode(peerUid); }
}
