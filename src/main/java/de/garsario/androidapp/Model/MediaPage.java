/*
 * Serializable page record holding a page number, a width and a height, plus three more ints.
 */
package de.garsario.androidapp.Model;

import java.io.Serializable;

public class MediaPage implements Serializable {
    public int PageNumber;
    public int Width;
    public int Height;

    public int W;
    public int H;
    public int P;
}
