package com.garvinor.longnan.ty_live.bean;

import java.io.Serializable;

/**
 * A broadcaster's live room: when it is on air and its link. Serializable, since it travels in an
 * Intent and inside UserInfoBean.
 */
public class LiveRoomBean implements Serializable {
    /**
     * Both fields are Strings, which keeps the class Serializable. A non-Serializable field would
     * break passing it in an Intent.
     */
    private String time;
    private String url;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
