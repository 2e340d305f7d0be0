/*
 * Holds one post as a tree of plain data: the post's own fields, its owner and broadcaster, an
 * optional shop and category, a share bean, a list of short comments and a list of content
 * entries. Accessors only store and return values, with no checks or derived fields. Unset
 * references read as null, counts as 0 and flags as false. The nested ShopBean and CategoryBean
 * follow the same pattern. Unlike the detail comment and reply beans, none of these three classes
 * implements Serializable.
 */
package com.garvinor.longnan.ty_home.bean;

import com.garvinor.longnan.utils.ShareBean;

import java.util.List;

public class PostBean {
    private ShopBean shop;
    /**
     * Same OwnerBean type as owner but a separate reference; the two are set and read
     * independently and can each be null.
     */
    private OwnerBean broadcaster;
    private ShareBean share;
    /**
     * Not derived from comments: the list can hold only a few entries while this count reports a
     * larger total, and no code keeps the two in step.
     */
    private int comment_count;
    private String url;
    private OwnerBean owner;
    private String cover;
    private String created_time;
    private String address;
    private List<ListCommentsBean> comments;
    private String video;
    private String type;
    private int thumbup_count;
    /**
     * Content entries of the post, kept in the list's own order; getContents returns this same
     * list, not a copy.
     */
    private List<ContentsBean> contents;
    private int thumbdown_count;
    private String id;
    /**
     * has_thumbup, has_liked and has_thumbdown are three separate flags. No setter clears another
     * flag or changes thumbup_count or thumbdown_count, so any combination of them can be stored.
     */
    private boolean has_thumbup;
    private boolean has_liked;
    private boolean has_thumbdown;
    private CategoryBean category;
    private String comment_icon;

    public String getComment_icon() {
        return comment_icon;
    }

    public void setComment_icon(String comment_icon) {
        this.comment_icon = comment_icon;
    }

    public ShopBean getShop() {
        return shop;
    }

    public void setShop(ShopBean shop) {
        this.shop = shop;
    }

    public OwnerBean getBroadcaster() {
        return broadcaster;
    }

    public void setBroadcaster(OwnerBean broadcaster) {
        this.broadcaster = broadcaster;
    }

    public CategoryBean getCategory() {
        return category;
    }

    public void setCategory(CategoryBean category) {
        this.category = category;
    }

    public ShareBean getShare() {
        return share;
    }

    public void setShare(ShareBean share) {
        this.share = share;
    }

    public boolean isHas_liked() {
        return has_liked;
    }

    public void setHas_liked(boolean has_liked) {
        this.has_liked = has_liked;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isHas_thumbup() {
        return has_thumbup;
    }

    public void setHas_thumbup(boolean has_thumbup) {
        this.has_thumbup = has_thumbup;
    }

    public boolean isHas_thumbdown() {
        return has_thumbdown;
    }

    public void setHas_thumbdown(boolean has_thumbdown) {
        this.has_thumbdown = has_thumbdown;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public void setOwner(OwnerBean owner) {
        this.owner = owner;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setComments(List<ListCommentsBean> comments) {
        this.comments = comments;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setThumbup_count(int thumbup_count) {
        this.thumbup_count = thumbup_count;
    }

    public void setContents(List<ContentsBean> contents) {
        this.contents = contents;
    }

    public void setThumbdown_count(int thumbdown_count) {
        this.thumbdown_count = thumbdown_count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getComment_count() {
        return comment_count;
    }

    public OwnerBean getOwner() {
        return owner;
    }

    public String getCover() {
        return cover;
    }

    public String getCreated_time() {
        return created_time;
    }

    public String getAddress() {
        return address;
    }

    public List<ListCommentsBean> getComments() {
        return comments;
    }

    public String getVideo() {
        return video;
    }

    public String getType() {
        return type;
    }

    public int getThumbup_count() {
        return thumbup_count;
    }

    public List<ContentsBean> getContents() {
        return contents;
    }

    public int getThumbdown_count() {
        return thumbdown_count;
    }

    public String getId() {
        return id;
    }

    public static class ShopBean {
        private String id;
        private String name;
        private String avatar;
        private String gender;
        /**
         * Kept apart from product_images and never set from it, so this count and the number of
         * image links held can differ.
         */
        private int product_count;
        private List<String> product_images;

        public void setProduct_images(List<String> product_images) {
            this.product_images = product_images;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setProduct_count(int product_count) {
            this.product_count = product_count;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public List<String> getProduct_images() {
            return product_images;
        }

        public String getGender() {
            return gender;
        }

        public int getProduct_count() {
            return product_count;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    /**
     * Holds only an id and a name for the post's category, both strings with no checks.
     */
    public static class CategoryBean {
        private String id;
        private String name;

        public void setName(String name) {
            this.name = name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }
    }
}
