/*
 * Runs the first step of the listing flow. Unless backPressed is set, it POSTs to the admin
 * listing endpoint with Volley. It parses the response into the shared static lists on
 * ListSpaceStepOne for room types, property types and countries. The first three room types are
 * shown as tappable texts. A tap stores the chosen room type's "id" and "name" in ListSpaceStepOne
 * statics, which SelectPropertyType later reads, and switches the host activity to that fragment.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.JsonParsing.Constants;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SelectRoomType extends Fragment implements View.OnClickListener {

    ImageView bannerImage, roomFirstImage, roomSecondImage, roomThirdImage;
    TextView roomFirstText, roomSecondText, roomThirdText;
    LinearLayout roomTypeLay;
    AVLoadingIndicatorView progress;

    /**
     * Static, so the value outlives this fragment instance. It is only read and cleared here; when
     * true, the next load reuses the lists instead of requesting them again.
     */
    static boolean backPressed;

    public SelectRoomType() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.select_room_layout, container, false);
        Logger.i("Select room type", "Select room type: onCreateView");
        return  rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        progress = getView().findViewById(R.id.loadingIndicator);
        bannerImage = getView().findViewById(R.id.bannerImage);
        roomFirstText = getView().findViewById(R.id.firstText);
        roomSecondText = getView().findViewById(R.id.secondText);
        roomThirdText = getView().findViewById(R.id.thirdText);
        roomFirstImage = getView().findViewById(R.id.firstImage);
        roomSecondImage = getView().findViewById(R.id.secondImage);
        roomThirdImage = getView().findViewById(R.id.thirdImage);
        roomTypeLay = getView().findViewById(R.id.roomTypeLay);

        // title is a static view on ListSpaceStepOne, shared by every step that sets its own
        // heading.
        ListSpaceStepOne.title.setText(getString(R.string.list_your_space));

        try {
            bannerImage.setImageBitmap(MeetDocApplication.getAssetImage(getActivity(),"list_your_space_banner"));
        } catch (IOException e) {
            e.printStackTrace();
        }


        roomFirstText.setOnClickListener(this);
        roomSecondText.setOnClickListener(this);
        roomThirdText.setOnClickListener(this);

        // Runs after every view is bound, because both branches of loadData write to these views.
        loadData();


    }

    private void loadData() {

        // Coming back from a later step reuses the already loaded lists
        if (backPressed){
            backPressed = false;
            setValues();
        } else {
            getApiDatas();
        }
    }

    /**
     * Needs at least three entries once roomAry is non-empty, because indices 0 to 2 are read
     * directly; if roomAry is empty, the texts keep their layout defaults.
     */
    private void setValues() {
        if (ListSpaceStepOne.roomAry.size() > 0) {

            roomFirstImage.setImageResource(R.drawable.list_home);
            roomSecondImage.setImageResource(R.drawable.list_private);
            roomThirdImage.setImageResource(R.drawable.list_shared);

            roomFirstText.setText(ListSpaceStepOne.roomAry.get(0).get("name"));
            roomSecondText.setText(ListSpaceStepOne.roomAry.get(1).get("name"));
            roomThirdText.setText(ListSpaceStepOne.roomAry.get(2).get("name"));
        }
    }

    private void getApiDatas() {

        String url = Constants.API_ADMIN_LISTING;

        final StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Logger.v("res", "res=" + response);

                        // Parsing is tied to the current activity; getAdminListing is an inner
                        // class, so it is created through the parsing instance.
                        ApiParsing parsing = new ApiParsing(getActivity());
                        ApiParsing.getAdminListing adminListing = parsing.new getAdminListing();

                        // putAll merges, so keys from an earlier response that are absent from
                        // this one stay in datas.
                        ListSpaceStepOne.datas.putAll(adminListing.getDatas(response));

                        // Clearing before adding makes a repeat load replace the lists instead of
                        // appending duplicate entries.
                        ListSpaceStepOne.roomAry.clear();
                        ListSpaceStepOne.propertyAry.clear();
                        ListSpaceStepOne.countryAry.clear();

                        // Each list is taken from the section of the response named by the key:
                        // "room_type", "home_type" or "country".
                        ListSpaceStepOne.roomAry.addAll(adminListing.getProperty(response, "room_type"));
                        Logger.v("roomAry", "roomAry=" + ListSpaceStepOne.roomAry);

                        ListSpaceStepOne.propertyAry.addAll(adminListing.getProperty(response, "home_type"));
                        Logger.v("propertyAry", "propertyAry=" + ListSpaceStepOne.propertyAry);

                        ListSpaceStepOne.countryAry.addAll(adminListing.getProperty(response, "country"));
                        Logger.v("countryAry", "countryAry=" + ListSpaceStepOne.countryAry);

                        // The texts are filled before the layout is revealed, so the user never
                        // sees the placeholder values.
                        setValues();

                        // The choices stay hidden until data arrives; on error the indicator is
                        // hidden and the choices never appear.
                        progress.setVisibility(View.GONE);
                        roomTypeLay.setVisibility(View.VISIBLE);


                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e("Login Error", "Error: " + error.getMessage());
                        // Only the indicator is hidden here; roomTypeLay stays GONE from the
                        // request setup, so only the toast remains.
                        progress.setVisibility(View.GONE);
                        MeetDocApplication.normalToast(getActivity(), getString(R.string.something_went_wrong));
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

        };

        // The indicator is shown and the choices hidden before the request is queued, so the
        // visibility is correct before any response can arrive.
        progress.setVisibility(View.VISIBLE);
        roomTypeLay.setVisibility(View.GONE);

        // Timeout of 20000 ms with 0 retries: the request is tried once, and if no response comes
        // in 20 seconds the error listener runs.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every call uses the application's one request queue.
        RequestQueue MyRequestQueue = MeetDocApplication.getInstance().getRequestQueue(getContext());
        MyRequestQueue.add(postRequest);
    }

    @Override
    public void onClick(View v) {
        // The cast requires the host activity to be ListSpaceStepOne.
        ListSpaceStepOne listSpaceStepOne = (ListSpaceStepOne) getActivity();
        int id = v.getId();
        if (id == R.id.firstText) {
            // The three texts map to roomAry indices 0, 1 and 2 in order. The stored name is
            // placed into the property-type question on the next screen.
            ListSpaceStepOne.roomTypeId = ListSpaceStepOne.roomAry.get(0).get("id");
            ListSpaceStepOne.roomTypeName = ListSpaceStepOne.roomAry.get(0).get("name");
            listSpaceStepOne.switchContent(new SelectPropertyType());
        } else if (id == R.id.secondText) {
            ListSpaceStepOne.roomTypeId = ListSpaceStepOne.roomAry.get(1).get("id");
            ListSpaceStepOne.roomTypeName = ListSpaceStepOne.roomAry.get(1).get("name");
            listSpaceStepOne.switchContent(new SelectPropertyType());
        } else if (id == R.id.thirdText) {
            ListSpaceStepOne.roomTypeId = ListSpaceStepOne.roomAry.get(2).get("id");
            ListSpaceStepOne.roomTypeName = ListSpaceStepOne.roomAry.get(2).get("name");
            listSpaceStepOne.switchContent(new SelectPropertyType());
        }

    }
}
