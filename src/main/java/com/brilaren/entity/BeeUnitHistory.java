/*
 * Flat record of a unit with the same five string fields as BeeUnit, but private and not
 * Serializable. It can be built empty, from an id alone, from all five values, or by copying a
 * BeeUnitModel. The copy takes the model's values at construction time, so later changes to the
 * model do not reach this record.
 */
package com.brilaren.entity;

/**
 * Locally stored unit the user has picked before, keyed by unitId.
 */
public class BeeUnitHistory {

    private String unitId;

    private String unitTitle;

    private String unitDesc;

    private String unitAddress;

    private String unitPhone;

    public BeeUnitHistory() {
    }

    /**
     * Leaves title, description, address and phone null; callers that need them must set them
     * afterwards.
     */
    public BeeUnitHistory(String unitId) {
        this.unitId = unitId;
    }

    public BeeUnitHistory(String unitId, String unitTitle, String unitDesc, String unitAddress, String unitPhone) {
        this.unitId = unitId;
        this.unitTitle = unitTitle;
        this.unitDesc = unitDesc;
        this.unitAddress = unitAddress;
        this.unitPhone = unitPhone;
    }

    /**
     * Copies id, title, description, address and phone of the unit.
     */
    public BeeUnitHistory(BeeUnitModel beeUnitModel) {
        // No null check comes before the getter calls, so a null beeUnitModel throws
        // NullPointerException here.
        this.unitId = beeUnitModel.getUnitId();
        this.unitTitle = beeUnitModel.getUnitTitle();
        this.unitDesc = beeUnitModel.getUnitDesc();
        this.unitAddress = beeUnitModel.getUnitAddress();
        this.unitPhone = beeUnitModel.getUnitPhone();
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitTitle() {
        return unitTitle;
    }

    public void setUnitTitle(String unitTitle) {
        this.unitTitle = unitTitle;
    }

    public String getUnitDesc() {
        return unitDesc;
    }

    public void setUnitDesc(String unitDesc) {
        this.unitDesc = unitDesc;
    }

    public String getUnitAddress() {
        return unitAddress;
    }

    public void setUnitAddress(String unitAddress) {
        this.unitAddress = unitAddress;
    }

    public String getUnitPhone() {
        return unitPhone;
    }

    public void setUnitPhone(String unitPhone) {
        this.unitPhone = unitPhone;
    }

}
