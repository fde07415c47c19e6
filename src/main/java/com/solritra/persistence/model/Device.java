/*
 * Holds one signed-in device both as a parsed JSON object and as a row of the device table;
 * ActiveAndroid stores the two enum fields under their constant names.
 */
package com.solritra.persistence.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solritra.persistence.model.enumeration.DeviceType;
import com.solritra.persistence.model.enumeration.Platform;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * A device signed in to the account. This device is sent with each sign-in by its id alone.
 */
@Table(name = "device")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Device extends BaseModel {

    /**
     * Unlike the code column of the catalogue models, deviceId has no unique constraint, so the
     * table does not merge two rows that carry the same id.
     */
    @Column(name = "deviceId")
    private String deviceId;

    @Column(name = "name")
    private String name;

    @Column(name = "platform")
    private Platform platform;

    @Column(name = "deviceType")
    private DeviceType deviceType;

    @Column(name = "creationDate")
    private Date creationDate;

    /**
     * Jackson and ActiveAndroid both create instances through this no-argument constructor before
     * filling the fields.
     */
    public Device() {
    }

    /**
     * The id-only form: name, platform, type and creation date all stay null.
     */
    public Device(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }
}
