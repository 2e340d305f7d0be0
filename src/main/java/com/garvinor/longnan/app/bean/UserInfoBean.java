/*
 * Carries one user's profile and account data: contact handles, counts, balance and reward, flags,
 * share details and an optional live room. It is a plain Serializable holder with paired get/set
 * methods and no logic, so it can be put into Intent extras or written to a stream as a whole.
 * Unset references read as null and unset counts as 0.
 */
package com.garvinor.longnan.app.bean;

import com.garvinor.longnan.ty_live.bean.LiveRoomBean;
import com.garvinor.longnan.utils.ShareBean;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID the runtime computes one from the class shape, so adding or
 * removing a field makes earlier serialized forms fail to read back; every non-transient field
 * type, including ShareBean and LiveRoomBean, must itself be Serializable or writing throws
 * NotSerializableException.
 */
public class UserInfoBean implements Serializable{
    private int balance;
    private boolean has_liked;
    private String bg_url;
    private String avatar;
    private String weixin;
    private String gender;
    private String name;
    /**
     * days is a String while the other counts are ints; whatever is set here is stored exactly as
     * given, with no parsing.
     */
    private String days;
    private int reward;
    private int favorite_count;
    private String birthday;
    private String weibo;
    private int fans_count;
    /**
     * rctoken, rcid and cs_rcid are kept as raw strings; nothing in this class checks or derives
     * them.
     */
    private String rctoken;
    private String id;
    private String reason;
    private String qq;
    private int thumbup_count;
    private String mobile;
    private String rcid;
    private int follow_count;
    /**
     * Nested object that serialization walks into, so it is written along with the user.
     */
    private ShareBean share;
    private String invite_page;
    private String code;
    private boolean can_product;

    private String cs_rcid;
    /**
     * Null when never set; callers of getLive_room must handle that.
     */
    private LiveRoomBean live_room;
    private boolean is_broadcaster;

    public String getCs_rcid() {
        return cs_rcid;
    }

    public void setCs_rcid(String cs_rcid) {
        this.cs_rcid = cs_rcid;
    }

    public LiveRoomBean getLive_room() {
        return live_room;
    }

    public void setLive_room(LiveRoomBean live_room) {
        this.live_room = live_room;
    }

    public String getInvite_page() {
        return invite_page;
    }

    public void setInvite_page(String invite_page) {
        this.invite_page = invite_page;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Reads product_count, whose field is declared further down; member order does not matter in
     * Java, so this accessor works before the declaration.
     */
    public int getProduct_count() {
        return product_count;
    }

    public void setProduct_count(int product_count) {
        this.product_count = product_count;
    }

    public ShareBean getShare() {
        return share;
    }

    public void setShare(ShareBean share) {
        this.share = share;
    }

    /**
     * Declared after its accessors, but still an int field that reads 0 until set, like the other
     * counts.
     */
    private int product_count;

    public String getRctoken() {
        return rctoken;
    }

    public void setRctoken(String rctoken) {
        this.rctoken = rctoken;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public String getWeibo() {
        return weibo;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getBalance() {
        return balance;
    }

    /**
     * Stores the value as given; there is no range check, so a negative balance is kept unchanged.
     */
    public void setBalance(int balance) {
        this.balance = balance;
    }

    public boolean isHas_liked() {
        return has_liked;
    }

    public void setHas_liked(boolean has_liked) {
        this.has_liked = has_liked;
    }

    public String getBg_url() {
        return bg_url;
    }

    public void setBg_url(String bg_url) {
        this.bg_url = bg_url;
    }

    /**
     * None of the setters from here on validates its input; the matching getters below return
     * exactly what was last set.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCan_product(boolean can_product) {
        this.can_product = can_product;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setThumbup_count(int thumbup_count) {
        this.thumbup_count = thumbup_count;
    }

    public void setFans_count(int fans_count) {
        this.fans_count = fans_count;
    }

    public void setIs_broadcaster(boolean is_broadcaster) {
        this.is_broadcaster = is_broadcaster;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public void setFollow_count(int follow_count) {
        this.follow_count = follow_count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRcid(String rcid) {
        this.rcid = rcid;
    }

    public void setFavorite_count(int favorite_count) {
        this.favorite_count = favorite_count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQq() {
        return qq;
    }

    public String getMobile() {
        return mobile;
    }

    public boolean isCan_product() {
        return can_product;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getThumbup_count() {
        return thumbup_count;
    }

    public int getFans_count() {
        return fans_count;
    }

    public boolean isIs_broadcaster() {
        return is_broadcaster;
    }

    public String getWeixin() {
        return weixin;
    }

    public int getFollow_count() {
        return follow_count;
    }

    public String getName() {
        return name;
    }

    public String getRcid() {
        return rcid;
    }

    public String getGender() {
        return gender;
    }

    public int getFavorite_count() {
        return favorite_count;
    }

    public String getId() {
        return id;
    }
}
