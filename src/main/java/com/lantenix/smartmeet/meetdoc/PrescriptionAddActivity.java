/*
 * Lets a user build a list of medicine rows for one booking and then posts them to the server as a
 * single JSON array. The rows live in addPrescriptionArrayList, which the inner adapter reads
 * directly. Each row is filled or changed through a modal dialog, and a new row appended after
 * each save is where the next medicine goes. A catalogue fetched at start fills two parallel
 * lists: names for the autocomplete, and records for looking up the medicine code. A dialog
 * accepts only a name that matches the catalogue exactly. Separate helpers download a file with a
 * progress dialog, open a local file in another app, or open a URL as a PDF.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.JsonParsing.Constants;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.google.gson.Gson;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.meetdoc.model.AddPrescription;
import com.lantenix.smartmeet.meetdoc.model.MedicineList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State shared across listeners: the row list, the one open edit dialog and the last medicine text
 * typed or picked. The listeners are created inside the dialogs and the adapter, and each reads
 * these fields when clicked, not when created.
 */
public class PrescriptionAddActivity extends BaseActivity {

    /**
     * Tag for the log lines written by both network calls and their parameter builders.
     */
    public static String TAG = "PrescriptionAddActivity";


    RecyclerView rvData;
    LinearLayoutManager linearLayoutManager;

    AppCompatTextView title, tvSubmit;
    AppCompatImageView back;

    /**
     * Backing list for the RecyclerView. init puts one row in it, and a successful save in the add
     * dialog appends another. Deleting row 0 also appends one, and deleting any other row leaves
     * row 0 in place, so the list always holds at least one row.
     */
    ArrayList<AddPrescription> addPrescriptionArrayList = new ArrayList<>();
    AddPrescriptionAdapter addPrescriptionAdapter;
    /**
     * The one add or edit dialog on screen. The close and save listeners in both dialogs dismiss
     * through this field at click time, so it must point at the dialog that owns the clicked view.
     * AddPrescription dismisses a showing one before overwriting it.
     */
    AlertDialog editDialog;

    /**
     * Read from the launching Intent in init and sent unchanged as form fields by sendMedicineApi.
     * A missing extra makes getStringExtra return null, which replaces the empty default.
     */
    String doctorId = "", patientId = "";
    /**
     * Last text typed into, or picked from, a dialog's medicine search box. A save handler accepts
     * the row only when this equals a catalogue name, then uses it to find the code.
     * AddPrescription clears it on open; editPrescription does not.
     */
    String selectMedicineText = "";
    String bookingID = "";

    /**
     * Catalogue records from getMedicineListApi. Index i here and index i in medicineNameStrList
     * describe the same medicine because both are filled in one loop. The save handlers rely on
     * this to turn a chosen name into its code.
     */
    ArrayList<MedicineList.Data> medicineListArrayList = new ArrayList<>();

    /**
     * Names only, in catalogue order, used by both the autocomplete dropdown and the exact-match
     * check. It is empty until the catalogue arrives, and while it is empty no dialog can save a
     * row.
     */
    ArrayList<String> medicineNameStrList = new ArrayList<>();

