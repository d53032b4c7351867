/*
 * Edits an existing book listing, identified by a book id passed in the fragment arguments. Once
 * the activity exists, it wires up the photo tap, the form fields and the category spinner, then
 * fetches the book's current values with a Volley POST. When those values arrive, it fetches the
 * category list and preselects the book's stored category. A camera capture writes a JPEG into the
 * DCIM folder, and onActivityResult decodes it at reduced size and keeps it as a Base64 string.
 * The submit button validates the form, fills the shared nameValuePairs list and runs
 * upload_photo, which posts the list off the main thread and moves to HomeFragment when the reply
 * is a positive number.
 */
package com.garverio.bookwala;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garverio.bookwala.model.CategoryMaster;
import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link UpdateBookPost#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UpdateBookPost extends Fragment {

    /**
     * Holds the last camera photo decoded in onActivityResult; it is also the bitmap shown in
     * cameraImg.
     */
    Bitmap photo;
    private ImageView cameraImg;
    /**
     * The file the camera app writes into; onActivityResult rebuilds the same path itself instead
     * of relying on this field.
     */
    private File output;
    private String getList_download_url="http://listing-service.example/downloadExistingBook.php";
    private String getList_category_url="http://listing-service.example/getBookCategory.php";
    private Spinner categorySpinner;
    /**
     * Kept parallel to categoryList_str: spinner position i maps to categoryList index i, and
     * index 0 is a placeholder with id -1.
     */
    private ArrayList<CategoryMaster> categoryList;
    private ArrayList<String> categoryList_str;
    private EditText mrp;
    private String mrp_txt;
    private EditText price;
    private String price_txt;
    private EditText title;
    private String title_txt;
    private EditText desc;
    private String desc_txt;
    private EditText edition;
    private String ed_txt;
    private EditText author;
    private String auth_txt;
    private RadioButton is_old;
    private RadioButton is_new;
    private RatingBar rating;
    private float rating_val;
    /**
     * Starts at 0, then is set from the downloaded book and later from spinner picks; picking the
     * placeholder gives -1, which submit rejects.
     */
    private int categoryId;
    private Button sellBtn;
    private String getuploadPhoto_url="http://listing-service.example/UpdateuploadBook.php";
    private ProgressBar progressbar;
    private ProgressDialog progressDialog;
    /**
     * Read from the "nbookId" argument in onCreate and sent with the book download, the category
     * download and the update upload.
     */
    private int nBookId;
    private View view;
    /**
     * Stays empty until a photo is taken, so an update without a new photo sends an empty "image"
     * value.
     */
    private String encodedImage="";
    /**
     * Filled on the main thread by the submit handler and read on upload_photo's background
     * thread.
     */
    private ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    /**
     * Created in onCreate and stopped in onDestroy; both download methods add their requests to
     * this queue.
     */
    private RequestQueue requestQueue;
    /**
     * The request code for the storage permission request; the camera permission request also
     * passes 1.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public UpdateBookPost() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UpdateBookPost.
     */
    public static UpdateBookPost newInstance(String param1, String param2) {
        // This Bundle has no "nbookId" entry, so onCreate reads 0 for the book id unless that key
        // is added to the arguments.
        UpdateBookPost fragment = new UpdateBookPost();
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
            // Bundle.getInt returns 0 when the key is absent.
            nBookId = getArguments().getInt("nbookId");
        }
        // Created here so the queue already exists when onActivityCreated calls download_book.
        requestQueue = Volley.newRequestQueue(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fragment_update_book_post, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The title call below casts the host to AppCompatActivity and uses its support action
        // bar. The view fields it relies on were set in onCreateView.
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Edit Your Book Post Ad");
        cameraImg=(ImageView)view.findViewById(R.id.imageView8);

        cameraImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Storage access is checked first because the capture is written to the public
                // DCIM directory. The request is asynchronous, so the click carries on to the
                // camera check right away.
                int permission = ActivityCompat.checkSelfPermission(getContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            getActivity(),
                            PERMISSIONS_STORAGE,
                            REQUEST_EXTERNAL_STORAGE
                    );
                }

                // If camera permission is missing, it is only requested and nothing is launched;
                // the user must tap again after granting it.
                if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);
                    } else {
                        //Capture image
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        // The file name is fixed, so each capture overwrites the previous one.
                        output = new File(folder, "imageCaptured" + ".jpeg");
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
                        // Request code 100 is the only code handled in onActivityResult.
                        startActivityForResult(cameraIntent, 100);
                    }
                } else {
                    Toast.makeText(getContext(), "Camera not supported", Toast.LENGTH_LONG).show();
                }
            }
        });

        mrp=(EditText)view.findViewById(R.id.editText25);
        price=(EditText)view.findViewById(R.id.editText8);
        title=(EditText)view.findViewById(R.id.editText9);
        desc=(EditText)view.findViewById(R.id.editText10);
        edition=(EditText)view.findViewById(R.id.editText11);
        author=(EditText)view.findViewById(R.id.editText12);
        rating=(RatingBar) view.findViewById(R.id.ratingBar2);
        is_old=(RadioButton)view.findViewById(R.id.radioButton3);
        is_new=(RadioButton)view.findViewById(R.id.radioButton4);

        categoryList = new ArrayList<CategoryMaster>();
        categoryList_str = new ArrayList<String>();
        categorySpinner = (Spinner) view.findViewById(R.id.spinner2);
        // The position indexes categoryList directly, which works because the adapter is built
        // from categoryList_str in the same order.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                categoryId = categoryList.get(position).getNcategoryId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Starts the asynchronous fetch before the submit button is wired; the fields fill in
        // whenever the reply arrives.
        download_book();
        sellBtn=(Button)view.findViewById(R.id.button7);
        sellBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read at click time, so they include whatever the user edited after
                // the download filled the form.
                mrp_txt=mrp.getText().toString();
                price_txt=price.getText().toString();
                title_txt=title.getText().toString();
                desc_txt=desc.getText().toString();
                ed_txt=edition.getText().toString();
                auth_txt=author.getText().toString();
                rating_val=rating.getRating();

                // Fields are checked in order and only the first empty one is flagged. Edition and
                // author may be left empty.
                if (mrp_txt.length()==0){
                    Snackbar.make(view, "Enter MRP of Book", Snackbar.LENGTH_LONG).show();
                    mrp.setError("Enter MRP");
                }else if (price_txt.length()==0){
                    Snackbar.make(view, "Enter Offer Price of Book", Snackbar.LENGTH_LONG).show();
                    price.setError("Enter Offer Price of Book");
                } else if (title_txt.length()==0){
                    Snackbar.make(view, "Enter Title", Snackbar.LENGTH_LONG).show();
                    title.setError("Enter Title");
                } else if (desc_txt.length()==0){
                    Snackbar.make(view, "Enter Description", Snackbar.LENGTH_LONG).show();
                    desc.setError("Enter Description");
                }else if (categoryId<0){
                    Snackbar.make(view, "Select Category", Snackbar.LENGTH_LONG).show();
                } else {
                    // Only the "old" radio button is read; any state where it is unchecked sends
                    // 0.
                    int is_old_book=0;
                    if(is_old.isChecked()){
                        is_old_book=1;
                    }else{
                        is_old_book=0;
                    }

                    //to get the existing user id
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    // Returns -1 when no user id was saved; that value is still sent.
                    int nuserId = prefs.getInt("nuserId", -1);


                    // Cleared first so a repeated submit does not append a second set of pairs.
                    nameValuePairs.clear();
                    nameValuePairs.add(new BasicNameValuePair("nBookId", ""+nBookId));
                    nameValuePairs.add(new BasicNameValuePair("nuserId", ""+nuserId));
                    // Sent even when empty, which is the case when no new photo was taken during
                    // this edit.
                    nameValuePairs.add(new BasicNameValuePair("image",encodedImage));
                    nameValuePairs.add(new BasicNameValuePair("mrp_txt",mrp_txt));
                    nameValuePairs.add(new BasicNameValuePair("price_txt",price_txt));
                    nameValuePairs.add(new BasicNameValuePair("title_txt",title_txt));
                    nameValuePairs.add(new BasicNameValuePair("desc_txt",desc_txt));
                    nameValuePairs.add(new BasicNameValuePair("ed_txt",ed_txt));
                    nameValuePairs.add(new BasicNameValuePair("auth_txt",auth_txt));
                    nameValuePairs.add(new BasicNameValuePair("rating_val",""+rating_val));
                    nameValuePairs.add(new BasicNameValuePair("is_old_book",""+is_old_book));
                    // The category id goes under the key "contrId".
                    nameValuePairs.add(new BasicNameValuePair("contrId",""+categoryId));

                    // Hides the soft keyboard before the upload's progress dialog appears.
                    InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(sellBtn.getWindowToken(), 0);

                    // A new task instance is created on each submit because an AsyncTask can
                    // execute only once.
                    new upload_photo().execute();
                }
            }
        });



    }


    /**
     * Shows a modal progress dialog, then POSTs nBookId and expects a JSON array whose first
     * object holds the book's fields. Both the success listener and the error listener dismiss the
     * dialog. A retry calls this method again, which opens a fresh dialog.
     */
    private void download_book() {

        progressDialog = ProgressDialog.show(getActivity(), null, null, true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getList_download_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A missing key throws JSONException, which skips the remaining
                            // setters and the category download; the dialog is still dismissed
                            // after the catch.
                            JSONArray jArray = new JSONArray(response);

                            if (jArray.length() > 0) {
                                JSONObject json_data = jArray.getJSONObject(0);
                                mrp.setText(json_data.getString("mrp"));
                                price.setText(json_data.getString("book_price"));
                                // A value of 1 checks the "old" button; any other value checks the
                                // "new" button.
                                int isold=json_data.getInt("is_old");
                                if(isold==1){
                                    is_old.setChecked(true);
                                }else {
                                    is_new.setChecked(true);
                                }
                                title.setText(json_data.getString("title"));
                                desc.setText(json_data.getString("description"));
                                edition.setText(json_data.getString("edition"));
                                author.setText(json_data.getString("author"));
                                // The stored condition comes back as a double and drives the
                                // rating bar.
                                rating.setRating((float)json_data.getDouble("cond"));
                                // Stored before download_category runs so its preselect loop can
                                // find the matching spinner row.
                                categoryId=json_data.getInt("ref_category_id");

                                String url=json_data.getString("image");


                                // Glide shows the remote image in cameraImg, but encodedImage
                                // stays empty, so this picture is not uploaded again.
                                Glide.with(getContext()).load(url)
                                        .centerCrop()
                                        .crossFade()
                                        .into(cameraImg);

                                // Chained here so the categories load only after categoryId holds
                                // the book's value.
                                download_category();

                            }else{
                                Snackbar.make(view, "Slow Internet Connection..! Dowmloading Error ", Snackbar.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after a successful parse and after a caught JSONException.
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Snackbar snackbar=Snackbar.make(view, "Connection Time Out !", Snackbar.LENGTH_LONG)
                                .setAction("RETRY", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The retry repeats the whole load, including the chained
                                        // category download on success.
                                        download_book();
                                    }
                                });
                        snackbar.setActionTextColor(Color.RED);
                        snackbar.show();


                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                        // Sent as a form parameter in the POST body.
                        params.put("nBookId", ""+nBookId);


                return params;
            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * Rebuilds both category lists from scratch on every reply, puts the placeholder first, then
     * sets the spinner adapter. It selects the row whose id equals categoryId. Errors show a
     * snackbar with no retry action.
     */
    private void download_category() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getList_category_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONArray jArray = new JSONArray(response);
                            categoryList.clear();
                            categoryList_str.clear();
                            CategoryMaster placeholder = new CategoryMaster();
                            placeholder.setNcategoryId(-1);
                            // The spinner shows categoryList_str, so the label seen on screen is
                            // the one added to that list below, not this one.
                            placeholder.setcCategory("-Select Category-");
                            categoryList.add(placeholder);
                            categoryList_str.add("-Select Search Category-");
                            // With an empty array, no adapter is set and a snackbar is shown
                            // instead.
                            if (jArray.length() > 0) {

                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject json_data = jArray.getJSONObject(i);
                                    CategoryMaster category = new CategoryMaster();
                                    category.setNcategoryId(json_data.getInt("ncategoryId"));
                                    category.setcCategory(json_data.getString("cCategory"));
                                    categoryList.add(category);
                                    categoryList_str.add(json_data.getString("cCategory"));
                                }
                                // The adapter is built over the string list only; ids are looked
                                // up through categoryList by position.
                                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categoryList_str);
                                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                categorySpinner.setAdapter(spinnerAdapter);

                                // preselect the book's existing category
                                for (int p = 0; p < spinnerAdapter.getCount(); p++) {
                                    // The adapter count equals categoryList's size. For example,
                                    // categories 3, 7 and 9 with categoryId 7 give ids [-1, 3, 7,
                                    // 9], which match at p=2, so row 2 is selected. With no match,
                                    // the placeholder row stays selected.
                                    if (categoryList.get(p).getNcategoryId() == categoryId) {
                                        categorySpinner.setSelection(p);
                                        break;
                                    }
                                }

                            } else {
                                Snackbar.make(view, "Slow Internet Connection..! Dowmloading Error ", Snackbar.LENGTH_LONG).show();


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Snackbar.make(view, "Time Out", Snackbar.LENGTH_LONG).show();


                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                // Passes the same book id as the book download, though the reply is read only as
                // the full category array.
                params.put("nBookId", "" + nBookId);


                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the capture started from the photo tap is handled; other request codes are passed
        // to super and nothing more.
        if (requestCode == 100) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    // Rebuilt from the same folder and name that were used to launch the camera.
                    output = new File(folder, "imageCaptured" + ".jpeg");
                    // getBitmap returns null on any decode failure; compress then throws, and the
                    // catch below shows a snackbar.
                    photo = getBitmap(Uri.fromFile(output));
                    ByteArrayOutputStream jpegBytes = new ByteArrayOutputStream();
                    // Compressed at JPEG quality 50. Base64.DEFAULT wraps the output with line
                    // breaks, and the form encoding carries them along.
                    photo.compress(Bitmap.CompressFormat.JPEG, 50, jpegBytes);
                    encodedImage = Base64.encodeToString(jpegBytes.toByteArray(), Base64.DEFAULT);
                    // The preview shows the decoded bitmap, not the compressed bytes.
                    cameraImg.setImageBitmap(photo);
                }
            } catch (Exception ex) {
                System.out.println(ex);
                Snackbar.make(view, "Couldn't read the photo", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the queue's dispatchers so no more queued requests run once the fragment is
        // destroyed.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Decodes in two passes. The first reads only the dimensions, and the second decodes with a
     * sample size that shrinks the photo toward the screen's shorter side. Any exception is
     * swallowed and null is returned.
     */
    private Bitmap getBitmap(Uri imageUri) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageUri.getPath(), opts);
            int photoW = opts.outWidth;
            int photoH = opts.outHeight;
            Display disp = getActivity().getWindowManager().getDefaultDisplay();
            int screenW = disp.getWidth();
            int screenH = disp.getHeight();
            // This is integer division. A 4000x3000 photo on a 1080x1920 screen gives 4000/1080 =
            // 3, so the sample size is 6, which the decoder rounds down to 4, giving 1000x750. A
            // photo smaller than the screen gives 0, which the decoder treats as 1.
            int scaleFactor = Math.max(photoW, photoH) / Math.min(screenW, screenH);
            //Decode the image file into a Bitmap sized to fill the view
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = scaleFactor * 2;
            opts.inPurgeable = true;
            bitmap = BitmapFactory.decodeFile(imageUri.getPath(),opts);
        }
        catch(Exception e){}
        return bitmap;
    }

    /**
     * Runs the update POST off the main thread. It reads nameValuePairs from the fragment and
     * leaves the reply in jsonStr for onPostExecute.
     */
    private class upload_photo extends AsyncTask<Object, Object, Object> {
        public InputStream is = null;
        public String jsonStr = "";
        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object... params) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(getuploadPhoto_url);
                // Sends the pairs as an application/x-www-form-urlencoded body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity httpEntity = response.getEntity();
                is = httpEntity.getContent();

                try {
                    // Lines are appended with no separator, so the reply is one string even if the
                    // server splits it across lines.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                        System.out.println("response status: " + sb.toString());
                    }

                    is.close();
                    jsonStr = sb.toString();

                } catch (Exception e) {
                    Log.e("Buffer Error", "Error converting result " + e.toString());
                }
            } catch (Exception e) {

                // If the request fails, jsonStr stays empty, parseInt then throws in
                // onPostExecute, and the catch there shows "Time Out!".
                Log.d("HTTPCLIENT:", e.getLocalizedMessage());

            }

            return null;
        }
        @Override
        protected void onPreExecute() {
            // This dialog is the task's own field, separate from the fragment's progressDialog
            // used by download_book.
            progressDialog = ProgressDialog.show(getContext(), "Updating Details." , "Please wait..", true);
        }
        @Override
        protected void onPostExecute(Object result) {
            try {
                progressDialog.dismiss();
                Log.e("o/p:", jsonStr);
                System.out.println("o/p: " + jsonStr);


                // The reply must be a plain integer. For example, "12" counts as success, while
                // "0" or a negative number shows the upload error. Non-numeric text throws and
                // lands in the catch.
                int updatedBookId = Integer.parseInt(jsonStr);

                if (updatedBookId > 0) {

                    Snackbar.make(view, "Your Post have been uploaded Successfully! You can check your it in My Books Option.", Snackbar.LENGTH_LONG).show();
                    Fragment fragment = new HomeFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    // Swaps HomeFragment into the frame container and adds the transaction to the
                    // back stack, so Back returns to this form.
                    fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();
                } else {
                    Snackbar.make(view, "Error while uploading data!", Snackbar.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any failure in this block, including the parse failure from an empty reply, is
                // reported to the user as a timeout.
                Log.d("App Error", e.getMessage());
                Snackbar.make(view, "Time Out!", Snackbar.LENGTH_LONG).show();

                e.printStackTrace();
            }
        }
    }

}
