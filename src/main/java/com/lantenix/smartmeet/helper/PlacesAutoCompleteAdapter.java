/*
 * Acts as an ArrayAdapter whose rows come from resultList rather than the superclass's own list.
 * The Filter calls autocomplete on its worker thread for each trimmed, non-empty query.
 * publishResults then swaps in the new list on the UI thread and notifies the view, and getView
 * inflates the row layout and writes the text into its first TextView. Network, HTTP and parsing
 * failures all end as an empty list, which clears the suggestions.
 */
package com.lantenix.smartmeet.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lantenix.smartmeet.Utils.Configs;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.meetdoc.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Place suggestions for the location search boxes: as the user types, Google's Place Autocomplete
 * web service (maps/api/place/autocomplete/json, key R.string.map_key) is asked for predictions and
 * their "description" texts are listed, one per row of the given layout (a TextView, or a layout
 * holding one).
 * The "search" type suggests regions (cities, areas, postcodes); "listing" suggests any geocodable
 * place, addresses included.
 * The web service is reached at Configs.GOOGLE_MAPS_URL.
 * <p>
 * prevValue holds the suggestion the user picked last (the screens set it).
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    private static final String TAG = "PlacesAutoComplete";

    /**
     * Appended straight after Configs.GOOGLE_MAPS_URL, so that base has to end with a slash.
     */
    private static final String AUTOCOMPLETE_PATH = "maps/api/place/autocomplete/json";

    /**
     * Static, so it is shared by every adapter instance in the process; nothing in this class
     * reads or writes it.
     */
    public static String prevValue = "";

    private final Context context;
    private final int resource;
    private final String type;
    /**
     * Replaced, never edited in place, and after construction only by publishResults, so getCount
     * and getItem read one complete list.
     */
    private ArrayList<String> resultList = new ArrayList<>();

    public PlacesAutoCompleteAdapter(Context context, int textViewResourceId, String type) {
        super(context, textViewResourceId);
        this.context = context;
        this.resource = textViewResourceId;
        // A null type is stored as empty text, which takes the geocode branch in autocomplete.
        this.type = type == null ? "" : type;
    }

    /**
     * getCount and getItem are overridden so the list view reads resultList; the superclass's own
     * item list stays empty.
     */
    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int index) {
        return resultList.get(index);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        // Reuses the recycled row when one is given and inflates a new row only otherwise.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(resource, parent, false);
        }
        TextView textView = findTextView(view);
        if (textView != null) {
            textView.setText(getItem(position));
        }
        return view;
    }

    /**
     * Depth-first search returning the first TextView, or the view itself when it is one; getView
     * leaves a row with no TextView unchanged.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Blank or null input skips the request and leaves count at 0, which
                // publishResults turns into an empty list.
                if (constraint != null && constraint.toString().trim().length() > 0) {
                    ArrayList<String> list = autocomplete(constraint.toString().trim());
                    filterResults.values = list;
                    filterResults.count = list.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A count of 0 replaces the list and calls notifyDataSetInvalidated, so the
                // dropdown drops the old suggestions instead of keeping stale rows.
                if (results != null && results.count > 0) {
                    resultList = (ArrayList<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    resultList = new ArrayList<>();
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /** Runs on the filter's worker thread. */
    private ArrayList<String> autocomplete(String input) {
        ArrayList<String> list = new ArrayList<>();
        HttpURLConnection conn = null;
        try {
            String base = Configs.GOOGLE_MAPS_URL;
            StringBuilder sb = new StringBuilder(base).append(AUTOCOMPLETE_PATH);
            // Every value is URL-encoded: input "Main St" becomes "Main+St", and the language is
            // the device's language code, for example "en".
            sb.append("?key=").append(URLEncoder.encode(context.getString(R.string.map_key), "UTF-8"));
            sb.append("&input=").append(URLEncoder.encode(input, "UTF-8"));
            sb.append("&language=").append(URLEncoder.encode(Locale.getDefault().getLanguage(), "UTF-8"));
            // "search" in any letter case asks for types=(regions), sent encoded as %28regions%29;
            // any other type asks for geocode.
            if (type.equalsIgnoreCase("search")) {
                sb.append("&types=").append(URLEncoder.encode("(regions)", "UTF-8"));
            } else {
                sb.append("&types=geocode");
            }
            conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
            // The 15-second limits keep a stalled connection from holding the filter thread
            // indefinitely; a timeout throws and ends in the catch with an empty list.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            // Any status other than 200 is logged and yields no suggestions.
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.e(TAG, "HTTP " + code);
                return list;
            }
            StringBuilder json = new StringBuilder();
            InputStream in = conn.getInputStream();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
                String line;
                // Lines are joined without separators, which is harmless for JSON because its line
                // breaks are only whitespace.
                while ((line = reader.readLine()) != null) {
                    json.append(line);
                }
            }
            JSONObject jsonObj = new JSONObject(json.toString());
            // optJSONArray gives null rather than throwing when the response has no predictions
            // array, for example on an error status.
            JSONArray predictions = jsonObj.optJSONArray("predictions");
            if (predictions != null) {
                for (int i = 0; i < predictions.length(); i++) {
                    JSONObject prediction = predictions.optJSONObject(i);
                    if (prediction != null) {
                        String description = prediction.optString("description", "");
                        // Predictions without a description, or with an empty one, are skipped, so
                        // the list can be shorter than the array.
                        if (!description.isEmpty()) {
                            list.add(description);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "autocomplete failed: " + e.getMessage());
        } finally {
            // Runs on success and on failure alike, once a connection was opened.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return list;
    }
}
