/*
 * Plain data holder for one named price range with an id, where price0 and price1 are two int
 * bounds that are set and read through setters and getters; nothing here checks how the two bounds
 * relate.
 */
package com.garvinor.bean;

public class PriceRangesBean {
    private int price0;
    private String name;
    private String id;
    private int price1;

    public void setPrice0(int price0) {
        this.price0 = price0;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrice1(int price1) {
        this.price1 = price1;
    }

    public int getPrice0() {
        return price0;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public int getPrice1() {
        return price1;
    }
}
