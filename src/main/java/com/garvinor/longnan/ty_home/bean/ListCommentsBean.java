/*
 * Holds the short form of a comment: author, text, id, a thumb-up count and a single has_thumb
 * flag, all kept by plain accessors with no checks.
 */
package com.garvinor.longnan.ty_home.bean;

public class ListCommentsBean {
    private OwnerBean owner;
    private String txt;
    /**
     * A single flag here, unlike the has_thumbup and has_thumbdown pair of the detailed comment;
     * it starts as false and nothing ties it to thumbup_count.
     */
    private boolean has_thumb;
    private String id;
    private int thumbup_count;

    public void setOwner(OwnerBean owner) {
        this.owner = owner;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public void setHas_thumb(boolean has_thumb) {
        this.has_thumb = has_thumb;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setThumbup_count(int thumbup_count) {
        this.thumbup_count = thumbup_count;
    }

    public OwnerBean getOwner() {
        return owner;
    }

    public String getTxt() {
        return txt;
    }

    public boolean isHas_thumb() {
        return has_thumb;
    }

    public String getId() {
        return id;
    }

    public int getThumbup_count() {
        return thumbup_count;
    }
}
