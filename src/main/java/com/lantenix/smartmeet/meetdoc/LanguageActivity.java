/*
 * Lets the user choose the app language. The current default locale decides which checkbox is
 * ticked on entry. Tapping a row for a different language saves its code, applies it through
 * LocaleManager and restarts the main screen for the user's type in a fresh task. The code is
 * stored under language_code in the LangPref preferences, which InviteFriends reads when sending
 * invites. Of the four language rows, only Marathi and English get click listeners, and the French
 * and Arabic rows are hidden.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.external.LocaleManager;

import java.util.Locale;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {
    ImageView back;
    TextView title;
    RelativeLayout marathiLay, englishLay, frenchLay, arabicLay;
    ImageView marthiCheck, engCheck, frenchCheck, arCheck;
    SharedPreferences lanpref;
    /**
     * Static editor on LangPref, assigned in onCreate; setNewLocale writes the chosen code through
     * it.
     */
    public static SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        marathiLay = (RelativeLayout) findViewById(R.id.marathiLay);
        marthiCheck = (ImageView) findViewById(R.id.marthiCheck);
        englishLay = (RelativeLayout) findViewById(R.id.englishLay);
        frenchLay = (RelativeLayout) findViewById(R.id.frenchLay);
        arabicLay = (RelativeLayout) findViewById(R.id.arabicLay);
        engCheck = (ImageView) findViewById(R.id.engCheck);
        frenchCheck = (ImageView) findViewById(R.id.frCheck);
        arCheck = (ImageView) findViewById(R.id.arCheck);

        // Hidden at start, and no click listener is set on either row below.
        arabicLay.setVisibility(View.GONE);
        frenchLay.setVisibility(View.GONE);
        lanpref = getSharedPreferences("LangPref",MODE_PRIVATE);
        editor = lanpref.edit();

        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        if (MeetDocApplication.isRTL(LanguageActivity.this)){
            back.setRotation(180);
        }else{
            back.setRotation(0);
        }
        marathiLay.setOnClickListener(this);
        englishLay.setOnClickListener(this);

        title.setText(getString(R.string.change_language));


        // The tick follows the default locale's two-letter language; any language other than mr,
        // en or fr ticks the Arabic box.
        if (Locale.getDefault().getLanguage().equals("mr")){
            marthiCheck.setImageResource(R.drawable.primary_checkbox);
            engCheck.setImageResource(R.drawable.blank_checkbox);
            frenchCheck.setImageResource(R.drawable.blank_checkbox);
            arCheck.setImageResource(R.drawable.blank_checkbox);

        }else  if (Locale.getDefault().getLanguage().equals("en")){
            engCheck.setImageResource(R.drawable.primary_checkbox);
            marthiCheck.setImageResource(R.drawable.blank_checkbox);
            frenchCheck.setImageResource(R.drawable.blank_checkbox);
            arCheck.setImageResource(R.drawable.blank_checkbox);
        } else if (Locale.getDefault().getLanguage().equals("fr")){
            engCheck.setImageResource(R.drawable.blank_checkbox);
            frenchCheck.setImageResource(R.drawable.primary_checkbox);
            arCheck.setImageResource(R.drawable.blank_checkbox);
        }else{
            engCheck.setImageResource(R.drawable.blank_checkbox);
            frenchCheck.setImageResource(R.drawable.blank_checkbox);
            arCheck.setImageResource(R.drawable.primary_checkbox);
        }
        // Back only finishes this screen; the language changes only through setNewLocale.
        back.setOnClickListener(view -> finish());



    }

    /**
     * Saves the code with commit, which writes synchronously, so it is stored before the restart.
     * It then applies the locale and launches UserMainActivity when the user type is "user", or
     * DoctorMainActivity for any other type. NEW_TASK with CLEAR_TASK removes the existing
     * screens, so none keep the previous language. With restartProcess true it also ends the
     * process, but every caller here passes false. It always returns true.
     */
    private boolean setNewLocale(String language, boolean restartProcess) {
        editor.putString("language_code", language);
        editor.commit();
        LocaleManager.setNewLocale(this, language);
        Intent i;
        // getUserType() must be non-null here, since equals is called on it.
        if (GetSet.getUserType().equals("user")) {
            i = new Intent(this, UserMainActivity.class);
        } else {
            i = new Intent(this, DoctorMainActivity.class);
        }
        startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        if (restartProcess) {
            System.exit(0);
        }
        return true;
    }


    /**
     * A tap on a row whose language is already the default locale only shows a toast. Otherwise
     * the ticks move to that row and setNewLocale switches to its code.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.marathiLay) {

            MeetDocApplication.preventMultipleClick(marathiLay);
            // Compares against the live default locale rather than the saved preference, so the
            // check reflects the language currently in effect.
            if (Locale.getDefault().getLanguage().equals("mr")) {
                MeetDocApplication.normalToast(getApplicationContext(), getString(R.string.choose_other_language));
            } else {
                marthiCheck.setImageResource(R.drawable.primary_checkbox);
                engCheck.setImageResource(R.drawable.blank_checkbox);
                arCheck.setImageResource(R.drawable.blank_checkbox);
                frenchCheck.setImageResource(R.drawable.blank_checkbox);

                setNewLocale("mr", false);
            }


        } else if (id == R.id.englishLay) {
            MeetDocApplication.preventMultipleClick(englishLay);
            if (Locale.getDefault().getLanguage().equals("en")) {
                MeetDocApplication.normalToast(getApplicationContext(), getString(R.string.choose_other_language));
            } else {
                engCheck.setImageResource(R.drawable.primary_checkbox);
                marthiCheck.setImageResource(R.drawable.blank_checkbox);
                arCheck.setImageResource(R.drawable.blank_checkbox);
                frenchCheck.setImageResource(R.drawable.blank_checkbox);
                setNewLocale("en", false);

            }

        } else if (id == R.id.frenchLay) {
            MeetDocApplication.preventMultipleClick(frenchLay);
            if (Locale.getDefault().getLanguage().equals("fr")) {
                MeetDocApplication.normalToast(getApplicationContext(), getString(R.string.choose_other_language));
            } else {
                engCheck.setImageResource(R.drawable.blank_checkbox);
                frenchCheck.setImageResource(R.drawable.primary_checkbox);
                arCheck.setImageResource(R.drawable.blank_checkbox);
                setNewLocale("fr", false);

            }
        } else if (id == R.id.arabicLay) {
            MeetDocApplication.preventMultipleClick(arabicLay);
            if (Locale.getDefault().getLanguage().equals("ar")) {
                MeetDocApplication.normalToast(getApplicationContext(), getString(R.string.choose_other_language));
            } else {
                engCheck.setImageResource(R.drawable.blank_checkbox);
                frenchCheck.setImageResource(R.drawable.blank_checkbox);
                arCheck.setImageResource(R.drawable.primary_checkbox);
                setNewLocale("ar", false);

            }

        }
    }
}
