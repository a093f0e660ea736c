/*
 * Supplies autocomplete suggestions by asking the LookupCluster endpoint for terms that start with
 * the typed text. The filter's performFiltering sends the request, reads the whole response and
 * parses it as a JSON array of strings. publishResults then swaps that result into data, which
 * getCount and getItem read instead of the ArrayAdapter's own list. Text shorter than
 * CONSTRAINT_LEGTH sends no request and yields an empty result. serverPath builds the request
 * parameters and also sets the static activity on HttpsServiceParameter.
 */
package de.garsario.androidapp.Adapters.Search;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Model.HttpsServiceParameter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;

public class SearchAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    private ArrayList<String> data;
    private Activity mActivity = null;
    /**
     * Minimum number of characters before a lookup is made: "a" sends nothing, while "ab" sends a
     * query.
     */
    private int CONSTRAINT_LEGTH = 2;

    private Context mContext;

    public SearchAutoCompleteAdapter(Context context,Activity activity, int resource) {
        super(context, resource);
        data = new ArrayList<String>();
        mContext=context;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        return data.get(position);
    }

    @Override
    public Filter getFilter() {
        // Android's Filter calls performFiltering on a worker thread and publishResults on the UI
        // thread, so the network call stays off the UI thread.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                if (constraint != null && constraint.length() >= CONSTRAINT_LEGTH) {
                    InputStream i = null;
                    HttpURLConnection urlConnection = null;
                    try {
                        HttpsServiceParameter param = serverPath(constraint.toString());
                        // Helper.ParametereString encodes the parameters into a query string,
                        // which is appended after "?".
                        URL url = new URL(param.Url + "?" + Helper.ParametereString(param.ParameterList));
                        urlConnection = (HttpURLConnection) url.openConnection();
                        i = urlConnection.getInputStream();
                        // JSON Response Read Complete.
                        InputStreamReader _InputStreamReader = new InputStreamReader(i, "UTF-8");
                        StringBuilder sbJson = new StringBuilder();
                        String line = null;
                        BufferedReader reader = new BufferedReader(_InputStreamReader, 8192);

                        // readLine drops line breaks, so the lines are joined with nothing between
                        // them before parsing.
                        while ((line = reader.readLine()) != null) {
                            sbJson.append(line);
                        }

                        JSONArray responsedata = new JSONArray(sbJson.toString());
                        ArrayList<String> result = new ArrayList<String>();

                        for (int j = 0; j < responsedata.length(); j++) {
                            result.add(responsedata.getString(j));
                        }
                        filterResults.values = result;
                        filterResults.count = result.size();

                        // On any failure values stays null, so data keeps the previous suggestions
                        // while the result is empty.

                    } catch (Exception _Ex) {
                        _Ex.printStackTrace();
                    } finally {
                        // Runs on both success and failure, closing the stream and the connection
                        // if they were opened.
                        if (i != null) {
                            try {
                                i.close();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (urlConnection != null)
                            urlConnection.disconnect();
                    }

                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // data is replaced only by a non-null result. A count above zero refreshes the
                // list, and any other result invalidates it.
                if (results != null && results.values != null) {
                    data = (ArrayList<String>) results.values;
                }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else
                    notifyDataSetInvalidated();
            }


        };
        return filter;
    }

    private HttpsServiceParameter serverPath(String requestString) {
        // This is a static field, so the activity set here is shared by every user of
        // HttpsServiceParameter until the next assignment.
        HttpsServiceParameter.activity = mActivity;
        HttpsServiceParameter param = new HttpsServiceParameter();

        param.PostRequestMethod = true;
        param.Url = AppObject.MAIN_API_URL() + "LookupCluster";
        param.ParameterList.put("startsWith", requestString);
        param.SetAuthentifizierungsParam(false, AppObject.Instance());

        // Logs the request path at error level for every lookup.
        Log.e("loadAutoComplData/path:", Helper.getPath(param));

        return param;
    }
}
