/*
 * Holds one page of a favorites list as plain data: the strings next and previous, plus a results
 * list in which each entry pairs a creation time with a DataBean describing one product. Nothing
 * here computes or checks a value. Fields hold only what a parser or caller sets, so any object
 * field may be null.
 */
package com.garvinor.longnan.ty_mine.bean;

import com.garvinor.longnan.ty_home.bean.OwnerBean;

import java.util.List;

public class FavoriteProductBean {

    private String next;
    private String previous;
    private List<ResultsBean> results;

    public void setNext(String next) {
        this.next = next;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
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

    public List<ResultsBean> getResults() {
        return results;
    }

    /**
     * One saved entry. created_time is kept as the raw string given and is never parsed here.
     */
    public static class ResultsBean {

        private String created_time;
        private DataBean data;

        public void setCreated_time(String created_time) {
            this.created_time = created_time;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public String getCreated_time() {
            return created_time;
        }

        public DataBean getData() {
            return data;
        }
    }

    /**
     * Product details for one entry. The owner field reuses OwnerBean from the home package, and
     * price is stored as text, so callers display or parse it themselves.
     */
    public static class DataBean {

        private String cover;
        private String name;
        private OwnerBean owner;
        private String price;
        /**
         * pv is the only numeric field and reads 0 when it was never set.
         */
        private int pv;
        private String id;
        private String video;

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setOwner(OwnerBean owner) {
            this.owner = owner;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setPv(int pv) {
            this.pv = pv;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public String getCover() {
            return cover;
        }

        public OwnerBean getOwner() {
            return owner;
        }

        public String getPrice() {
            return price;
        }

        public int getPv() {
            return pv;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getVideo() {
            return video;
        }

    }
}
