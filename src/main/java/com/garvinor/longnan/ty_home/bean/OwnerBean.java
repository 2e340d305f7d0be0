/*
 * Carries a user's id, name, avatar, follow state and two counters as plain properties, with no
 * logic.
 */
package com.garvinor.longnan.ty_home.bean;

import java.io.Serializable;

/**
 * A user as embedded in posts, comments, replies and notifications. Serializable, because
 * DetailCommentsBean and ReplyBean travel in Intents.
 */
public class OwnerBean implements Serializable {
    private String id;
    private String name;
    private String avatar;
    /**
     * has_liked defaults to false, and pv and fans_count to 0, whenever their setters are never
     * called, because all three are primitives.
     */
    private boolean has_liked;
    private int pv;
    private int fans_count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isHas_liked() {
        return has_liked;
    }

    public void setHas_liked(boolean has_liked) {
        this.has_liked = has_liked;
    }

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public int getFans_count() {
        return fans_count;
    }

    public void setFans_count(int fans_count) {
        this.fans_count = fans_count;
    }
}
