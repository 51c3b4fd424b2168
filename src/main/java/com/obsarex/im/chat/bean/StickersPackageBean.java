package com.obsarex.im.chat.bean;

import java.util.List;

/** A sticker package as the server describes it (Gson model). */
public class StickersPackageBean {
    private String id;
    private String name;
    private String description;
    private String cover;
    /** The user has added it to the emoji panel. */
    private boolean added;
    private List<StickersBean> stickers;

    /** Description. */
    public String b() { return description; }
    /** Already added. */
    public boolean c() { return added; }
    /** Package id. */
    public String f() { return id; }
    /** Name. */
    public String g() { return name; }
    /** Stickers. */
    public List<StickersBean> h() { return stickers; }
    /** Cover url. */
    public String i() { return cover; }
}
