/*
 * Carries one comment in full detail: its author, text, media links, vote counts and flags, the
 * replies under it and the object it belongs to. Every field is only stored and returned by plain
 * accessors, with no checks or derived values. Until set, ints read as 0, booleans as false and
 * references as null. The class and its nested ObjBean implement Serializable, so an instance can
 * go through Java serialization as long as every object its fields hold can too.
 */
package com.garvinor.longnan.ty_home.bean;

import com.garvinor.longnan.utils.ShareBean;

import java.io.Serializable;
import java.util.List;

public class DetailCommentsBean implements Serializable {
    private ShareBean share;
    private OwnerBean owner;
    /**
     * Stored apart from replys, and nothing keeps it equal to that list's size: a comment can
     * report 12 while replys holds 3.
     */
    private int comment_count;
    private String video_cover;
    private String created_time;
    private boolean has_thumbdown;
    /**
     * images and big_images are separate lists; no code pairs them by index or checks that their
     * sizes match.
     */
    private List<String> images;
    private List<ReplyBean> replys;
    private String video;
    private int thumbup_count;
    private String txt;
    /**
     * has_thumbup and has_thumbdown are independent flags; setting one changes neither the other
     * nor thumbup_count or thumbdown_count.
     */
    private boolean has_thumbup;
    private ObjBean obj;
    private List<String> big_images;
    private int thumbdown_count;
    private String id;
    private String audio;

    public ShareBean getShare() {
        return share;
    }

    public void setShare(ShareBean share) {
        this.share = share;
    }

    public ObjBean getObj() {
        return obj;
    }

    public void setObj(ObjBean obj) {
        this.obj = obj;
    }

    public List<String> getBig_images() {
        // Returns the held list itself, so a caller that changes it changes this bean's list as
        // well; the same holds for getImages and getReplys.
        return big_images;
    }

    public void setBig_images(List<String> big_images) {
        this.big_images = big_images;
    }

    public void setOwner(OwnerBean owner) {
        this.owner = owner;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public void setVideo_cover(String video_cover) {
        this.video_cover = video_cover;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public void setHas_thumbdown(boolean has_thumbdown) {
        this.has_thumbdown = has_thumbdown;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setReplys(List<ReplyBean> replys) {
        this.replys = replys;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setThumbup_count(int thumbup_count) {
        this.thumbup_count = thumbup_count;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public void setHas_thumbup(boolean has_thumbup) {
        this.has_thumbup = has_thumbup;
    }

    public void setThumbdown_count(int thumbdown_count) {
        this.thumbdown_count = thumbdown_count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public OwnerBean getOwner() {
        return owner;
    }

    public int getComment_count() {
        return comment_count;
    }

    public String getVideo_cover() {
        return video_cover;
    }

    public String getCreated_time() {
        return created_time;
    }

    public boolean isHas_thumbdown() {
        return has_thumbdown;
    }

    public List<String> getImages() {
        return images;
    }

    public List<ReplyBean> getReplys() {
        return replys;
    }

    public String getVideo() {
        return video;
    }

    public int getThumbup_count() {
        return thumbup_count;
    }

    public String getTxt() {
        return txt;
    }

    public boolean isHas_thumbup() {
        return has_thumbup;
    }

    public int getThumbdown_count() {
        return thumbdown_count;
    }

    public String getId() {
        return id;
    }

    public String getAudio() {
        return audio;
    }

    /**
     * Only the id and type of the object the comment belongs to; Serializable like the outer
     * class, which holds it.
     */
    public static class ObjBean implements Serializable {
        private String id;
        private String type;

        public void setId(String id) {
            this.id = id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }
    }
}
