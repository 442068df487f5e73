/*
 * Firebase data model for a new user's record: id, cpf, an integer profile, and the group id and
 * name.
 */
package com.jalbelio.harmonia;

public class NewUser {

    private String id;
    private String cpf;
    private int profile;
    private String groupId;
    private String groupName;

    /**
     * There is only an empty constructor, so values come from Firebase's getValue(Class) or from
     * the setters. profile is 0 until it is set.
     */
    public NewUser() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public int getProfile() {
        return profile;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
