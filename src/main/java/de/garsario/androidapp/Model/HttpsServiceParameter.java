/*
 * Holds one HTTPS service call: Url, a parameter map and two method flags, with activity and
 * context kept statically for all instances. SetAuthentifizierungsParam reads credentials from an
 * AppObject into the map, and Copy clones the url and parameters. Set the static activity before
 * constructing, so that context gets filled in.
 */
package de.garsario.androidapp.Model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import de.garsario.androidapp.AppObject.AppObject;
import de.garsario.androidapp.Helper.Helper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HttpsServiceParameter implements Serializable {

	/**
	 * Shared by every instance; the constructor sets it from activity only while it is still null.
	 */
	public static Context context;
	public static Activity activity;
	public String Url;
	public Map<String, Object> ParameterList;
	public boolean PostRequestMethod;
    public boolean PostRequestNewMethod;

	public HttpsServiceParameter() {
		ParameterList = new HashMap<String, Object>();
		PostRequestMethod = true;
		PostRequestNewMethod = false;

        if (activity != null && context == null) {
            context = activity.getApplicationContext();
        }
	}

	/**
	 * The copy gets a new map holding the same value references; its method flags are the
	 * constructor defaults, not this object's.
	 */
	public HttpsServiceParameter Copy() {
		HttpsServiceParameter p = new HttpsServiceParameter();
		p.Url = Url;
		for (Map.Entry<String, Object> entry : ParameterList.entrySet()) {
			p.ParameterList.put(entry.getKey(), entry.getValue());
		}
		return p;
	}

	public void SetAuthentifizierungsParam( boolean logged, AppObject objHelper ) {
        SetAuthentifizierungsParam( logged, objHelper, false );
	}

    /**
     * Logged in needs a non-empty email and token, otherwise a non-null uuid; if that value is
     * missing, nothing is added. A distance of 10 is put as perimeter 10000. Exceptions are logged
     * and swallowed, and entries already put stay in the map.
     */
    public void SetAuthentifizierungsParam( boolean logged, AppObject objHelper, boolean addDistance ) {

        try {

            if ( logged ) {

                if ( Helper.StringIsNullOrEmpty( objHelper.getEmail( activity ) ) || Helper.StringIsNullOrEmpty( objHelper.getToken( activity ) ) ) {
                    return;
                }

                ParameterList.put( "useremail", objHelper.getEmail( activity ) );
                ParameterList.put( "token", objHelper.getToken( activity ) );

                if ( addDistance ) {
                    //Wird in Metern übertragen!
                    ParameterList.put( "perimeter", (objHelper.getDistance() * 1000) );
                }
            }
            else {
                if (objHelper.getUUID( context ) == null) {
                    return;
                }

                ParameterList.put( "uuid", objHelper.getUUID( context ).toString() );

                if ( addDistance ) {
                    //Wird in Metern übertragen!
                    ParameterList.put("perimeter", (objHelper.getDistance() * 1000));
                }
            }
        }
        catch (Exception ex) {
            Log.e( "SetAuthentifizParam", ex.getMessage() );
        }
    }
}
