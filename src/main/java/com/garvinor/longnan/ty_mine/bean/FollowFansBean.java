/*
 * Holds one page of users, where each nested ResultsBean wraps a DataBean under data, so reading a
 * user takes getResults().get(i).getData(). DataBean is its own nested class, distinct from the
 * shared OwnerBean, and adds desc, gender and a mutual-follow flag. All values are plain
 * properties returned as stored.
 */
package com.garvinor.longnan.ty_mine.bean;

import java.util.List;

/**
 * One page of followed users or fans (favorites/ with type follow or fans).
 */
public class FollowFansBean {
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
     * One entry; the user is in data.
     */
    public static class ResultsBean {
        /**
         * data stays null when never set, and nothing here guards access through it.
         */
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }
    }

    /**
     * A followed user or fan. gender is "1" or "2"; has_db_liked means both follow each other.
     */
    public static class DataBean {
        /**
         * id is a string, so matching users takes equals, not ==.
         */
        private String id;
        private String name;
        private String avatar;
        private String desc;
        /**
         * gender is a string, so checks compare text such as "1" rather than numbers; an unset
         * value is null and matches neither.
         */
        private String gender;
        /**
         * has_liked and has_db_liked are separate booleans that both default to false. Nothing
         * here keeps has_db_liked consistent with has_liked.
         */
        private boolean has_liked;
        private boolean has_db_liked;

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

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public boolean isHas_liked() {
            return has_liked;
        }

        public void setHas_liked(boolean has_liked) {
            this.has_liked = has_liked;
        }

        public boolean isHas_db_liked() {
            return has_db_liked;
        }

        public void setHas_db_liked(boolean has_db_liked) {
            this.has_db_liked = has_db_liked;
        }
    }
}
