/*
 * Shows the side menu: the signed-in user's name and picture, a label for switching modes, and
 * rows that open the profile, notifications, invites, settings, list-a-space and help screens.
 * When the hosting activity is ready, the fragment binds its views, wires all seven rows to its
 * own onClick, and sends one POST whose reply sets the shared Constants.isHostBlocked flag.
 * onClick reads that flag later to decide whether the list-space row opens its first step or only
 * shows a toast. The static type value chooses both the switch label and what the switch dialog
 * receives.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuFragment extends Fragment implements View.OnClickListener {
    TextView userName,switchText;
    ImageView userImage, switching, question;
    RelativeLayout profileLay, switchLay, notificationLay, inviteLay, settingsLay,addListLay, helpLay;
    /**
     * Shared by every instance and set from outside this class. The value "Hosting" picks one
     * switch label, and anything else, including the starting empty value, picks the other. The
     * same value goes to switchDialog when the switch row is tapped.
     */
    public static String type="";
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; the views are looked up in onActivityCreated, where getView()
        // already returns this root.
        return inflater.inflate(R.layout.menu_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MeetDocConstant.init(getContext());
        MeetDocConstant.registerReceiver(getContext());
        userName=(TextView)getView().findViewById(R.id.userName);
        userImage=(ImageView)getView().findViewById(R.id.userImage);
        profileLay=(RelativeLayout)getView().findViewById(R.id.profileLay);
        notificationLay=(RelativeLayout)getView().findViewById(R.id.notificationLay);
        inviteLay=(RelativeLayout)getView().findViewById(R.id.inviteLay);
        switchLay=(RelativeLayout)getView().findViewById(R.id.switchLay);
        settingsLay=(RelativeLayout)getView().findViewById(R.id.settingsLay);
        addListLay=(RelativeLayout)getView().findViewById(R.id.addListLay);
        helpLay=(RelativeLayout)getView().findViewById(R.id.helpLay);
        switchText=(TextView)getView().findViewById(R.id.switchText);
        switching=(ImageView)getView().findViewById(R.id.switching);
        question=(ImageView)getView().findViewById(R.id.question);
        profileLay.setOnClickListener(this);
        notificationLay.setOnClickListener(this);
        inviteLay.setOnClickListener(this);
        switchLay.setOnClickListener(this);
        settingsLay.setOnClickListener(this);
        addListLay.setOnClickListener(this);
        helpLay.setOnClickListener(this);

        // The host-access request is only queued here and answers asynchronously, so the flag it
        // writes is not yet updated when this method returns.
        hostBlock();
        if (type.equals("Hosting")){
            switchText.setText(getString(R.string.switch_to_hosting));
        }else {
            switchText.setText(getString(R.string.switch_to_travelling));
        }

        // The name is first and last joined by one space. Picasso shows the app icon until the
        // picture loads, then scales it to fill the view's bounds, cropping the overflow.
        userName.setText(GetSet.getFirstName() + " " +GetSet.getLastName());
        Picasso.get().load(GetSet.getUserImage()).placeholder(R.mipmap.app_icon).fit().centerCrop().into(userImage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the binding from onActivityCreated so that name or picture values changed in
        // GetSet while another screen was on top show when the menu returns.
        userName.setText(GetSet.getFirstName() + " " +GetSet.getLastName());
        Picasso.get().load(GetSet.getUserImage()).placeholder(R.mipmap.app_icon).fit().centerCrop().into(userImage);
    }

    /**
     * Only a reply that parses changes Constants.isHostBlocked. A network error, a parse failure
     * or any other exception leaves the flag at whatever value it held before.
     */
    private void hostBlock(){
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.API_HOST_ACCESS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // The status is compared ignoring case, so "False" or "FALSE" also set the
                    // block, while "true" or any other text clears it.
                    String blocked=DefensiveClass.optString(jObject, "status");

                    // A "false" status means the user may not host
                    Constants.isHostBlocked=blocked.equalsIgnoreCase("false");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                catch (NullPointerException e){e.printStackTrace();}
                catch (Exception e){e.printStackTrace();}

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                return params;
            }

        };
        // A 20000 ms timeout with 0 retries, so a slow or failed call is not repeated.
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue rq = MeetDocApplication.getInstance().getRequestQueue(getContext());
        rq.add(sr);

    }

    @Override
    public void onClick(View v) {
        // Each branch first passes its row to preventMultipleClick; the list-space row is the only
        // one that checks state before acting.
        int id = v.getId();
        if (id == R.id.profileLay) {
            MeetDocApplication.preventMultipleClick(profileLay);
            Intent intentProfile=new Intent(getActivity(),AboutHost.class);
            // Sent as the string "false", not as a boolean extra.
            intentProfile.putExtra("about_host", "false");
            startActivity(intentProfile);
        } else if (id == R.id.notificationLay) {
            MeetDocApplication.preventMultipleClick(notificationLay);
            Intent intentNotify=new Intent(getActivity(),AdminNotification.class);
            intentNotify.putExtra("type","notify");
            startActivity(intentNotify);
        } else if (id == R.id.inviteLay) {
            MeetDocApplication.preventMultipleClick(inviteLay);
            Intent intentInvite=new Intent(getActivity(),InviteFriends.class);
            startActivity(intentInvite);
        } else if (id == R.id.switchLay) {
            MeetDocApplication.preventMultipleClick(switchLay);
            MeetDocApplication.switchDialog(getActivity(),type);
        } else if (id == R.id.settingsLay) {
            MeetDocApplication.preventMultipleClick(settingsLay);
            Intent intentSettings=new Intent(getActivity(),SettingsActivity.class);
            startActivity(intentSettings);
        } else if (id == R.id.addListLay) {
            MeetDocApplication.preventMultipleClick(addListLay);
            // Reads the flag that hostBlock writes. A tap before the reply arrives sees whatever
            // value Constants held before.
            if (Constants.isHostBlocked){
                MeetDocApplication.normalToast(getContext(),getString(R.string.host_access));
            }else {
                Intent intentSpace=new Intent(getActivity(),ListSpaceStepOne.class);
                startActivity(intentSpace);
            }
        } else if (id == R.id.helpLay) {
            MeetDocApplication.preventMultipleClick(helpLay);
            Intent intHelp=new Intent(getActivity(),HelpActivity.class);
            startActivity(intHelp);
        }

    }
}
