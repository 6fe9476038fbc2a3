// Stand-in for the city picker library com.lljjcoder (citypicker 4.x, not served): a city
// entry of the picker's region data, handed to OnCityItemClickListener.onSelected.
package com.lljjcoder.bean;

public class CityBean {

    private String id;
    private String name;

    public CityBean() {
    }

    public CityBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
