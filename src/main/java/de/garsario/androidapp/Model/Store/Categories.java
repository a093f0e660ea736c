/*
 * Serializable holder of a ProductGroup list, null by default, and an initially empty integer
 * list.
 */
package de.garsario.androidapp.Model.Store;

import java.io.Serializable;
import java.util.ArrayList;

public class Categories implements Serializable {

	public ArrayList<ProductGroup> ProG;
	public ArrayList<Integer> GrWFav = new ArrayList<Integer>();

}
