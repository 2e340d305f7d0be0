/*
 * Plain holder with no logic of its own, filled through its setters. results holds the nested
 * ResultsBean items, and each item links to its sender through an OwnerBean.
 */
package com.garvinor.longnan.message.bean;

import com.garvinor.longnan.ty_home.bean.OwnerBean;

import java.util.List;

/**
 * One page of notifications (sys/notifications/).
 */
public class MsgListBean {
    private int count;
    private String next;
    private String previous;
    /**
     * Stays null until setResults is called, so readers check it before iterating.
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
     * One notification. action says what object is: a URL for "h5", otherwise an id.
     */
    public static class ResultsBean {
        private String id;
        private String name;
        private String desc;
        private String cover;
        private String action;
        private String object;
        /**
         * Kept as a raw string; nothing here parses it or adjusts it for time zones.
         */
        private String created_time;
        /**
         * Null until setBy is called. It uses the OwnerBean type from the home package.
         */
        private OwnerBean by;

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

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getObject() {
            return object;
        }

        public void setObject(String object) {
            this.object = object;
        }

        public String getCreated_time() {
            return created_time;
        }

        public void setCreated_time(String created_time) {
            this.created_time = created_time;
        }

        public OwnerBean getBy() {
            return by;
        }

        public void setBy(OwnerBean by) {
            this.by = by;
        }
    }
}
