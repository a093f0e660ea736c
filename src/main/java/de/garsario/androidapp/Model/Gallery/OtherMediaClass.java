/*
 * Groups reseller media pairs, a flat media list and one advertising record; all start null.
 */
package de.garsario.androidapp.Model.Gallery;

import java.util.ArrayList;

public class OtherMediaClass {

    public ArrayList<OtherResellerMedia> OtherResellerMedia;
    public ArrayList<OtherResellerMedia.Media> OtherMedia;
    public ViewMediaAdvertising ViewMediaAdvertising;

}
