/*
 * Holds one page of resale entries. Each nested ResultsBean has its own id, desc, price and
 * created_time and embeds the resold product as a full ProductDetailBean.
 */
package com.garvinor.longnan.ty_mine.bean;

import com.garvinor.longnan.ty_market.bean.ProductDetailBean;

import java.util.List;

/**
 * One page of the user's resales (resale/mine/).
 */
public class MyResaleListBean {
    private int count;
    private String next;
    private String previous;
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
     * One resale: its own price and text, and the product resold.
     */
    public static class ResultsBean {
        /**
         * This id belongs to the resale and is separate from product.getId(); nothing here ties
         * them.
         */
        private String id;
        private String desc;
        /**
         * price here is the resale's own string, kept apart from the product's price and
         * recommend_price.
         */
        private String price;
        /**
         * created_time is a raw string with no parsing here.
         */
        private String created_time;
        /**
         * product stays null when never set, and nothing here guards access through it.
         */
        private ProductDetailBean product;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public String getCreated_time() {
            return created_time;
        }

        public void setCreated_time(String created_time) {
            this.created_time = created_time;
        }

        public ProductDetailBean getProduct() {
            return product;
        }

        public void setProduct(ProductDetailBean product) {
            this.product = product;
        }
    }
}
