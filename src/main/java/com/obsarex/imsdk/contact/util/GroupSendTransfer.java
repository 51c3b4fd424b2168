/*
 * A process-wide holder through which one screen passes selected uids to the next: the sender
 * calls put before starting it, and the receiver calls take once.
 */
package com.obsarex.imsdk.contact.util;

import java.util.HashSet;
import java.util.Set;

/** Hands a set of selected uids from one screen to the next one it starts. */
public final class GroupSendTransfer {
    private static final GroupSendTransfer INSTANCE = new GroupSendTransfer();
    private Set<String> selected = new HashSet<>();

    public static GroupSendTransfer getInstance() { return INSTANCE; }

    /**
     * The set is copied, so later changes to the caller's set do not reach the receiver. A second
     * put before take replaces the first.
     */
    public void put(Set<String> uids) { selected = new HashSet<>(uids); }

    /** The handed-over uids, once: they are cleared on reading. */
    public Set<String> take() {
        Set<String> s = selected;
        selected = new HashSet<>();
        return s;
    }
}
