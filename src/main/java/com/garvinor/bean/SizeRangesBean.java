/*
 * Plain data holder for one named size range with an id, where size0 and size1 are two int bounds
 * that are set and read through setters and getters; nothing here checks how the two bounds
 * relate.
 */
package com.garvinor.bean;

public class SizeRangesBean {
    private int size1;

    private String id;
    private String name;
    private int size0;

    public void setSize1(int size1) {
        this.size1 = size1;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize0(int size0) {
        this.size0 = size0;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSize1() {
        return size1;
    }

    public String getName() {
        return name;
    }

    public int getSize0() {
        return size0;
    }

    public String getId() {
        return id;
    }
}
