// Stand-in for the city picker library com.lljjcoder (citypicker 4.x, not served): a district
// entry of the picker's region data, handed to OnCityItemClickListener.onSelected.
package com.lljjcoder.bean;

public class DistrictBean {

    private String id;
    private String name;

    public DistrictBean() {
    }

    public DistrictBean(String id, String name) {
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
