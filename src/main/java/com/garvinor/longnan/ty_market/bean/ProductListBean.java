/*
 * Holds one page of products, with a nested ResultsBean for each item carrying only the fields a
 * list entry uses. Unlike ProductDetailBean, the owner here is the shared ty_home OwnerBean
 * imported at the top. It therefore has pv and fans_count, but no rcid or product_count.
 */
package com.garvinor.longnan.ty_market.bean;

import com.garvinor.longnan.ty_home.bean.OwnerBean;

import java.util.List;

/**
 * One page of products (products/); product/guess/ returns ResultsBean items too.
 */
public class ProductListBean {
    private int count;
    private String next;
    private String previous;
    /**
     * results holds the nested ResultsBean below, not the detail type, so fields such as desc,
     * images or category are not available per item.
     */
    private List<ResultsBean> results;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public String getPrevious() {
        return previous;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    public void setResults(List<ResultsBean> results) {
        this.results = results;
    }

    /**
     * A product in a list; price is a string.
     */
    public static class ResultsBean {
        private String id;
        private String name;
        private String cover;
        private String video;
        /**
         * price stays a string, as in ProductDetailBean, and no conversion happens here.
         */
        private String price;
        /**
         * pv defaults to 0 when never set.
         */
        private int pv;
        /**
         * owner uses the imported ty_home OwnerBean, not ProductDetailBean's nested one.
         */
        private OwnerBean owner;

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

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getPv() {
            return pv;
        }

        public void setPv(int pv) {
            this.pv = pv;
        }

        public OwnerBean getOwner() {
            return owner;
        }

        public void setOwner(OwnerBean owner) {
            this.owner = owner;
        }
    }
}
