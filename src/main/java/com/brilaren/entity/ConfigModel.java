/*
 * Config record extended with two nullable Integer fields, order and second, plus constructors
 * that set the inherited fields directly.
 */
package com.brilaren.entity;

public class ConfigModel extends Config {

    public Integer order;

    public Integer second;

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getSecond() {
        return second;
    }

    public void setSecond(Integer second) {
        this.second = second;
    }




    public ConfigModel() {
    }

    /**
     * Only the id is set; every other field keeps its default, null for the objects.
     */
    public ConfigModel(Long configId) {
        this.configId = configId;
    }

    public ConfigModel(Long configId, String configKey, String configValue, String configProperty, String configType) {
        this.configId = configId;
        this.configKey = configKey;
        this.configValue = configValue;
        this.configProperty = configProperty;
        this.configType = configType;

    }


}
