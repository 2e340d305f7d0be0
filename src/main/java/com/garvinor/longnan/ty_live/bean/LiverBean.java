/*
 * Holds one user's profile data as plain fields behind getters and setters. This covers counts,
 * gender, name, id, avatar, a share payload, a nested room object and two flags. Nothing is
 * validated or derived: each getter returns exactly what its setter last stored.
 */
package com.garvinor.longnan.ty_live.bean;

import com.garvinor.longnan.utils.ShareBean;

public class LiverBean {

    private int pv;
    private int fans_count;
    /**
     * The boolean accessors for this field and can_product are named isIs_broadcaster and
     * isCan_product, following the is-prefix rule for booleans applied to the field name.
     */
    private boolean is_broadcaster;
    private String gender;
    private String name;
    private String rcid;
    private boolean can_product;
    /**
     * Stored by reference, so changes made through the returned ShareBean show up in this bean.
     */
    private ShareBean share;
    private String id;
    private String avatar;
    /**
     * Null until setLive_room is called; callers reading room data must check for that.
     */
    private LiveRoomBean live_room;//房间信息
    private int thumbup_count;//点赞 点赞数量

    public void setPv(int pv) {
        this.pv = pv;
    }

    public int getPv() {
        return pv;
    }

    public void setFans_count(int fans_count) {
        this.fans_count = fans_count;
    }

    public void setIs_broadcaster(boolean is_broadcaster) {
        this.is_broadcaster = is_broadcaster;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRcid(String rcid) {
        this.rcid = rcid;
    }

    public void setCan_product(boolean can_product) {
        this.can_product = can_product;
    }

    public void setShare(ShareBean share) {
        this.share = share;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setLive_room(LiveRoomBean live_room) {
        this.live_room = live_room;
    }

    public void setThumbup_count(int thumbup_count) {
        this.thumbup_count = thumbup_count;
    }

    public int getFans_count() {
        return fans_count;
    }

    public boolean isIs_broadcaster() {
        return is_broadcaster;
    }

    public String getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public String getRcid() {
        return rcid;
    }

    public boolean isCan_product() {
        return can_product;
    }

    public ShareBean getShare() {
        return share;
    }

    public String getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public LiveRoomBean getLive_room() {
        return live_room;
    }

    public int getThumbup_count() {
        return thumbup_count;
    }


}
