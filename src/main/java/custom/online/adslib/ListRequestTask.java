/*
 * Fetches a JSON array of promoted apps in the background, picks the first entry that has not been
 * shown before and is not installed, loads its image through Volley's ImageLoader and shows it in
 * an AddDialogFragment. App ids that have been shown are kept as a JSON array in shared
 * preferences, so later runs skip them, and ids no longer present in the response are pruned from
 * that list. Whenever there is no ad to show, onCancelClick is called on the listener if one is
 * set. When the dialog is shown, ctx must be a FragmentActivity.
 */
package custom.online.adslib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListRequestTask extends AsyncTask<String, String, String> {

    /**
     * Used for the preferences, package lookups and the image loader, and as the host activity for
     * the dialog; it is package-visible so the owner can swap in a new activity.
     */
    Context ctx;
    /**
     * The endpoint can be overridden with the adslib.url system property; otherwise the default is
     * used.
     */
    String url = System.getProperty("adslib.url", "http://adserver.example/newad/ad.php");

    SharedPreferences prefs;
    /**
     * Set this before execute; it may stay null, because every cancel call checks it first.
     */
    public AddDialogFragment.OnDialogClickListener onDialogClickListener;

    public static final String PREFS_NAME = "ADS_APPS";
    public static final String PREFS_JSON_KEY = "jsonData";
    public static final String TAG_AD_DIALOG = "AD_DIALOG";

    /**
     * The preferences handle is taken once here, so it stays bound to the context given at
     * construction.
     */
    public ListRequestTask(Context ctx) {
        this.ctx = ctx;
        prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    /**
     * params are ignored; the task sends an empty POST and returns the whole body, decoded as
     * ISO-8859-1, or null if the request or the read fails.
     */
    @Override
    protected String doInBackground(String... params) {

        InputStream is = null;
        String json = null;

        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();
        } catch (Exception e) {

            e.printStackTrace();
        }
        // If the request failed, is is still null, so building the reader throws; that is caught
        // below and json stays null.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // Line breaks are dropped while joining, which does not affect JSON parsing.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            json = sb.toString();

        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());


        }


        return json;
    }

    /**
     * Treats each entry's "appid" as an Android package name; the app counts as installed when
     * PackageManager can resolve it.
     */
    public boolean isPackageExisted(String targetPackage) {
        PackageManager pm = ctx.getPackageManager();
        boolean existed = false;
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
            existed = true;
        } catch (PackageManager.NameNotFoundException e) {
            existed = false;
        }
        return existed;
    }


    @Override
    protected void onPostExecute(final String s) {


        // A null result means the network call or the read failed.
        if (s == null) {
            if (onDialogClickListener != null) {
                onDialogClickListener.onCancelClick();
            }
        } else {
        try {
            final JSONArray jsonArray = new JSONArray(s);
            if (jsonArray.length() <= 0) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onCancelClick();
                }
            } else {

                JSONObject jsonObject = null;
                final JSONArray finalJsonDataArrays;

                // A stored history selects the filtering path; without one, this is the first run
                // and only the install check applies.
                if (prefs.getString(PREFS_JSON_KEY, null) != null) {
                    String jsonData = prefs.getString(PREFS_JSON_KEY, null);

                    final JSONArray jsonDataArrays = new JSONArray(jsonData);

                    // Chooses the first response entry that is not in the history and not
                    // installed. Example: response [A,B], history [A], B not installed: A equals a
                    // stored id and is rejected; B differs from A and is not installed, so B is
                    // chosen.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObj = jsonArray.getJSONObject(i);

                        boolean isValid = true;
                        // The install check only runs inside this loop, so with an empty stored
                        // array it never runs; the branch below covers that case separately.
                        for (int h = 0; h < jsonDataArrays.length(); h++) {
                            JSONObject jsonDataObj = jsonDataArrays.getJSONObject(h);

                            if (jsonObj.getString("appid").equals(jsonDataObj.getString("appid"))) {
                                isValid = false;
                            }else if (isPackageExisted(jsonObj.getString("appid"))){
                                isValid = false;
                            }


                        }

                        if (jsonDataArrays.length() == 0){
                            if (!isPackageExisted(jsonObj.getString("appid")))
                            {
                                jsonObject = jsonObj;
                                break;
                            }

                        }else {
                            if (isValid) {
                                jsonObject = jsonObj;
                                break;
                            }
                        }
                    }

                    // Keeps only the history entries whose appid occurs anywhere in the raw
                    // response text, using a substring test on s.
                    final JSONArray jsonDataArrays2 = new JSONArray();
                    for (int i = 0; i < jsonDataArrays.length(); i++) {
                        JSONObject jsonObj = jsonDataArrays.getJSONObject(i);
                        if (s.contains(jsonObj.getString("appid"))) {
                            jsonDataArrays2.put(jsonObj);
                        }
                    }

                    // Prefs are rewritten only when pruning removed something; finalJsonDataArrays
                    // is the array the new id is appended to later.
                    if (jsonDataArrays2.length() != jsonDataArrays.length()) {
                        finalJsonDataArrays = jsonDataArrays2;
                        prefs.edit().putString(PREFS_JSON_KEY, finalJsonDataArrays.toString()).commit();
                    } else {
                        finalJsonDataArrays = jsonDataArrays;
                    }

                } else {

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObj = jsonArray.getJSONObject(i);

                        if (!isPackageExisted(jsonObj.getString("appid"))) {
                            jsonObject = jsonObj;
                            break;
                        }

                    }

                    // A null here tells the image callback to start a new history array instead of
                    // appending.
                    finalJsonDataArrays = null;

                }




                if (jsonObject == null) {
                    if (onDialogClickListener != null) {
                        onDialogClickListener.onCancelClick();
                    }

                } else {


                    ImageLoader mImageLoader = VolleySingleton.getInstance(ctx).getImageLoader();

                    // Copied into a final local so the anonymous listener can use it.
                    final String packageId = jsonObject.getString("appid");

                    // Volley may call onResponse immediately with a null bitmap before the network
                    // load finishes; the check below skips that call.
                    mImageLoader.get(jsonObject.getString("imgurl"), new ImageLoader.ImageListener() {

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (onDialogClickListener != null) {
                                onDialogClickListener.onCancelClick();
                            }
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                            if (imageContainer.getBitmap() != null) {
                                try {
                                    AddDialogFragment addDialogFragment = AddDialogFragment.newInstance(imageContainer.getBitmap(), packageId, onDialogClickListener);
                                    // The cast needs ctx to be a FragmentActivity; showing after
                                    // the activity has saved its state throws
                                    // IllegalStateException, which falls through to the cancel
                                    // path.
                                    addDialogFragment.show(((FragmentActivity) ctx).getSupportFragmentManager(), "AdsDialog");


                                    // The id is recorded only after show succeeds, so an ad whose
                                    // dialog failed to appear is not marked as seen.
                                    final JSONArray jsonDataArray = new JSONArray();
                                    JSONObject jsonDataObj = null;
                                    // Appends to the existing or pruned history when there is one;
                                    // on the first run, a one-entry array is written instead.
                                    if (finalJsonDataArrays != null){

                                        try {
                                            jsonDataObj = new JSONObject();
                                            jsonDataObj.put("appid", packageId);
                                            finalJsonDataArrays.put(jsonDataObj);

                                            prefs.edit().putString(PREFS_JSON_KEY, finalJsonDataArrays.toString()).commit();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    } else {

                                        try {
                                            jsonDataObj = new JSONObject();
                                            jsonDataObj.put("appid", packageId);
                                            jsonDataArray.put(jsonDataObj);

                                            prefs.edit().putString(PREFS_JSON_KEY, jsonDataArray.toString()).commit();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (IllegalStateException e) {
                                    // A failed show records nothing and reports the ad as
                                    // cancelled.
                                    if (onDialogClickListener != null) {
                                        onDialogClickListener.onCancelClick();
                                    }
                                }
                            }
                        }
                    });
                }

            }

        } catch (Exception e) {
            // Catches parse errors and missing "appid" or "imgurl" fields in the response,
            // treating them as no ad.
            if (onDialogClickListener != null) {
                onDialogClickListener.onCancelClick();
            }
            e.printStackTrace();
        }
        }


    }
}
