package com.brilaren.upload;

/**
 * Plain entity for one row of the SRESOURCE table: a local file waiting to be uploaded for an
 * event or a comment. Every field is boxed so that a SQL NULL column is held as null.
 */
public class SResource {

    /**
     * Primary key. It stays null until the row is inserted; after that the DAO writes the row id
     * back here.
     */
    private Long resourceId;
    private String resourceName;
    private String resourceType;
    private String resourceLocation;
    private String resourceProperty;
    /**
     * Id of the owning object (local SEvent id or server comment id). The spelling is kept.
     */
    private Integer referrenceObjectId;
    /**
     * Null when the column is NULL; unboxing it into a boolean without a check throws
     * NullPointerException.
     */
    private Boolean isUpload;
    /**
     * Null when the column is NULL, like isUpload.
     */
    private Boolean isCompress;

    public SResource() {
    }

    /**
     * Sets only the key; every other field stays null.
     */
    public SResource(Long resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Argument order must match the column indices in SResourceDao.Properties, since readEntity
     * passes cursor columns in that order.
     */
    public SResource(Long resourceId, String resourceName, String resourceType, String resourceLocation, String resourceProperty, Integer referrenceObjectId, Boolean isUpload, Boolean isCompress) {
        this.resourceId = resourceId;
        this.resourceName = resourceName;
        this.resourceType = resourceType;
        this.resourceLocation = resourceLocation;
        this.resourceProperty = resourceProperty;
        // An Integer, while SComment ids are Long; a comment id stored here has to fit in an int.
        this.referrenceObjectId = referrenceObjectId;
        this.isUpload = isUpload;
        this.isCompress = isCompress;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceLocation() {
        return resourceLocation;
    }

    public void setResourceLocation(String resourceLocation) {
        this.resourceLocation = resourceLocation;
    }

    public String getResourceProperty() {
        return resourceProperty;
    }

    public void setResourceProperty(String resourceProperty) {
        this.resourceProperty = resourceProperty;
    }

    public Integer getReferrenceObjectId() {
        return referrenceObjectId;
    }

    public void setReferrenceObjectId(Integer referrenceObjectId) {
        this.referrenceObjectId = referrenceObjectId;
    }

    /**
     * Returns the boxed value, so it may be null; compare with Boolean.TRUE.equals rather than
     * unboxing.
     */
    public Boolean getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(Boolean isUpload) {
        this.isUpload = isUpload;
    }

    /**
     * Returns the boxed value, which may be null, like getIsUpload.
     */
    public Boolean getIsCompress() {
        return isCompress;
    }

    public void setIsCompress(Boolean isCompress) {
        this.isCompress = isCompress;
    }

}
