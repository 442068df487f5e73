/*
 * Plain data holder for one named phone number with an id: three nullable Strings, set through the
 * full constructor or the setters, with nothing checked.
 */
package com.jalbelio.harmonia;

public class UsefulPhoneNumber {

    private String id;
    private String namePhone;
    private String phoneNumber;

    /**
     * Needed by mappers that create an empty instance and then call the setters.
     */
    public UsefulPhoneNumber() {
    }

    public UsefulPhoneNumber(String id, String namePhone, String phoneNumber) {
        this.id = id;
        this.namePhone = namePhone;
        this.phoneNumber = phoneNumber;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNamePhone() {
        return namePhone;
    }

    public void setNamePhone(String namePhone) {
        this.namePhone = namePhone;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
