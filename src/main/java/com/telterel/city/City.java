package com.telterel.city;

/**
 * A city of assets/json/json.json: {"city": name, "areas": [...]}; empty areas mark a
 * municipality's district.
 */
public class City {

    private String city;
    /**
     * Length 0 marks a municipality's district, so check the length before reading areas[0].
     */
    private String[] areas;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String[] getAreas() {
        return areas;
    }

    public void setAreas(String[] areas) {
        this.areas = areas;
    }
}
