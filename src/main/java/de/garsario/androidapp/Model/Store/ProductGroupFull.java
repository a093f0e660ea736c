/*
 * Serializable product group tree node with id, name, parent id and link, leaf flag, and child
 * list. Nodes sort by count.
 */
package de.garsario.androidapp.Model.Store;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductGroupFull implements Comparable<ProductGroupFull>, Serializable {

	public int ProductGroupId = -1;
	public String ProductGroupName = "";
	public int ParentGroupId = -1;
	public boolean IsLeafLevel;
	public ArrayList<ProductGroupFull> ChildGroups = new ArrayList<ProductGroupFull>();
	public ProductGroupFull ParentGroup;
	public int count=0;
	@Override
	public int compareTo(ProductGroupFull arg0) {
		int result = 0;
		if(count<arg0.count){
			result = 1;
		}else if (count == arg0.count){
			result = 0;
		}else{
			result = -1;
		}
		return result;
	}
	
	
	public int getCount(){
		return count;
	}
}
