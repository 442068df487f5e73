/*
 * Firebase data model for one inspection point as recorded in a round: the point's position,
 * description and coordinates, a checking value, and the coordinates captured at scan time, all as
 * strings. Unlike JourneysMadeRound, it has a setter for every field.
 */
package com.jalbelio.harmonia;

public class JourneysMadeRoundPoint {

    private String id;
    private String position;
    private String description;
    private String longitude;
    private String latitude;
    private String checking;
    /**
     * scan_latitude and scan_logitude hold the scan-time coordinates, kept apart from the point's
     * own latitude and longitude. The spelling scan_logitude is the one the getter and setter use,
     * so it is also the property name Firebase sees.
     */
    private String scan_latitude;
    private String scan_logitude;

    /**
     * Empty constructor for Firebase's getValue(Class), which then fills the fields through the
     * setters.
     */
    public JourneysMadeRoundPoint() {
    }

    public JourneysMadeRoundPoint(String id, String position, String description, String longitude, String latitude,
                                  String checking, String scan_latitude, String scan_logitude) {
        this.id = id;
        this.position = position;
        this.description = description;
        this.longitude = longitude;
        this.latitude = latitude;
        this.checking = checking;
        this.scan_latitude = scan_latitude;
        this.scan_logitude = scan_logitude;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getChecking() {
        return checking;
    }

    public void setChecking(String checking) {
        this.checking = checking;
    }

    public String getScan_latitude() {
        return scan_latitude;
    }

    public void setScan_latitude(String scan_latitude) {
        this.scan_latitude = scan_latitude;
    }

    public String getScan_logitude() {
        return scan_logitude;
    }

    public void setScan_logitude(String scan_logitude) {
        this.scan_logitude = scan_logitude;
    }
}
