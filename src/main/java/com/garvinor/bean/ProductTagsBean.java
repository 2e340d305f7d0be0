/*
 * Describes one category node with an id, a name and an icon. children nests further nodes of the
 * same type, so categories form a tree of any depth.
 */
package com.garvinor.bean;

import java.util.List;

/**
 * A product category from the config; children holds its sub-categories (may be null).
 */
public class ProductTagsBean {
    private String id;
    private String name;
    private String icon;
    /**
     * Stays null until setChildren is called, so code walking the tree must check before
     * iterating.
     */
    private List<ProductTagsBean> children;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<ProductTagsBean> getChildren() {
        return children;
    }

    public void setChildren(List<ProductTagsBean> children) {
        this.children = children;
    }
}
