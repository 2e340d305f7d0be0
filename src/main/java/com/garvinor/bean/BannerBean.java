package com.garvinor.bean;

/**
 * One banner slide: the picture and the page it opens.
 */
public class BannerBean {
    /**
     * Both fields stay null until set.
     */
    private String image;
    private String url;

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
