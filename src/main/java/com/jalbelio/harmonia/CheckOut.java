/*
 * Plain bean for the end of a check-in: latitude and longitude as text plus a timestamp, mapped by
 * Firebase through the no-argument constructor and getter/setter pairs. CheckIn holds one of these
 * but excludes it from its own writes.
 */
package com.jalbelio.harmonia;

public class CheckOut {

    private String latitude;
    private String longitude;
    private long timestamp;

    public CheckOut() {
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
}
