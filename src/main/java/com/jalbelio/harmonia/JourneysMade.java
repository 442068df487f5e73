/*
 * Firebase data model for one journey record: the group, rm and user names and ids, with a date
 * and a timestamp, all held as strings.
 */
package com.jalbelio.harmonia;

public class JourneysMade {

    private String id;
    private String groupId;
    private String groupName;
    private String rmId;
    private String rmName;
    private String date;
    private String userName;
    private String timestamp;

    /**
     * No-argument constructor for Firebase deserialization. The class has no setters, so other
     * code builds it through the eight-argument constructor.
     */
    public JourneysMade() {
    }

    /**
     * Arguments are stored in the given order; note that timestamp is a string, not a number.
     */
    public JourneysMade(String id, String groupId, String groupName, String rmId, String rmName, String date, String userName, String timestamp) {
        this.id = id;
        this.groupId = groupId;
        this.groupName = groupName;
        this.rmId = rmId;
        this.rmName = rmName;
        this.date = date;
        this.userName = userName;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getRmId() {
        return rmId;
    }

    public String getRmName() {
        return rmName;
    }

    public String getDate() {
        return date;
    }

    public String getUserName() {
        return userName;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
