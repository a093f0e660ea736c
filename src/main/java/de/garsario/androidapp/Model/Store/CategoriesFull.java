/*
 * Holds a ProductGroupFull list, null by default, and an initially empty integer list of group
 * ids.
 */
package de.garsario.androidapp.Model.Store;

import java.util.ArrayList;

public class CategoriesFull {

	public ArrayList<ProductGroupFull> ProductGroup = null;
	public ArrayList<Integer> GroupsWithFavorites = new ArrayList<>();

}
