/*
 * Holds a list of impressions, each an item with an id, a name, a thumb-up count and a has_thumbup
 * flag. It only carries data, with no checks, so every field keeps its Java default (null, false
 * or zero) until a setter runs.
 */
package com.garvinor.longnan.ty_live.bean;

import java.util.List;

public class LiveImpressionsBean {
    /**
     * Stays null until setImpressions is called, and the getter returns the list reference it was
     * given, so callers must handle null.
     */
    private List<ImpressionBean> impressions;

    public void setImpressions(List<ImpressionBean> impressions) {
        this.impressions = impressions;
    }

    public List<ImpressionBean> getImpressions() {
        return impressions;
    }

    /**
     * Being a static nested class, it can be created without an enclosing LiveImpressionsBean
     * instance.
     */
    public static class ImpressionBean {
        private boolean has_thumbup;
        private String id;
        private String name;
        private int thumbup_count;

        public void setHas_thumbup(boolean has_thumbup) {
            this.has_thumbup = has_thumbup;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setThumbup_count(int thumbup_count) {
            this.thumbup_count = thumbup_count;
        }

        public boolean isHas_thumbup() {
            return has_thumbup;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public int getThumbup_count() {
            return thumbup_count;
        }
    }
}
