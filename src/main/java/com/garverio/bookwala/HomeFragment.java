/*
 * Shows the signed-in user's book titles in a list and opens a tapped book for editing.
 * onActivityCreated reads the user id from the default shared preferences, sets up the click
 * handler and then calls download_books. download_books posts that id and rebuilds two parallel
 * lists from the JSON reply. Because bookList_items and bookList_str share indices, a tapped row's
 * position picks the book whose id is passed to UpdateBookPost.
 */
package com.garverio.bookwala;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garverio.bookwala.model.BookMaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: lists the books the signed-in user has posted; a tap opens the book in UpdateBookPost.
 */
public class HomeFragment extends Fragment {
    /**
     * Endpoint posted with the nuserId form field; the reply is read as a JSON array of objects,
     * each with an integer nbookId and a string title.
     */
    private String getList_books_url = "http://listing-service.example/downloadMyBooks.php";
    private View view;
    private ListView bookList;
    /**
     * Parallel to bookList_str: element i of each list describes the same book, since both are
     * filled in the same loop.
     */
    private ArrayList<BookMaster> bookList_items;
    private ArrayList<String> bookList_str;
    /**
     * Holds -1 when no id is stored in preferences, and is posted as "-1" in that case.
     */
    private int nuserId;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field so onActivityCreated can look up the ListView after the view exists.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("My Books");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Falls back to -1 when the preference is missing.
        nuserId = preferences.getInt("nuserId", -1);
        // These run each time the fragment's activity-created step runs, so the lists start empty
        // and the download is repeated, for example when the view is rebuilt after returning from
        // the back stack.
        bookList_items = new ArrayList<>();
        bookList_str = new ArrayList<>();
        bookList = (ListView) view.findViewById(R.id.listView);
        bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle args = new Bundle();
                // i is the row position, which is a valid index here because the adapter is built
                // from bookList_str in the same order as bookList_items.
                args.putInt("nbookId", bookList_items.get(i).getNbookId());
                Fragment fragment = new UpdateBookPost();
                fragment.setArguments(args);
                // The back stack entry lets Back return to this list.
                getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();
            }
        });
        download_books();
    }

    private void download_books() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getList_books_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply that is not a JSON array throws JSONException. Control then
                            // goes to the catch, so no adapter is set and the list keeps whatever
                            // it showed before.
                            JSONArray jArray = new JSONArray(response);
                            // Both lists are cleared together so that a repeated reply replaces
                            // the rows instead of appending duplicates.
                            bookList_items.clear();
                            bookList_str.clear();
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject json_data = jArray.getJSONObject(i);
                                BookMaster book = new BookMaster();
                                // getInt and getString throw if a key is missing, which ends the
                                // loop at that element without setting an adapter.
                                book.setNbookId(json_data.getInt("nbookId"));
                                book.setCtitle(json_data.getString("title"));
                                bookList_items.add(book);
                                bookList_str.add(book.getCtitle());
                            }
                            // The reply can arrive after the fragment has left its activity, in
                            // which case getActivity returns null and the list is not touched.
                            if (getActivity() != null) {
                                // A fresh adapter is set on each successful reply; an empty array
                                // gives an empty list.
                                bookList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, bookList_str));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Every Volley error, including an error status from the server, shows
                        // this same toast.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Connection Time Out !", Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sends the id as a decimal string, for example 1 becomes "1".
                params.put("nuserId", "" + nuserId);
                return params;
            }
        };
        // A new request queue is created on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }
}
