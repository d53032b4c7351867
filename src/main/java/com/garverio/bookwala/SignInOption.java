/*
 * Takes a mobile number and password, checks that both are present, and posts them with a stored
 * token and stored coordinates to a login endpoint through a Volley queue. A positive user id in
 * the reply is saved into the default shared preferences and opens MainActivity; any other id
 * shows an invalid-credentials message. The queue is created in onCreate and stopped in onDestroy.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInOption extends AppCompatActivity {
    private EditText mobile, pass;
    private Button login;
    private String mobile_txt, pass_txt;
    private String getList_login_url = "https://books-api.example/checkAuthUser.php";
    private ProgressDialog progressDialog;
    private String AuthToken, lati, longi;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_option);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Sign In");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The token and coordinates are read once when the screen opens, so values saved later are
        // not sent until the activity is created again; missing keys give empty strings.
        AuthToken = preferences.getString("AuthToken", "");
        lati = preferences.getString("lati", "");
        longi = preferences.getString("longi", "");
        requestQueue = Volley.newRequestQueue(this);
        mobile = (EditText) findViewById(R.id.editText);
        pass = (EditText) findViewById(R.id.editText2);
        login = (Button) findViewById(R.id.button4);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobile_txt = mobile.getText().toString();
                pass_txt = pass.getText().toString();
                // Only emptiness is checked, mobile field first; the first empty field gets the
                // error and nothing is sent.
                if (mobile_txt.length() == 0) {
                    mobile.setError("Mobile No can't be blank");
                } else if (pass_txt.length() == 0) {
                    pass.setError("Password can't be blank");
                } else {
                    login_user();
                }
            }
        });
    }

    /**
     * Any menu item, including Up, goes back to SignIn with CLEAR_TOP and closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent mainIntent = new Intent(SignInOption.this, SignIn.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        finish();
        return super.onOptionsItemSelected(item);
    }
    private void login_user() {
        // Indeterminate dialog that both listeners close.
        progressDialog = ProgressDialog.show(SignInOption.this, "Authenticating...", "Please wait..", true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                getList_login_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jArray = new JSONArray(response);
                            // An empty array only closes the dialog and leaves the form as it is.
                            if (jArray.length() > 0) {
                                JSONObject json_data = jArray.getJSONObject(0);
                                // The server signals a failed login with a user id of 0 or less.
                                // For example, nuser_id 0 shows the invalid message, while 57
                                // stores the user and moves on.
                                if (json_data.getInt("nuser_id") > 0) {
                                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SignInOption.this);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putInt("nuserId", json_data.getInt("nuser_id"));
                                    editor.putString("name", json_data.getString("name"));
                                    editor.putString("email_id", json_data.getString("email_id"));
                                    editor.putString("mobile_no", json_data.getString("mobile_no"));
                                    // Written synchronously, so MainActivity can read the stored
                                    // id at once.
                                    editor.commit();
                                    Intent main = new Intent(SignInOption.this, MainActivity.class);
                                    startActivity(main);
                                    finish();
                                } else {
                                    Toast.makeText(SignInOption.this, "Invalid Username or Password!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            // Any parse error or missing key ends here before commit, so nothing
                            // is stored.
                            e.printStackTrace();
                            Toast.makeText(SignInOption.this, "Couldn't Connect to Server..", Toast.LENGTH_LONG).show();
                        }
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        // Every Volley error, whatever its cause, is reported with the same
                        // timeout message.
                        Toast.makeText(SignInOption.this, "Connection Time Out !", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("AuthToken", AuthToken);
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
        // Halts the queue's dispatchers, so waiting requests are not run after the activity is
        // gone.
        requestQueue.stop();
        super.onDestroy();
    }
}
