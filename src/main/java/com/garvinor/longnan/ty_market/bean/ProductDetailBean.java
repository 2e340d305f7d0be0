/*
 * Models one product record: its media, prices, serial, size, a seller and a category. The seller
 * and category use two nested classes, and share uses ShareBean from utils; each is set by its own
 * setter and returned as stored. No parsing of price, recommend_price or size happens here, so any
 * numeric use needs converting.
 */
package com.garvinor.longnan.ty_market.bean;

import com.garvinor.longnan.utils.ShareBean;

import java.util.List;

/**
 * A product as product/detail/, product/detail4edit/ and product/mine/ return it. price and
 * recommend_price are strings; size is "long*width*height".
 */
public class ProductDetailBean {
    private String id;
    private String name;
    private String cover;
    private String video;
    private String desc;
    private String price;
    private String recommend_price;
    /**
     * sn is kept as text, with no format checked here.
     */
    private String sn;
    private String size;
    private String note;
    /**
     * created_time is a raw string, and no date parsing happens here.
     */
    private String created_time;
    /**
     * pv defaults to 0 and has_liked to false when their setters are never called.
     */
    private int pv;
    private boolean has_liked;
    /**
     * images and big_images are separate lists; nothing here keeps them the same length or order.
     */
    private List<String> images;
    private List<String> big_images;
    /**
     * ShareBean is Serializable, while this class and its nested classes are not.
     */
    private ShareBean share;
    /**
     * This type resolves to the nested OwnerBean below, which adds rcid and product_count. It is
     * not the OwnerBean in ty_home.bean, which is not imported here.
     */
    private OwnerBean owner;
    private CategoryBean category;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRecommend_price() {
        return recommend_price;
    }

    public void setRecommend_price(String recommend_price) {
        this.recommend_price = recommend_price;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public boolean isHas_liked() {
        return has_liked;
    }

    public void setHas_liked(boolean has_liked) {
        this.has_liked = has_liked;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<String> getBig_images() {
        return big_images;
    }

    public void setBig_images(List<String> big_images) {
        this.big_images = big_images;
    }

    public ShareBean getShare() {
        return share;
    }

    public void setShare(ShareBean share) {
        this.share = share;
    }

    public OwnerBean getOwner() {
        return owner;
    }

    public void setOwner(OwnerBean owner) {
        this.owner = owner;
    }

    public CategoryBean getCategory() {
        return category;
    }

    public void setCategory(CategoryBean category) {
        this.category = category;
    }

    /**
     * The shop owner, with the count of products on sale.
     */
    public static class OwnerBean {
        /**
         * This nested owner is distinct from the shared ty_home OwnerBean and is not Serializable.
         */
        private String id;
        private String name;
        private String avatar;
        /**
         * rcid is kept apart from id; nothing here links the two.
         */
        private String rcid;
        private boolean has_liked;
        /**
         * product_count is a primitive int, so it reads 0 when never set.
         */
        private int product_count;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getRcid() {
            return rcid;
        }

        public void setRcid(String rcid) {
            this.rcid = rcid;
        }

        public boolean isHas_liked() {
            return has_liked;
        }

        public void setHas_liked(boolean has_liked) {
            this.has_liked = has_liked;
        }

        public int getProduct_count() {
            return product_count;
        }

        public void setProduct_count(int product_count) {
            this.product_count = product_count;
        }
    }

    /**
     * The product's category.
     */
    public static class CategoryBean {
        /**
         * This nested category holds only an id and a name, both strings.
         */
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
