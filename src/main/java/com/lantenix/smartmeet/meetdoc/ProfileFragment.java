/*
 * Shows the signed-in user's name, email and photo at the top of a profile tab and turns taps on
 * its rows into screen launches. onActivityCreated finds the views, hides the earnings row when
 * GetSet's user type is "user" in any letter case, and sends every row's clicks to the one
 * onClick. onResume fills the header from GetSet through showUser, so the header is rebuilt
 * whenever the tab comes back into view. onClick chooses the target screen from the tapped view's
 * id, and the avatar and the profile row lead to the same screen.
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

import com.squareup.picasso.Picasso;
import com.lantenix.smartmeet.Utils.GetSet;

/**
 * Profile tab of the patient (UserMainActivity) and doctor (DoctorMainActivity) shells: shows the
 * signed-in user from GetSet and opens profile, notifications, earnings (doctors), invite,
 * settings (password, language, logout ...) and help.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {
    /**
     * These fields are null until onActivityCreated finds them, so showUser and onClick depend on
     * that method having run first.
     */
    TextView userName, userEmail;
    ImageView userImage;
    RelativeLayout profileLay, notificationLay, transactionLay, inviteLay, settingsLay, helpLay;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.profile_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so getView() here returns the inflated
        // profile layout.
        userName = getView().findViewById(R.id.userName);
        userEmail = getView().findViewById(R.id.userEmail);
        userImage = getView().findViewById(R.id.userImage);
        profileLay = getView().findViewById(R.id.profileLay);
        notificationLay = getView().findViewById(R.id.notificationLay);
        transactionLay = getView().findViewById(R.id.transactionLay);
        inviteLay = getView().findViewById(R.id.inviteLay);
        settingsLay = getView().findViewById(R.id.settingsLay);
        helpLay = getView().findViewById(R.id.helpLay);

        // Earnings only mean something for a doctor
        if ("user".equalsIgnoreCase(GetSet.getUserType())) {
            transactionLay.setVisibility(View.GONE);
        } else {
            // Any other type, including empty or null, shows the row, because calling
            // equalsIgnoreCase on the literal returns false for null instead of throwing.
            transactionLay.setVisibility(View.VISIBLE);
        }

        // All seven views share this fragment as their listener, and onClick tells them apart by
        // view id.
        profileLay.setOnClickListener(this);
        userImage.setOnClickListener(this);
        notificationLay.setOnClickListener(this);
        transactionLay.setOnClickListener(this);
        inviteLay.setOnClickListener(this);
        settingsLay.setOnClickListener(this);
        helpLay.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed each time, since the profile screen opened from here can change them
        showUser();
    }

    private void showUser() {
        // Null parts become empty so the text never shows "null", and trim drops the joining space
        // when only one part is present, for example a first name alone.
        String first = GetSet.getFirstName() == null ? "" : GetSet.getFirstName();
        String last = GetSet.getLastName() == null ? "" : GetSet.getLastName();
        userName.setText((first + " " + last).trim());
        userEmail.setText(GetSet.getEmail() == null ? "" : GetSet.getEmail());
        String image = GetSet.getUserImage();
        // A blank or whitespace-only path shows the bundled placeholder without a network load.
        // Otherwise Picasso shows the same placeholder while loading and on failure, scaled to
        // fill the view.
        if (image == null || image.trim().equals("")) {
            userImage.setImageResource(R.drawable.menplaceholder);
        } else {
            Picasso.get().load(image).placeholder(R.drawable.menplaceholder)
                    .error(R.drawable.menplaceholder).fit().centerCrop().into(userImage);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the avatar or the profile row both open the profile screen, and in both cases
        // the click guard is applied to profileLay.
        if (id == R.id.profileLay || id == R.id.userImage) {
            MeetDocApplication.preventMultipleClick(profileLay);
            Intent intent = new Intent(getActivity(), AboutHost.class);
            // "false": the signed-in user's own profile, editable from there
            intent.putExtra("about_host", "false");
            startActivity(intent);
        } else if (id == R.id.notificationLay) {
            MeetDocApplication.preventMultipleClick(notificationLay);
            Intent intent = new Intent(getActivity(), AdminNotification.class);
            intent.putExtra("type", "notify");
            startActivity(intent);
        } else if (id == R.id.transactionLay) {
            MeetDocApplication.preventMultipleClick(transactionLay);
            // This row can only be tapped when it is visible, which is for any user type other
            // than "user".
            startActivity(new Intent(getActivity(), TransactionHistory.class));
        } else if (id == R.id.inviteLay) {
            MeetDocApplication.preventMultipleClick(inviteLay);
            startActivity(new Intent(getActivity(), InviteFriends.class));
        } else if (id == R.id.settingsLay) {
            MeetDocApplication.preventMultipleClick(settingsLay);
            startActivity(new Intent(getActivity(), SettingsActivity.class));
        } else if (id == R.id.helpLay) {
            MeetDocApplication.preventMultipleClick(helpLay);
            startActivity(new Intent(getActivity(), HelpActivity.class));
        }
    }
}
