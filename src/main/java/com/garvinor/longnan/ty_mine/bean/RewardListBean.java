/*
 * Holds one page of reward records: the strings next and previous, an int count, and a results
 * list. Each ResultsBean records an amount, a text, a creation time, an id and two OwnerBean
 * references, owner and by. Every member is a plain getter or setter with no checks, so object
 * fields may be null and ints default to 0.
 */
package com.garvinor.longnan.ty_mine.bean;

import com.garvinor.longnan.ty_home.bean.OwnerBean;

import java.util.List;

public class RewardListBean {

    private String next;
    private String previous;
    /**
     * count is stored on its own; nothing here ties it to the size of results, so the two can
     * differ.
     */
    private int count;
    private List<ResultsBean> results;

    public void setNext(String next) {
        this.next = next;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setResults(List<ResultsBean> results) {
        this.results = results;
    }

    public String getNext() {
        return next;
    }

    public String getPrevious() {
        return previous;
    }

    public int getCount() {
        return count;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {

        /**
         * owner and by share the OwnerBean type but are set independently, so either may be null
         * while the other is filled.
         */
        private OwnerBean owner;
        private String txt;
        private String created_time;
        /**
         * amount is an int, unlike most fields here, and reads 0 when never set.
         */
        private int amount;
        private OwnerBean by;
        private String id;

        public void setOwner(OwnerBean owner) {
            this.owner = owner;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }

        public void setCreated_time(String created_time) {
            this.created_time = created_time;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setBy(OwnerBean by) {
            this.by = by;
        }

        public void setId(String id) {
            this.id = id;
        }

        public OwnerBean getOwner() {
            return owner;
        }

        public String getTxt() {
            return txt;
        }

        public String getCreated_time() {
            return created_time;
        }

        public int getAmount() {
            return amount;
        }

        public OwnerBean getBy() {
            return by;
        }

        public String getId() {
            return id;
        }
    }
}
