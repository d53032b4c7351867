/*
 * Handles a refreshed Firebase instance token. It stores the token under "AuthToken" in the
 * default shared preferences, then posts it through Volley to a server endpoint together with the
 * "nuserId" value read from the same preferences. Any exception thrown while fetching, storing or
 * queueing shows a long toast instead of propagating. The request's success and error listeners
 * have empty bodies, so the server's reply is not acted on.
 */
package com.garverio.bookwala.scheduler;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseIDService";
    /**
     * The endpoint receives two form fields, userId and AuthToken, which getParams builds as the
     * POST body.
     */
    private String saveToken_url = "https://api.example/saveToken.php";
    public InputStream is = null;
    /**
     * The field is -1 until a send reads the preference. The read falls back to -1 when no
     * "nuserId" preference exists, and that -1 is then sent.
     */
    int nuserId = -1;

    @Override
    public void onTokenRefresh() {
        try {
            // Get updated InstanceID token.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.e(TAG, "Refreshed token received");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("AuthToken", refreshedToken);
            // commit() writes synchronously, so the token is saved before the network send is
            // queued.
            editor.commit();
            sendRegistrationToServer(refreshedToken);
        } catch (Exception ex) {
            Toast.makeText(this, "Network Error. Can't Connect to Internet", Toast.LENGTH_LONG).show();
        }
    }

    private void sendRegistrationToServer(final String token) {
        // The value is read on every send, so a user id stored after an earlier refresh is picked
        // up. The anonymous request's getParams reads this field when Volley builds the body.
        nuserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("nuserId", -1);

        StringRequest sr = new StringRequest(Request.Method.POST, saveToken_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Concatenating with an empty string gives the int's decimal text, so -1 becomes
                // "-1".
                params.put("userId", nuserId + "");
                params.put("AuthToken", token);
                return params;
            }
        };

        // A new Volley request queue is created on each call, and the request is added to it.
        RequestQueue rq = Volley.newRequestQueue(this);
        rq.add(sr);
    }

}
