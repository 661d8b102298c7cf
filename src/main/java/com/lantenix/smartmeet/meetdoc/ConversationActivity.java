/*
 * Loads, shows, pages and sends the messages of one chat, keeping a single newest-first list,
 * messageAry, with messageIds so no message is shown twice. getConversation with offset 0 fills or
 * refreshes the newest page through addNewest, while a positive offset appends older rows; loaded,
 * hasMore, pageLoading and refreshLoading decide when the scroll listener and the timer may ask
 * again. Sent text and uploaded files are added from the message the server returns, or by a
 * refresh when none comes back. The block state read on each load drives the header button and
 * whether the input bar shows, and polling runs only between onResume and onPause.
 */
package com.lantenix.smartmeet.meetdoc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonObject;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.RoundedImageView;
import com.lantenix.smartmeet.webservices.RetrofitApi;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;

/**
 * The chat between a patient and a doctor about one booking. Opened with "id" = chat id, "from" =
 * the opener's TAG and, when known, "booking_id" and "StringBookedDateTime" (BookingDetails) or
 * "user_id" / "user_name" / "user_image" of the other person (MessageAdapter). Messages come from
 * getconversation, newest first, 20 at a time (older pages load when scrolling up) and are
 * refreshed every few seconds while the screen is shown; text goes out through sendconversation,
 * a file through the multipart sendconversation of MAPIHttpService; the other person can be
 * blocked or unblocked.
 */
public class ConversationActivity extends BaseActivity implements View.OnClickListener {

    public static String TAG = "ConversationActivity";
    /**
     * Request code that ties the picker's result back to onActivityResult.
     */
    private static final int PICK_ATTACHMENT = 401;
    /**
     * Page size sent with each request; a page shorter than this means no older messages remain.
     */
    private static final int LIMIT = 20;
    /**
     * 10000 ms, so an open chat polls about every 10 seconds.
     */
    private static final long REFRESH_INTERVAL = 10000;

    ImageView backImg;
    RoundedImageView userImage;
    TextView titleTxt, subTitleTxt, blockTxt, nullText, blockedText, attachTxt, sendTxt;
    EditText messageEdit;
    LinearLayout sendLay;
    RecyclerView messageList;
    AVLoadingIndicatorView loading;
    LinearLayoutManager layoutManager;
    MessageListAdapter messageAdapter;
    Dialog progressDialog;

    /**
     * Newest first; the list is drawn bottom-up, so row 0 sits at the bottom.
     */
    ArrayList<HashMap<String, String>> messageAry = new ArrayList<>();
    /**
     * IDs of the messages in messageAry; addNewest and the older-page loop both check it, so
     * overlapping pages, or a refresh that returns a message just sent, add nothing twice.
     */
    HashSet<String> messageIds = new HashSet<>();
    String chatId = "", from = "", bookingId = "", receiverId = "", receiverName = "", receiverImage = "", bookedDateTime = "";
    /**
     * Set by readConversation on each successful load and by blockUser; updateBlockState turns
     * them into the header label and the input bar.
     */
    boolean blockedByMe = false, blockedByOther = false;
    /**
     * loaded turns true after the first successful response and gates paging, polling and the
     * block button; pageLoading and refreshLoading keep at most one request of each kind in
     * flight; sending stops a second send until the first answers.
     */
    boolean loaded = false, hasMore = true, pageLoading = false, refreshLoading = false, sending = false;
    /**
     * Messages of older pages already asked for; the next page starts here.
     */
    int loadedCount = 0;
    /**
     * Bound to the main looper, so the runnable can update views directly.
     */
    final Handler refreshHandler = new Handler(Looper.getMainLooper());
    final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // A tick is skipped while the first load has not succeeded or a previous refresh is
            // still out, but the next tick is still scheduled, so polling keeps going.
            if (loaded && !refreshLoading) {
                getConversation(0, true);
            }
            refreshHandler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        backImg = findViewById(R.id.back);
        userImage = findViewById(R.id.userImage);
        titleTxt = findViewById(R.id.title);
        subTitleTxt = findViewById(R.id.subTitle);
        blockTxt = findViewById(R.id.block);
        messageList = findViewById(R.id.messageList);
        nullText = findViewById(R.id.nullText);
        loading = findViewById(R.id.loading);
        blockedText = findViewById(R.id.blockedText);
        sendLay = findViewById(R.id.sendLay);
        attachTxt = findViewById(R.id.attach);
        messageEdit = findViewById(R.id.messageEdit);
        sendTxt = findViewById(R.id.send);

