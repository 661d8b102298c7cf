/*
 * Binds each transaction map to one row, taking each field from the first of several possible keys
 * so maps with differently named fields still fill the same layout. onBindViewHolder runs each
 * field through first, then formats the date, amount and status. It passes the resulting text to
 * setOrHide, which hides any view whose text ends up empty. The adapter keeps the caller's list
 * and callback as given and only reads them.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantenix.smartmeet.JsonParsing.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Rows of the transaction history (TransactionFuture / TransactionOthers). Each row is a map from
 * ApiParsing.getTransactions: the listing or the other person (user_name: for a doctor, the patient
 * who paid), order id, date, amount with currency, status and transaction id. Missing values are
 * left out of the row. A tap hands the row's map to the screen through TransDetail.showDetail.
 */
public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.MyViewHolder> {

    /**
     * Receives the tapped row.
     */
    public interface TransDetail {
        void showDetail(HashMap<String, String> hashMap);
    }

    private final Context context;
    private final ArrayList<HashMap<String, String>> transactionAry;
    private final TransDetail transDetail;
    private final String from;

    public TransactionAdapter(Context context, ArrayList<HashMap<String, String>> transactionAry, TransDetail transDetail, String from) {
        this.context = context;
        this.transactionAry = transactionAry;
        this.transDetail = transDetail;
        this.from = from;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.transaction_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final HashMap<String, String> map = transactionAry.get(position);
        if (map == null) {
            return;
        }

        // Keys are tried in order, so a listing name wins over the user name, then the doctor
        // name, then the plain name.
        setOrHide(holder.transName, first(map, Constants.TAG_LIST_NAME, Constants.TAG_USER_NAME, Constants.TAG_DOCTOR_NAME, Constants.TAG_NAME));

        String orderId = first(map, Constants.TAG_ORDER_ID, Constants.TAG_BOOKING_ID, Constants.TAG_BOOKINGID);
        // An order id of 1042 reads "Order #1042". No id under any of the three keys hides the
        // view.
        setOrHide(holder.transOrderId, orderId.isEmpty() ? "" : "Order #" + orderId);

        setOrHide(holder.transDate, formatDate(first(map, Constants.TAG_ORDER_DATE, Constants.TAG_DATE, Constants.TAG_BOOKING_DATE, Constants.TAG_CREATEDDATE)));

        // The amount comes from the grand total, then "amount", then price. A currency is prefixed
        // only when an amount exists, so "$" and "250" give "$ 250", while a currency alone hides
        // the view.
        String amount = first(map, Constants.TAG_GRAND_TOTAL, "amount", Constants.TAG_PRICE);
        if (!amount.isEmpty()) {
            String currency = first(map, Constants.TAG_CURRENCY_SYMBOL, Constants.TAG_CURRENCY, Constants.TAG_CURRENCY_CODE);
            amount = currency.isEmpty() ? amount : currency + " " + amount;
        }
        setOrHide(holder.transAmount, amount);

        // Only the first letter is upper-cased, so "pending" becomes "Pending" and the rest stays
        // as sent.
        setOrHide(holder.transStatus, capitalize(first(map, Constants.TAG_STATUS, Constants.TAG_PAYOUT_STATUS)));

        String transactionId = first(map, Constants.TAG_TRANSACTION_ID);
        setOrHide(holder.transId, transactionId.isEmpty() ? "" : "Transaction ID: " + transactionId);

        // Set again on every bind of a non-null map, so a recycled holder reports the row it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (transDetail != null) {
                    transDetail.showDetail(map);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return transactionAry == null ? 0 : transactionAry.size();
    }

    /**
     * First non-empty value among the keys, or "".
     */
    private static String first(HashMap<String, String> map, String... keys) {
        for (String key : keys) {
            String value = map.get(key);
            // A blank value or the text "null" in any case is skipped. For keys a and b with a = "
            // " and b = " 7 ", the result is "7".
            if (value != null && !value.trim().isEmpty() && !value.equalsIgnoreCase("null")) {
                return value.trim();
            }
        }
        return "";
    }

    private static void setOrHide(TextView view, String text) {
        if (text == null || text.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    /**
     * Dates come as epoch seconds (the app's convention); anything else is shown as sent.
     */
    private static String formatDate(String value) {
        // first already turns missing values into "", so empty here means no date key had a value.
        if (value.isEmpty()) {
            return "";
        }
        try {
            // Only whole numbers parse, and they are multiplied by 1000 because Date takes
            // milliseconds. The format uses the device locale and default time zone. A value with
            // dashes or a decimal point fails to parse and is returned unchanged.
            long seconds = Long.parseLong(value);
            return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(seconds * 1000));
        } catch (NumberFormatException e) {
            return value;
        }
    }

    private static String capitalize(String value) {
        if (value.isEmpty()) {
            return value;
        }
        // The first letter is upper-cased with the device locale, so that locale's case rules
        // apply.
        return value.substring(0, 1).toUpperCase(Locale.getDefault()) + value.substring(1);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView transName, transOrderId, transDate, transAmount, transStatus, transId;

        public MyViewHolder(View view) {
            super(view);
            transName = (TextView) view.findViewById(R.id.transName);
            transOrderId = (TextView) view.findViewById(R.id.transOrderId);
            transDate = (TextView) view.findViewById(R.id.transDate);
            transAmount = (TextView) view.findViewById(R.id.transAmount);
            transStatus = (TextView) view.findViewById(R.id.transStatus);
            transId = (TextView) view.findViewById(R.id.transId);
        }
    }
}
