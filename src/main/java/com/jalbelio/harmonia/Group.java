/*
 * Plain bean for a group, mapped by Firebase through the no-argument constructor and getter/setter
 * pairs. toString returns the name, which is the text the group spinner in EventInfoActivity
 * shows.
 */
package com.jalbelio.harmonia;

import com.google.firebase.database.Exclude;

public class Group {

    private String id;
    private String name;
    /**
     * A boolean here, unlike the text statuses of checklists. EventInfoActivity offers only groups
     * whose status is true, and a record without a status key reads as false.
     */
    private boolean status;
    private String image;
    private String address;
    private String cep;
    private String phone;
    private boolean inspectionPoint;

    public Group() {
    }

    /**
     * Leaves status false, so a group built this way counts as inactive.
     */
    public Group(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public Group(String id, String name, boolean status) {
        this.id = id;
        this.name = name;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Exclude
    public boolean isInspectionPoint() {
        return inspectionPoint;
    }

    public void setInspectionPoint(boolean inspectionPoint) {
        this.inspectionPoint = inspectionPoint;
    }

    @Override
    public String toString() {
        return name;
    }
}
