/*
 * Holds the fields of one pass-through message as plain properties. Each getter returns exactly
 * what its setter last stored, and nothing here checks or converts a value, so any meaning of the
 * text fields is applied by whoever reads them.
 */
package com.garvinor.longnan.message.getui;

/**
 * Payload of a Getui pass-through message. is_local and is_mute are "y"/"n"; badge is added to the
 * counter named by badge_type.
 */
public class GetuiMsgBean {
    private String title;
    private String body;
    /**
     * is_local and is_mute are strings, not booleans, so tests must compare their text; an unset
     * field is null, which matches neither "y" nor "n".
     */
    private String is_local;
    private String is_mute;
    private String action;
    private String object;
    private String badge_type;
    /**
     * badge is a primitive int, so a message whose setter was never called reports 0 rather than
     * null.
     */
    private int badge;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getIs_local() {
        return is_local;
    }

    public void setIs_local(String is_local) {
        this.is_local = is_local;
    }

    public String getIs_mute() {
        return is_mute;
    }

    public void setIs_mute(String is_mute) {
        this.is_mute = is_mute;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getBadge_type() {
        return badge_type;
    }

    public void setBadge_type(String badge_type) {
        this.badge_type = badge_type;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }
}
