/*
 * Holds one page of point records. Each nested ResultsBean carries a description, a signed amount,
 * a link and a timestamp string, all as plain properties.
 */
package com.garvinor.longnan.ty_mine.bean;

import java.util.List;

/**
 * One page of point records (balance/flow/).
 */
public class PointFlowBean {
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
     * One record; amount is negative for spending.
     */
    public static class ResultsBean {
        private String txt;
        /**
         * A record of -50 is spending and one of 20 is earning, so only the sign tells them apart.
         * The field reads 0 when never set.
         */
        private int amount;
        /**
         * url is stored as given, and nothing here checks or opens it.
         */
        private String url;
        /**
         * created_time stays a raw string with no parsing here.
         */
        private String created_time;

        public String getTxt() {
            return txt;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getCreated_time() {
            return created_time;
        }

        public void setCreated_time(String created_time) {
            this.created_time = created_time;
        }
    }
}
