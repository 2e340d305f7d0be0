/*
 * Holds the app-wide configuration as a plain data object: a product cost pair, reward values,
 * charge options, notifications, reasons, product and post tags, price and size ranges, and home,
 * shop and live banner lists. Nested static classes give the shape of each list item. There is no
 * logic; each getter returns the stored field itself, so a list taken from a getter and then
 * changed is changed in the bean too. Unset fields stay null, or 0 and false for primitives.
 */
package com.garvinor.longnan.app.bean;

import com.garvinor.bean.BannerBean;
import com.garvinor.bean.PriceRangesBean;
import com.garvinor.bean.ProductTagsBean;
import com.garvinor.bean.SizeRangesBean;

import java.util.List;

public class AppConfigBean {
    /**
     * Field and accessor names keep snake_case (product_cost, getProduct_cost), which is the
     * property name a bean-style JSON binder matches, so renaming an accessor changes which key
     * fills the field.
     */
    private ProductCostBean product_cost;
    private List<Integer> rewards;
    private List<ChargeBean> charges;
    private List<NotificationBean> new_notifications;
    private List<ReasonsBean> impeach_reasons;
    private List<ProductTagsBean> product_tags;
    private List<PriceRangesBean> price_ranges;
    private List<BannerBean> home_banners;
    private List<BannerBean> shop_banners;
    private List<BannerBean> live_banners;
    private List<SizeRangesBean> size_ranges;
    private List<PostTagsBean> post_tags;

    /**
     * Two-string item (name, id) used as the element type of impeach_reasons; both stay null until
     * set.
     */
    public static class ReasonsBean {
        private String name;
        private String id;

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

    /**
     * Element type of post_tags; like ReasonsBean but with an is_hot flag that reads false when
     * never set.
     */
    public static class PostTagsBean {
        private String name;
        private String id;
        private boolean is_hot;

        /**
         * The is prefix on a field already named is_hot gives the accessor pair
         * isIs_hot/setIs_hot, whose bean property name is still is_hot; renaming either one breaks
         * that match.
         */
        public boolean isIs_hot() {
            return is_hot;
        }

        public void setIs_hot(boolean is_hot) {
            this.is_hot = is_hot;
        }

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

    /**
     * Element type of charges: two ints and a flag, all primitives, so an item built without
     * setters reads 0, 0 and false rather than null.
     */
    public static class ChargeBean {
        private int price;
        private boolean is_hot;
        private int count;

        public void setPrice(int price) {
            this.price = price;
        }

        public void setIs_hot(boolean is_hot) {
            this.is_hot = is_hot;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getPrice() {
            return price;
        }

        public boolean isIs_hot() {
            return is_hot;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * Element type of new_notifications; three strings, each null until set.
     */
    public static class NotificationBean {
        private String name;
        private String id;
        private String url;

        public void setName(String name) {
            this.name = name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Held as a single object in product_cost rather than a list; days and per are plain ints that
     * read 0 when absent.
     */
    public static class ProductCostBean {
        private int days;
        private int per;

        public void setDays(int days) {
            this.days = days;
        }

        public void setPer(int per) {
            this.per = per;
        }

        public int getDays() {
            return days;
        }

        public int getPer() {
            return per;
        }
    }

    public ProductCostBean getProduct_cost() {
        return product_cost;
    }

    public void setProduct_cost(ProductCostBean product_cost) {
        this.product_cost = product_cost;
    }

    /**
     * Returns the list held, not a copy; null until setRewards runs.
     */
    public List<Integer> getRewards() {
        return rewards;
    }

    public void setRewards(List<Integer> rewards) {
        this.rewards = rewards;
    }

    public List<ChargeBean> getCharges() {
        return charges;
    }

    public void setCharges(List<ChargeBean> charges) {
        this.charges = charges;
    }

    public List<NotificationBean> getNew_notifications() {
        return new_notifications;
    }

    public void setNew_notifications(List<NotificationBean> new_notifications) {
        this.new_notifications = new_notifications;
    }

    public List<ReasonsBean> getImpeach_reasons() {
        return impeach_reasons;
    }

    public void setImpeach_reasons(List<ReasonsBean> impeach_reasons) {
        this.impeach_reasons = impeach_reasons;
    }

    /**
     * The remaining setters and getters are grouped apart but work the same way: plain assignment
     * and return of the same reference, with no null or empty check.
     */
    public void setProduct_tags(List<ProductTagsBean> product_tags) {
        this.product_tags = product_tags;
    }

    public void setPrice_ranges(List<PriceRangesBean> price_ranges) {
        this.price_ranges = price_ranges;
    }

    public void setHome_banners(List<BannerBean> home_banners) {
        this.home_banners = home_banners;
    }

    public void setShop_banners(List<BannerBean> shop_banners) {
        this.shop_banners = shop_banners;
    }

    public void setSize_ranges(List<SizeRangesBean> size_ranges) {
        this.size_ranges = size_ranges;
    }

    public void setLive_banners(List<BannerBean> live_banners) {
        this.live_banners = live_banners;
    }

    public void setPost_tags(List<PostTagsBean> post_tags) {
        this.post_tags = post_tags;
    }

    public List<ProductTagsBean> getProduct_tags() {
        return product_tags;
    }

    public List<PriceRangesBean> getPrice_ranges() {
        return price_ranges;
    }

    public List<BannerBean> getHome_banners() {
        return home_banners;
    }

    public List<BannerBean> getShop_banners() {
        return shop_banners;
    }

    public List<SizeRangesBean> getSize_ranges() {
        return size_ranges;
    }

    public List<BannerBean> getLive_banners() {
        return live_banners;
    }

    public List<PostTagsBean> getPost_tags() {
        return post_tags;
    }
}
