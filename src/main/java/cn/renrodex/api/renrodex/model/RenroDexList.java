/*
 * Groups RenroDex entries with Category entries; both lists start empty, so the getters return an
 * empty list, not null, unless a setter stores null.
 */
package cn.renrodex.api.renrodex.model;

import java.util.ArrayList;

public class RenroDexList {

    public ArrayList<RenroDex> maitians = new ArrayList<RenroDex>();
    public ArrayList<Category> types = new ArrayList<Category>();


    public ArrayList<RenroDex> getMaitians() {
        return maitians;
    }

    public void setMaitians(ArrayList<RenroDex> maitians) {
        this.maitians = maitians;
    }

    public ArrayList<Category> getTypes() {
        return types;
    }

    public void setTypes(ArrayList<Category> types) {
        this.types = types;
    }
}
