/*
 * Serializable bundle of media pages, two service parameter objects, a frame list that starts null
 * and a frame flag. It also holds an integer list for cache clearing, which starts empty.
 */
package de.garsario.androidapp.Model.Gallery;

import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.Model.MediaFrame;
import de.garsario.androidapp.Model.MediaPage;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageViewerObj implements Serializable {

    public ArrayList<MediaPage> mMediaInfoList;
    public HttpsServiceParameter mPageInfoParam;
    public HttpsServiceParameter mPageImageParam;
    public ArrayList<MediaFrame> mFramelist = null;
    public boolean isFrameStar = false;
	public ArrayList<Integer> mClearCacheList = new ArrayList<>();

}
