package com.garvinor.bean;

/**
 * What CommonFilterPop hands back: the chosen category and ranges as request values (null when not
 * set); selected tells whether any filter was applied. Built in code, not parsed.
 */
public class CommonFilterBean {
    /**
     * All values are request strings. A null one means that filter is off, and HttpParams drops
     * null values, so they are never sent.
     */
    private String category;
    private String price0;
    private String price1;
    private String size0;
    private String size1;
    /**
     * False by default, so a new bean means no filter applied.
     */
    private boolean selected;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPrice0() {
        return price0;
    }

    public void setPrice0(String price0) {
        this.price0 = price0;
    }

    public String getPrice1() {
        return price1;
    }

    public void setPrice1(String price1) {
        this.price1 = price1;
    }

    public String getSize0() {
        return size0;
    }

    public void setSize0(String size0) {
        this.size0 = size0;
    }

    public String getSize1() {
        return size1;
    }

    public void setSize1(String size1) {
        this.size1 = size1;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
