/*
 * Collects a name, email, mobile number and password on a registration form and checks them. It
 * then posts them, together with a stored token and stored coordinates, to a registration endpoint
 * through a Volley queue. The click handler copies the field text into instance strings and reads
 * the coordinates. register_user then sends a request whose parameter map is built from those same
 * strings, so they must be set before the call. A successful reply is saved into the default
 * shared preferences under the user keys and the app moves to MainActivity; the queue created in
 * onCreate is stopped in onDestroy.
 */
package com.garverio.bookwala;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garverio.bookwala.adapter.GPSTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterOption extends AppCompatActivity {
    private EditText name, email, mobile, pass;
    private Button submit;
    /**
     * Filled on each submit click and read later by getParams when Volley builds the request body.
     */
    public String name_txt, email_txt, mobile_txt, pass_txt;
    private String getList_upload_url = "https://books-api.example/RegisterUser_Direct.php";
    private ProgressDialog progressDialog;
    private String AuthToken, lati, longi;
    private GPSTracker gpsTracker;
    private int is_hide;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_option);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Register With Bookly");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty string is used when no token was saved, and that empty value is still sent with
        // the request.
        AuthToken = preferences.getString("AuthToken", "");
        name = (EditText) findViewById(R.id.editText3);
        email = (EditText) findViewById(R.id.editText4);
        mobile = (EditText) findViewById(R.id.editText5);
        pass = (EditText) findViewById(R.id.editText6);
        gpsTracker = new GPSTracker(this);
        requestQueue = Volley.newRequestQueue(this);
        submit = (Button) findViewById(R.id.button6);
        // Checks run in order and stop at the first empty or invalid field, so only one error is
        // shown per click. A mobile number of 1 to 10 characters passes, so "98765" is accepted
        // while an 11-digit entry is rejected.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name_txt = name.getText().toString();
                email_txt = email.getText().toString();
                mobile_txt = mobile.getText().toString();
                pass_txt = pass.getText().toString();
                if (name_txt.length() == 0) {
                    name.setError("Enter Name");
                } else if (email_txt.length() == 0) {
                    email.setError("Enter Email Id");
                } else if (mobile_txt.length() == 0 || mobile_txt.length() > 10) {
                    mobile.setError("Enter Valid Mobile No.");
                } else if (pass_txt.length() == 0) {
                    pass.setError("Enter Password");
                } else {
                    // Coordinates are read at click time rather than in onCreate, so values stored
                    // after the screen opened are picked up; missing keys become empty strings.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RegisterOption.this);
                    lati = preferences.getString("lati", "");
                    longi = preferences.getString("longi", "");
                    register_user();
                }
            }
        });
    }

    /**
     * Every menu item, including the Up arrow, returns to SignIn; CLEAR_TOP removes activities
     * above an existing SignIn instance, and this one finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent mainIntent = new Intent(RegisterOption.this, SignIn.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        finish();
        return super.onOptionsItemSelected(item);
    }

    private void register_user() {
        // Indeterminate dialog; the success listener and the error listener both dismiss it, so
        // each reply path closes it.
        progressDialog = ProgressDialog.show(RegisterOption.this, "Registering...", "Please wait..", true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                getList_upload_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must be a JSON array whose first element carries nuser_id,
                            // name, email_id and mobile_no. A missing key throws JSONException
                            // before commit, so nothing partial is saved. An empty array only
                            // dismisses the dialog and leaves the form open.
                            JSONArray jArray = new JSONArray(response);
                            if (jArray.length() > 0) {
                                JSONObject json_data = jArray.getJSONObject(0);
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RegisterOption.this);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("nuserId", json_data.getInt("nuser_id"));
                                editor.putString("name", json_data.getString("name"));
                                editor.putString("email_id", json_data.getString("email_id"));
                                editor.putString("mobile_no", json_data.getString("mobile_no"));
                                // commit writes synchronously, so MainActivity, started just
                                // below, can read the new user id.
                                editor.commit();
                                Toast.makeText(RegisterOption.this, "Welcome " + json_data.getString("name"), Toast.LENGTH_LONG).show();
                                Intent main = new Intent(RegisterOption.this, MainActivity.class);
                                startActivity(main);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(RegisterOption.this, "Couldn't Connect to Server..", Toast.LENGTH_LONG).show();
                        }
                        // Placed after the try/catch so it runs after success and after a parse
                        // failure.
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        Toast.makeText(RegisterOption.this, volleyError.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams()  {
                Map<String, String> params = new HashMap<>();
                params.put("AuthToken", AuthToken);
                params.put("name_txt", name_txt);
                params.put("email_txt", email_txt);
                params.put("mobile_txt", mobile_txt);
                params.put("pass_txt", pass_txt);
                params.put("longi", longi);
                params.put("lati", lati);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatcher threads, so requests still waiting are not
        // processed after the activity is destroyed.
        requestQueue.stop();
        super.onDestroy();
    }

}
