/*
 * Serializable product group tree node with id, name, parent id and link, leaf flag, and child
 * groups. Nodes order by count.
 */
package de.garsario.androidapp.Model.Store;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductGroup implements Comparable<ProductGroup>, Serializable {

	public int PrGId = -1;
	public String PrGName = "";
	public int ParGId = -1;
	public boolean IsLL;
	public ArrayList<ProductGroup> ChG = new ArrayList<ProductGroup>();
	/**
	 * Static and not final, so one value is shared by every instance and can be reassigned.
	 */
	public static String PRODUCT_NAME = "Default" ;
	public ProductGroup ParG;
	public int cou=0;
	@Override
	public int compareTo(ProductGroup arg0) {
		int result = 0;
		if(cou<arg0.cou){
			result = 1;
		}else if (cou == arg0.cou){
			result = 0;
		}else{
			result = -1;
		}
		return result;
	}
	
	
	public int getCount(){
		return cou;
	}
}
