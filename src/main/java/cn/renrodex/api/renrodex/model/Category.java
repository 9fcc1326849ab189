/*
 * A category id paired with its display name.
 */
package cn.renrodex.api.renrodex.model;

public class Category {

    public int categoryId;
    public String categoryName;
}
