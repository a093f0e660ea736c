/*
 * Serializable string filter list, starting empty, with a positive flag starting false;
 * GsonRequest serializes it through a dedicated overload.
 */
package de.garsario.androidapp.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class TopFilterClass implements Serializable {

    public ArrayList<String> Filter     = new ArrayList<>();
    public boolean isFilterPositiv      = false;

    public TopFilterClass() {

    }
}
