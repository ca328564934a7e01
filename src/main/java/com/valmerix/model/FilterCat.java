/*
 * Immutable: all three values are fixed at construction and the getters only return them, so a new
 * pick needs a new FilterCat.
 */
package com.valmerix.model;

/**
 * A category-filter pick: the row's position, the picked category's hierarchy and the array
 * resource the rows came from.
 */
public class FilterCat {

    private final int position;
    private final String hierarchies;
    private final int listResource;

    /**
     * Stores the values as given, with no checks; hierarchies may be null.
     */
    public FilterCat(int position, String hierarchies, int listResource) {
        this.position = position;
        this.hierarchies = hierarchies;
        this.listResource = listResource;
    }

    public int getPosition() {
        return position;
    }

    public String getHierarchies() {
        return hierarchies;
    }

    public int getListResource() {
        return listResource;
    }
}
