/*
 * Binds a list of maps to one text row each. Null is tolerated at three levels: the list itself, a
 * row map, and a missing "name", so any of them shows an empty row or no rows rather than failing.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plain list of names (insurances, specialities, languages of a doctor). Each row shows the
 * map's "name" value; rows are not clickable.
 */
public class InsuranceAdapter extends RecyclerView.Adapter<InsuranceAdapter.MyViewHolder> {

    private final Context context;
    private final ArrayList<HashMap<String, String>> itemList;

    public InsuranceAdapter(Context context, ArrayList<HashMap<String, String>> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.insurance_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        HashMap<String, String> map = itemList.get(position);
        // A null row or a missing "name" key gives an empty text, which also clears text left from
        // a recycled row.
        String name = map == null ? null : map.get("name");
        holder.insuranceName.setText(name == null ? "" : name);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return itemList == null ? 0 : itemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView insuranceName;

        public MyViewHolder(View view) {
            super(view);
            insuranceName = (TextView) view.findViewById(R.id.insuranceName);
        }
    }
}