        if (MeetDocApplication.isRTL(ConversationActivity.this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }

        // Opened from a notification the session may not be in memory yet.
        if (GetSet.getUserId().isEmpty()) {
            // The user id, type and first name are restored from "meetdocpref" only when its
            // isLogged flag is set; otherwise the requests below go out with an empty user id.
            SharedPreferences pref = getApplicationContext().getSharedPreferences("meetdocpref", Context.MODE_PRIVATE);
            if (pref.getBoolean("isLogged", false)) {
                GetSet.setLogged(true);
                GetSet.setUserType(pref.getString("user_type", ""));
                GetSet.setUserId(pref.getString("user_id", null));
                GetSet.setFirstName(pref.getString(Constants.TAG_FIRSTNAME, null));
            }
        }

        chatId = extra("id");
        from = extra("from");
        bookingId = extra(Constants.TAG_BOOKING_ID);
        bookedDateTime = extra("StringBookedDateTime");
        receiverId = extra(Constants.TAG_USERID);
        receiverName = extra(Constants.TAG_USER_NAME);
        receiverImage = extra(Constants.TAG_USER_IMAGE);
        // The header first shows the name and image passed in; readConversation replaces them once
        // the server answers.
        setHeader();
        if (!bookedDateTime.equals("")) {
            subTitleTxt.setVisibility(View.VISIBLE);
            subTitleTxt.setText("Booking: " + bookedDateTime);
        }

        // With reverseLayout true, row 0 is drawn at the bottom, which matches the newest-first
        // order of messageAry, so new messages are inserted at index 0.
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, true);
        messageList.setLayoutManager(layoutManager);
        messageAdapter = new MessageListAdapter(this, messageAry);
        messageList.setAdapter(messageAdapter);
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The oldest loaded message is the last row; reaching it loads the page before it.
                if (loaded && hasMore && !pageLoading
                        && layoutManager.findLastVisibleItemPosition() >= messageAry.size() - 1) {
                    // loadedCount is the offset of the next older page; after a first page of 20
                    // rows, for example, this asks for offset 20.
                    getConversation(loadedCount, false);
                }
            }
        });

        // Built once here and shown only around file uploads.
        progressDialog = MeetDocConstant.showProgressBar(ConversationActivity.this, getString(R.string.uploading));
        backImg.setOnClickListener(this);
        blockTxt.setOnClickListener(this);
        attachTxt.setOnClickListener(this);
        sendTxt.setOnClickListener(this);

        // The spinner is for the first load only; its response or error hides it.
        loading.setVisibility(View.VISIBLE);
        getConversation(0, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any pending tick is removed first, so only one refresh chain runs even when onResume is
        // called repeatedly.
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler.postDelayed(refreshRunnable, REFRESH_INTERVAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops while the screen is hidden; onResume starts it again after a full
        // interval.
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    /**
     * Missing extras become empty strings, so the equals("") checks elsewhere mean "not given".
     */
    private String extra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private void setHeader() {
        titleTxt.setText(receiverName.equals("") ? getString(R.string.message) : receiverName);
        // A doctor user sees a patient placeholder for the other person and anyone else sees a
        // doctor placeholder; the same drawable is Picasso's placeholder and error image.
        int placeholder = orEmpty(GetSet.getUserType()).equalsIgnoreCase("doctor") ? R.drawable.menplaceholder : R.drawable.doctorplaceholder;
        if (receiverImage.equals("")) {
            userImage.setImageResource(placeholder);
        } else {
            Picasso.get().load(receiverImage).placeholder(placeholder).error(placeholder).centerCrop().fit().into(userImage);
        }
    }

    private void updateBlockState() {
        // The block button stays hidden until the first successful load, since only then is the
        // block state known.
        blockTxt.setVisibility(loaded ? View.VISIBLE : View.GONE);
        blockTxt.setText(blockedByMe ? "Unblock" : "Block");
        // Blocking by me is checked first, so when both sides have blocked, the text asks the user
        // to unblock.
        if (blockedByMe) {
            sendLay.setVisibility(View.GONE);
            blockedText.setVisibility(View.VISIBLE);
            blockedText.setText("You blocked this user. Unblock to send messages.");
        } else if (blockedByOther) {
            sendLay.setVisibility(View.GONE);
            blockedText.setVisibility(View.VISIBLE);
            blockedText.setText("You can no longer reply to this conversation.");
        } else {
            sendLay.setVisibility(View.VISIBLE);
            blockedText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.send) {
            sendMessage();
        } else if (id == R.id.attach) {
            MeetDocApplication.preventMultipleClick(attachTxt);
            pickAttachment();
        } else if (id == R.id.block) {
            MeetDocApplication.preventMultipleClick(blockTxt);
            confirmBlock();
        }
    }

    @Override
    public void onBackPressed() {
        // Opened on its own (from a notification) there is no screen below: go to the home screen.
        if (isTaskRoot()) {
            Intent intent = new Intent(ConversationActivity.this,
                    orEmpty(GetSet.getUserType()).equalsIgnoreCase("doctor") ? DoctorMainActivity.class : UserMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * One message of the server as a row: message_id, sender_id, message, type ("text", "image"
     * or "file"), attachment (URL) and chat_time (epoch seconds).
     */
    private HashMap<String, String> toRow(JSONObject object) {
        HashMap<String, String> row = new HashMap<>();
        // The message id is the key messageIds uses for every duplicate check.
        row.put(Constants.TAG_MESSAGE_ID, DefensiveClass.optString(object, Constants.TAG_MESSAGE_ID));
        row.put("sender_id", DefensiveClass.optString(object, "sender_id"));
        row.put(Constants.TAG_MESSAGE, DefensiveClass.optString(object, Constants.TAG_MESSAGE));
        row.put(Constants.TAG_TYPE, DefensiveClass.optString(object, Constants.TAG_TYPE));
        row.put(Constants.TAG_ATTACHMENT, DefensiveClass.optString(object, Constants.TAG_ATTACHMENT));
        row.put(Constants.TAG_CHATTIME, DefensiveClass.optString(object, Constants.TAG_CHATTIME));
        return row;
    }

    /**
     * offset 0 loads the newest page (first load or refresh, which adds only unseen messages at
     * the bottom); a larger offset appends an older page at the top.
     */
    private void getConversation(final int offset, final boolean refresh) {
        // Only the flag for this kind of request is set, so a refresh can run while an older page
        // loads, and the other way round.
        if (refresh) {
            refreshLoading = true;
        } else {
            pageLoading = true;
        }
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_GET_CONVERSATION,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (refresh) {
                            // Each path clears the same flag it set, in both the success and the
                            // error listener, so one failed request does not block later ones.
                            refreshLoading = false;
                        } else {
                            pageLoading = false;
                        }
                        loading.setVisibility(View.GONE);
                        Logger.v(TAG, "getconversation=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = DefensiveClass.optString(jsonObject, "status");
                            if (status.equalsIgnoreCase("true")) {
                                JSONObject result = jsonObject.getJSONObject(Constants.TAG_RESULT);
                                // Header and block state are updated on every successful response,
                                // timed refreshes included, so a block by the other side shows
                                // within one poll.
                                readConversation(result);
                                // A result without "messages" counts as an empty page.
                                JSONArray messages = result.has("messages") ? result.getJSONArray("messages") : new JSONArray();
                                ArrayList<HashMap<String, String>> rows = new ArrayList<>();
                                for (int i = 0; i < messages.length(); i++) {
                                    rows.add(toRow(messages.getJSONObject(i)));
                                }
                                if (offset == 0) {
                                    // On the first load addNewest leaves loadedCount alone because
                                    // loaded is still false, and the lines below set it; on later
                                    // refreshes addNewest advances it itself.
                                    addNewest(rows);
                                    if (!loaded) {
                                        loadedCount = rows.size();
                                        // For example, 20 rows back means older pages may exist,
                                        // while 12 rows means this was everything.
                                        hasMore = rows.size() >= LIMIT;
                                    }
                                } else {
                                    for (HashMap<String, String> row : rows) {
                                        // add returns false for an id already present, so a
                                        // message seen on an earlier page is skipped; loadedCount
                                        // below still counts it, keeping the offset in line with
                                        // the server's list.
                                        if (messageIds.add(row.get(Constants.TAG_MESSAGE_ID))) {
                                            messageAry.add(row);
                                        }
                                    }
                                    loadedCount += rows.size();
                                    // For example, with loadedCount 20 and a page of 7 rows,
                                    // loadedCount becomes 27 and hasMore false, so scrolling asks
                                    // no more.
                                    hasMore = rows.size() >= LIMIT;
                                    messageAdapter.notifyDataSetChanged();
                                }
                                loaded = true;
                                updateBlockState();
                            } else if (status.equalsIgnoreCase("error")) {
                                // An "error" status opens the disabled dialog instead of a toast,
                                // and only when MeetDocConstant.dialog is not already on screen.
                                if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(ConversationActivity.this, DefensiveClass.optString(jsonObject, "message"));
                                }
                            } else if (!refresh) {
                                // Another status on a normal load stops paging and shows its
                                // message; on a refresh it is ignored, so polling does not toast
                                // every 10 seconds.
                                hasMore = false;
                                String message = DefensiveClass.optString(jsonObject, "message");
                                if (!message.equals("")) {
                                    MeetDocApplication.normalToast(ConversationActivity.this, message);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The empty label shows only after a successful load, so a slow or failed
                        // first load does not present the chat as empty.
                        nullText.setVisibility(messageAry.isEmpty() && loaded ? View.VISIBLE : View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (refresh) {
                    refreshLoading = false;
                } else {
                    pageLoading = false;
                }
                // If the first load fails, loaded stays false, so neither the timer nor scrolling
                // sends another request while the screen stays open.
                loading.setVisibility(View.GONE);
                Logger.e(TAG, "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TAG_USERID, orEmpty(GetSet.getUserId()));
                params.put(Constants.TAG_CHAT_ID, chatId);
                params.put(Constants.TAG_TYPE, orEmpty(GetSet.getUserType()));
                // Offset 0 always means the newest page, for both the first load and refreshes.
                params.put(Constants.TAG_OFFSET, String.valueOf(offset));
                params.put(Constants.TAG_LIMIT, String.valueOf(LIMIT));
                Log.d(TAG, "getconversation params: " + params);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(request);
    }

    /**
     * The other person and the block state: user_id, user_name, user_image, booking_id, block
     * ("yes" = I blocked them) and blocked_by ("yes" = they blocked me).
     */
    private void readConversation(JSONObject result) {
        String otherId = DefensiveClass.optString(result, Constants.TAG_USERID);
        if (!otherId.equals("")) {
            receiverId = otherId;
        }
        String name = DefensiveClass.optString(result, Constants.TAG_USER_NAME);
        String image = DefensiveClass.optString(result, Constants.TAG_USER_IMAGE);
        if (!name.equals("")) {
            receiverName = name;
        }
        if (!image.equals("")) {
            receiverImage = image;
        }
        setHeader();
        String booking = DefensiveClass.optString(result, Constants.TAG_BOOKING_ID);
        // A booking id passed in the intent is kept; the server's value only fills it when none
        // came in.
        if (bookingId.equals("") && !booking.equals("")) {
            bookingId = booking;
        }
        // Both flags are recomputed on every load, so a missing field reads as not blocked.
        blockedByMe = DefensiveClass.optString(result, Constants.TAG_BLOCKED).equalsIgnoreCase("yes");
        blockedByOther = DefensiveClass.optString(result, "blocked_by").equalsIgnoreCase("yes");
    }

    /**
     * rows are newest first; the ones not shown yet go to the bottom in the same order.
     */
    private void addNewest(ArrayList<HashMap<String, String>> rows) {
        ArrayList<HashMap<String, String>> fresh = new ArrayList<>();
        for (HashMap<String, String> row : rows) {
            if (!messageIds.contains(row.get(Constants.TAG_MESSAGE_ID))) {
                fresh.add(row);
            }
        }
        // When every row is already shown, nothing is notified or scrolled, so a quiet refresh
        // leaves the user's scroll position alone.
        if (fresh.isEmpty()) {
            return;
        }
        for (HashMap<String, String> row : fresh) {
            messageIds.add(row.get(Constants.TAG_MESSAGE_ID));
        }
        // fresh keeps the server's newest-first order, so inserting it at 0 keeps the list newest
        // first; for example, [m5, m4] plus fresh [m7, m6] gives [m7, m6, m5, m4].
        messageAry.addAll(0, fresh);
        if (loaded) {
            // Each newer message shifts the server's offsets by one, so loadedCount grows with it
            // and the next older page does not repeat rows.
            loadedCount += fresh.size();
        }
        messageAdapter.notifyDataSetChanged();
        // Position 0 is the bottom row, so this brings the newest message into view.
        messageList.scrollToPosition(0);
    }

    private void addSentMessage(JSONObject message) {
        // the inboxes reload on return, to show this as the last message
        UserMessage.resume = DoctorMessage.resume = MessageFragment.resume = true;
        if (message == null) {
            // When the reply carries no message, a refresh fetches it, and messageIds keeps it
            // from showing twice if it is already there.
            getConversation(0, true);
            return;
        }
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        rows.add(toRow(message));
        addNewest(rows);
        nullText.setVisibility(messageAry.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void sendMessage() {
        final String text = messageEdit.getText().toString().trim();
        // Empty or whitespace-only text is not sent, and neither is a second message while one is
        // pending.
        if (text.equals("") || sending) {
            return;
        }
        sending = true;
        // The send button stays disabled until the request answers, either way.
        sendTxt.setEnabled(false);
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_SEND_CONVERSATION,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        sending = false;
                        sendTxt.setEnabled(true);
                        Logger.v(TAG, "sendconversation=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = DefensiveClass.optString(jsonObject, "status");
                            if (status.equalsIgnoreCase("true")) {
                                // The input is cleared only on success, so a failed message stays
                                // in the box to be sent again.
                                messageEdit.setText("");
                                addSentMessage(jsonObject.optJSONObject(Constants.TAG_RESULT));
                            } else if (status.equalsIgnoreCase("error")) {
                                if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(ConversationActivity.this, DefensiveClass.optString(jsonObject, "message"));
                                }
                            } else {
                                MeetDocApplication.normalToast(ConversationActivity.this, DefensiveClass.optString(jsonObject, "message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sending = false;
                sendTxt.setEnabled(true);
                Logger.e(TAG, "Error: " + error.getMessage());
                MeetDocApplication.normalToast(ConversationActivity.this, getString(R.string.something_went_wrong));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TAG_USERID, orEmpty(GetSet.getUserId()));
                params.put(Constants.TAG_ID, chatId);
                params.put(Constants.TAG_MESSAGE, text);
                params.put(Constants.TAG_RECEIVER_ID, receiverId);
                // The booking id goes under the listing id key; when none is known, an empty
                // string is sent.
                params.put(Constants.TAG_LISTING_ID, bookingId);
                Log.d(TAG, "sendconversation params: " + params);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(request);
    }

    private void pickAttachment() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, PICK_ATTACHMENT);
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles the picker intent.
            MeetDocApplication.normalToast(ConversationActivity.this, getString(R.string.nofile_selected));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_ATTACHMENT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            String mime = getContentResolver().getType(uri);
            File file = copyToCache(uri);
            if (file == null) {
                MeetDocApplication.normalToast(ConversationActivity.this, getString(R.string.file_not_uploaded));
            } else {
                // A provider that reports no type gets the generic binary type
                // application/octet-stream.
                uploadAttachment(file, mime == null ? "application/octet-stream" : mime);
            }
        }
    }

    /**
     * Copies the picked document into the cache so it can be sent as a file part.
     */
    private File copyToCache(Uri uri) {
        String name = "attachment";
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Only the last path segment is kept, so the name cannot point outside the cache folder.
        name = new File(name).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        // The time prefix keeps two picks with the same name apart; "report (1).pdf", for example,
        // is stored as report__1_.pdf after the current milliseconds and an underscore.
        File file = new File(getCacheDir(), System.currentTimeMillis() + "_" + name);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (IOException | SecurityException e) {
            // Read or write failures and a refused permission on the uri all return null, which
            // onActivityResult reports as not uploaded.
            e.printStackTrace();
            return null;
        }
    }

    private void uploadAttachment(final File file, String mime) {
        // Shown before the call; every outcome below dismisses it.
        progressDialog.show();
        MediaType text = MediaType.parse("text/plain");
        RequestBody userIdBody = RequestBody.create(text, orEmpty(GetSet.getUserId()));
        RequestBody chatIdBody = RequestBody.create(text, chatId);
        // The message part is empty, so a file goes out with no text.
        RequestBody messageBody = RequestBody.create(text, "");
        RequestBody receiverBody = RequestBody.create(text, receiverId);
        RequestBody listingBody = RequestBody.create(text, bookingId);
        // The form field is the attachment key, and the file name is the sanitized cache name.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData(Constants.TAG_ATTACHMENT, file.getName(),
                RequestBody.create(MediaType.parse(mime), file));
        try {
            Call<JsonObject> call = RetrofitApi.getHttpService(getApplicationContext())
                    .sendFile(userIdBody, chatIdBody, messageBody, receiverBody, listingBody, filePart);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                    progressDialog.dismiss();
                    // The cached copy is deleted on every outcome: success, failure, or an
                    // exception while building the call.
                    file.delete();
                    JsonObject body = response.body();
                    Logger.v(TAG, "sendFile=" + body);
                    // Retrofit gives a null body for non-2xx responses, and these are reported as
                    // not uploaded.
                    if (body == null) {
                        MeetDocApplication.normalToast(ConversationActivity.this, getString(R.string.file_not_uploaded));
                        return;
                    }
                    try {
                        // Gson's JsonObject is turned into org.json through its text, so the same
                        // status handling as the Volley calls applies.
                        JSONObject jsonObject = new JSONObject(body.toString());
                        String status = DefensiveClass.optString(jsonObject, "status");
                        if (status.equalsIgnoreCase("true")) {
                            addSentMessage(jsonObject.optJSONObject(Constants.TAG_RESULT));
                        } else if (status.equalsIgnoreCase("error")) {
                            if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                                MeetDocApplication.disabledDialog(ConversationActivity.this, DefensiveClass.optString(jsonObject, "message"));
                            }
                        } else {
                            MeetDocApplication.normalToast(ConversationActivity.this, DefensiveClass.optString(jsonObject, "message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progressDialog.dismiss();
                    file.delete();
                    Logger.e(TAG, "sendFile failed: " + t.getMessage());
                    MeetDocApplication.normalToast(ConversationActivity.this, getString(R.string.file_not_uploaded));
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            file.delete();
            e.printStackTrace();
            MeetDocApplication.normalToast(ConversationActivity.this, getString(R.string.file_not_uploaded));
        }
    }

    private void confirmBlock() {
        final boolean block = !blockedByMe;
        AlertDialog alertDialog = new AlertDialog.Builder(ConversationActivity.this)
                .setMessage(block ? "Block " + (receiverName.equals("") ? "this user" : receiverName) + "? You will not receive messages from them."
                        : "Unblock " + (receiverName.equals("") ? "this user" : receiverName) + "?")
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        blockUser(block);
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .create();
        alertDialog.show();
    }

    private void blockUser(final boolean block) {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_BLOCK,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.v(TAG, "block=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = DefensiveClass.optString(jsonObject, "status");
                            if (status.equalsIgnoreCase("true")) {
                                String state = DefensiveClass.optString(jsonObject, Constants.TAG_BLOCKED);
                                // The server's block field wins; when it is absent, the requested
                                // action is taken as done.
                                blockedByMe = state.equals("") ? block : state.equalsIgnoreCase("yes");
                                updateBlockState();
                                MeetDocApplication.normalToast(ConversationActivity.this, DefensiveClass.optString(jsonObject, "message"));
                            } else if (status.equalsIgnoreCase("error")) {
                                if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(ConversationActivity.this, DefensiveClass.optString(jsonObject, "message"));
                                }
                            } else {
                                MeetDocApplication.normalToast(ConversationActivity.this, DefensiveClass.optString(jsonObject, "message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "Error: " + error.getMessage());
                MeetDocApplication.normalToast(ConversationActivity.this, getString(R.string.something_went_wrong));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TAG_USERID, orEmpty(GetSet.getUserId()));
                params.put(Constants.TAG_RECEIVER_ID, receiverId);
                params.put(Constants.TAG_CHAT_ID, chatId);
                params.put(Constants.TAG_TYPE, block ? "block" : "unblock");
                Log.d(TAG, "block params: " + params);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(request);
    }

    private static boolean isImage(HashMap<String, String> row) {
        String type = orEmpty(row.get(Constants.TAG_TYPE));
        if (type.equalsIgnoreCase("image")) {
            return true;
        }
        String url = orEmpty(row.get(Constants.TAG_ATTACHMENT)).toLowerCase(Locale.ENGLISH);
        // For example, a row of type "file" whose attachment ends in ".PNG" is lowercased here and
        // counts as an image.
        return url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png") || url.endsWith(".gif") || url.endsWith(".webp");
    }

    private void openAttachment(HashMap<String, String> row) {
        String url = orEmpty(row.get(Constants.TAG_ATTACHMENT));
        // Text-only rows have no attachment, so tapping them does nothing.
        if (url.equals("")) {
            return;
        }
        if (isImage(row)) {
            Intent intent = new Intent(ConversationActivity.this, FileViewActivity.class);
            intent.putExtra("title", receiverName.equals("") ? "Attachment" : receiverName);
            intent.putExtra("attachment", url);
            startActivity(intent);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), url.toLowerCase(Locale.ENGLISH).endsWith(".pdf") ? "application/pdf" : "*/*");
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                MeetDocApplication.normalToast(ConversationActivity.this, "No app can open this file");
            }
        }
    }

    /**
     * Binds the activity's own messageAry list, so any change to it shows after
     * notifyDataSetChanged.
     */
    public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MyViewHolder> {
        Context context;
        ArrayList<HashMap<String, String>> Items;

        public MessageListAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            this.context = context;
            this.Items = items;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation_message, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            HashMap<String, String> row = Items.get(position);
            // Rows whose sender_id equals the signed-in user's id are drawn in the sent bubble,
            // and all others as received.
            boolean mine = orEmpty(row.get("sender_id")).equals(orEmpty(GetSet.getUserId()));
            holder.receiveLay.setVisibility(mine ? View.GONE : View.VISIBLE);
            holder.sentLay.setVisibility(mine ? View.VISIBLE : View.GONE);
            ImageView image = mine ? holder.sentImage : holder.receiveImage;
            TextView text = mine ? holder.sentText : holder.receiveText;
            TextView time = mine ? holder.sentTime : holder.receiveTime;

            String attachment = orEmpty(row.get(Constants.TAG_ATTACHMENT));
            String message = orEmpty(row.get(Constants.TAG_MESSAGE));
            // An image attachment shows a thumbnail, with the message as a caption only when there
            // is text.
            if (!attachment.equals("") && isImage(row)) {
                image.setVisibility(View.VISIBLE);
                Picasso.get().load(attachment).placeholder(R.drawable.whitespace).centerCrop().fit().into(image);
                text.setVisibility(message.equals("") ? View.GONE : View.VISIBLE);
                text.setText(message);
            } else if (!attachment.equals("")) {
                image.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
                // Without text, a file row shows the last path segment of its URL; for example,
                // .../uploads/lab.pdf shows lab.pdf.
                String fileName = Uri.parse(attachment).getLastPathSegment();
                text.setText("\uD83D\uDCCE " + (message.equals("") ? orEmpty(fileName) : message));
            } else {
                image.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
                text.setText(message);
            }
            String chatTime = "";
            try {
                // chat_time is parsed as a long and formatted as day, month and 12-hour time; a
                // missing or non-numeric value leaves the time blank.
                chatTime = MeetDocApplication.getDate(Long.parseLong(orEmpty(row.get(Constants.TAG_CHATTIME))), "dd MMM, hh:mm a");
            } catch (NumberFormatException e) {
                chatTime = "";
            }
            time.setText(chatTime);
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            LinearLayout receiveLay, sentLay;
            ImageView receiveImage, sentImage;
            TextView receiveText, sentText, receiveTime, sentTime;

            public MyViewHolder(View itemView) {
                super(itemView);
                receiveLay = itemView.findViewById(R.id.receiveLay);
                sentLay = itemView.findViewById(R.id.sentLay);
                receiveImage = itemView.findViewById(R.id.receiveImage);
                sentImage = itemView.findViewById(R.id.sentImage);
                receiveText = itemView.findViewById(R.id.receiveText);
                sentText = itemView.findViewById(R.id.sentText);
                receiveTime = itemView.findViewById(R.id.receiveTime);
                sentTime = itemView.findViewById(R.id.sentTime);
                // Both bubble layouts take taps, so sent and received attachments open the same
                // way.
                receiveLay.setOnClickListener(this);
                sentLay.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition is NO_POSITION while the row is being removed or the data has
                // just changed, so such taps are ignored.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    openAttachment(Items.get(position));
                }
            }
        }
    }
}
