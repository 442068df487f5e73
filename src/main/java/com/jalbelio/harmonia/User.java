/*
 * Holds one user's record for the Firebase Realtime Database mapper, which builds it through the
 * empty constructor and the setters and writes it from the getters. Only seen is kept out of what
 * is written.
 */
package com.jalbelio.harmonia;

import com.google.firebase.database.Exclude;

public class User {

    private String id;
    private String username;
    private String email;
    private String cpf;
    private String phone;
    private String dateofbirth;
    private int profile;
    /**
     * Whether the account is active. It is a real boolean, and the users popup switch rewrites it
     * under Users/<ID>/status.
     */
    private boolean status;
    private String image;
    private boolean seen;

    /**
     * Empty constructor for the mapper.
     */
    public User() {
    }

    /**
     * Sets every field except seen, which stays false.
     */
    public User(String id, String username, String email, String cpf, String phone, String dateofbirth, int profile, boolean status, String image) {
        this.id = id;
        this.username = username;
        this.email = email;
        this.cpf = cpf;
        this.phone = phone;
        this.dateofbirth = dateofbirth;
        this.profile = profile;
        this.status = status;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDateofbirth() {
        return dateofbirth;
    }

    public void setDateofbirth(String dateofbirth) {
        this.dateofbirth = dateofbirth;
    }

    public int getProfile() {
        return profile;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }

    /**
     * Named get rather than is; the mapper still reads it as the status property.
     */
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

    /**
     * Excluding the getter keeps seen out of what the mapper writes to the database.
     */
    @Exclude
    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }
}
