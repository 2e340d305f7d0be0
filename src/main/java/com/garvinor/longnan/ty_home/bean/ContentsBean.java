/*
 * Holds one content entry of a post: two image strings, a text and an id. Each is stored and read
 * through a plain setter and getter with no checks, so an unset field reads as null.
 */
package com.garvinor.longnan.ty_home.bean;

public class ContentsBean {
    private String image;
    private String txt;
    /**
     * Kept apart from image and never filled from it, so either one can be null while the other is
     * set.
     */
    private String big_image;
    private String id;

    public void setImage(String image) {
        this.image = image;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public void setBig_image(String big_image) {
        this.big_image = big_image;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public String getTxt() {
        return txt;
    }

    public String getBig_image() {
        return big_image;
    }

    public String getId() {
        return id;
    }
}
