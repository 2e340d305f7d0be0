package com.garvinor.longnan.utils;

import java.io.Serializable;

/**
 * What a share shows: title (name), description, image and link. Serializable, since it travels in
 * Intents and inside UserInfoBean and DetailCommentsBean.
 */
public class ShareBean implements Serializable {
    /**
     * name holds the share title. All four fields are Strings, which keeps the class Serializable.
     * A non-Serializable field would fail when written into an Intent.
     */
    private String name;
    private String desc;
    private String image;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
