/*
 * Contract between a background download and its caller: the download can query the active
 * network, and it reports progress, the typed result and completion.
 */
package de.garsario.androidapp.Interface;

import android.net.NetworkInfo;

/**
 * Receives the result of a background download (HttpsService).
 */
public interface DownloadCallback<T> {

    /**
     * Result of the download, or null when there is no network.
     */
    void updateFromDownload(T result);

    /**
     * The active network, null when the device is offline.
     */
    NetworkInfo getActiveNetworkInfo();

    void onProgressUpdate(int progressCode, int percentComplete);

    void finishDownloading();
}
