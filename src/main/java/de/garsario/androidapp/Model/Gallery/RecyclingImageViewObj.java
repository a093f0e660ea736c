/*
 * Serializable state for one viewed image page: page number, image path, media and store ids, and
 * position. It also holds a reseller name and promotion page and number.
 */
package de.garsario.androidapp.Model.Gallery;

import de.garsario.androidapp.Model.MediaPage;

import java.io.Serializable;

public class RecyclingImageViewObj implements Serializable {

    public int mPage;
    public int mPriceCount = 0;
    public String mImagePath;
    public int mMediaID;
    public boolean isCurentPage = false;
    public MediaPage mMediaInfo = null;
    public int mPosition = 0;
    /**
     * Defaults to 3; mMediaInfo starts null, and mPriceCount and mPosition start at 0.
     */
    public float maxZoom = 3;

    public int mStoreId;
	public String mResellerName = "";
	public int mPromotionPage;
	public int mPromotionNumber;

}
