/*
 * Mutable bean with five string fields for a unit: id, title, description, address and phone. All
 * start null until a setter runs. The fields are protected, so subclasses can set them directly.
 * Serializable lets an instance be written into an Intent extra.
 */
package com.brilaren.entity;

import java.io.Serializable;

/**
 * Stored unit fields. Serializable so that the fields travel with a BeeUnitModel in an Intent.
 */
public class BeeUnit implements Serializable {

    protected String unitId;

    protected String unitTitle;

    protected String unitDesc;

    protected String unitAddress;

    protected String unitPhone;

    public BeeUnit() {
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
