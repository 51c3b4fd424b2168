/*
 * A top-level node of the expandable target tree. It owns the list of its target nodes and starts
 * expanded, so its children are visible without a tap.
 */
package com.obsarex.imsdk.contact.bean;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/** A group of forward targets (type 0 is the root group holding every target). */
public class FirstNode extends BaseExpandNode {
    private final int type;
    private final String title;
    private final List<BaseNode> children;

    public FirstNode(int type, String title, List<BaseNode> children) {
        this.type = type;
        this.title = title;
        // The list is kept rather than copied, so nodes added to it later also appear under this
        // node.
        this.children = children;
        setExpanded(true);
    }

    public int getType() { return type; }
    public String getTitle() { return title; }

    @Override
    public List<BaseNode> getChildNode() { return children; }
}
