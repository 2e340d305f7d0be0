/*
 * Holds one page of favorites in which each nested ResultsBean only wraps a PostBean under data.
 * Reaching a post therefore takes getResults().get(i).getData().
 */
package com.garvinor.longnan.ty_mine.bean;

import com.garvinor.longnan.ty_home.bean.PostBean;

import java.util.List;

/**
 * One page of favorite posts (favorites/); each result wraps the post in data.
 */
public class FavoritePostBean {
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
     * One favorite entry.
     */
    public static class ResultsBean {
        /**
         * data stays null when never set, and nothing here guards the chained access.
         */
        private PostBean data;

        public PostBean getData() {
            return data;
        }

        public void setData(PostBean data) {
            this.data = data;
        }
    }
}
