/*
 * A JSONObject that can also be built from a raw resource; createFromRawResource reads the
 * resource into a string and returns null, after printing the stack trace, when the text is not
 * valid JSON.
 */
package com.dalrador.android.fcgeneral;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONException;
import org.json.JSONObject;

public class FCJSONObject extends JSONObject {
	
	public FCJSONObject( String jsonString ) throws JSONException {
		super( jsonString );
	}
	
	static FCJSONObject createFromRawResource( Context context, int resourceId ) {
		FCJSONObject ret = null;
		Resources resources = context.getResources();
		String jsonString = FCUtility.rawResourceToString( resources, resourceId );
		
		try {
			ret = new FCJSONObject( jsonString );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		
		return ret;
	}

}
