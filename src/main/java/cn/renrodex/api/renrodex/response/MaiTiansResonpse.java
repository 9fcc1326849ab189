package cn.renrodex.api.renrodex.response;

import android.content.Context;

import cn.renrodex.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a renrodexId to renrodexName map from the bundled asset listNew.json, not from the network.
 */
public class MaiTiansResonpse {
	
	 private final String TAG = MaiTiansResonpse.class.getSimpleName();
	 
	 /**
	  * The map is final and filled in place, so calling init again adds to it and overwrites
	  * matching ids.
	  */
	 public final HashMap<Long, String> maitians = new HashMap<Long, String>();
	 
	 public void init(Context context){
			InputStreamReader inputStreamReader = null;
			BufferedReader reader = null;
			try {
				// Reading stops early on a missing asset or bad JSON; the error is logged and the
				// map keeps whatever entries were already added.
				inputStreamReader = new InputStreamReader(context.getResources().getAssets().open("listNew.json"));
				reader = new BufferedReader(inputStreamReader);
				StringBuilder sb = new StringBuilder("");
				String line = "";
				while ((line = reader.readLine()) != null) {
					// readLine drops the line breaks, which does not affect JSON parsing.
					sb.append(line);
				}
				JSONObject jsonobject = new JSONObject(sb.toString());
				// optJSONArray returns null when "data" is missing, and the loop below would then
				// throw NullPointerException, which these catch blocks do not handle.
				JSONArray array = jsonobject.optJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					// The cast throws ClassCastException if an array element is not an object.
					JSONObject star = (JSONObject) array.get(i);
					// A missing renrodexId becomes 0 and a missing name becomes an empty string, so
					// several bad entries all collapse into key 0.
					long id = star.optLong("renrodexId");
					String name = star.optString("renrodexName");
					maitians.put(id, name);
				}
			} catch (IOException e) {
				LogUtils.logE(TAG, "init", e);
			} catch (JSONException e) {
				LogUtils.logE(TAG, "init", e);
			} finally {
				// Closing the outer reader also closes the stream opened from the assets.
				if (inputStreamReader != null) {
					try {
						inputStreamReader.close();
					} catch (IOException e) {
						LogUtils.logE(TAG, "init", e);
					}
				}
			}
		}

}
