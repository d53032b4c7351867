/*
 * Shows a form for requesting a book, loads the category choices from a server and posts the
 * filled form back as JSON. onCreateView inflates and keeps the root view; onActivityCreated then
 * binds the fields, reads the signed-in user id from shared preferences and starts
 * Download_category_List. That task fills two parallel lists, one of CategoryMaster objects and
 * one of spinner labels, so a spinner position indexes both, and the selection listener copies the
 * chosen category id into a field. The save button validates the form and runs
 * Upload_Book_Request, which sends the field values and, on any non-empty reply, swaps in
 * HomeFragment. Both tasks do their network work on a background thread and pass the reply to the
 * UI thread through a string field.
 */
package com.garverio.bookwala;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.garverio.bookwala.model.CategoryMaster;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment where a user requests a book that is not yet available.
 * Use the {@link RequestBooks#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RequestBooks extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String getList_category_url = "http://books-api.example/getBookCategory.php";
    private String getList_request_url = "http://books-api.example/uploadRequestBook.php";
    private View view;
    private EditText title, author, descr, edition, min_price, max_price;
    /**
     * Index-aligned with categoryList_str: position 0 holds the placeholder with id -1, and
     * position n+1 holds the n-th category from the server.
     */
    private ArrayList<CategoryMaster> categoryList;
    private ArrayList<String> categoryList_str;
    private Spinner categorySpinner;
    /**
     * categoryId is -1 while the placeholder is selected, and the save check tests it before
     * uploading; nuserId is -1 when no user id was saved.
     */
    private int categoryId, nuserId;
    /**
     * Snapshots of the form taken on the save click and read by Upload_Book_Request on its
     * background thread.
     */
    private String title_txt, descr_txt, ed_txt, auth_txt, min_txt, max_txt;

    private String mParam1;
    private String mParam2;

    public RequestBooks() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RequestBooks.
     */
    public static RequestBooks newInstance(String param1, String param2) {
        // The arguments go into a Bundle so they are restored if the system recreates the
        // fragment; onCreate reads them back.
        RequestBooks fragment = new RequestBooks();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_request_books, container, false);
        // Kept in a field because onActivityCreated finds the form widgets through it, which
        // requires onCreateView to have run first.
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Request Book");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Defaults to -1 when no id is stored; the value is sent as is with the upload.
        nuserId = preferences.getInt("nuserId", -1);
        title = (EditText) view.findViewById(R.id.editText13);
        descr = (EditText) view.findViewById(R.id.editText15);
        edition = (EditText) view.findViewById(R.id.editText14);
        author = (EditText) view.findViewById(R.id.editText16);
        min_price = (EditText) view.findViewById(R.id.editText17);
        max_price = (EditText) view.findViewById(R.id.editText18);
        categoryList = new ArrayList<>();
        categoryList_str = new ArrayList<>();
        categorySpinner = (Spinner) view.findViewById(R.id.spinner3);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes categoryList directly because the adapter is built from the
                // parallel label list. For example, picking the second server category (position
                // 2) reads categoryList.get(2).
                categoryId = categoryList.get(i).getNcategoryId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Runs asynchronously, so the spinner has no adapter until the task finishes.
        new Download_category_List().execute();
        Button save = (Button) view.findViewById(R.id.button8);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title_txt = title.getText().toString();
                descr_txt = descr.getText().toString();
                ed_txt = edition.getText().toString();
                auth_txt = author.getText().toString();
                min_txt = min_price.getText().toString();
                max_txt = max_price.getText().toString();
                // Checks stop at the first failing field. Description and edition are optional,
                // and the category check rejects the placeholder id -1. The prices only need to be
                // non-empty and are sent as typed text.
                if (title_txt.length() == 0) {
                    title.setError("Enter Title of Book");
                } else if (auth_txt.length() == 0) {
                    author.setError("Enter Author of Book");
                } else if (categoryId < 0) {
                    Toast.makeText(getContext(), "Select Book Category", Toast.LENGTH_LONG).show();
                } else if (min_txt.length() == 0) {
                    min_price.setError("Enter Minimum Price of Book");
                } else if (max_txt.length() == 0) {
                    max_price.setError("Enter Maximum Price of Book");
                } else {
                    // doInBackground does not read the string argument; the task uses the field
                    // snapshots taken above.
                    new Upload_Book_Request().execute("");
                }
            }
        });
    }
    /**
     * Fetches the categories on a worker thread. onPreExecute and onPostExecute run on the UI
     * thread before and after that work, and the reply is passed between them through jsonStr.
     */
    private class Download_category_List extends AsyncTask<Object, Object, Object> {
        ProgressDialog progressDialog;
        public InputStream is = null;
        /**
         * Stays empty if the request or the read fails, and onPostExecute then hits a parse error
         * on it.
         */
        public String jsonStr = "";

        @Override
        protected Object doInBackground(Object... arg0) {
            try {
                JSONObject json = new JSONObject();
                HttpParams httpParams = new BasicHttpParams();
                // Allows ten seconds to connect and ten seconds to wait for data; if either runs
                // out, an exception is thrown and caught below, leaving jsonStr empty.
                int timeoutMillis = 10000;
                HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMillis);
                HttpConnectionParams.setSoTimeout(httpParams, timeoutMillis);
                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost request = new HttpPost(getList_category_url);
                // The body is an empty JSON object, sent both as the entity and in a "json"
                // header.
                request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
                request.setHeader("json", json.toString());
                HttpResponse response = client.execute(request);
                HttpEntity httpEntity = response.getEntity();
                is = httpEntity.getContent();
                try {
                    // The reply is decoded as ISO-8859-1 through an 8-character buffer, and each
                    // line read gets "\n" appended, so a non-empty result always ends in a
                    // newline.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                        System.out.println("response status: " + sb.toString());
                    }
                    is.close();
                    jsonStr = sb.toString();
                } catch (Exception e) {
                    Log.e("Buffer Error", "Error converting result " + e.toString());
                }
            } catch (Exception e) {
                Log.d("HTTPCLIENT:", e.getLocalizedMessage());
            }
            // The result travels through jsonStr, not through this return value.
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Created on the UI thread before doInBackground starts and dismissed in
            // onPostExecute.
            progressDialog = ProgressDialog.show(getActivity(), "", "", true);
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                Log.e("o/p:", jsonStr);
                progressDialog.dismiss();
                System.out.println("o/p: " + jsonStr);
                // An empty jsonStr throws here and lands in the catch, which shows the connection
                // message.
                JSONArray jArray = new JSONArray(jsonStr);
                // Clearing before adding keeps a second run from duplicating entries.
                categoryList.clear();
                categoryList_str.clear();
                // Placeholder entry at position 0 so that no category is selected by default
                CategoryMaster placeholder = new CategoryMaster();
                placeholder.setNcategoryId(-1);
                placeholder.setcCategory("-Select Category-");
                categoryList.add(placeholder);
                // The spinner displays this label list, so the user sees this text at position 0,
                // not the placeholder's cCategory.
                categoryList_str.add("-Select Search Category-");
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        CategoryMaster category = new CategoryMaster();
                        category.setNcategoryId(json_data.getInt("ncategoryId"));
                        category.setcCategory(json_data.getString("cCategory"));
                        categoryList.add(category);
                        categoryList_str.add(json_data.getString("cCategory"));
                    }
                    // The adapter is attached only when the server returned at least one category;
                    // after an empty array the spinner offers no choices.
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categoryList_str);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    categorySpinner.setAdapter(spinnerAdapter);
                } else {
                    Toast.makeText(getActivity(), "Slow Internet Connection..! Dowmloading Error.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Couldn't Connect to Server..", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }
    /**
     * Posts the request form as JSON on a worker thread, using the same timeouts and read steps as
     * the category download.
     */
    private class Upload_Book_Request extends AsyncTask<Object, Object, Object> {
        ProgressDialog progressDialog;
        public InputStream is = null;
        public String jsonStr = "";

        @Override
        protected Object doInBackground(Object... arg0) {
            try {
                JSONObject json = new JSONObject();
                json.put("nuserId", nuserId);
                json.put("title_txt", title_txt);
                json.put("descr_txt", descr_txt);
                json.put("ed_txt", ed_txt);
                json.put("auth_txt", auth_txt);
                // The chosen category id is sent under the key contrId.
                json.put("contrId", categoryId);
                json.put("min_txt", min_txt);
                json.put("max_txt", max_txt);
                HttpParams httpParams = new BasicHttpParams();
                int timeoutMillis = 10000;
                HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMillis);
                HttpConnectionParams.setSoTimeout(httpParams, timeoutMillis);
                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost request = new HttpPost(getList_request_url);
                request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
                request.setHeader("json", json.toString());
                HttpResponse response = client.execute(request);
                HttpEntity httpEntity = response.getEntity();
                is = httpEntity.getContent();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                        System.out.println("response status: " + sb.toString());
                    }
                    is.close();
                    jsonStr = sb.toString();
                } catch (Exception e) {
                    Log.e("Buffer Error", "Error converting result " + e.toString());
                }
            } catch (Exception e) {
                Log.d("HTTPCLIENT:", e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "Submitting Details..", "", true);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Dismissed before the reply is checked, so the dialog closes on both outcomes.
            progressDialog.dismiss();
            try {
                // Any non-empty reply counts as success without being parsed. An empty one, left
                // by a failed request, is turned into an exception so the failure toast shows.
                if (jsonStr.length() == 0) {
                    throw new IOException("No reply from the server");
                }
                Toast.makeText(getActivity(), "Your Book Request has been submitted successfully! We will contact you as your book get available.", Toast.LENGTH_SHORT).show();
                Log.e("o/p:", jsonStr);
                FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = new HomeFragment();
                // Replaces the fragment in frame_container with a new HomeFragment and adds the
                // change to the back stack, so Back returns to this form.
                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Couldn't Connect to Server..", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