    /**
     * Download dialog created by downloadFile and closed by dismissProgressDialog or by its own
     * close icon.
     */
    AlertDialog alertDialog;
    AlertDialog downloadprogressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_add);
        init();
    }

    /**
     * Reads the three ids, wires the header, list and buttons, and starts the catalogue request
     * last. Rows can be opened before the request answers, but until then the name check rejects
     * every entry.
     */
    public void init() {
        bookingID = getIntent().getStringExtra("booking_id");
        doctorId = getIntent().getStringExtra("doctor_id");
        patientId = getIntent().getStringExtra("patient_id");

        title = findViewById(R.id.title);
        back = (AppCompatImageView) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        // The header is shared layout; this screen makes the back arrow and title visible and sets
        // its own title text.
        title.setText(getString(R.string.add_new_prescription));
        tvSubmit = (AppCompatTextView) findViewById(R.id.tvSubmit);
        rvData = findViewById(R.id.rvData);
        linearLayoutManager = new LinearLayoutManager(PrescriptionAddActivity.this, RecyclerView.VERTICAL, false);
        rvData.setLayoutManager(linearLayoutManager);

        // Added before the adapter exists, with isnotify false. Notifying here would dereference
        // the adapter field while it is still null.
        addDefaultPrescription(0, false);
        // The adapter draws from the activity's list field, so rows appended later show after a
        // notify.
        addPrescriptionAdapter = new AddPrescriptionAdapter(addPrescriptionArrayList);
        rvData.setAdapter(addPrescriptionAdapter);


        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only row 0 is tested for the empty marker, because the list normally ends in a
                // new row added after each save, and sendMedicineApi skips every row still marked
                // empty. Example: [filled, new] passes and sends one medicine, while a lone new
                // row shows the toast. ifadded becomes true as soon as row 0 passes.
                boolean ifadded = false;
                for (int i = 0; i < addPrescriptionArrayList.size(); i++) {
                    AddPrescription addPrescription = addPrescriptionArrayList.get(i);
                    if (i == 0 && addPrescription.isEmptyView()) {
                        Toast.makeText(getApplicationContext(), "Please Enter Medicine Details", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ifadded = true;

                }
                if (ifadded) {
                    sendMedicineApi();
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the arrow and the system back key close the screen
                // the same way.
                onBackPressed();
            }
        });

        // Runs asynchronously. Dialogs opened before it answers see an empty catalogue.
        getMedicineListApi();
    }

    /**
     * Appends a new row built from empty strings, six false flags and a final true. The row always
     * goes at the end of the list, whatever pos is. Pass isnotify true only once the adapter is
     * set; the whole list is then redrawn.
     */
    public void addDefaultPrescription(int pos, boolean isnotify) {
        AddPrescription addPrescription = new AddPrescription("", "", "", "", false, false, false, false, false, false, true);
        addPrescriptionArrayList.add(addPrescription);
        if (isnotify) {
            addPrescriptionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Makes a view ignore input: not enabled, not clickable, not focusable. In the list this turns
     * every row into a read-only display. In the dialogs it is applied to the check images only,
     * so a tap falls through to the surrounding row layout, whose listener toggles the flag.
     */
    public void setDisableView(View v) {
        v.setEnabled(false);
        v.setClickable(false);
        v.setFocusable(false);
        v.setFocusableInTouchMode(false);
    }

    /**
     * Opens the dialog for a row still marked empty. Timing taps change that row's object straight
     * away. The name, days and quantity are written only after every check in the save handler
     * passes, and a successful save marks the row filled and appends another row.
     */
    public void AddPrescription(int pos) {
        // Cleared so that a name picked in an earlier dialog cannot satisfy this dialog's
        // exact-match check.
        selectMedicineText = "";
        // Only one dialog is tracked in editDialog, so a showing one is closed before the field is
        // overwritten.
        if (editDialog != null && editDialog.isShowing()) {
            editDialog.dismiss();
        }
        View v = LayoutInflater.from(PrescriptionAddActivity.this).inflate(R.layout.dialog_edit_prescription, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(PrescriptionAddActivity.this);
        builder.setCancelable(false);
        builder.setView(v);
        ImageView ivClose = v.findViewById(R.id.iv_close);
        TextView tvTitle = v.findViewById(R.id.tvTitle);
        AutoCompleteTextView etDrugNameSearch = v.findViewById(R.id.etDrugNameSearch);
        EditText etDrugName = v.findViewById(R.id.etDrugName);
        EditText etNoOfDays = v.findViewById(R.id.etNoOfDays);
        EditText etQty = v.findViewById(R.id.etQty);
        TextView tvUpdate = v.findViewById(R.id.tvUpdate);

        AppCompatImageView chkBeforeBreakfast = v.findViewById(R.id.chkBeforeBreakfast);
        AppCompatImageView chkAfterBreakfast = v.findViewById(R.id.chkAfterBreakfast);
        AppCompatImageView chkBeforeLunch = v.findViewById(R.id.chkBeforeLunch);
        AppCompatImageView chkAfterLunch = v.findViewById(R.id.chkAfterLunch);
        AppCompatImageView chkBeforeDinner = v.findViewById(R.id.chkBeforeDinner);
        AppCompatImageView chkAfterDinner = v.findViewById(R.id.chkAfterDinner);

        LinearLayout llBeforeBreakfast = v.findViewById(R.id.llBeforeBreakfast);
        LinearLayout llAfterBreakfast = v.findViewById(R.id.llAfterBreakfast);
        LinearLayout llBeforeLunch = v.findViewById(R.id.llBeforeLunch);
        LinearLayout llAfterLunch = v.findViewById(R.id.llAfterLunch);
        LinearLayout llBeforeDinner = v.findViewById(R.id.llBeforeDinner);
        LinearLayout llAfterDinner = v.findViewById(R.id.llAfterDinner);

        tvTitle.setText(getString(R.string.add));
        tvUpdate.setText(getString(R.string.add));

        // This is the list's own object, not a copy, so each toggle below is visible in the list
        // at once. The list.set calls store the same reference back.
        AddPrescription addPrescription = addPrescriptionArrayList.get(pos);
        // etDrugName shows the stored values, but the save handler reads the name from
        // etDrugNameSearch, which starts empty.
        etDrugName.setText(addPrescription.getMedicineName());
        etNoOfDays.setText(addPrescription.getNoofdays());
        etQty.setText(addPrescription.getQty());


        // The check images only display state; the enclosing row layouts take the taps.
        setDisableView(chkBeforeBreakfast);
        setDisableView(chkAfterBreakfast);
        setDisableView(chkBeforeLunch);
        setDisableView(chkAfterLunch);
        setDisableView(chkBeforeDinner);
        setDisableView(chkAfterDinner);


        // The adapter is built over the list object that medicineNameStrList references now. If
        // the catalogue arrives later, the field points at a new list, and this dropdown keeps the
        // old, possibly empty, one.
        etDrugNameSearch.setAdapter(new ArrayAdapter<>(
                this,
                android.R.layout.simple_dropdown_item_1line,
                medicineNameStrList));
        etDrugNameSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes the adapter's current, possibly filtered, items, so the name is read
                // from the adapter view.
                selectMedicineText = adapterView.getItemAtPosition(i).toString();
                Log.d("onItemClick", selectMedicineText);
            }
        });
        // Any edit copies the whole box into selectMedicineText, including the text the dropdown
        // writes when an item is chosen. A partly typed name therefore fails the exact-match check
        // until the full name is present.
        etDrugNameSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                selectMedicineText = etDrugNameSearch.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Each image starts as check or uncheck according to the row's current flag.
        if (addPrescription.isBeforeBreakfast()) {
            chkBeforeBreakfast.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
        } else {
            chkBeforeBreakfast.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
        }
        if (addPrescription.isAfterBreakfast()) {
            chkAfterBreakfast.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
        } else {
            chkAfterBreakfast.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
        }
        if (addPrescription.isBeforeLunch()) {
            chkBeforeLunch.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
        } else {
            chkBeforeLunch.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
        }
        if (addPrescription.isAfterLunch()) {
            chkAfterLunch.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
        } else {
            chkAfterLunch.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
        }
        if (addPrescription.isBeforeDinner()) {
            chkBeforeDinner.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
        } else {
            chkBeforeDinner.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
        }
        if (addPrescription.isAfterDinner()) {
            chkAfterDinner.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
        } else {
            chkAfterDinner.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
        }

        // Each of the six row layouts flips one flag and swaps its image to match. The listeners
        // differ only in which flag they touch.
        llBeforeBreakfast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addPrescription.isBeforeBreakfast()) {
                    addPrescription.setBeforeBreakfast(false);
                    chkBeforeBreakfast.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
                } else {
                    addPrescription.setBeforeBreakfast(true);
                    chkBeforeBreakfast.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
                }
                addPrescriptionArrayList.set(pos, addPrescription);
            }
        });
        llAfterBreakfast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addPrescription.isAfterBreakfast()) {
                    addPrescription.setAfterBreakfast(false);
                    chkAfterBreakfast.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
                } else {
                    addPrescription.setAfterBreakfast(true);
                    chkAfterBreakfast.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
                }
                addPrescriptionArrayList.set(pos, addPrescription);
            }
        });
        llBeforeLunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addPrescription.isBeforeLunch()) {
                    addPrescription.setBeforeLunch(false);
                    chkBeforeLunch.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
                } else {
                    addPrescription.setBeforeLunch(true);
                    chkBeforeLunch.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
                }
                addPrescriptionArrayList.set(pos, addPrescription);
            }
        });
        llAfterLunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addPrescription.isAfterLunch()) {
                    addPrescription.setAfterLunch(false);
                    chkAfterLunch.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
                } else {
                    addPrescription.setAfterLunch(true);
                    chkAfterLunch.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
                }
                addPrescriptionArrayList.set(pos, addPrescription);
            }
        });
        llBeforeDinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addPrescription.isBeforeDinner()) {
                    addPrescription.setBeforeDinner(false);
                    chkBeforeDinner.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
                } else {
                    addPrescription.setBeforeDinner(true);
                    chkBeforeDinner.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
                }
                addPrescriptionArrayList.set(pos, addPrescription);
            }
        });
        llAfterDinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addPrescription.isAfterDinner()) {
                    addPrescription.setAfterDinner(false);
                    chkAfterDinner.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
                } else {
                    addPrescription.setAfterDinner(true);
                    chkAfterDinner.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
                }
                addPrescriptionArrayList.set(pos, addPrescription);
            }
        });

        // Checks run in this order, and the first failure shows a toast and keeps the dialog open:
        // name present, name equal to a catalogue entry, days present, quantity present, at least
        // one timing on.
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etDrugNameSearch.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please Enter Medicine Name", Toast.LENGTH_SHORT).show();
                    return;
                }
                // notAuto stays true unless the whole text equals a catalogue name exactly, case
                // included. Example with names [Alpha, Beta]: "Bet" and "beta" fail, while "Beta"
                // passes.
                boolean notAuto = true;

                for (int i = 0; i < medicineNameStrList.size(); i++) {

                    if (medicineNameStrList.get(i).equals(selectMedicineText)) {
                        notAuto = false;
                    }
                }
                if (notAuto) {
                    Toast.makeText(getApplicationContext(), "Please Select Medicine Name", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Days and quantity are tested only for blankness; the text is otherwise stored as
                // typed.
                if (etNoOfDays.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please Enter No of Days", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etQty.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please Enter Quantity", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Fails only when all six timing flags are off.
                if (!addPrescription.isBeforeBreakfast()
                        && !addPrescription.isAfterBreakfast()
                        && !addPrescription.isBeforeLunch()
                        && !addPrescription.isAfterLunch()
                        && !addPrescription.isBeforeDinner()
                        && !addPrescription.isAfterDinner()) {
                    Toast.makeText(getApplicationContext(), "Please Select Timing.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The name comes from the search box; days and quantity are stored untrimmed.
                addPrescription.setMedicineName(etDrugNameSearch.getText().toString());
                addPrescription.setNoofdays(etNoOfDays.getText().toString());
                addPrescription.setQty(etQty.getText().toString());

                // Finds the code by index: the name's position in medicineNameStrList is looked up
                // in medicineListArrayList. The loop does not stop at the first hit, so a repeated
                // name takes the last record's code. Example: names [Alpha, Beta, Alpha] give the
                // code of record 2.
                String medCode = "";
                for (int i = 0; i < medicineNameStrList.size(); i++) {

                    if (medicineNameStrList.get(i).equals(selectMedicineText)) {
                        medCode = medicineListArrayList.get(i).getMedCode();
                    }
                }

                addPrescription.setMedNo(medCode);
                // Marking the row filled makes later taps on it open editPrescription instead of
                // this dialog, and lets sendMedicineApi include it.
                addPrescription.setEmptyView(false);
                addPrescriptionArrayList.set(pos, addPrescription);
                // Appends the next row and redraws every row; pos + 1 does not choose where it
                // goes.
                addDefaultPrescription(pos + 1, true);
                editDialog.dismiss();
            }
        });
        // Closing keeps any timing toggled in this dialog, because those changes were made on the
        // list's own object. The name, days and quantity stay as they were.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDialog.dismiss();
            }
        });
        // Created after the listeners are set, which works because the listeners read editDialog
        // only when clicked.
        editDialog = builder.create();
        editDialog.setCanceledOnTouchOutside(false);
        // A transparent window background, so only the inflated layout draws one.
        editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        editDialog.show();
    }

    /**
     * Opens the same dialog layout for a row that is already filled. On save it updates the name,
     * days, quantity and timings in place and redraws only that row. The stored medicine code is
     * looked up again from the selected name.
     */
    public void editPrescription(int pos) {
        // The same layout as the add dialog, wired to the existing row.
        View v = LayoutInflater.from(PrescriptionAddActivity.this).inflate(R.layout.dialog_edit_prescription, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(PrescriptionAddActivity.this);
        builder.setCancelable(false);
        builder.setView(v);

        ImageView ivClose = (ImageView) v.findViewById(R.id.iv_close);
        AutoCompleteTextView etDrugNameSearch = v.findViewById(R.id.etDrugNameSearch);
        EditText etDrugName = (EditText) v.findViewById(R.id.etDrugName);
        EditText etNoOfDays = (EditText) v.findViewById(R.id.etNoOfDays);
        EditText etQty = (EditText) v.findViewById(R.id.etQty);
        TextView tvUpdate = (TextView) v.findViewById(R.id.tvUpdate);

        AppCompatImageView chkBeforeBreakfast = v.findViewById(R.id.chkBeforeBreakfast);
        AppCompatImageView chkAfterBreakfast = v.findViewById(R.id.chkAfterBreakfast);
        AppCompatImageView chkBeforeLunch = v.findViewById(R.id.chkBeforeLunch);
        AppCompatImageView chkAfterLunch = v.findViewById(R.id.chkAfterLunch);
        AppCompatImageView chkBeforeDinner = v.findViewById(R.id.chkBeforeDinner);
        AppCompatImageView chkAfterDinner = v.findViewById(R.id.chkAfterDinner);

        LinearLayout llBeforeBreakfast = v.findViewById(R.id.llBeforeBreakfast);
        LinearLayout llAfterBreakfast = v.findViewById(R.id.llAfterBreakfast);
        LinearLayout llBeforeLunch = v.findViewById(R.id.llBeforeLunch);
        LinearLayout llAfterLunch = v.findViewById(R.id.llAfterLunch);
        LinearLayout llBeforeDinner = v.findViewById(R.id.llBeforeDinner);
        LinearLayout llAfterDinner = v.findViewById(R.id.llAfterDinner);


        // Shared with the list, so timing toggles apply at once, as in AddPrescription. Closing
        // with ivClose restores the timings held when the dialog opened.
        AddPrescription addPrescription = addPrescriptionArrayList.get(pos);
        boolean oldBeforeBreakfast = addPrescription.isBeforeBreakfast();
        boolean oldAfterBreakfast = addPrescription.isAfterBreakfast();
        boolean oldBeforeLunch = addPrescription.isBeforeLunch();
        boolean oldAfterLunch = addPrescription.isAfterLunch();
        boolean oldBeforeDinner = addPrescription.isBeforeDinner();
        boolean oldAfterDinner = addPrescription.isAfterDinner();
        // The search box is left empty, so a name must be typed or picked again before saving, and
        // that input is what sets selectMedicineText for the checks.
        etDrugName.setText(addPrescription.getMedicineName());
        etNoOfDays.setText(addPrescription.getNoofdays());
        etQty.setText(addPrescription.getQty());


        setDisableView(chkBeforeBreakfast);
        setDisableView(chkAfterBreakfast);
        setDisableView(chkBeforeLunch);
        setDisableView(chkAfterLunch);
        setDisableView(chkBeforeDinner);
        setDisableView(chkAfterDinner);


        // The same snapshot of the name list as in AddPrescription.
        etDrugNameSearch.setAdapter(new ArrayAdapter<>(
                this,
                android.R.layout.simple_dropdown_item_1line,
                medicineNameStrList));
        etDrugNameSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectMedicineText = adapterView.getItemAtPosition(i).toString();
                Log.d("onItemClick", selectMedicineText);
            }
        });
        // As in AddPrescription, any change copies the whole text into selectMedicineText.
        etDrugNameSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                selectMedicineText = etDrugNameSearch.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Compares each catalogue code with the row's stored code, calling getMedNo as the
        // receiver, and passes every matching catalogue index to setListSelection.
        for (int i = 0; i < medicineListArrayList.size(); i++) {
            if (addPrescription.getMedNo().equals(medicineListArrayList.get(i).getMedCode())) {
                etDrugNameSearch.setListSelection(i);
            }
        }

        // The images start from the row's flags as they are when the dialog opens.
        if (addPrescription.isBeforeBreakfast()) {
            chkBeforeBreakfast.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
        } else {
            chkBeforeBreakfast.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
        }
        if (addPrescription.isAfterBreakfast()) {
            chkAfterBreakfast.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
        } else {
            chkAfterBreakfast.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
        }
        if (addPrescription.isBeforeLunch()) {
            chkBeforeLunch.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
        } else {
            chkBeforeLunch.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
        }
        if (addPrescription.isAfterLunch()) {
            chkAfterLunch.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
        } else {
            chkAfterLunch.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
        }
        if (addPrescription.isBeforeDinner()) {
            chkBeforeDinner.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
        } else {
            chkBeforeDinner.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
        }
        if (addPrescription.isAfterDinner()) {
            chkAfterDinner.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
        } else {
            chkAfterDinner.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
        }

        // The toggles work as in AddPrescription, but here ivClose can undo them from the saved
        // copies.
        llBeforeBreakfast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addPrescription.isBeforeBreakfast()) {
                    addPrescription.setBeforeBreakfast(false);
                    chkBeforeBreakfast.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
                } else {
                    addPrescription.setBeforeBreakfast(true);
                    chkBeforeBreakfast.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
                }
                addPrescriptionArrayList.set(pos, addPrescription);
            }
        });
        llAfterBreakfast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addPrescription.isAfterBreakfast()) {
                    addPrescription.setAfterBreakfast(false);
                    chkAfterBreakfast.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
                } else {
                    addPrescription.setAfterBreakfast(true);
                    chkAfterBreakfast.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
                }
                addPrescriptionArrayList.set(pos, addPrescription);
            }
        });
        llBeforeLunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addPrescription.isBeforeLunch()) {
                    addPrescription.setBeforeLunch(false);
                    chkBeforeLunch.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
                } else {
                    addPrescription.setBeforeLunch(true);
                    chkBeforeLunch.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
                }
                addPrescriptionArrayList.set(pos, addPrescription);
            }
        });
        llAfterLunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addPrescription.isAfterLunch()) {
                    addPrescription.setAfterLunch(false);
                    chkAfterLunch.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
                } else {
                    addPrescription.setAfterLunch(true);
                    chkAfterLunch.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
                }
                addPrescriptionArrayList.set(pos, addPrescription);
            }
        });
        llBeforeDinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addPrescription.isBeforeDinner()) {
                    addPrescription.setBeforeDinner(false);
                    chkBeforeDinner.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
                } else {
                    addPrescription.setBeforeDinner(true);
                    chkBeforeDinner.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
                }
                addPrescriptionArrayList.set(pos, addPrescription);
            }
        });
        llAfterDinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addPrescription.isAfterDinner()) {
                    addPrescription.setAfterDinner(false);
                    chkAfterDinner.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
                } else {
                    addPrescription.setAfterDinner(true);
                    chkAfterDinner.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
                }
                addPrescriptionArrayList.set(pos, addPrescription);
            }
        });
        // Uses the same checks, in the same order, as the add dialog's save. On success only this
        // row is redrawn, and no new row is appended.
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etDrugNameSearch.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please Enter Medicine Name", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean notAuto = true;

                for (int i = 0; i < medicineNameStrList.size(); i++) {

                    if (medicineNameStrList.get(i).equals(selectMedicineText)) {
                        notAuto = false;
                    }
                }
                if (notAuto) {
                    Toast.makeText(getApplicationContext(), "Please Select Medicine Name", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (etNoOfDays.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please Enter No of Days", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etQty.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please Enter Quantity", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!addPrescription.isBeforeBreakfast()
                        && !addPrescription.isAfterBreakfast()
                        && !addPrescription.isBeforeLunch()
                        && !addPrescription.isAfterLunch()
                        && !addPrescription.isBeforeDinner()
                        && !addPrescription.isAfterDinner()) {
                    Toast.makeText(getApplicationContext(), "Please Select Timing.", Toast.LENGTH_SHORT).show();
                    return;
                }

                addPrescription.setMedicineName(etDrugNameSearch.getText().toString());
                addPrescription.setNoofdays(etNoOfDays.getText().toString());
                addPrescription.setQty(etQty.getText().toString());
                // The same last-match, name-to-code lookup as in AddPrescription: a repeated name
                // takes the later record's code.
                String medCode = "";
                for (int i = 0; i < medicineNameStrList.size(); i++) {
                    if (medicineNameStrList.get(i).equals(selectMedicineText)) {
                        medCode = medicineListArrayList.get(i).getMedCode();
                    }
                }
                addPrescription.setMedNo(medCode);
                addPrescription.setEmptyView(false);
                addPrescriptionArrayList.set(pos, addPrescription);
                // The list's length is unchanged, so a single-item notify is enough, and the
                // positions captured in other rows stay valid.
                addPrescriptionAdapter.notifyItemChanged(pos);
                editDialog.dismiss();
            }
        });
        // Restores the six timing flags captured at open. The name, days and quantity were never
        // written, so nothing else needs undoing.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPrescription.setBeforeBreakfast(oldBeforeBreakfast);
                addPrescription.setAfterBreakfast(oldAfterBreakfast);
                addPrescription.setBeforeLunch(oldBeforeLunch);
                addPrescription.setAfterLunch(oldAfterLunch);
                addPrescription.setBeforeDinner(oldBeforeDinner);
                addPrescription.setAfterDinner(oldAfterDinner);
                editDialog.dismiss();
            }
        });
        editDialog = builder.create();
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        editDialog.show();
    }


    /**
     * Serialises every row not marked empty into a JSON array and posts it, with the three ids, as
     * form fields. Success needs status "true" and a prescription value containing .pdf; the list
     * screen is then re-initialised if it has a live instance, and this activity finishes. Any
     * other reply leaves the screen open with the progress dialog closed.
     */
    private void sendMedicineApi() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < addPrescriptionArrayList.size(); i++) {
                AddPrescription addPrescription = addPrescriptionArrayList.get(i);
                JSONObject jsonObject = new JSONObject();
                // Rows still marked empty, including the usual last one, are skipped, so the array
                // can be shorter than the list.
                if (!addPrescription.isEmptyView()) {
                    // drug_no carries the displayed name, and med_no the catalogue code found at
                    // save time.
                    jsonObject.put("drug_no", addPrescription.getMedicineName());
                    jsonObject.put("no_of_days", addPrescription.getNoofdays());
                    jsonObject.put("quantity", addPrescription.getQty());
                    jsonObject.put("med_no", addPrescription.getMedNo());
                    // Joins the chosen timings with commas and no spaces, in a fixed order from
                    // breakfast to dinner, before then after. Example: before breakfast with after
                    // dinner gives "Before Breakfast,After Dinner", and after lunch alone gives
                    // "After Lunch".
                    String selectTime = "";
                    if (addPrescription.isBeforeBreakfast()) {
                        selectTime += "Before Breakfast";
                    }
                    if (addPrescription.isAfterBreakfast()) {
                        // The emptiness test decides whether a comma is needed, so the string
                        // never starts with one.
                        if (selectTime.isEmpty()) {
                            selectTime += "After Breakfast";
                        } else {
                            selectTime += ",After Breakfast";
                        }
                    }
                    if (addPrescription.isBeforeLunch()) {
                        if (selectTime.isEmpty()) {
                            selectTime += "Before Lunch";
                        } else {
                            selectTime += ",Before Lunch";
                        }
                    }
                    if (addPrescription.isAfterLunch()) {
                        if (selectTime.isEmpty()) {
                            selectTime += "After Lunch";
                        } else {
                            selectTime += ",After Lunch";
                        }
                    }
                    if (addPrescription.isBeforeDinner()) {
                        if (selectTime.isEmpty()) {
                            selectTime += "Before Dinner";
                        } else {
                            selectTime += ",Before Dinner";
                        }
                    }
                    if (addPrescription.isAfterDinner()) {
                        if (selectTime.isEmpty()) {
                            selectTime += "After Dinner";
                        } else {
                            selectTime += ",After Dinner";
                        }
                    }
                    jsonObject.put("timing", selectTime);
                    jsonArray.put(jsonObject);
                }
            }

            String url = Constants.API_ADD_PRESCRIPTION;
            // The whole array travels as one string in the medicine form field.
            final String medicine = jsonArray.toString();

            final HashMap<String, String> map = new HashMap<>();
            map.put("booking_id", bookingID);
            map.put("doctor_id", doctorId);
            map.put("patient_id", patientId);
            map.put("medicine", medicine);


            // Shown before the request is queued and dismissed first in both callbacks, so it
            // closes on any reply or error.
            final Dialog progressDialog = MeetDocConstant.showProgressBar(PrescriptionAddActivity.this, getString(R.string.please_wait));
            progressDialog.show();
            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getString throws if status or prescription is missing. The catch
                                // below prints the exception, and the screen stays as it is.
                                if (jsonObject.getString("status").equals("true")) {
                                    String prescription = jsonObject.getString("prescription");
                                    String file = "";
                                    // file stays empty unless the value contains .pdf, and an
                                    // empty file means no refresh and no finish.
                                    if (prescription.contains(".pdf")) {
                                        file = jsonObject.getString("prescription");
                                    }
                                    if (!file.isEmpty()) {
                                        // getInstance returns null when that screen is not alive;
                                        // then only this activity closes.
                                        if (PrescriptionListActivity.getInstance() != null) {
                                            PrescriptionListActivity.getInstance().init();
                                        }
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "onResponse: " + response);


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // An error closes the progress dialog and writes a log line; no
                            // message is shown on screen.
                            progressDialog.dismiss();
                            Log.d(TAG, "onErrorResponse: ");
                        }
                    }
            ) {

                // Volley sends these as the form body of the POST. Each call returns a fresh copy
                // of map.
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    params.putAll(map);
                    Log.d(TAG, "getParams: " + params);
                    return params;
                }
            };

            // A 20 second timeout with zero retries, so Volley sends the POST once and reports a
            // timeout through the error listener.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // add it to the RequestQueue
            RequestQueue queue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
            queue.add(postRequest);
        } catch (Exception e) {
            // Reached if building the JSON or the request fails; in that case no request is queued
            // and no progress dialog is shown.
            e.printStackTrace();
        }

    }

    String replaceString(String filename) {
        // The pattern has no opening bracket, so it is not a character class: it removes only the
        // exact sequence -:] wherever it appears. Example: "a-:]b" becomes "ab", while "12:30-01"
        // is returned unchanged.
        String newstr = filename.replaceAll("-:]", "");
        return newstr;
    }

    /**
     * Shows a progress dialog, downloads url into the app's folder under the public Downloads
     * directory, and returns the downloader's id for the request. When the download completes, the
     * dialog closes, the file is announced to the media scanner and it is handed to shareFile,
     * which opens it and finishes this activity.
     */
    public int downloadFile(String filename, String url) {
        View v = LayoutInflater.from(PrescriptionAddActivity.this).inflate(R.layout.dialog_download, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(PrescriptionAddActivity.this);
        builder.setView(v);
        ProgressBar progressBar = v.findViewById(R.id.progressBar);
        TextView pertext = v.findViewById(R.id.pertext);
        ImageView ivclose = v.findViewById(R.id.iv_close);
        // Closing cancels every download PRDownloader is running, not just this one.
        ivclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissProgressDialog();
                PRDownloader.cancelAll();
            }
        });
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        // The folder is the external storage root, then Downloads, then the app_name string.
        // mkdirs creates any missing parent folders too.
        String path = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS
                + "/"
                + getResources().getString(R.string.app_name);
        File mystoragePath = new File(path);
        File downloadedFile = new File(path, filename);
        if (!mystoragePath.exists()) {
            mystoragePath.mkdirs();

        }

        final File finalDownloadedFile = downloadedFile;
        // start returns the download id, which becomes this method's result.
        return PRDownloader.download(url, path, filename)
                .build()
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // The percentage as an int, truncated: 512 of 2048 bytes gives 25. The
                        // product is a double, so a zero total casts to 0 when nothing has been
                        // read (NaN) and to Integer.MAX_VALUE otherwise (infinity).
                        int per = (int) ((progress.currentBytes * 100.0) / progress.totalBytes);
                        progressBar.setProgress(per);
                        pertext.setText(per + "%");

                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        dismissProgressDialog();
                        // The scan broadcast uses a plain file Uri so media apps pick up the new
                        // file; the viewer in shareFile gets a FileProvider Uri instead.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File file = finalDownloadedFile;
                        Uri contentUri = Uri.fromFile(file);
                        mediaScanIntent.setData(contentUri);
                        sendBroadcast(mediaScanIntent);
                        Toast.makeText(PrescriptionAddActivity.this, "Prescription successfully save in your download folder", Toast.LENGTH_LONG).show();
                        shareFile(finalDownloadedFile);

                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                    }
                });
    }

    /**
     * Opens a local file in another app through the app's FileProvider authority, with read access
     * granted, and finishes this activity once the viewer has started. If the file lies outside
     * the provider's paths, or no app can open it, the exception is printed and this activity
     * stays open.
     */
    public void shareFile(File file) {
        try {
            Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), "com.lantenix.smartmeet.meetdoc.provider", file);
            Intent shareIntent = new Intent();
            String type = "image/*";
            if (file.getAbsolutePath().contains(".pdf")) {
                type = "application/pdf";
            }
            shareIntent.setAction(Intent.ACTION_VIEW);
            shareIntent.setDataAndType(fileUri, type);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks another app to show the URL as a PDF. If the activity cannot start, for example because
     * no app matches, the exception is printed and ignored.
     */
    public void viewFile(String url) {
        try {
            Intent mIntent = new Intent();
            mIntent.setAction(Intent.ACTION_VIEW);
            mIntent.setDataAndType(Uri.parse(url), "application/pdf");
            startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Closes only the download dialog held in alertDialog, and does nothing when none is showing.
     */
    public void dismissProgressDialog() {

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Reached from both the header arrow and the system back key.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Draws each row as read-only text and check images; all editing happens in the dialogs that
     * the row's taps open. Row data is read from the activity's list field on every bind.
     */
    public class AddPrescriptionAdapter extends RecyclerView.Adapter<AddPrescriptionAdapter.MyViewHolder> implements View.OnClickListener {

        public AddPrescriptionAdapter(ArrayList<AddPrescription> addPrescriptionArrayList) {

        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView attaches the item view itself.
            v = inflater.inflate(R.layout.item_add_prescription, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {


            // The click listeners below capture position and this row object. They stay correct
            // because every change to the list's length ends in notifyDataSetChanged, which
            // rebinds all rows.
            AddPrescription addPrescription = addPrescriptionArrayList.get(position);
            holder.etDrugName.setText(addPrescription.getMedicineName());
            holder.etNoOfDays.setText(addPrescription.getNoofdays());
            holder.etQty.setText(addPrescription.getQty());

            // Both the images and the row layouts are disabled, so a timing cannot be toggled from
            // the list itself.
            setDisableView(holder.chkBeforeBreakfast);
            setDisableView(holder.chkAfterBreakfast);
            setDisableView(holder.chkBeforeLunch);
            setDisableView(holder.chkAfterLunch);
            setDisableView(holder.chkBeforeDinner);
            setDisableView(holder.chkAfterDinner);

            setDisableView(holder.llBeforeBreakfast);
            setDisableView(holder.llAfterBreakfast);
            setDisableView(holder.llBeforeLunch);
            setDisableView(holder.llAfterLunch);
            setDisableView(holder.llBeforeDinner);
            setDisableView(holder.llAfterDinner);

            if (addPrescription.isBeforeBreakfast()) {
                holder.chkBeforeBreakfast.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
            } else {
                holder.chkBeforeBreakfast.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
            }
            if (addPrescription.isAfterBreakfast()) {
                holder.chkAfterBreakfast.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
            } else {
                holder.chkAfterBreakfast.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
            }
            if (addPrescription.isBeforeLunch()) {
                holder.chkBeforeLunch.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
            } else {
                holder.chkBeforeLunch.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
            }
            if (addPrescription.isAfterLunch()) {
                holder.chkAfterLunch.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
            } else {
                holder.chkAfterLunch.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
            }
            if (addPrescription.isBeforeDinner()) {
                holder.chkBeforeDinner.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
            } else {
                holder.chkBeforeDinner.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
            }
            if (addPrescription.isAfterDinner()) {
                holder.chkAfterDinner.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
            } else {
                holder.chkAfterDinner.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
            }
            // The add icon shows while the row has no medicine name, and the edit icon once it has
            // one.
            holder.ivAdd.setVisibility(View.VISIBLE);
            if (!addPrescription.getMedicineName().isEmpty()) {
                holder.ivAdd.setVisibility(View.GONE);
                holder.ivEdit.setVisibility(View.VISIBLE);
            } else {
                holder.ivAdd.setVisibility(View.VISIBLE);
                holder.ivEdit.setVisibility(View.GONE);
            }
            // A tap on the row area or on any of its three values opens the add dialog for a row
            // still marked empty, and the edit dialog otherwise.
            holder.llAddEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (addPrescription.isEmptyView()) {
                        AddPrescription(position);
                    } else {
                        editPrescription(position);
                    }
                }
            });

            holder.etQty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (addPrescription.isEmptyView()) {
                        AddPrescription(position);
                    } else {
                        editPrescription(position);
                    }
                }
            });
            holder.etDrugName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (addPrescription.isEmptyView()) {
                        AddPrescription(position);
                    } else {
                        editPrescription(position);
                    }
                }
            });
            holder.etNoOfDays.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (addPrescription.isEmptyView()) {
                        AddPrescription(position);
                    } else {
                        editPrescription(position);
                    }
                }
            });
            // Validates the values drawn in the row, which came from the list at bind time, then
            // marks the row filled and appends a new row without opening a dialog. This path sets
            // no medicine code.
            holder.ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (holder.etDrugName.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Please Enter Medicine Name", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (holder.etNoOfDays.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Please Enter No of Days", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (holder.etQty.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Please Enter Quantity", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!addPrescription.isBeforeBreakfast()
                            && !addPrescription.isAfterBreakfast()
                            && !addPrescription.isBeforeLunch()
                            && !addPrescription.isAfterLunch()
                            && !addPrescription.isBeforeDinner()
                            && !addPrescription.isAfterDinner()) {
                        Toast.makeText(getApplicationContext(), "Please Select Timing.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    addPrescription.setMedicineName(holder.etDrugName.getText().toString());
                    addPrescription.setNoofdays(holder.etNoOfDays.getText().toString());
                    addPrescription.setQty(holder.etQty.getText().toString());
                    holder.ivAdd.setVisibility(View.GONE);
                    addPrescription.setEmptyView(false);
                    addPrescriptionArrayList.set(position, addPrescription);
                    addDefaultPrescription(position + 1, true);


                }
            });
            holder.ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editPrescription(position);
                }
            });
            // Removes the row at the bound position. If that was row 0, a new row is appended, so
            // deleting the only row leaves one fresh row instead of an empty list.
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isAdd = false;
                    if (position == 0) {
                        isAdd = true;
                    }
                    addPrescriptionArrayList.remove(position);
                    // notifyDataSetChanged after notifyItemRemoved rebinds every row, so the
                    // positions captured by the listeners match the shifted list.
                    notifyItemRemoved(position);
                    notifyDataSetChanged();
                    if (isAdd) {
                        addDefaultPrescription(0, true);
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            return addPrescriptionArrayList.size();
        }

        @Override
        public void onClick(View v) {

        }

        /**
         * The three value views are plain text views; text is never edited inside the list.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            LinearLayout llAddEdit;
            AppCompatImageView ivAdd, ivEdit, ivDelete;
            AppCompatTextView etDrugName, etNoOfDays, etQty;
            AppCompatImageView chkBeforeBreakfast, chkAfterBreakfast, chkBeforeLunch, chkAfterLunch, chkBeforeDinner, chkAfterDinner;
            LinearLayout llBeforeBreakfast, llAfterBreakfast, llBeforeLunch, llAfterLunch, llBeforeDinner, llAfterDinner;

            /**
             * Finds every child once per holder, so a bind only sets values and listeners.
             */
            public MyViewHolder(View v) {
                super(v);
                ivDelete = itemView.findViewById(R.id.ivDelete);
                llAddEdit = v.findViewById(R.id.llAddEdit);
                ivAdd = itemView.findViewById(R.id.ivAdd);
                ivEdit = itemView.findViewById(R.id.ivEdit);
                etDrugName = itemView.findViewById(R.id.etDrugName);
                etNoOfDays = itemView.findViewById(R.id.etNoOfDays);
                etQty = itemView.findViewById(R.id.etQty);

                chkBeforeBreakfast = itemView.findViewById(R.id.chkBeforeBreakfast);
                chkAfterBreakfast = itemView.findViewById(R.id.chkAfterBreakfast);
                chkBeforeLunch = itemView.findViewById(R.id.chkBeforeLunch);
                chkAfterLunch = itemView.findViewById(R.id.chkAfterLunch);
                chkBeforeDinner = itemView.findViewById(R.id.chkBeforeDinner);
                chkAfterDinner = itemView.findViewById(R.id.chkAfterDinner);

                llBeforeBreakfast = itemView.findViewById(R.id.llBeforeBreakfast);
                llAfterBreakfast = itemView.findViewById(R.id.llAfterBreakfast);
                llBeforeLunch = itemView.findViewById(R.id.llBeforeLunch);
                llAfterLunch = itemView.findViewById(R.id.llAfterLunch);
                llBeforeDinner = itemView.findViewById(R.id.llBeforeDinner);
                llAfterDinner = itemView.findViewById(R.id.llAfterDinner);


            }
        }
    }

    /**
     * Fetches the catalogue with GET when the screen starts and rebuilds both medicine lists from
     * the reply. Until the reply arrives, and after a network error, the lists keep their
     * contents, which are empty at first.
     */
    private void getMedicineListApi() {
        try {


            String url = Constants.API_GET_MEDICINE_LIST;

            StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Both lists are replaced with new empty ones before parsing, so a
                                // bad reply or a false status leaves them empty together and never
                                // mismatched. Dialogs already open keep adapters over the old name
                                // list.
                                medicineListArrayList = new ArrayList<>();
                                medicineNameStrList = new ArrayList<>();

                                JSONObject jsonObject = new JSONObject(response);
                                Gson gson = new Gson();
                                // Parsing into a JSONObject first means a reply that is not a JSON
                                // object fails into the catch before Gson maps it onto
                                // MedicineList.
                                MedicineList medicineList = gson.fromJson(jsonObject.toString(), MedicineList.class);
                                // Only a status of exactly "true" fills the lists.
                                if (medicineList != null && medicineList.getStatus().equals("true")) {
                                    medicineListArrayList = medicineList.getData();

                                    // Names are added in the same order as the records, which
                                    // keeps index i of both lists pointing at one medicine.
                                    for (int i = 0; i < medicineListArrayList.size(); i++) {
                                        MedicineList.Data data = medicineListArrayList.get(i);
                                        medicineNameStrList.add(data.getMedicine());
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "onResponse: " + response);


                        }
                    },
                    new Response.ErrorListener() {
                        // Errors are dropped: the lists keep their contents, empty on the first
                        // load.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            ) {

                // Returns an empty map, so no parameters are added to the request.
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    Log.d(TAG, "getParams: " + params);
                    return params;
                }
            };

            // The same 20 second, no-retry policy as the submit request.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // add it to the RequestQueue
            RequestQueue queue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
            queue.add(postRequest);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }
}
