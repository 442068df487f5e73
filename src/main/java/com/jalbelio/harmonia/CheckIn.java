/*
 * Holds one check-in as a bean that Firebase maps through its no-argument constructor and
 * getter/setter pairs. Only status, latitude, longitude, timestamp, month and year have plain
 * getters. Every getter marked @Exclude is left out when the object is written. The ids, date,
 * display names and nested check-out therefore live only on the object in memory and are not saved
 * with it.
 */
package com.jalbelio.harmonia;

import com.google.firebase.database.Exclude;

public class CheckIn {

    /**
     * Status and both coordinates are stored as text, not as numbers.
     */
    private String status;
    private String latitude;
    private String longitude;
    private long timestamp;
    private int month;
    private int year;
    private String userId;
    private String groupId;
    private String checklistId;
    private String date;
    private String userName;
    private String groupName;
    private String checklistName;
    /**
     * The nested check-out is excluded from writes, so saving a CheckIn never stores its check-out
     * with it.
     */
    private CheckOut checkOut;

    /**
     * Firebase needs this no-argument constructor to build the object from a snapshot before
     * calling the setters.
     */
    public CheckIn() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @Exclude
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Exclude
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Exclude
    public String getChecklistId() {
        return checklistId;
    }

    public void setChecklistId(String checklistId) {
        this.checklistId = checklistId;
    }

    @Exclude
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Exclude
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Exclude
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Exclude
    public String getChecklistName() {
        return checklistName;
    }

    public void setChecklistName(String checklistName) {
        this.checklistName = checklistName;
    }

    @Exclude
    public CheckOut getCheckOut() {
        return checkOut;
    }

    public void setCheckOut(CheckOut checkOut) {
        this.checkOut = checkOut;
    }
}
