/*
 * Wraps one shared Gson instance to turn objects into JSON and JSON back into typed objects or
 * lists. The constructor keeps the activity for error reporting and creates the Gson that both the
 * static GetGsonRequest overloads and the instance parsers read, so an instance must exist before
 * any static call. Parse failures are caught, reported via Helper.errorLogging when an activity is
 * set, and yield null.
 */
package de.garsario.androidapp.Model;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.Helper.Helper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class GsonRequest<T> {

    /**
     * Static, so all instances share it; each constructor call replaces it, and it is null until
     * the first one.
     */
    private static Gson gson = null;
    private T Obj;
    private Activity mActivity;
    
    public GsonRequest(Activity activity) {
        mActivity = activity;
        gson = new Gson();
    }

    public static <T> String GetGsonRequest( ArrayList<T> t ) {
        return gson.toJson( t );
    }

    public static <T> String GetGsonRequest( T t ) {
        return gson.toJson( t );
    }

    public static <T> String GetGsonRequest( Map<String,Boolean> mp ) {
        return gson.toJson( mp );
    }

    public static <T> String GetGsonRequest( TopFilterClass tfc ) {
        return gson.toJson( tfc );
    }

    /**
     * The obj argument is not read; the result type comes only from type, so type must describe
     * the whole list.
     */
    public ArrayList<T> GetGsonListRequest( String json, T obj, Type type ) {

        ArrayList<T> ret = null;

        try {
            ret = gson.fromJson( json, type );
        }
        catch (Exception e) {
            if ( mActivity != null ) {
                Helper.errorLogging( e, "GsonRequest/GetGsonRequest", mActivity );
            }
            ret = null;
        }

        return ret;
    }

    public <T> T GetGsonObjRequest( String json, T obj, Type type ) {

        try {
            return gson.fromJson( json, type );
        }
        catch (IllegalStateException | JsonSyntaxException e) {
            if ( mActivity != null ) {
                Helper.errorLogging( e, "GsonRequest/GetGsonObjRequest_1 json: " + json, mActivity );
            }
        }
        catch (Exception e) {
            if ( mActivity != null ) {
                Helper.errorLogging( e, "GsonRequest/GetGsonObjRequest", mActivity );
            }
        }
        return null;
    }

    public ArrayList<ResponsAllClass> jsonToSmallPriceList( String json ) {

        ArrayList<ResponsAllClass> ret = null;
        try {
            Type listType = new TypeToken< ArrayList<ResponsAllClass> >(){}.getType();

            ret = (ArrayList<ResponsAllClass>) gson.fromJson( json, listType );
        }
        catch (Exception e) {
            Log.e( "GsonRequest/ArrayList", e.getMessage() );
            if ( mActivity != null ) {
                Helper.errorLogging( e, "JsonConverter/jsonToSmallPrice", mActivity );
            }
            ret = null;
        }

        return ret;
    }

    public Gson getGson() {
        return gson;
    }
}
