package com.brilaren.entity;

import java.io.Serializable;

/**
 * Camera device of a unit. Serializable because BeeUnitModel keeps devices.
 */
public class Device implements Serializable {

    /**
     * No fields, so an instance carries no data of its own.
     */
    public Device() {
    }

}
