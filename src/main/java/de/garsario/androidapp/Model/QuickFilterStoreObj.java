/*
 * Serializable pair of strings sorted by RN ignoring case; equal RN values compare as 0 regardless
 * of IN.
 */
package de.garsario.androidapp.Model;

import java.io.Serializable;

public class QuickFilterStoreObj implements Comparable<QuickFilterStoreObj>, Serializable {

    public String RN = "";
    public String IN = "";

    @Override
    public int compareTo( QuickFilterStoreObj o ) {
        return this.RN.toLowerCase().compareTo( o.RN.toLowerCase() );
    }
}
