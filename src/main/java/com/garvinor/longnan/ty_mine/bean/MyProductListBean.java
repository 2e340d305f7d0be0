/*
 * Holds one page of the user's own products, reusing the full ProductDetailBean for each item
 * rather than a slimmer list type. Each entry can therefore carry images, share, the nested owner
 * and category, with plain getters and setters.
 */
package com.garvinor.longnan.ty_mine.bean;

import com.garvinor.longnan.ty_market.bean.ProductDetailBean;

import java.util.List;

/**
 * One page of the user's own products (product/mine/).
 */
public class MyProductListBean {
    private int count;
    private String next;
    private String previous;
    /**
     * results stays null until set, which differs from an empty page.
     */
    private List<ProductDetailBean> results;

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

    public List<ProductDetailBean> getResults() {
        return results;
    }

    public void setResults(List<ProductDetailBean> results) {
        this.results = results;
    }
}
