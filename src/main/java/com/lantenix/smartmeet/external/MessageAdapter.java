/*
 * Binds inbox rows held as string maps into a RecyclerView, where null entries show as a spinner
 * footer. Binding reads every field through get(), which turns missing or literal "null" values
 * into empty strings and trims the rest. It then fills in the name, last message, relative time, a
 * listing subtitle, an unread badge and an avatar. Each bind sets a click handler that passes the
 * row's map to openChat. openChat picks the target screen from the constructor's from value and
 * clears the row's unread state in the shared list before starting it.
 */
package com.lantenix.smartmeet.external;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.meetdoc.ConversationActivity;
import com.lantenix.smartmeet.meetdoc.MessageFragment;
import com.lantenix.smartmeet.meetdoc.ProceedToPay;
import com.lantenix.smartmeet.meetdoc.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Inbox rows of UserMessage, DoctorMessage and MessageFragment. Each row is a map from
 * ApiParsing.getMessages with the keys chat_id, user_id, user_name, user_image, user_type,
 * last_message, chat_time (epoch seconds), read, unread_count, booking_id, list_id, list_name,
 * status. A null entry is the loading footer the screens append while the next page loads.
 *
 * A tap opens the conversation (ConversationActivity with "id" = chat_id, "from" = the screen's
 * TAG, "booking_id"). In the legacy guest inbox (MessageFragment's TAG) a row about a listing
 * (non-empty list_id) is a rental inquiry and opens ProceedToPay with "from" = TAG and
 * "id" = chat_id, which ProceedToPay loads as an inquiry.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;

    private final Context context;
    /**
     * The screen's own list, kept by reference: openChat writes read flags back into its maps and
     * refreshes the row.
     */
    private final ArrayList<HashMap<String, String>> messageAry;
    /**
     * The opening screen's TAG, passed on as the "from" extra; it also decides whether rows count
     * as rental inquiries.
     */
    private final String from;

    public MessageAdapter(Context context, ArrayList<HashMap<String, String>> messageAry, String from) {
        this.context = context;
        this.messageAry = messageAry;
        this.from = from;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are the loading footer; every other entry is a message row.
        return messageAry.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            FrameLayout footer = new FrameLayout(context);
            // A full-width footer lets the centred spinner sit in the middle of the row; 8 dp of
            // padding is 16 px at density 2.
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            footer.setPadding(pad, pad, pad, pad);
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            footer.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return new LoadingViewHolder(footer);
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The loading footer has nothing to bind.
        if (!(viewHolder instanceof MyViewHolder)) {
            return;
        }
        MyViewHolder holder = (MyViewHolder) viewHolder;
        final HashMap<String, String> map = messageAry.get(position);

        String name = get(map, Constants.TAG_USER_NAME);
        if (name.isEmpty()) {
            // Falls back to first plus last name; trim() drops the joining space when one part is
            // missing, so "" and "Lee" give "Lee".
            name = (get(map, Constants.TAG_FIRSTNAME) + " " + get(map, Constants.TAG_LASTNAME)).trim();
        }
        holder.userName.setText(name);

        String lastMessage = get(map, Constants.TAG_LAST_MESSAGE);
        if (lastMessage.isEmpty()) {
            lastMessage = get(map, Constants.TAG_MESSAGE);
        }
        holder.lastMessage.setText(lastMessage);

        holder.chatTime.setText(formatTime(get(map, Constants.TAG_CHATTIME)));

        // Rental rows name the listing and the inquiry status under the message.
        String listName = get(map, Constants.TAG_LIST_NAME);
        String status = get(map, Constants.TAG_STATUS);
        String subTitle = listName;
        // Only rental inquiries show the status: listing "Loft" with status "pending" gives "Loft
        // · pending", and a missing listing gives just "pending". Other rows show the listing name
        // alone, or hide the line when it is empty.
        if (isRentalInquiry(map) && !status.isEmpty()) {
            subTitle = listName.isEmpty() ? status : listName + " · " + status;
        }
        if (subTitle.isEmpty()) {
            holder.listName.setVisibility(View.GONE);
        } else {
            holder.listName.setVisibility(View.VISIBLE);
            holder.listName.setText(subTitle);
        }

        int unread = unreadCount(map);
        // Both branches set typeface and colour because holders are recycled and would otherwise
        // keep a previous row's bold styling.
        if (unread > 0) {
            holder.unreadCount.setVisibility(View.VISIBLE);
            // The badge is capped at two digits, so 150 unread shows "99+".
            holder.unreadCount.setText(unread > 99 ? "99+" : String.valueOf(unread));
            holder.userName.setTypeface(null, Typeface.BOLD);
            holder.lastMessage.setTypeface(null, Typeface.BOLD);
            holder.lastMessage.setTextColor(context.getResources().getColor(R.color.primary_text));
        } else {
            holder.unreadCount.setVisibility(View.GONE);
            holder.userName.setTypeface(null, Typeface.NORMAL);
            holder.lastMessage.setTypeface(null, Typeface.NORMAL);
            holder.lastMessage.setTextColor(context.getResources().getColor(R.color.secondary_text));
        }

        int placeholder = placeholderFor(map);
        String image = get(map, Constants.TAG_USER_IMAGE);
        if (image.isEmpty()) {
            holder.userImage.setImageResource(placeholder);
        } else {
            // The same placeholder shows while loading and on failure; fit() scales to the
            // ImageView's laid-out size and centerCrop trims the overflow.
            Picasso.get().load(image).placeholder(placeholder).error(placeholder)
                    .centerCrop().fit().into(holder.userImage);
        }

        // The listener captures the bound map rather than the position, so a tap acts on this
        // row's data even if positions shift later.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChat(map);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return messageAry == null ? 0 : messageAry.size();
    }

    private void openChat(HashMap<String, String> map) {
        String chatId = get(map, Constants.TAG_CHAT_ID);
        if (chatId.isEmpty()) {
            // Rows without chat_id fall back to an "id" key.
            chatId = get(map, "id");
        }
        Intent intent;
        // Rental inquiries go to ProceedToPay with only from and id; other rows open the
        // conversation with the booking and the other user's id, name and image.
        if (isRentalInquiry(map)) {
            intent = new Intent(context, ProceedToPay.class);
            intent.putExtra("from", from);
            intent.putExtra("id", chatId);
        } else {
            intent = new Intent(context, ConversationActivity.class);
            intent.putExtra("id", chatId);
            intent.putExtra("from", from);
            intent.putExtra("booking_id", get(map, Constants.TAG_BOOKING_ID));
            intent.putExtra(Constants.TAG_USERID, get(map, Constants.TAG_USERID));
            intent.putExtra(Constants.TAG_USER_NAME, get(map, Constants.TAG_USER_NAME));
            intent.putExtra(Constants.TAG_USER_IMAGE, get(map, Constants.TAG_USER_IMAGE));
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Opening the conversation reads it: the row drops its unread mark at once.
        if (unreadCount(map) > 0) {
            // unreadCount reads unread_count first and only then the read flag, so both are
            // overwritten to keep them in agreement.
            map.put(Constants.TAG_READ, "true");
            map.put("unread_count", "0");
            // The position is looked up again instead of being taken from binding. indexOf
            // compares maps by content and returns the first equal one, and -1 means the row is no
            // longer in the list.
            int position = messageAry.indexOf(map);
            if (position >= 0) {
                notifyItemChanged(position);
            }
        }
        context.startActivity(intent);
    }

    /**
     * A rental inquiry belongs to the legacy guest inbox and is about a listing.
     */
    private boolean isRentalInquiry(HashMap<String, String> map) {
        // from must equal MessageFragment.TAG exactly, so no other inbox ever treats a row as an
        // inquiry.
        return MessageFragment.TAG.equals(from) && !get(map, Constants.TAG_LIST_ID).isEmpty();
    }

    /**
     * Unread messages of the row: "unread_count" when sent, otherwise 1 when "read" says unread.
     */
    private static int unreadCount(HashMap<String, String> map) {
        String count = get(map, "unread_count");
        if (!count.isEmpty()) {
            try {
                // Negative counts clamp to 0, so "-3" gives 0; text that is not a number, such as
                // "abc", falls through to the read flag.
                return Math.max(0, Integer.parseInt(count));
            } catch (NumberFormatException ignored) {
            }
        }
        String read = get(map, Constants.TAG_READ);
        // Only these four values mean unread, each giving 1; "true", "1", empty or anything else
        // counts as read.
        if (read.equalsIgnoreCase("false") || read.equals("0") || read.equalsIgnoreCase("no")
                || read.equalsIgnoreCase("unread")) {
            return 1;
        }
        return 0;
    }

    private int placeholderFor(HashMap<String, String> map) {
        String type = get(map, Constants.TAG_USER_TYPE);
        if (type.isEmpty()) {
            // The other side of a doctor's chat is a patient and the other way round.
            String me = GetSet.getUserType() == null ? "" : GetSet.getUserType();
            if (me.equalsIgnoreCase("doctor")) {
                return R.drawable.menplaceholder;
            }
            // For a non-doctor, rental inquiries show the person placeholder and other chats show
            // the doctor one.
            return isRentalInquiry(map) ? R.drawable.menplaceholder : R.drawable.doctorplaceholder;
        }
        // Only "doctor", in any case, gets the doctor image; every other type gets the person
        // image.
        return type.equalsIgnoreCase("doctor") ? R.drawable.doctorplaceholder : R.drawable.menplaceholder;
    }

    /**
     * chat_time is epoch seconds; shown relative to now ("5 minutes ago", "Yesterday"). A value
     * that is not a number is shown as sent.
     */
    private static String formatTime(String value) {
        if (value.isEmpty()) {
            return "";
        }
        try {
            // Seconds become milliseconds, so "90" gives 90000.
            long millis = Long.parseLong(value) * 1000;
            // Zero or negative times give an empty label.
            if (millis <= 0) {
                return "";
            }
            long now = System.currentTimeMillis();
            // Times later than now are clamped to now so the label never reads as a future time;
            // minutes are the smallest unit shown.
            return DateUtils.getRelativeTimeSpanString(Math.min(millis, now), now,
                    DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    private static String get(HashMap<String, String> map, String key) {
        if (map == null) {
            return "";
        }
        String value = map.get(key);
        // A literal "null" in any case counts as a missing key, and trimming makes blank values
        // count as empty.
        if (value == null || value.equalsIgnoreCase("null")) {
            return "";
        }
        return value.trim();
    }

    /**
     * Holds the message_list_item views, looked up once at creation so binds don't search the view
     * tree again.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView userImage;
        TextView userName, lastMessage, chatTime, listName, unreadCount;

        MyViewHolder(View view) {
            super(view);
            userImage = (ImageView) view.findViewById(R.id.messageUserImage);
            userName = (TextView) view.findViewById(R.id.messageUserName);
            lastMessage = (TextView) view.findViewById(R.id.messageLastMessage);
            chatTime = (TextView) view.findViewById(R.id.messageChatTime);
            listName = (TextView) view.findViewById(R.id.messageListName);
            unreadCount = (TextView) view.findViewById(R.id.messageUnreadCount);
        }
    }

    /**
     * Wraps the spinner footer and keeps no view references, because nothing is bound to it.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View view) {
            super(view);
        }
    }
}
