/*
 * Mutable bean for one configuration entry: a key, a value, an extra property string and a type
 * string. It is not Serializable. The fields are protected and start null, and no setter checks
 * its input.
 */
package com.brilaren.entity;

/**
 * App configuration entry. Keys used: "launch" (configValue = splash image URL) and "ads"
 * (configValue = banner image URL, configProperty = link).
 */
public class Config {

    /**
     * Boxed Long, so an entry built with the no-arg constructor has a null id until setConfigId
     * runs.
     */
    protected Long configId;

    protected String configKey;

    protected String configValue;

    protected String configProperty;

    /**
     * Free-form type string; nothing here limits it to known values.
     */
    protected String configType;

    public Config() {
    }

    public Long getConfigId() {
        return configId;
    }

    public void setConfigId(Long configId) {
        this.configId = configId;
    }

    public String getConfigKey() {
        return configKey;
    }

    public void setConfigKey(String configKey) {
        this.configKey = configKey;
    }

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }

    public String getConfigProperty() {
        return configProperty;
    }

    public void setConfigProperty(String configProperty) {
        this.configProperty = configProperty;
    }

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

}
