/*
 * Holds a store name and its list of ChildInfo product entries. compareTo always returns 0, so
 * sorting treats all groups as equal, and a stable sort keeps their order.
 */
package de.garsario.androidapp.Helper;

import java.util.ArrayList;

public class GroupInfo implements Comparable<GroupInfo> {

    private String storeName;
    private ArrayList<ChildInfo> list = new ArrayList<ChildInfo>();

    public ArrayList<ChildInfo> getProductList() {

        return list;
    }

    public String getStoreName() {

        return storeName;
    }

    public void setProductList(ArrayList<ChildInfo> productList) {

        this.list = productList;
    }

    public void setStoreName(String storeName) {

        this.storeName = storeName;
    }

    @Override
    public int compareTo(GroupInfo another) {

        return 0;
    }

}
