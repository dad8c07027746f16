/*
 * Serializable unit model that extends BeeUnit with resource lists and arrays, picture paths,
 * device entries, a tag description and an integer-keyed tag map. The history constructor copies
 * only the id, title, description, address and phone, leaving every added field null. The device
 * accessors grow deviceList on demand so callers can read or write by position without sizing the
 * list first, which requires deviceList to be set beforehand.
 */
package com.brilaren.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BeeUnitModel extends BeeUnit implements Serializable{

    public List<Resource> FMList;
    public List<Resource> XGList;
    public List<Resource> PMList;
    public Resource[] xiaoguotuArray;
    public Resource[] pingmiantuArray;
    public Resource[] fengmiantuArray;
    public String tagDesc;
    public Device[] deviceArray;
    public List<Device> deviceList;
    public String fmPicPath;
    public String xgPicPath;
    public String pmPicPath;

    /**
     * Keys are Integer, so a lookup with a Long key finds nothing even for an equal number.
     */
    public Map<Integer,String> tagMap;

    /**
     * Fields not copied here, including all lists and deviceList, stay null until their setters
     * run.
     */
    public BeeUnitModel(BeeUnitHistory beeUnitHistory){
        unitId=beeUnitHistory.getUnitId();
        unitTitle=beeUnitHistory.getUnitTitle();
        unitDesc=beeUnitHistory.getUnitDesc();
        unitAddress=beeUnitHistory.getUnitAddress();
        unitPhone=beeUnitHistory.getUnitPhone();
    }

    public List<Resource> getFMList() {
        return FMList;
    }

    public void setFMList(List<Resource> FMList) {
        this.FMList = FMList;
    }

    public List<Resource> getXGList() {
        return XGList;
    }

    public void setXGList(List<Resource> XGList) {
        this.XGList = XGList;
    }

    public List<Resource> getPMList() {
        return PMList;
    }

    public void setPMList(List<Resource> PMList) {
        this.PMList = PMList;
    }

    public Resource[] getXiaoguotuArray() {
        return xiaoguotuArray;
    }

    public void setXiaoguotuArray(Resource[] xiaoguotuArray) {
        this.xiaoguotuArray = xiaoguotuArray;
    }

    public Resource[] getPingmiantuArray() {
        return pingmiantuArray;
    }

    public void setPingmiantuArray(Resource[] pingmiantuArray) {
        this.pingmiantuArray = pingmiantuArray;
    }

    public Resource[] getFengmiantuArray() {
        return fengmiantuArray;
    }

    public void setFengmiantuArray(Resource[] fengmiantuArray) {
        this.fengmiantuArray = fengmiantuArray;
    }

    public String getTagDesc() {
        return tagDesc;
    }

    public void setTagDesc(String tagDesc) {
        this.tagDesc = tagDesc;
    }

    public Device[] getDeviceArray() {
        return deviceArray;
    }

    public void setDeviceArray(Device[] deviceArray) {
        this.deviceArray = deviceArray;
    }

    public List<Device> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<Device> deviceList) {
        this.deviceList = deviceList;
    }

    /**
     * Pads the list with blank Device objects up to index, then returns that element: with two
     * entries, getDevice(4) adds three and returns the new blank at index 4. A negative index
     * skips the loop and fails in get.
     */
    public Device getDevice(int index){
        while (index>=deviceList.size()){
            deviceList.add(new Device());
        }
        return deviceList.get(index);
    }
    /**
     * Pads the same way, then replaces the slot: setDevice(2, d) on an empty list leaves blank
     * Devices at 0 and 1 and d at 2.
     */
    public void setDevice(int index,Device device){
        while (index>=deviceList.size()){
            deviceList.add(new Device());
        }
        deviceList.set(index,device);
    }
    public String getFmPicPath() {
        return fmPicPath;
    }

    public void setFmPicPath(String fmPicPath) {
        this.fmPicPath = fmPicPath;
    }

    public String getXgPicPath() {
        return xgPicPath;
    }

    public void setXgPicPath(String xgPicPath) {
        this.xgPicPath = xgPicPath;
    }

    public String getPmPicPath() {
        return pmPicPath;
    }

    public void setPmPicPath(String pmPicPath) {
        this.pmPicPath = pmPicPath;
    }

    public Map<Integer, String> getTagMap() {
        return tagMap;
    }

    public void setTagMap(Map<Integer, String> tagMap) {
        this.tagMap = tagMap;
    }

}
