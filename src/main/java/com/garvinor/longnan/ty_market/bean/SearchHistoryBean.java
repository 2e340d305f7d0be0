package com.garvinor.longnan.ty_market.bean;

import java.util.List;

/**
 * Search keywords kept in preferences, newest first.
 */
public class SearchHistoryBean {
    /**
     * Index 0 is the newest keyword; the list is null until set.
     */
    private List<String> names;

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }
}
