/*
 * Shows a checkable list of the languages held in DoctorSignUpActivity.languagedetails and lets
 * the user edit which of them are selected. The committed selection lives in the static
 * languagearray. onCreate copies it into languagearraycopy, the adapter's row and checkbox clicks
 * add or remove names in that copy, and pressing apply writes the copy back into languagearray
 * before finishing with RESULT_OK. Leaving through back skips that write, so the edits are
 * dropped. The selection can be turned into a JSON string of {"name": ...} objects.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantenix.smartmeet.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageListActivity extends BaseActivity implements View.OnClickListener {
    ImageView back;
    TextView title, apply;
    SwipeRefreshLayout swipeLayout;
    RecyclerView recyclerView;
    RecyclerViewAdapter adapter;
    RelativeLayout englishLay, frenchLay, arabicLay;
    EditText searchEdit;
    /**
     * Static, so the committed selection outlives this activity and is shared by every instance in
     * the process; it is read in onCreate and replaced only on apply.
     */
    public static ArrayList<String> languagearray = new ArrayList<>();
    // Working copy of the selection; copied into languagearray only when "apply" is pressed.
    ArrayList<String> languagearraycopy = new ArrayList<>();
    /**
     * Overwritten in onCreate with the "wayType" extra, which is null when the launching intent
     * lacks it.
     */
    String waytype = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_list);
        swipeLayout = findViewById(R.id.swipeLayout);
        recyclerView = findViewById(R.id.recyclerView);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        apply = findViewById(R.id.apply);
        searchEdit = findViewById(R.id.search);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.language));
        searchEdit.setVisibility(View.GONE);
        // Pull-to-refresh is turned off; the list is filled once from the shared data and never
        // reloaded here.
        swipeLayout.setEnabled(false);
        // Mirrors the back arrow for right-to-left layouts so it still points toward the start
        // edge.
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        waytype = getIntent().getStringExtra("wayType");
        // Clear before addAll so the working copy starts exactly equal to the committed selection,
        // even if the field already held entries.
        languagearraycopy.clear();
        languagearraycopy.addAll(languagearray);
        // The adapter keeps the same list object as DoctorSignUpActivity.languagedetails; each
        // map's "name" value is both the row label and the key matched against the selection.
        adapter = new RecyclerViewAdapter(this, DoctorSignUpActivity.languagedetails);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        back.setOnClickListener(this);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static list's contents are replaced in place rather than the field being
                // reassigned, so any reference to it obtained earlier sees the new selection.
                languagearray.clear();
                languagearray.addAll(languagearraycopy);
                Intent i = new Intent();

                // No data goes in the result; the caller gets the selection only through the
                // static languagearray.
                setResult(RESULT_OK);
                finish();


            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            // Back only finishes the screen, so whatever is in languagearraycopy is discarded.
            onBackPressed();
        }
    }

    /**
     * Builds a JSON array with one {"name": ...} object per committed language, e.g.
     * ["English","French"] gives [{"name":"English"},{"name":"French"}] and an empty list gives
     * "[]"; on any exception it returns the empty string it started with.
     */
    private String getlanguage() {
        String tlanguagearray = "";
        try {
            JSONArray jsonArray = new JSONArray();
            for (int d = 0; d < languagearray.size(); d++) {
                JSONObject jsonobj = new JSONObject();
                jsonobj.put("name", languagearray.get(d));
                jsonArray.put(jsonobj);
            }
            tlanguagearray = jsonArray.toString();

            Logger.v("LANGUAGE ARRY", "  ..------->" + tlanguagearray);

        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tlanguagearray;
    }

    public class RecyclerViewAdapter extends RecyclerView.Adapter {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        /**
         * Same list the activity passes in, so removing from it also changes the caller's list.
         */
        private ArrayList<HashMap<String, String>> Items;
        Context context;

        public RecyclerViewAdapter(Context c, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = c;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // getItemViewType returns TYPE_ITEM for every position, so this branch always runs and
            // the holder is never null.
            if (viewType == TYPE_ITEM) {
                final View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_list_item, parent, false);
                viewHolder = new MyViewHolder(root);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof MyViewHolder) {
                final MyViewHolder myViewHolder = (MyViewHolder) holder;
                myViewHolder.text.setText(Items.get(position).get("name"));
                // Checked state comes from the working copy, so a rebind shows the selection as
                // currently edited.
                if (languagearraycopy.contains(Items.get(position).get("name"))) {
                    myViewHolder.checkBox.setChecked(true);
                    // The image view's tag stores "true" or "false" as a string; the row click
                    // listener reads it to decide whether to select or deselect.
                    myViewHolder.chk.setTag("true");
                    myViewHolder.chk.setImageResource(R.drawable.primary_checkbox);
                    Logger.v("position=== >", "TRUE >>>>>>>>>>>>>>>>> " + position);
                } else {
                    myViewHolder.checkBox.setChecked(false);
                    myViewHolder.chk.setTag("false");
                    myViewHolder.chk.setImageResource(R.drawable.blank_checkbox);
                    Logger.v("position=== >", "FALSE >>>>>>>>>>>>>>>>> " + position);
                }

                // Set anew on every bind, replacing the listener left by the row this holder
                // showed before; it toggles the tag and image and uses the row's text as the name
                // to add or remove.
                myViewHolder.listlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (myViewHolder.chk.getTag().equals("false")) {
                            myViewHolder.chk.setTag("true");
                            myViewHolder.chk.setImageResource(R.drawable.primary_checkbox);
                            languagearraycopy.add(myViewHolder.text.getText().toString());
                        } else if ((myViewHolder.chk.getTag().equals("true"))) {
                            myViewHolder.chk.setImageResource(R.drawable.blank_checkbox);
                            myViewHolder.chk.setTag("false");
                            languagearraycopy.remove(myViewHolder.text.getText().toString());
                        }
                    }
                });
                // By the time this runs the CheckBox has already flipped, so isChecked() gives the
                // new state: true adds the name, false removes it.
                myViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (myViewHolder.checkBox.isChecked()) {
                            languagearraycopy.add(myViewHolder.text.getText().toString());
                        } else {
                            languagearraycopy.remove(myViewHolder.text.getText().toString());
                        }
                        Logger.v("languagearray", "====" + languagearraycopy);

                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the item layout; no header or footer rows are ever produced.
            int viewType = TYPE_ITEM;
            return viewType;
        }

        @Override
        public int getItemCount() {
            // One row per map in Items, with no extra positions for a header or footer.
            return Items.size();
        }

        /**
         * Holds the label, the CheckBox, the image-based check indicator and the clickable row
         * layout for one language.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView text;
            CheckBox checkBox;
            ImageView chk;
            LinearLayout listlayout;

            public MyViewHolder(View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.languagetext);
                checkBox = itemView.findViewById(R.id.languagecheck);
                chk = itemView.findViewById(R.id.chk);
                listlayout = itemView.findViewById(R.id.listlayout);
            }


            @Override
            public void onClick(View view) {
                // Deletes the tapped row from the shared Items list and rebinds the whole list so
                // positions stay aligned with the data.
                if (view.getId() == R.id.cancel) {
                    int id = getAdapterPosition();
                    Items.remove(id);
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Shows the search-style title and hides the plain title.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle, pageTitleSearch;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                pageTitle = itemView.findViewById(R.id.pageTitle);
                pageTitleSearch = itemView.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            /**
             * Shows the loading indicator as soon as the holder is created.
             */
            public FooterViewHolder(View itemView) {
                super(itemView);
                loadingIndicator = itemView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }
    }
}
