/*
 * Serializable bean describing one attached file by name, location and type string, plus the
 * integer id of the object it belongs to. The fields are private, with plain getters and setters,
 * and start null.
 */
package com.brilaren.entity;

import java.io.Serializable;

/**
 * Picture or video attached to a unit, an event or a comment. The name referrenceObjectId keeps
 * the server's spelling.
 */
public class Resource implements Serializable {

    private String resourceName;

    private String resourceLocation;

    private String resourceType;

    /**
     * An Integer like Comment's referrenceObjectId, so the two boxed values must be compared with
     * equals rather than ==.
     */
    private Integer referrenceObjectId;

    public Resource() {
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceLocation() {
        return resourceLocation;
    }

    public void setResourceLocation(String resourceLocation) {
        this.resourceLocation = resourceLocation;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public Integer getReferrenceObjectId() {
        return referrenceObjectId;
    }

    public void setReferrenceObjectId(Integer referrenceObjectId) {
        this.referrenceObjectId = referrenceObjectId;
    }

}
