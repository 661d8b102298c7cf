/*
 * Lets the user manage the photos, at most five, and an optional video URL of one listing, either
 * a saved listing or one still being created. onCreate reads the status and position extras, and
 * getImages seeds addedAry from the matching shared listing state. PhotosAdapter draws that same
 * list in paired rows. A picked image is saved locally in onActivityResult and posted by
 * ImageUploadTask, which appends the returned URL to addedAry. Saving, or confirming a removal,
 * runs createListing, which posts the file names and video URL, copies the response into the
 * static data of MyListings, ListSpaceStepTwo or EditListing, and closes the screen.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.JsonParsing.Constants;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.ImagePicker;
import com.lantenix.smartmeet.helper.ImageStorage;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class is used to add photos of listing...
 */
public class ListAddPhotos extends BaseActivity implements View.OnClickListener {

    ImageView back, addBtn;
    ListView listView;
    TextView title, upload;

    /**
     * Image URLs currently attached to the listing, in display order. The adapter holds this same
     * list object, so changing it and then calling notifyDataSetChanged updates the screen, and
     * createListing sends the file names taken from it.
     */
    ArrayList<String> addedAry = new ArrayList<>();
    /**
     * Collects the name field of each successful upload result in onPostExecute.
     */
    ArrayList<String> uploadAry = new ArrayList<>();
    PhotosAdapter photosAdapter;

    /**
     * Untitled dialog created once in onCreate; showDialog only restyles it and shows or dismisses
     * it.
     */
    Dialog dialog;
    /**
     * Index into MyListings.listingAry of the listing being edited, taken from the intent; it is
     * used only when status is incomplete or completed.
     */
    int position;

    /**
     * status is compared ignoring case against incomplete, completed and add; it decides where
     * photos are read from and where the save response is written back. listId is filled by
     * getImages from the same source.
     */
    String status = "", listId = "", TAG = "ListAddPhotos", from;

