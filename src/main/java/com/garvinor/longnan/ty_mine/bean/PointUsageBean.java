/*
 * Holds two lists, how and usage, that share the UsageBean shape. Each entry carries a name, a
 * count and a url, all as strings, set by a parser or caller and never checked here.
 */
package com.garvinor.longnan.ty_mine.bean;

import java.util.List;

public class PointUsageBean {

    private List<UsageBean> how;
    private List<UsageBean> usage;

    public void setHow(List<UsageBean> how) {
        this.how = how;
    }

    public void setUsage(List<UsageBean> usage) {
        this.usage = usage;
    }

    public List<UsageBean> getHow() {
        return how;
    }

    public List<UsageBean> getUsage() {
        return usage;
    }

    public static class UsageBean {

        /**
         * The count is text rather than a number, so any arithmetic on it needs parsing first.
         */
        private String count;
        private String name;
        private String url;

        public void setCount(String count) {
            this.count = count;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getCount() {
            return count;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
