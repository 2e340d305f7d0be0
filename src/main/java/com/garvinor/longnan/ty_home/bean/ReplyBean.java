/*
 * Holds one reply under a detailed comment: who wrote it, whom it answers, its text and source
 * text, vote counts and flags, id and creation time. It implements Serializable, so a
 * DetailCommentsBean's replys list can be serialized as long as the OwnerBean values held here can
 * be too.
 */
package com.garvinor.longnan.ty_home.bean;

import java.io.Serializable;

public class ReplyBean implements Serializable {
    private OwnerBean owner;
    private String txt;
    /**
     * The two flags and the two counts are all independent; setting a flag leaves the counts
     * unchanged.
     */
    private boolean has_thumbdown;
    private boolean has_thumbup;
    /**
     * Same OwnerBean type as owner but held separately; it stays null unless setTarget_user is
     * called.
     */
    private OwnerBean target_user;
    private String id;
    private int thumbup_count;
    private int thumbdown_count;
    private String created_time;
    /**
     * Stored beside txt with its own accessors; neither field is ever filled from the other.
     */
    private String src_txt;

    public int getThumbdown_count() {
        return thumbdown_count;
    }

    public void setThumbdown_count(int thumbdown_count) {
        this.thumbdown_count = thumbdown_count;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getSrc_txt() {
        return src_txt;
    }

    public void setSrc_txt(String src_txt) {
        this.src_txt = src_txt;
    }

    public void setOwner(OwnerBean owner) {
        this.owner = owner;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public void setHas_thumbdown(boolean has_thumbdown) {
        this.has_thumbdown = has_thumbdown;
    }

    public void setHas_thumbup(boolean has_thumbup) {
        this.has_thumbup = has_thumbup;
    }

    public void setTarget_user(OwnerBean target_user) {
        this.target_user = target_user;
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

    public boolean isHas_thumbdown() {
        return has_thumbdown;
    }

    public boolean isHas_thumbup() {
        return has_thumbup;
    }

    public OwnerBean getTarget_user() {
        return target_user;
    }

    public String getId() {
        return id;
    }

    public int getThumbup_count() {
        return thumbup_count;
    }
}
