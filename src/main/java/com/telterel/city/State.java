/*
 * Holds one province of the bundled city JSON: its name and its array of City entries, each with
 * its areas.
 */
package com.telterel.city;

/**
 * A province of assets/json/json.json: {"state": name, "cities": [...]}.
 */
public class State {

    private String state;
    private City[] cities;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public City[] getCities() {
        return cities;
    }

    public void setCities(City[] cities) {
        this.cities = cities;
    }
}
