/*
 * Runs one HTTP(S) request off the UI thread as an AsyncTask and passes the response text to a
 * DownloadCallback. onPreExecute checks the callback's active network and cancels early when it is
 * unusable. doInBackground builds a cache file name from the URL path and parameters. It returns
 * SaveData's stored text unless a download is forced, and otherwise picks POST or GET and the
 * HttpsURLConnection or HttpURLConnection variant by API level, retrying with the
 * HttpURLConnection variant when the HTTPS one throws RuntimeException. Fresh, non-empty responses
 * without error markers are saved to the cache, and onPostExecute delivers either the text or an
 * exception message.
 */
package de.garsario.androidapp.HTTPS;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import de.garsario.androidapp.R;
import de.garsario.androidapp.SaveData.SaveData;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class HttpsService extends AsyncTask<HttpsServiceParameter, Integer, HttpsService.Result> {

    /**
     * Supplies the resources for the REFERER header and the SaveData instance; only the
     * callback-only constructor leaves it null.
     */
    private Context mContext = null;
    private Activity mActivity;
    /**
     * When true, cached text is ignored and a download is always made; the fresh result is then
     * saved over the cache entry.
     */
    private Boolean httpForce = false;

    /**
     * Keeps the Activity for Toasts and for the network check in doInBackground, and uses its
     * application context for resources and caching.
     */
    public HttpsService(Activity caller, DownloadCallback<String> callback) {
        this.mActivity = caller;
        this.mContext = this.mActivity.getApplicationContext();
        setCallback(callback);
    }
    /**
     * Same as the two-argument Activity constructor, with overwrite stored as httpForce to bypass
     * the cache.
     */
    public HttpsService(Activity caller, DownloadCallback<String> callback, Boolean overwrite) {
        this.mActivity = caller;
        this.mContext = this.mActivity.getApplicationContext();

        setCallback(callback);
        this.httpForce=overwrite;
    }


    /**
     * With only a Context, mActivity stays null, so isNetworkAvailable reports true and no Toasts
     * are shown.
     */
    public HttpsService(Context caller, DownloadCallback<String> callback) {
        this.mContext = caller;

        setCallback(callback);
    }
    public HttpsService(Context caller, DownloadCallback<String> callback, Boolean overwrite) {
        this.mContext = caller;

        setCallback(callback);
        this.httpForce=overwrite;
    }

    /**
     * Both mActivity and mContext stay null here, and doInBackground then skips the POST download
     * entirely.
     */
    public HttpsService(DownloadCallback<String> callback) {
        setCallback(callback);
    }


    /**
     * Carries either the response text or the exception that stopped the download; onPostExecute
     * checks the exception first.
     */
    public class Result {
        public String mResultValue;
        public Exception mException;
        public Result(String resultValue) {
            mResultValue = resultValue;
        }
        public Result(Exception exception) {
            mException = exception;
        }
    }
    private static final String TAG = "HttpsService";
    /**
     * Used twice: onPreExecute asks it for the active network, and onPostExecute reads it at
     * delivery time, so a later setCallback redirects results.
     */
    private DownloadCallback<String> mCallback;

    /**
     * Runs on the UI thread before the download. A network that is missing, not connected, or
     * neither Wi-Fi nor mobile makes the task report null to the callback and cancel itself.
     * Because of the cancel, onCancelled runs instead of onPostExecute, so finishDownloading is
     * not called in this case.
     */
    @Override
    protected void onPreExecute() {
        try {
            if (mCallback != null) {
                NetworkInfo networkInfo = mCallback.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnected() || (networkInfo.getType() != ConnectivityManager.TYPE_WIFI && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE)) {
                    if (mActivity != null) {
                        Toast.makeText(mActivity, "KEINE INTERNETVERBINDUNG", Toast.LENGTH_SHORT).show();
                    }
                    mCallback.updateFromDownload(null);
                    cancel(true);
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Only the first parameter object is used. When any check fails before a Result is built, the
     * method returns null and onPostExecute then calls nothing on the callback.
     */
    @Override
    protected Result doInBackground(HttpsServiceParameter... ServiceParameter) {
        Result result = null;
        try {
            // isNetworkAvailable only consults the Activity; without one it always assumes a
            // connection.
            if (!isNetworkAvailable(this.mActivity)) {
                if (this.mActivity != null) {
                    Toast.makeText(this.mActivity, "Verbindung zum Server unterbrochen", Toast.LENGTH_SHORT).show();
                }
            } else {
                try {
                    // isCancelled is checked again here because onPreExecute may have cancelled; a
                    // null or empty URL also leaves the result null.
                    if (!isCancelled() && ServiceParameter[0].Url != null && ServiceParameter[0].Url.length() > 0) {
                        try {
                            String urlString = ServiceParameter[0].Url;
                            URL url = new URL(urlString);
                            String resultString = "";
                            String filename = "";
                            boolean loadedFromCache = false;
                            try {
                                // Example: a path of "/api/v1/items" becomes "_api_v1_items",
                                // followed by the parameter string with every "/" also replaced by
                                // "_", so each distinct parameter set gets its own cache entry.
                                filename = url.getPath().replace("/","_") + Helper.ParametereString(ServiceParameter[0].ParameterList).replace("/","_");
                                SaveData.GetInstance(mContext).DeleteOldData();
                                resultString = SaveData.GetInstance(mContext).Read(filename);
                            }catch (Exception e){
                                // A failed cache read is only logged; resultString stays empty, so
                                // a download follows.
                                Log.e("HttpsService", "doInBackground()/SaveLocal: " + e.getMessage());
                            }
                            // Locally saved data is used unless a download is forced
                            if (resultString != "" && !httpForce){
                                loadedFromCache = true;
                            }else {
                                // POST is used only when there is at least one parameter and
                                // PostRequestMethod is set; otherwise the parameters go into the
                                // GET query built by correctUrl.
                                if (ServiceParameter[0].ParameterList.size() > 0 && ServiceParameter[0].PostRequestMethod){
                                    try {
                                        // In this branch nothing is downloaded and resultString
                                        // keeps what the cache read gave, so an empty value ends
                                        // in the "No response received." exception below.
                                        if ((this.mActivity  == null && this.mContext  == null) || ServiceParameter[0].PostRequestNewMethod){
                                        }else {
                                            // Both version checks run, but exactly one matches:
                                            // API 21 and later use the HttpsURLConnection variant.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                                resultString = downloadPOST_SSL(url, ServiceParameter[0].ParameterList);
                                            }
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                                                resultString = downloadPOST_HTTP(url, ServiceParameter[0].ParameterList);
                                            }
                                        }
                                    } catch (RuntimeException e) {
                                        // The HTTPS variants wrap an SSLHandshakeException in a
                                        // RuntimeException, which lands here and repeats the
                                        // request through the HttpURLConnection variant.
                                        resultString = downloadPOST_HTTP(url, ServiceParameter[0].ParameterList);
                                    }
                                }else {
                                    // urlString now carries the encoded query string, while
                                    // filename above was derived from the bare path.
                                    urlString = correctUrl(ServiceParameter[0]);
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                            resultString = downloadGET_SSL(urlString);
                                        }
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                                            resultString = downloadGET_HTTP(urlString);
                                        }
                                    } catch (RuntimeException e) {
                                        resultString = downloadGET_HTTP(urlString);
                                    }
                                }
                            }
                            if (resultString != null && resultString != "") {
                                result = new Result(resultString);
                            }
                            else {
                                // This IOException is caught below, so the callback receives "No
                                // response received." as its text.
                                throw new IOException("No response received.");
                            }
                            try {
                                // The GET helpers return texts such as " Error Code: 404" instead
                                // of content; these are still delivered but never cached, and text
                                // read from the cache is not written back.
                                if (!loadedFromCache && resultString != "" && !resultString.contains("Error Code") && !resultString.contains("Error Message")){
                                    SaveData.GetInstance(mContext).Save(filename, resultString);
                                }
                            } catch (Exception e) {
                                Log.e("HTTPS/doInBackground", e.getMessage());
                            }
                        } catch(Exception e) {
                            // Any failure in this block becomes a Result whose exception message
                            // is what the callback receives.
                            result = new Result(e);
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * A null result, for example from no network or an empty URL, delivers nothing. An exception
     * with a null message reaches the callback as null, and finishDownloading follows either
     * delivery.
     */
    @Override
    protected void onPostExecute(Result result) {
        try {
            if (result != null && mCallback != null) {
                if (result.mException != null) {
                    mCallback.updateFromDownload(result.mException.getMessage());
                }
                else if (result.mResultValue != null) {
                    mCallback.updateFromDownload(result.mResultValue);
                }
                mCallback.finishDownloading();
            }
        } catch (Exception e) {
            Log.e("HTTPSService","onPostExecute(): " + e.getMessage());
        }
    }

    /**
     * Left empty: after a cancel, onPreExecute has already reported null, and onPostExecute is
     * skipped.
     */
    @Override
    protected void onCancelled(Result result) {
    }


    /**
     * Posts the form-encoded parameters with 9-second timeouts. The body is encoded with the
     * platform's default charset, and the fixed-length streaming mode uses the byte count of that
     * same array. Failures inside the try return "" or whatever was read; only closing the stream
     * can throw out of the method.
     */
    private String downloadPOST_HTTP(URL url, Map<String, Object> ParameterList) throws IOException {

        InputStream stream = null;
        HttpURLConnection connection = null;
        String result = "";
        Boolean gzippedInputStreamException = false;

        ParameterList.entrySet().iterator();
        String finalurlrepair = Helper.ParametereString(ParameterList);
        byte[] postData = finalurlrepair.getBytes();

        connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);

            connection.setReadTimeout(9000 );
            connection.setConnectTimeout(9000 );

            connection.setFixedLengthStreamingMode(postData.length);
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");

            connection.setRequestProperty("http.useragent", System.getProperty("http.agent"));
            // The REFERER value is the httpUrlReferer string resource followed directly by the app
            // version.
            connection.setRequestProperty("REFERER", this.mContext.getResources().getString(R.string.httpUrlReferer) + AppObject.Instance().getAppVersion(this.mContext));

            OutputStream out = connection.getOutputStream();
            out.write(postData);
            out.close();
            // getContentType waits for the response headers; without a content type nothing is
            // read and "" is returned.
            if (connection != null && connection.getContentType() != null) {
                try {
                    // A gzip response is decompressed and read by readItGoogle, capped at 500000
                    // characters; any other encoding is read in full by readStream.
                    if (!"gzip".equalsIgnoreCase(connection.getContentEncoding()))
                        throw new IOException("Response is not gzipped");
                    stream = new GZIPInputStream(connection.getInputStream());
                } catch (IOException e) {
                    // Response is not gzipped, read it as plain text
                    try {
                        // Marks that the plain body has already been read, so the gzip read below
                        // is skipped.
                        gzippedInputStreamException = true;
                        stream = connection.getInputStream();
                        result = readStream(stream);
                    } catch (IOException e1) {
                        // getInputStream throws for error status codes, so an error response gives
                        // "".
                        Log.e(TAG,"IOException conn if:" + url);
                        result = "";
                    } catch (Exception e1){
                    }
                } catch (Exception e){
                }

                if (!gzippedInputStreamException) {
                    try {
                        result = readItGoogle(stream);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // These steps also run after an exception, so the connection is released on every
            // path.
            if (stream != null) {
                stream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }
    /**
     * Same POST request as downloadPOST_HTTP, but over HttpsURLConnection and with a different
     * reading of plain responses. A handshake failure leaves the method as a RuntimeException,
     * which doInBackground uses to fall back; every other exception gives "" or the text read so
     * far.
     */
    private String downloadPOST_SSL(URL url, Map<String, Object> ParameterList) throws IOException {

        InputStream stream = null;
        String result = "";
        Boolean gzippedInputStreamException = false;

        ParameterList.entrySet().iterator();
        String finalurlrepair = Helper.ParametereString(ParameterList);
        byte[] postData = finalurlrepair.getBytes();

        HttpsURLConnection connection = null;
        try {

            // The cast sits inside the try, so a URL that does not open an HttpsURLConnection only
            // leads to an empty result.
            connection = (HttpsURLConnection) url.openConnection();

            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);

            connection.setReadTimeout(9000 );
            connection.setConnectTimeout(9000 );

            connection.setFixedLengthStreamingMode(postData.length);

            connection.setRequestMethod("POST");

            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");

            connection.setRequestProperty("http.useragent", System.getProperty("http.agent"));
            connection.setRequestProperty("REFERER", this.mContext.getResources().getString(R.string.httpUrlReferer) + AppObject.Instance().getAppVersion(this.mContext));

            OutputStream out = connection.getOutputStream ();
            out.write (postData);
            out.close ();

            if (connection != null && connection.getContentType() != null) {
                try {
                    if (!"gzip".equalsIgnoreCase(connection.getContentEncoding()))
                        throw new IOException("Response is not gzipped");
                    stream = new GZIPInputStream(connection.getInputStream());
                } catch (IOException e) {
                    gzippedInputStreamException = true;
                    connection.getErrorStream();
                    result = "";
                    // Not gzipped: only a 200 response body is returned, an error body is read and dropped
                    try {
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            stream = new BufferedInputStream(connection.getInputStream());
                            result = readStream(stream);
                        } else {
                            stream = new BufferedInputStream(connection.getErrorStream());
                            readStream(stream);
                        }
                    } catch (IOException e1) {
                        // When reading by status code fails, one last plain read of the input
                        // stream is attempted.
                        try {
                            stream = connection.getInputStream();
                            result = readStream(stream);
                        } catch (Exception e2) {
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    if (!gzippedInputStreamException) {
                        // For gzip responses the stream is still open here, and the finally block
                        // closes it after reading.
                        result = readItGoogle(stream);
                    }
                } catch (Exception e) {
                }
            }

        } catch (SSLHandshakeException e) {
            // Wrapping as RuntimeException lets it pass the IOException-only signature up to
            // doInBackground's fallback.
            throw new RuntimeException(e);

        } catch(Exception e) {
        } finally {
            if (stream != null) {
                stream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Sends a GET request to the full URL with 15-second timeouts. A null result means no error so
     * far: a non-200 status returns text such as " Error Code: 500". An exception before the
     * response returns null, which doInBackground turns into "No response received.".
     */
    private String downloadGET_HTTP(String urlString) throws IOException {
        InputStream stream = null;
        HttpURLConnection connection = null;
        String result = null;
        try {
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");

            connection.setDoInput(true);
            connection.setDoOutput(true);


            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");

            connection.setRequestProperty("http.useragent", System.getProperty("http.agent"));
            connection.setRequestProperty("REFERER", this.mContext.getResources().getString(R.string.httpUrlReferer) + AppObject.Instance().getAppVersion(this.mContext));
            if (connection != null) {
                connection.connect();
            }
            // Progress values 0 and then 1, 0 are published around the body read.
            publishProgress(0);
            int responseCode = 0;
            // On failure the error text is returned instead of the content
            try {
                responseCode = connection.getResponseCode();
                if (responseCode != 200) {
                    result = " Error Code: "  + responseCode;
                }
            }
            catch (Exception e) {
                result = " / Error Message: "  + e.getMessage();
                String t = "Error GET downloadUrl(): " + result;
                Toast.makeText(this.mContext, t, Toast.LENGTH_SHORT).show();
            }
            if (result == null) {
                // Decompression is chosen by the Content-Encoding header, and the body is read in
                // full with no size cap.
                stream = "gzip".equalsIgnoreCase(connection.getContentEncoding()) ? new GZIPInputStream(connection.getInputStream()) : connection.getInputStream();
                publishProgress(1,0);
                result = readStream(stream);
            }
        } catch(Exception e) {
        } finally {
            if (stream != null) {
                stream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Same GET request as downloadGET_HTTP over HttpsURLConnection. The only differences are the "
     * Error Message: " prefix without a slash and the rethrown handshake failure that triggers the
     * fallback in doInBackground.
     */
    private String downloadGET_SSL(String urlString) throws IOException {
        InputStream stream = null;
        HttpsURLConnection connection = null;
        String result = null;
        try {
            connection = (HttpsURLConnection) new URL(urlString).openConnection();

            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");

            connection.setDoInput(true);
            connection.setDoOutput(true);


            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");

            connection.setRequestProperty("http.useragent", System.getProperty("http.agent"));
            connection.setRequestProperty("REFERER", this.mContext.getResources().getString(R.string.httpUrlReferer) + AppObject.Instance().getAppVersion(this.mContext));
            if (connection != null) {
                connection.connect();
            }
            publishProgress(0);

            int responseCode = 0;
            // On failure the error text is returned instead of the content
            try {
                responseCode = connection.getResponseCode();

                if (responseCode != 200) {
                    result = " Error Code: "  + responseCode;
                }
            } catch (Exception e) {
                result = " Error Message: "  + e.getMessage();
                String t = "Error GET downloadUrl(): " + result;
                Toast.makeText(this.mContext, t, Toast.LENGTH_SHORT).show();
            }
            if (result == null) {
                stream = "gzip".equalsIgnoreCase(connection.getContentEncoding()) ? new GZIPInputStream(connection.getInputStream()) : connection.getInputStream();
                publishProgress(1,0);
                result = readStream(stream);
            }
        } catch (SSLHandshakeException e) {
            throw new RuntimeException(e);

        } catch(Exception e) {
        } finally {
            if (stream != null) {
                stream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Reads at most maxReadSize characters as UTF-8 and does not close the reader; the caller
     * closes the stream. A zero-length buffer reads 0 characters and the budget check ends the
     * loop, while a negative size fails when the buffer is created. An error during reading keeps
     * the text read so far.
     */
    public String readStream(InputStream stream, int maxReadSize) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        char[] rawBuffer = new char[maxReadSize];
        int readSize;
        StringBuffer buffer = new StringBuffer();

        try {
            // The read comes before the budget check, so once the budget reaches zero one more
            // chunk is read from the stream and discarded.
            while (((readSize = reader.read(rawBuffer)) != -1) && maxReadSize > 0) {
                if (readSize > maxReadSize) {
                    // Example: with a budget of 10, a first read of 6 leaves 4; a second read of 6
                    // is cut to 4, and the budget then reaches 0.
                    readSize = maxReadSize;
                }
                buffer.append(rawBuffer, 0, readSize);
                maxReadSize -= readSize;
            }
        } catch (Exception e){

        }
        return buffer.toString();
    }

    /**
     * Reads the whole stream in 1024-character chunks and closes the reader, and with it the
     * stream, in finally. Throwables other than OutOfMemoryError and IOException still return the
     * partial text.
     */
    public String readStream(InputStream stream) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        final int BUFFSIZE = 1024;
        char[] buff = new char[BUFFSIZE];
        StringBuilder sb = new StringBuilder();
        try {
            int numRead = reader.read(buff);
            while ((numRead != -1)) {
                sb.append(buff, 0, numRead);
                numRead = reader.read(buff);
            }
        } catch (Throwable ex) {
            // A read that breaks off gives no text rather than the part read so far.
            if (ex instanceof OutOfMemoryError || ex instanceof IOException) {
                return "";
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    /**
     * A null stream or any failure gives "", so callers never receive null from here.
     */
    public String readItGoogle(InputStream is) {
        try {
            if (is != null) {
                return readStream(is,500000);
            }
        } catch (Exception e) {
        }
        return "";
    }

    private String correctUrl(HttpsServiceParameter ServiceParameter) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();

        try {
            result.append(ServiceParameter.Url);

            if (ServiceParameter.ParameterList.size() < 1) { return result.toString();}
            else {result.append("?");}

            for (Map.Entry<String, Object> entry : ServiceParameter.ParameterList.entrySet()) {
                result.append(entry.getKey());
                result.append("=");

                // "pw" is appended without URL encoding
                if (entry.getKey().equals("pw")){
                    result.append(entry.getValue().toString());
                }else{
                    result.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
                }
                result.append("&");
            }

            // Removes the "&" added after the last pair.
            result.deleteCharAt(result.lastIndexOf("&"));
        } catch (Exception e) {
        }
        return result.toString();
    }

    /**
     * Only checks that some network info exists, not that it is connected; a null caller counts as
     * available.
     */
    private boolean isNetworkAvailable(Activity Caller) {
        if (Caller != null){
            ConnectivityManager conMgr = (ConnectivityManager)Caller.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr.getActiveNetworkInfo() == null) {
                return false;
            }
            else {
                return true;
            }
        }else {
            return true;
        }
    }

    /**
     * Replacing the callback after start changes where onPostExecute delivers, because it reads
     * mCallback only when the task finishes.
     */
    public void setCallback(DownloadCallback<String> callback) {
        mCallback = callback;
    }
}
