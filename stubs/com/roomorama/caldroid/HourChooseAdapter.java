// Stand-in for the app's locally modified Caldroid (com.roomorama.caldroid): a RecyclerView adapter listing hour
// slots (the "time" value of each map) that calls onClickInterface.oncallback(time) when a slot is tapped.
package com.roomorama.caldroid;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class HourChooseAdapter extends RecyclerView.Adapter<HourChooseAdapter.ViewHolder> {

    public interface onClickInterface {

        void oncallback(String timing);
    }

    private final Context context;
    private final ArrayList<HashMap<String, String>> hours;
    private final onClickInterface callback;

    public HourChooseAdapter(Context context, ArrayList<HashMap<String, String>> hours, onClickInterface callback) {
        this.context = context;
        this.hours = hours;
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int padding = Math.round(16 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String time = hours.get(position).get("time");
        holder.timeText.setText(time);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.oncallback(time);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return hours == null ? 0 : hours.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView timeText;

        ViewHolder(TextView itemView) {
            super(itemView);
            timeText = itemView;
        }
    }
}
