/*
 * Shows the signed-in user's prescriptions in a list and lets them open or download each attached
 * file. init reads the booking, doctor and patient ids from the launching intent and, when online,
 * posts one Volley request. The response's prescriptions are numbered, reversed and shown through
 * the inner adapter, which reads the activity's own list field. The download icon either opens a
 * file already saved under Downloads/<app name> or goes through a storage permission check, a
 * progress dialog and a PRDownloader download, then opens the saved file.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.Utils.Configs;

import com.lantenix.smartmeet.JsonParsing.Constants;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.google.gson.Gson;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.helper.NetworkReceiver;
import com.lantenix.smartmeet.meetdoc.model.GetPrescription;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PrescriptionListActivity extends BaseActivity {

    public static String TAG = PrescriptionListActivity.class.getSimpleName();
    /**
     * Set in onCreate, so getInstance returns null before any instance is created and afterwards
     * the most recently created one.
     */
    public static PrescriptionListActivity prescriptionListActivity;
    /**
     * The three ids are overwritten in init with the intent extras, so they become null when the
     * caller omits an extra, and they are then passed on unchanged to PrescriptionAddActivity.
     */
    String bookingId = "";
    String doctorId = "";
    String patientId = "";
    AppCompatTextView title, tvAddPrescription;
    AppCompatImageView back;
    /**
     * Replaced wholesale by the server's list on each successful response, numbered from 1 and
     * then reversed in place by setAdapter; the adapter binds rows straight from this field.
     */
    ArrayList<GetPrescription.Prescription> prescriptionArrayList = new ArrayList<>();
    AVLoadingIndicatorView loading;
    LinearLayout nullLay;
    TextView nodata;
    RecyclerView rvData;
    LinearLayoutManager linearLayoutManager;
    /**
     * Holds only the most recent download dialog, which dismissProgressDialog closes.
     */
    AlertDialog alertDialog;

    public static PrescriptionListActivity getInstance() {
        return prescriptionListActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_list);
        prescriptionListActivity = this;
        init();
    }

    public void init() {
        String currentLang = Locale.getDefault().getLanguage();
        bookingId = getIntent().getStringExtra("booking_id");
        doctorId = getIntent().getStringExtra("doctor_id");
        patientId = getIntent().getStringExtra("patient_id");
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.prescription));

        tvAddPrescription = findViewById(R.id.tvAddPrescription);
        loading = findViewById(R.id.loading);
        nullLay = findViewById(R.id.nullLay);
        nodata = findViewById(R.id.nodata);
        rvData = findViewById(R.id.rvData);

        String newPres = getString(R.string.add_new_prescription);

        // Only the "user" and "doctor" types are handled; any other value leaves the add button as
        // the layout defines it.
        if (GetSet.getUserType().equalsIgnoreCase("user")) {
            tvAddPrescription.setVisibility(View.GONE);
        } else if (GetSet.getUserType().equalsIgnoreCase("doctor")) {
            tvAddPrescription.setVisibility(View.VISIBLE);
        }

        tvAddPrescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PrescriptionAddActivity.class);
                intent.putExtra("booking_id", bookingId);
                intent.putExtra("doctor_id", doctorId);
                intent.putExtra("patient_id", patientId);
                startActivity(intent);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Without a connection no request is sent, so the list stays empty and the empty-state
        // layout is not shown either.
        prescriptionArrayList.clear();
        if (NetworkReceiver.isConnected(getApplicationContext()))
            getPrescriptionListApi();
    }

    /**
     * Posts user_id and user_type, plus booking_id when the type is exactly "doctor"
     * (case-sensitive here, unlike the checks in init). The spinner is shown before sending and
     * hidden by both the success and the error listener.
     */
    private void getPrescriptionListApi() {
        try {
            final Map<String, String> params = new HashMap<>();
            params.put("user_id", GetSet.getUserId());
            params.put("user_type", GetSet.getUserType());
            if (GetSet.getUserType().equals("doctor")) {
                params.put("booking_id", bookingId);
            }
            loading.setVisibility(View.VISIBLE);

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    Constants.API_GET_PRESCRIPTION,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            loading.setVisibility(View.GONE);
                            try {

                                // The response is parsed as JSON first and then mapped by Gson
                                // onto GetPrescription; any parse exception is only printed,
                                // leaving the spinner hidden and the list and empty state
                                // unchanged.
                                JSONObject jObj = new JSONObject(response);
                                GetPrescription completePrescription = new Gson().fromJson(jObj.toString(), GetPrescription.class);
                                if (completePrescription != null) {
                                    // Status is compared as the string "true"; any other value
                                    // shows the empty-state message instead of the list.
                                    if (completePrescription.getStatus().equals("true")) {
                                        prescriptionArrayList = completePrescription.getPrescription();
                                        // Numbers are assigned before setAdapter reverses the
                                        // list, so three prescriptions get 1, 2, 3 and are shown
                                        // as Prescription 3, 2, 1.
                                        for (int i = 0; i < prescriptionArrayList.size(); i++) {
                                            GetPrescription.Prescription prescription = prescriptionArrayList.get(i);
                                            prescription.setPosition(i + 1);
                                            prescriptionArrayList.set(i, prescription);
                                        }
                                        setAdapter();
                                    } else {
                                        rvData.setVisibility(View.GONE);
                                        nullLay.setVisibility(View.VISIBLE);
                                        nodata.setText("No Prescription Data Found\nAdd New Prescription");
                                    }
                                } else {
                                    rvData.setVisibility(View.GONE);
                                    nullLay.setVisibility(View.VISIBLE);
                                    nodata.setText("No Prescription Data Found\nAdd New Prescription");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "onResponse: " + response);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any network or server error, including the 20 second timeout, ends in the
                    // same empty-state message as a false status.
                    loading.setVisibility(View.GONE);
                    rvData.setVisibility(View.GONE);
                    nullLay.setVisibility(View.VISIBLE);
                    nodata.setText("No Prescription Data Found\nAdd New Prescription");
                    Log.d(TAG, "onErrorResponse: ");
                }

            }) {
                // Volley reads the body fields from this override; it returns a new map filled
                // from the params captured when the request was built.
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> map = new HashMap<>();
                    map.putAll(params);
                    Log.d(TAG, "getParams: " + map);
                    return map;

                }
            };

            // Volley's DefaultRetryPolicy arguments are the timeout in milliseconds, the retry
            // count and the backoff multiplier, so this waits 20000 ms once and never retries.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Every call uses the application's one request queue.
            RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
            requestQueue.add(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh layout manager and adapter on each call.
     */
    public void setAdapter() {
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvData.setLayoutManager(linearLayoutManager);
        // Reverses the shared list in place, so calling setAdapter twice on the same list restores
        // the original order.
        Collections.reverse(prescriptionArrayList);
        GetPrescriptionAdapter getPrescriptionAdapter = new GetPrescriptionAdapter(prescriptionArrayList);
        rvData.setAdapter(getPrescriptionAdapter);
    }

    /**
     * The unmatched ']' is a literal in a Java regex, so this removes each occurrence of the
     * three-character sequence "-:]" and leaves everything else.
     */
    String replaceString(String message) {
        message = message.replaceAll("-:]", "");
        return message;
    }

    /**
     * Rows, the item count and the click handlers all use the enclosing activity's
     * prescriptionArrayList.
     */
    public class GetPrescriptionAdapter extends RecyclerView.Adapter<GetPrescriptionAdapter.MyViewHolder> implements View.OnClickListener {

        public GetPrescriptionAdapter(ArrayList<GetPrescription.Prescription> prescriptionList) {

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_prescription, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The row title uses the number assigned in getPrescriptionListApi, not the adapter
            // position, so the top row of three reads Prescription 3.
            final GetPrescription.Prescription patientsLabTest = prescriptionArrayList.get(position);

            holder.message.setText(getResources().getString(R.string.prescription) + " " + patientsLabTest.getPosition());
            holder.date.setText(patientsLabTest.getCreated());

            // A patient sees the doctor's name in the shared-by line; a doctor sees the fixed
            // "shared by you" text instead.
            if (GetSet.getUserType().equalsIgnoreCase("user")) {
                holder.sharedBy.setText(getResources().getString(R.string.shared_by) + " " + patientsLabTest.getDoctorName());
            } else if (GetSet.getUserType().equalsIgnoreCase("doctor")) {
                holder.sharedBy.setText(getResources().getString(R.string.shared_by_you));
            }

            holder.tvBookingID.setText(patientsLabTest.getBookingId());
            holder.tvDocName.setText(patientsLabTest.getDoctorName());
            String patientName = patientsLabTest.getPatient().getName();

            holder.tvPatientName.setText(patientName);

            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Tapping a row asks another app to show the remote attachment URL as a
                        // PDF; if no app can handle it, the exception is caught and printed.
                        final String fileUrl = Configs.CURRENT_BASE_URL + "attachment/" + patientsLabTest.getAttachment();

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);

                        intent.setDataAndType(Uri.parse(fileUrl), "application/pdf");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Flow: if offline, show a toast; if the file is already in the app's Downloads
            // folder, open it; otherwise check storage permission and then download it.
            holder.ivDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkReceiver.isConnected(getApplicationContext())) {
                        final String fileNameOld = patientsLabTest.getAttachment();
                        // This path must match the one built in downloadFile so that an earlier
                        // download is found here and opened instead of fetched again.
                        String google = Environment.getExternalStorageDirectory() + "/";
                        String downloadsDirectoryPath = google + Environment.DIRECTORY_DOWNLOADS + "/" + getResources().getString(R.string.app_name);

                        File rootDirectory = new File(downloadsDirectoryPath);
                        File downloadedFile = new File(downloadsDirectoryPath, fileNameOld);
                        // The attachment name comes from the server, so a name such as "../x.pdf"
                        // that resolves outside the app's folder makes the tap do nothing.
                        if (!isInsideDirectory(rootDirectory, downloadedFile)) {
                            return;
                        }

                        if (downloadedFile.exists()) {
                            shareFile(downloadedFile);
                        } else {
                            final String fileName = fileNameOld;
                            final String fileUrl = Configs.CURRENT_BASE_URL + "attachment/" + patientsLabTest.getAttachment();
                            checkPermissionForStorage(fileName, fileUrl);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.poor_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return prescriptionArrayList.size();
        }

        @Override
        public void onClick(View view) {

        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView message, date;
            LinearLayout llMain;
            TextView sharedBy;
            AppCompatImageView ivDownload, ivView;
            TextView tvViewPrescription, tvBookingID, tvDocName, tvPatientName;

            public MyViewHolder(View itemView) {
                super(itemView);
                message = itemView.findViewById(R.id.message);
                date = itemView.findViewById(R.id.date);
                llMain = itemView.findViewById(R.id.llMain);
                sharedBy = itemView.findViewById(R.id.sharedBy);
                ivDownload = itemView.findViewById(R.id.ivDownload);
                tvViewPrescription = itemView.findViewById(R.id.tvViewPrescription);
                tvBookingID = itemView.findViewById(R.id.tvBookingID);
                tvDocName = itemView.findViewById(R.id.tvDocName);
                tvPatientName = itemView.findViewById(R.id.tvPatientName);
                ivView = itemView.findViewById(R.id.ivView);
            }
        }
    }

    /**
     * On grant this starts downloadFile; on denial nothing happens and no message is shown.
     */
    private void checkPermissionForStorage(String fileNameOld, String fileUrl) {
        try {
            final String fileName = fileNameOld;
            final String finalUrl = fileUrl;
            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    downloadFile(fileName, finalUrl);
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                }
            };
            TedPermission.with(getApplicationContext())
                    .setPermissionListener(permissionlistener)
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .check();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the id that PRDownloader's start gives the download, or 0 when the target path falls
     * outside the app folder and nothing is started.
     */
    public int downloadFile(String fileNameOld, String fileUrl) {

        final String fileName = fileNameOld;
        final String finalUrl = fileUrl;

        String google = Environment.getExternalStorageDirectory() + "/";
        String downloadsDirectoryPath = google + Environment.DIRECTORY_DOWNLOADS + "/" + getResources().getString(R.string.app_name);

        File rootDirectory = new File(downloadsDirectoryPath);
        File downloadedFile = new File(downloadsDirectoryPath, fileName);
        if (!isInsideDirectory(rootDirectory, downloadedFile)) {
            return 0;
        }

        // The dialog is stored in alertDialog so that the close icon and the completion callback
        // can both dismiss it through dismissProgressDialog.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_download, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final ProgressBar progressBar = dialogView.findViewById(R.id.progressBar);
        final TextView pertext = dialogView.findViewById(R.id.pertext);
        final ImageView iv_close = dialogView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissProgressDialog();
                // Cancels every PRDownloader download, not only the one this dialog belongs to.
                PRDownloader.cancelAll();
            }
        });
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // The folder is created before the download starts so the library has a directory to write
        // the file into.
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }
        return PRDownloader.download(finalUrl, downloadsDirectoryPath, fileName)
                .build()
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Percent of bytes received, truncated to an integer: 512 of 2048 bytes
                        // gives 25, shown as "25%".
                        int per = (int) ((double) ((double) progress.currentBytes * 100.0) / (double) progress.totalBytes);
                        progressBar.setProgress(per);
                        String perv = "" + per + "%";
                        pertext.setText(perv);
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        dismissProgressDialog();
                        // The media scan broadcast makes the new file visible to other apps that
                        // browse media before the saved file is opened through shareFile.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(downloadedFile));
                        sendBroadcast(intent);
                        Toast.makeText(PrescriptionListActivity.this, getResources().getString(R.string.prescription_success), Toast.LENGTH_LONG).show();
                        shareFile(downloadedFile);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                    }
                });
    }

    /**
     * Despite its name this sends ACTION_VIEW, so the file is opened in a viewer; the content URI
     * comes from FileProvider with the given authority, and any exception, such as an authority or
     * path the provider does not serve, is caught and printed.
     */
    public void shareFile(File downloadedFile) {

        try {
            Uri contentUri = null;
            String type = "";
            contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.lantenix.smartmeet.meetdoc.provider", downloadedFile);
            Intent shareIntent = new Intent();
            // The type is chosen by ".pdf" appearing anywhere in the absolute path; every other
            // file is offered as an image.
            if (downloadedFile.getAbsolutePath().contains(".pdf")) {
                type = "application/pdf";
            } else {
                type = "image/*";
            }
            shareIntent.setAction(Intent.ACTION_VIEW);
            shareIntent.setDataAndType(contentUri, type);

            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // The read grant lets the receiving app open the content URI, which it could not read
            // from this app's provider without it.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
     * test; any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            // The trailing separator stops a sibling such as ".../AppNameOther/x.pdf" from passing
            // as inside ".../AppName".
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Safe to call when no dialog was ever created or it is already closed.
     */
    public void dismissProgressDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // finish is called after the default back handling, so the activity is closed even when it
        // is not the last one in the task.
        super.onBackPressed();
        finish();
    }
}
