/*
 * Plain bean for a checklist with an id, a name and a text status, mapped by Firebase through the
 * no-argument constructor. toString returns the name, so an ArrayAdapter of CheckList objects
 * shows one name per row.
 */
package com.jalbelio.harmonia;

public class CheckList {

    private String id;
    private String name;
    private String status;

    public CheckList() {
    }

    /**
     * This constructor leaves status null.
     */
    public CheckList(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public CheckList(String id, String name, String status) {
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return name;
    }
}
