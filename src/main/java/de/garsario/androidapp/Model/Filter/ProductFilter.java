/*
 * Serializable product filter options: a search text that starts empty and five boolean switches
 * that all start false.
 */
package de.garsario.androidapp.Model.Filter;

import java.io.Serializable;

public class ProductFilter implements Serializable {

    public String ProductSuche = "";
    public boolean NurPicks = false;
    public boolean NurCoupons = false;
    public boolean NurZugabe = false;
    public boolean NurFavoritenmaerkte = false;
    public boolean NurFavoritenprodukte = false;
}
