package com.jalmeto.cadrage.gallery.objects;

/**
 * A gallery project: its id and name (a row of the projects table). Id 0 is "default".
 */
public class ProjectObject {

    private int id;
    private String name;

    public ProjectObject(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
