/*
 * Holds a chat peer's profile. ChatActivity fills it with fastjson from the account/info_by_rcid/
 * response, then reads the name for its title and the id for the home-page link.
 */
package com.garvinor.longnan.message.rongyun;

public class ChatUserBean {

    private String name;
    /**
     * The chat id, matched against ChatActivity's mTargetId; id below is the separate account id.
     */
    private String rcid;
    private boolean can_product;
    private String avatar;
    private String id;

    public void setName(String name) {
        this.name = name;
    }

    public void setRcid(String rcid) {
        this.rcid = rcid;
    }

    public void setCan_product(boolean can_product) {
        this.can_product = can_product;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getAvatar() {
        return avatar;
    }

    public String getId() {
        return id;
    }
}
