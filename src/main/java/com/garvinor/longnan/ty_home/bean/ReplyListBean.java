/*
 * Wraps one page of replies: a total count, next and previous page links as strings, and this
 * page's ReplyBean items.
 */
package com.garvinor.longnan.ty_home.bean;

import java.util.List;

/**
 * One page of replies to a comment.
 */
public class ReplyListBean {
    private int count;
    /**
     * next and previous stay raw strings; nothing here parses them into page numbers.
     */
    private String next;
    private String previous;
    private List<ReplyBean> results;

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

    public List<ReplyBean> getResults() {
        return results;
    }

    public void setResults(List<ReplyBean> results) {
        this.results = results;
    }
}
