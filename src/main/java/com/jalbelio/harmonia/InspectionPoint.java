/*
 * Firebase data model for one inspection point. It has eight stored properties, from the id to the
 * status flag, plus four display-only values (group name and image, journey id, done). The getters
 * of those four carry @Exclude, so Firebase leaves them out when it writes the object. Coordinates
 * are kept as strings.
 */
package com.jalbelio.harmonia;

import com.google.firebase.database.Exclude;

public class InspectionPoint {

    private String id;
    private String groupId;
    private String description;
    private String position;
    private String identifierQRCode;
    private String longitude;
    private String latitude;
    private boolean status;
    private String groupName;
    private String groupImage;
    private String journeyId;
    private boolean done;

    /**
     * Empty constructor needed by Firebase's getValue(Class), which builds the object first and
     * then fills it through the setters.
     */
    public InspectionPoint() {
    }

    /**
     * Sets the eight stored properties only. groupName, groupImage and journeyId stay null, and
     * done stays false, until their setters are called.
     */
    public InspectionPoint(String id, String groupId, String description, String position, String identifierQRCode, String longitude, String latitude, boolean status) {
        this.id = id;
        this.groupId = groupId;
        this.description = description;
        this.position = position;
        this.identifierQRCode = identifierQRCode;
        this.longitude = longitude;
        this.latitude = latitude;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getIdentifierQRCode() {
        return identifierQRCode;
    }

    public void setIdentifierQRCode(String identifierQRCode) {
        this.identifierQRCode = identifierQRCode;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * A getter named getStatus rather than isStatus still maps to the property name status for
     * Firebase.
     */
    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Exclude
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Exclude
    public String getGroupImage() {
        return groupImage;
    }

    public void setGroupImage(String groupImage) {
        this.groupImage = groupImage;
    }

    @Exclude
    public String getJourneyId() {
        return journeyId;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    /**
     * Like the other excluded values, done lives only on the object in memory and is not saved
     * with the point.
     */
    @Exclude
    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