    /**
     * Optional video link; it is checked with isValidUrl only when it is not empty.
     */
    EditText videoURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_add_photos);

        // Registration here is undone in onPause and repeated in onResume, so it follows the
        // screen's visible lifetime.
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(ListAddPhotos.this);

        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        addBtn = (ImageView) findViewById(R.id.addBtn);
        listView = (ListView) findViewById(R.id.listView);
        upload = (TextView) findViewById(R.id.upload);
        videoURL = (EditText) findViewById(R.id.videoURL);

        addBtn.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);

        // Mirrors the back arrow for right-to-left layouts.
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        title.setText(getString(R.string.photos));
        addBtn.setOnClickListener(this);
        back.setOnClickListener(this);
        upload.setOnClickListener(this);

        // The caller must supply both extras; a missing position would fail when it is unboxed to
        // int.
        status = (String) getIntent().getExtras().get("status");
        position = (int) getIntent().getExtras().get("position");

        // For saved listings the video field is prefilled from the stored video_url. This adapter
        // and the one set after getImages wrap the same addedAry list.
        if (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed")) {
            photosAdapter = new PhotosAdapter(ListAddPhotos.this, addedAry);
            listView.setAdapter(photosAdapter);
            videoURL.setText(MyListings.listingAry.get(position).get("video_url"));
            Log.d(TAG, "onCreate: "+MyListings.listingAry.get(position));
        }

        MeetDocApplication.hideKeyboard(this, findViewById(R.id.parentLay));
        // Runs before the adapter is bound, so the first draw already shows the stored photos; the
        // adapter keeps a reference to addedAry, not a copy.
        getImages();
        photosAdapter = new PhotosAdapter(ListAddPhotos.this, addedAry);
        listView.setAdapter(photosAdapter);

        // Must exist before any upload result arrives, because onPostExecute calls
        // showDialog(false) on it.
        dialog = new Dialog(ListAddPhotos.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /*
     * This method is used to get the images from edit and add...
     */
    private void getImages() {
        try {
            // Saved listings read the JSON photos string of the selected MyListings entry, and the
            // add flow reads it from ListSpaceStepTwo.datas. Each element contributes its
            // image_org field, so [{"image_org":"x/a.jpg"}] adds one entry. listId comes from the
            // same source.
            if (MyListings.listingAry.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed"))) {
                listId = MyListings.listingAry.get(position).get("list_id");
                JSONArray imageAry = new JSONArray(MyListings.listingAry.get(position).get("photos"));
                for (int k = 0; k < imageAry.length(); k++) {
                    JSONObject imageObj = imageAry.getJSONObject(k);
                    addedAry.add(DefensiveClass.optString(imageObj, "image_org"));
                }
            } else if (ListSpaceStepTwo.datas.size() > 0 && status.equalsIgnoreCase("add")) {
                listId = ListSpaceStepTwo.datas.get("list_id");
                JSONArray imageAry = new JSONArray(ListSpaceStepTwo.datas.get("photos"));
                for (int k = 0; k < imageAry.length(); k++) {
                    JSONObject imageObj = imageAry.getJSONObject(k);
                    addedAry.add(DefensiveClass.optString(imageObj, "image_org"));
                }
            }
            Logger.v("addedAry", "addedAry=" + addedAry);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * This method is used to remove the image.....
     */
    private void removeImage(final int position) {
        // Asks for confirmation first; cancel only closes the alert and leaves the list unchanged.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(getResources().getString(R.string.suretoremove));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // position is the adapter index captured when the row was bound; the
                        // second slot of a paired row passes position + 1.
                        addedAry.remove(position);
                        Logger.v("addedAry", "addedAry==" + addedAry);
                        ListSpaceStepTwo.reloadImage = true;
                        // Saves the shorter list at once. The success handler of that request
                        // calls finish(), so a confirmed removal also closes this screen once the
                        // server answers.
                        createListing(true);
                        // Redraws the rows, which shift up because addedAry is shared with the
                        // adapter.
                        photosAdapter.notifyDataSetChanged();
                        alertDialog.dismiss();
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /*
     * This the create listing api which is used to create the listing...
     */
    private void createListing(final boolean refresh) {
        try {
            // Posts the whole current photo list and video URL. The response is parsed by
            // ApiParsing.getMyListingResponse and copied into whichever shared listing state
            // matches status.
            StringRequest sr = new StringRequest(Request.Method.POST, Constants.API_CREATE_LISTINGS,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            try {
                                Logger.v("res", "res=" + response);
                                ApiParsing apiParsing = new ApiParsing(ListAddPhotos.this);
                                HashMap<String, String> datas = new HashMap<>();
                                datas.putAll(apiParsing.getMyListingResponse(response));

                                // Incomplete listings update the MyListings entry, the step-two
                                // photo label and its checkbox; the null check on
                                // ListSpaceStepTwo.addPhotos skips the block when that view is not
                                // set.
                                if (status.equalsIgnoreCase("incomplete") && datas.size() > 0 && ListSpaceStepTwo.addPhotos != null
                                        && MyListings.listingAry.size() > 0) {
                                    // Example: after removing one of three photos, image_count
                                    // becomes "2" and the label reads "2 " followed by the photos
                                    // string.
                                    MyListings.listingAry.get(position).put("image_count", String.valueOf(addedAry.size()));
                                    MyListings.listingAry.get(position).put("photos", datas.get("photos"));
                                    MyListings.listingAry.get(position).put("video_url", datas.get("video_url"));
                                    ListSpaceStepTwo.addPhotos.setText(addedAry.size() + " " + getString(R.string.photos));
                                    ListSpaceStepTwo.imageCheck.setChecked(true);
                                    ListSpaceStepTwo.reloadImage = true;
                                }
                                // Completed listings update the same MyListings entry but write
                                // the label on EditListing, and no checkbox is set.
                                if (status.equalsIgnoreCase("completed") && datas.size() > 0 && EditListing.addPhotos != null && MyListings.listingAry.size() > 0) {
                                    MyListings.listingAry.get(position).put("image_count", String.valueOf(addedAry.size()));
                                    MyListings.listingAry.get(position).put("photos", datas.get("photos"));
                                    MyListings.listingAry.get(position).put("video_url", datas.get("video_url"));
                                    EditListing.addPhotos.setText(addedAry.size() + " " + getString(R.string.photos));
                                }
                                // The add flow has no MyListings entry yet, so the response is
                                // written into ListSpaceStepTwo.datas instead.
                                if (status.equalsIgnoreCase("add") && ListSpaceStepTwo.datas.size() > 0 && ListSpaceStepTwo.addPhotos != null) {
                                    ListSpaceStepTwo.datas.put("photos", datas.get("photos"));
                                    ListSpaceStepTwo.datas.put("image_count", String.valueOf(addedAry.size()));
                                    ListSpaceStepTwo.datas.put("video_url", datas.get("video_url"));
                                    ListSpaceStepTwo.addPhotos.setText(addedAry.size() + " " + getString(R.string.photos));
                                    ListSpaceStepTwo.imageCheck.setChecked(true);
                                    ListSpaceStepTwo.reloadImage = true;
                                }
                                // Closes the screen after any parsed response, even if none of the
                                // three blocks matched; on a network error the error listener only
                                // logs and the screen stays open.
                                finish();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e("Login Error", "Error: " + error.getMessage());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    boolean b;
                    int photoSize;
                    JSONArray photoJson = new JSONArray();
                    // Both status branches give photoSize the full length of addedAry.
                    if (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed")) {
                        b = true;
                        photoSize = addedAry.size();
                    } else {
                        b = false;
                        photoSize = addedAry.size();
                    }
                    // Only the file name (last path segment) of each image is sent
                    if (b) {
                        // Entries without a slash are left out; for example "img/list/abc.jpg" is
                        // sent as "abc.jpg".
                        for (int i = 0; i < photoSize; i++) {
                            if (addedAry.get(i).contains("/")) {
                                String[] types = addedAry.get(i).split("/");
                                int typesValue = types.length;
                                photoJson.put(types[typesValue - 1]);
                            }
                        }
                    } else {
                        for (int i = 0; i < photoSize; i++) {
                            if (addedAry.get(i).contains("/")) {
                                String[] types = addedAry.get(i).split("/");
                                int typesValue = types.length;
                                photoJson.put(types[typesValue - 1]);
                            }
                        }
                    }
                    Logger.v("photoJson", "photoJson=" + photoJson);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("user_id", GetSet.getUserId());
                    map.put("list_id", listId);
                    // photo is a JSON array string such as ["abc.jpg","def.jpg"].
                    map.put("photo", photoJson.toString());
                    // An empty video field sends no video_url key at all rather than an empty
                    // value.
                    if (!videoURL.getText().toString().equals("")){
                        map.put("video_url", videoURL.getText().toString());
                    }
                    Logger.v("map", "map=" + map);
                    return map;
                }
            };
            // Uses a 20 second timeout with zero retries, so a slow save is never resubmitted
            // automatically.
            sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Every call uses the application's one request queue.
            RequestQueue queue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
            queue.add(sr);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * This method is used to show image uploading dialog
     */
    public void showDialog(boolean show) {
        // Restyles the dialog on every call: transparent background, the uploading text, height
        // wrapping its content, and a width of 80% of the screen. For example, a 1080 px wide
        // screen gives 1080*80/100 = 864; multiplying before dividing avoids losing the fraction
        // in integer math.
        Display display = getWindowManager().getDefaultDisplay();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.switch_dialog_bg);
        dialog.getWindow().setLayout(display.getWidth() * 80/ 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With back press disabled, the dialog closes only through showDialog(false).
        dialog.setCancelable(false);

        TextView switchText = (TextView) dialog.findViewById(R.id.switchText);
        switchText.setText(getResources().getString(R.string.uploading));

        if (show) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }

    /**
     * The lowercased text is used only for this check against the WEB_URL pattern; createListing
     * sends the text exactly as typed.
     */
    private boolean isValidUrl(String url) {
        return Patterns.WEB_URL.matcher(url.toLowerCase()).matches();
    }

    /*
     * This is the listener when image selected from the gallery...
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 234 is handled here; ImagePicker.getImageFromResult turns the result
        // into a Bitmap.
        if (resultCode == Activity.RESULT_OK && requestCode == 234) {

            Bitmap bitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
            ImageStorage imageStorage = new ImageStorage(this);
            // The file name is the current time in whole seconds plus .jpg, so a time of 12345
            // seconds gives 12345.jpg, and two saves within the same second share one name.
            final String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            // This local status shadows the activity field. Only the literal "success" continues
            // to the upload; any other result shows the generic error toast.
            String status = imageStorage.saveToSdCard(bitmap, "profile", timeStamp + ".jpg");
            if (status.equals("success")) {

                // The absolute path of the saved file is passed to ImageUploadTask, which posts it
                // off the main thread and adds the returned URL to addedAry.
                String selectedImageFile = imageStorage.getImage("profile", timeStamp + ".jpg").getAbsolutePath();
                Log.i(TAG, "selectedImageFile: " + selectedImageFile);
                ImageUploadTask task = new ImageUploadTask();
                task.execute(selectedImageFile);
            } else {
                MeetDocApplication.normalToast(ListAddPhotos.this, getResources().getString(R.string.something_went_wrong));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onCreate and onResume.
        MeetDocConstant.unregisterReceiver(ListAddPhotos.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request 100 comes from the add button. Instead of reading grantResults, this rechecks
        // both permissions and opens the picker only when both are granted; a denial does nothing.
        if (requestCode == 100) {
            int writeExternalPermission = ContextCompat.checkSelfPermission(ListAddPhotos.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int cameraPermission = ContextCompat.checkSelfPermission(ListAddPhotos.this, Manifest.permission.CAMERA);

            if (cameraPermission == PackageManager.PERMISSION_GRANTED && writeExternalPermission == PackageManager.PERMISSION_GRANTED) {

                ImagePicker.pickImage(ListAddPhotos.this, getString(R.string.select_your_image));

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the setup from onCreate, so coming back to the screen restores the registration
        // that onPause removed.
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(ListAddPhotos.this);
    }

    @Override
    public void onClick(View v) {
        int id= v.getId();
        if (id == R.id.back){
            MeetDocApplication.preventMultipleClick(back);
            finish();
        }else if (id == R.id.addBtn){
            MeetDocApplication.preventMultipleClick(addBtn);

            // The picker needs both camera and storage permission; otherwise both are requested
            // with code 100, and onRequestPermissionsResult continues from there.
            int cameraPermission = ContextCompat.checkSelfPermission(ListAddPhotos.this, Manifest.permission.CAMERA);
            int writeExternalPermission = ContextCompat.checkSelfPermission(ListAddPhotos.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (cameraPermission == PackageManager.PERMISSION_GRANTED && writeExternalPermission == PackageManager.PERMISSION_GRANTED) {

                // Caps the listing at five photos: with five already in addedAry, the picker stays
                // closed and a toast explains the limit.
                if (addedAry.size()<5){
                    ImagePicker.pickImage(ListAddPhotos.this, getString(R.string.select_your_image));

                }else {
                    MeetDocApplication.normalToast(ListAddPhotos.this,getResources().getString(R.string.addimage));
                }
            } else {
                ActivityCompat.requestPermissions(ListAddPhotos.this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},100);
            }
        }else if (id == R.id.cameraBtn){
            if (addedAry.size()<5){
                try {
                    // The camera is asked to write to temp.jpg in the external storage root
                    // through a file Uri and returns with request code 1; a device without a
                    // camera app shows an error toast.
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File photoFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                    Uri photoUri = Uri.fromFile(photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(takePictureIntent, 1);
                } catch (ActivityNotFoundException e) {
                    MeetDocApplication.normalToast(ListAddPhotos.this, getResources().getString(R.string.device_error_message));
                }
            }else {
                MeetDocApplication.normalToast(ListAddPhotos.this,getResources().getString(R.string.addimage));
            }
        }else if (id == R.id.galleryBtn){
            if (addedAry.size()<5){
                // Opens the gallery picker with request code 2, under the same five-photo limit.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 2);
            }else {
                MeetDocApplication.normalToast(ListAddPhotos.this, getResources().getString(R.string.addimage));
            }
        }else if (id == R.id.upload){
            MeetDocApplication.preventMultipleClick(upload);
            // Checks run in order: at least one photo, then a valid URL only if the video field is
            // not empty. An empty field saves without a video.
            if (addedAry.size() == 0) {
                MeetDocApplication.normalToast(ListAddPhotos.this, getResources().getString(R.string.notoadd));
            } else if (!videoURL.getText().toString().equalsIgnoreCase("")) {
                if (!isValidUrl(videoURL.getText().toString())) {
                    MeetDocApplication.normalToast(ListAddPhotos.this, getResources().getString(R.string.enter_valid_url));
                } else
                    createListing(false);
            }
            else {

                createListing(false);
            }
        }
    }

    /*
     * This is the adapter used for the images related to this activity
     */

    public class PhotosAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Same list object as addedAry, so the count and the images follow it directly.
         */
        ArrayList<String> photos;
        /**
         * A single holder field reused across getView calls; after each call it points at the
         * holder of the row just bound.
         */
        ViewHolder holder = null;

        public PhotosAdapter(Context c, ArrayList<String> photosArray) {
            mContext = c;
            photos =photosArray;
        }

        /**
         * Counts photos, not rows. With three photos, positions 0, 1 and 2 are bound: 0 shows
         * photo 0 full width, 1 shows photos 1 and 2, and 2 is even, so it shows nothing.
         */
        public int getCount() {
            return photos.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        // Row 0 shows one full-width image; each odd row shows that image and the next one side by side
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated and its nine views cached in a ViewHolder tag only when no
            // recycled view is offered.
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView = vi.inflate(R.layout.add_photos_items, null);
                holder = new ViewHolder();
                holder.fullImage = (ImageView) convertView.findViewById(R.id.fullImage);
                holder.firstImage = (ImageView) convertView.findViewById(R.id.firstImage);
                holder.secondImage = (ImageView) convertView.findViewById(R.id.secondImage);
                holder.fullCancel = (ImageView) convertView.findViewById(R.id.fullCancel);
                holder.firstCancel = (ImageView) convertView.findViewById(R.id.firstCancel);
                holder.secondCancel = (ImageView) convertView.findViewById(R.id.secondCancel);
                holder.fullLay = (RelativeLayout) convertView.findViewById(R.id.fullLay);
                holder.firstLay = (RelativeLayout) convertView.findViewById(R.id.firstLay);
                holder.secondLay = (RelativeLayout) convertView.findViewById(R.id.secondLay);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                Log.v("pos", "pos=" + position);
                // Every view is hidden first, so a recycled row never keeps the visibility of its
                // previous position, and even positions above 0 stay fully hidden.
                holder.fullImage.setVisibility(View.GONE);
                holder.firstImage.setVisibility(View.GONE);
                holder.secondImage.setVisibility(View.GONE);
                holder.fullCancel.setVisibility(View.GONE);
                holder.firstCancel.setVisibility(View.GONE);
                holder.secondCancel.setVisibility(View.GONE);
                holder.fullLay.setVisibility(View.GONE);
                holder.firstLay.setVisibility(View.GONE);
                holder.secondLay.setVisibility(View.GONE);

                Log.v("mod", "mod=" + position % 2);
                // Picasso loads the URL into the full-width slot, showing the app icon until the
                // image arrives and center-cropping it to the view size.
                if (position == 0) {
                    holder.fullImage.setVisibility(View.VISIBLE);
                    holder.firstImage.setVisibility(View.GONE);
                    holder.secondImage.setVisibility(View.GONE);
                    holder.fullCancel.setVisibility(View.VISIBLE);
                    holder.firstCancel.setVisibility(View.GONE);
                    holder.secondCancel.setVisibility(View.GONE);
                    holder.fullLay.setVisibility(View.VISIBLE);
                    holder.firstLay.setVisibility(View.GONE);
                    holder.secondLay.setVisibility(View.GONE);

                    Logger.v("image", "image=" + photos.get(position));
                    Picasso.get()
                            .load(photos.get(position))
                            .placeholder(R.mipmap.app_icon)
                            .centerCrop()
                            .fit()
                            .into(holder.fullImage);
                } else if (position % 2 == 1) {
                    holder.fullImage.setVisibility(View.GONE);
                    holder.fullLay.setVisibility(View.GONE);
                    holder.fullCancel.setVisibility(View.GONE);

                    // When the odd position is the last photo, for example position 1 of two
                    // photos, photos.get(position + 1) throws, and the catch hides only the second
                    // slot, leaving the first one visible.
                    try {
                        holder.firstImage.setVisibility(View.VISIBLE);
                        holder.firstLay.setVisibility(View.VISIBLE);
                        holder.firstCancel.setVisibility(View.VISIBLE);

                        Logger.v("image", "image=" + photos.get(position));
                        Picasso.get()
                                .load(photos.get(position))
                                .placeholder(R.mipmap.app_icon)
                                .centerCrop()
                                .fit()
                                .into(holder.firstImage);
                        holder.secondImage.setVisibility(View.VISIBLE);
                        holder.secondLay.setVisibility(View.VISIBLE);
                        holder.secondCancel.setVisibility(View.VISIBLE);
                        Logger.v("image", "image=" + photos.get(position + 1));

                        Picasso.get()
                                .load(photos.get(position + 1))
                                .placeholder(R.mipmap.app_icon)
                                .centerCrop()
                                .fit()
                                .into(holder.secondImage);
                    } catch (Exception e) {
                        // No second image for this row
                        holder.secondImage.setVisibility(View.GONE);
                        holder.secondLay.setVisibility(View.GONE);
                        holder.secondCancel.setVisibility(View.GONE);
                    }
                }

                // Listeners are set again on every bind so they capture the current position. The
                // full and first buttons remove the photo at position, and the second button
                // removes the one after it.
                holder.fullCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.v("fullCancel", "fullCancel=" + position);
                        removeImage(position);
                    }
                });
                holder.firstCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.v("firstCancel", "firstCancel=" + position);
                        removeImage(position);
                    }
                });
                holder.secondCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.v("secondCancel", "secondCancel=" + (position + 1));
                        removeImage(position + 1);
                    }
                });
            } catch (NullPointerException e) {
                // A failure while binding is only logged, and the row is returned in whatever
                // state it reached.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Caches the three slots of a row, full, first and second, each with its image, cancel
         * button and layout.
         */
        private class ViewHolder {
            ImageView fullImage, firstImage, secondImage, fullCancel, firstCancel, secondCancel;
            RelativeLayout fullLay, firstLay, secondLay;

        }
    }

    /*
     * This is the image upload task executed when image selected from dialog.
     * Upload the image in the api.
     */
    class ImageUploadTask extends AsyncTask<String, Void, String> {

        /**
         * jsonobject is parsed on the main thread in onPostExecute from Json, which doInBackground
         * fills with the raw response body.
         */
        JSONObject jsonobject = null;
        /**
         * If the request fails before the response is read, Json keeps its initial value; parsing
         * then fails in onPostExecute and is logged, and addedAry is left unchanged.
         */
        String Json = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            // params[0] is the local file path. The multipart body carries user_id, type set to
            // listing, imagecount, sitename, and then the file bytes under the part name images.
            StringBuilder result = new StringBuilder();
            HttpURLConnection connection = null;

            final String existingFileName = params[0];
            final String lineEnd = "\r\n";
            final String twoHyphens = "--";
            // Each part starts with --boundary and a line end, then its headers, a blank line and
            // the value; the body ends with --boundary--. The boundary must match the one sent in
            // the Content-Type header.
            final String boundary = "*****";

            try {
                String file = existingFileName;
                Logger.v(TAG, "file" + file);
                FileInputStream fileInputStream = new FileInputStream(new File(file));

                URL url = new URL(Constants.API_IMAGE_UPLOAD);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");

                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                outputStream.writeBytes("Content-Disposition: form-data; name=\"user_id\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(GetSet.getUserId());
                outputStream.writeBytes(lineEnd);

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"type\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes("listing");
                outputStream.writeBytes(lineEnd);

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"imagecount\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                // imagecount is the number of photos before this upload, for example 2 while the
                // third photo is being sent.
                outputStream.writeBytes(String.valueOf(addedAry.size()));
                outputStream.writeBytes(lineEnd);

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"sitename\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes("https://listings.example/");
                outputStream.writeBytes(lineEnd);

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                // The filename attribute carries the full local path, not just the base name.
                outputStream.writeBytes("Content-Disposition: form-data; name=\"images\";filename=\"" + existingFileName + "\"" + lineEnd);

                Log.d(TAG, "exsistingFileName" + existingFileName);
                outputStream.writeBytes(lineEnd);
                Logger.e(TAG, "Headers are written");

                // Copies the file in chunks of at most 1 MiB sized from available(). A 2,621,440
                // byte file goes out as 1,048,576, 1,048,576 and 524,288 bytes; once nothing
                // remains, the size becomes 0, read returns 0 and the loop stops.
                int bytesAvailable = fileInputStream.available();

                int maxBufferSize = 1024 * 1024;
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);

                byte[] buffer = new byte[bufferSize];
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                // Ends the file part and writes the closing boundary with its trailing two
                // hyphens.
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);


                // Reading the input stream sends the request and waits for the reply. The lines
                // are joined without separators into result, which becomes Json.
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                Logger.v(TAG, "in" + in);
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    result.append(inputLine);
                }
                Logger.e("MediaPlayer", "File is written" + result.toString());

                fileInputStream.close();
                Json = result.toString();
                outputStream.flush();
                outputStream.close();
            } catch (MalformedURLException e) {
                Logger.v("MediaPlayer", "error: " + e.getMessage());
            } catch (IOException e) {
                Logger.v("MediaPlayer", "error: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Reads the same response again, only to log it. If the connection was never
                // opened, connection is still null and the NullPointerException catch handles it.
                DataInputStream inStream = new DataInputStream(connection.getInputStream());
                String str;

                while ((str = inStream.readLine()) != null) {
                    Logger.e(TAG, "Server Response" + str);
                }

                inStream.close();

            } catch (IOException ioex) {
                Logger.e("MediaPlayer", "error: " + ioex.getMessage());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Always returns null; the result travels through the Json field, and onPostExecute
            // only logs its argument.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(TAG, "onPostExecute: "+result);
            try {
                // Dismissing comes before parsing, so the uploading dialog closes even when
                // parsing fails.
                showDialog(false);
                jsonobject = new JSONObject(Json);

                Logger.v(TAG, "json=" + jsonobject);
                // status "true" adds result.image to addedAry and result.name to uploadAry, then
                // redraws the list. "error" shows the message through disabledDialog unless
                // MeetDocConstant.dialog is already showing. Any other value shows the message as
                // a toast.
                String status = DefensiveClass.optString(jsonobject, "status");
                if (status.equalsIgnoreCase("true")) {
                    JSONObject res = jsonobject.optJSONObject("result");
                    uploadAry.add(DefensiveClass.optString(res, "name"));
                    addedAry.add(DefensiveClass.optString(res, "image"));
                    photosAdapter.notifyDataSetChanged();
                } else if (status.equalsIgnoreCase("error")) {
                    if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing())
                        MeetDocApplication.disabledDialog(ListAddPhotos.this, DefensiveClass.optString(jsonobject, "message"));

                } else {
                    MeetDocApplication.normalToast(ListAddPhotos.this, DefensiveClass.optString(jsonobject, "message"));
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getClass().getName(), e.getMessage());
            }
        }
    }
}
