/*
 * Wraps one page of broadcasters: a total count, next and previous page links as strings, and this
 * page's LiverBean items.
 */
package com.garvinor.longnan.ty_live.bean;

import java.util.List;

/**
 * One page of broadcasters (live/broadcasters/).
 */
public class LiveListBean {
    private int count;
    private String next;
    private String previous;
    /**
     * results stays null until set, which differs from an empty page.
     */
    private List<LiverBean> results;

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

    public List<LiverBean> getResults() {
        return results;
    }

    public void setResults(List<LiverBean> results) {
        this.results = results;
    }
}
