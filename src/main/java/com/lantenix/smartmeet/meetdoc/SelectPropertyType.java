/*
 * Shows the property-type step of the listing flow from the shared ListSpaceStepOne.propertyAry,
 * which SelectRoomType fills from its request. The first three entries go into text views in a
 * list header. The remaining entries go into a ListView whose adapter reports zero rows until the
 * more/less toggle expands it. Tapping a header text or a list row writes that entry's "id" and
 * "name" into static fields on ListSpaceStepOne and asks the host activity, which must be a
 * ListSpaceStepOne, to switch to SelectLocationMap.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lantenix.smartmeet.Utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectPropertyType extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {


    ListView propertyList;

    View header;
    ImageView propertyBanner, propertyFirstImage, propertySecondImage, propertyThirdImage, moreImage;
    TextView propertyFirstText, propertySecondText, propertyThirdText, propertyDes, more;
    RelativeLayout moreLay;

    /**
     * Expanded state shared by the toggle and PropertyAdapter.getCount; onActivityCreated reads it
     * so a rebuilt view keeps the label and arrow that match the list.
     */
    boolean moreType = false;

    /**
     * Stays null when propertyAry is empty, because setValues creates it only for a non-empty
     * list.
     */
    PropertyAdapter propertyAdapter;

    public SelectPropertyType() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.select_property_layout, container, false);
        Logger.i("Select property type", "Select property type: onCreateView");
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView returned the inflated root.
        propertyList = getView().findViewById(R.id.propertyList);

        ListSpaceStepOne.title.setText(getString(R.string.property_type));

        // The header is added before setValues calls setAdapter; older ListView versions only
        // accept header views added before an adapter is set.
        header = getActivity().getLayoutInflater().inflate(R.layout.property_type_header, null);
        propertyList.addHeaderView(header);

        propertyBanner = header.findViewById(R.id.propertyBanner);
        more = header.findViewById(R.id.more);
        propertyFirstText = header.findViewById(R.id.firstText);
        propertySecondText = header.findViewById(R.id.secondText);
        propertyThirdText = header.findViewById(R.id.thirdText);
        propertyFirstImage = header.findViewById(R.id.firstImage);
        propertySecondImage = header.findViewById(R.id.secondImage);
        propertyThirdImage = header.findViewById(R.id.thirdImage);
        propertyDes = header.findViewById(R.id.propertyDes);
        moreLay = header.findViewById(R.id.moreLay);
        moreImage = header.findViewById(R.id.moreImage);

        // roomTypeName was stored by SelectRoomType.onClick, so the question names the room type
        // chosen in the previous step.
        propertyDes.setText(getString(R.string.what_type_of_place) + " " + ListSpaceStepOne.roomTypeName + " " + getString(R.string.inQ));

        try {
            // If the asset cannot be read, the exception is only printed and the banner stays
            // empty.
            propertyBanner.setImageBitmap(MeetDocApplication.getAssetImage(getActivity(), "list_your_space_entire_banner"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Expanded shows the "less" label with the arrow at -90 degrees; collapsed shows "more" at
        // 90 degrees, matching what onClick sets.
        if (moreType) {
            more.setText(getString(R.string.less));
            moreImage.setRotation(-90);
        } else {
            more.setText(getString(R.string.more));
            moreImage.setRotation(90);
        }

        setValues();

        propertyList.setOnItemClickListener(this);

        propertyFirstText.setOnClickListener(this);
        propertySecondText.setOnClickListener(this);
        propertyThirdText.setOnClickListener(this);
        moreLay.setOnClickListener(this);


    }

    /**
     * Once propertyAry is non-empty, it must hold at least three entries, because indices 0 to 2
     * are read directly; with exactly three, subList(3, 3) is empty and the list has no rows.
     */
    private void setValues() {
        if (ListSpaceStepOne.propertyAry.size() > 0) {

            propertyFirstImage.setImageResource(R.drawable.flat_icon);
            propertySecondImage.setImageResource(R.drawable.home_icon);
            propertyThirdImage.setImageResource(R.drawable.bed_and_breakfast);

            propertyFirstText.setText(ListSpaceStepOne.propertyAry.get(0).get("name"));
            propertySecondText.setText(ListSpaceStepOne.propertyAry.get(1).get("name"));
            propertyThirdText.setText(ListSpaceStepOne.propertyAry.get(2).get("name"));

            // The first three types are shown in the header; the list holds the rest
            ArrayList<HashMap<String, String>> Items = new ArrayList<>();
            // addAll copies the element references into a new list, so a later clear of
            // propertyAry does not empty the adapter's rows.
            Items.addAll(ListSpaceStepOne.propertyAry.subList(3, ListSpaceStepOne.propertyAry.size()));

            propertyAdapter = new PropertyAdapter(getActivity(), Items);
            propertyList.setAdapter(propertyAdapter);


        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The header takes adapter position 0. With one header, the first list row arrives as 1
        // and becomes 0 here, then becomes propertyAry index 3 below. A tap on the header itself
        // becomes -1 and is ignored.
        position = position - propertyList.getHeaderViewsCount();

        if (ListSpaceStepOne.propertyAry.size() > 0 && position >= 0) {

            // Skip the three types already shown in the header
            position = position + 3;
            // The entry is read from propertyAry rather than from the adapter, because
            // PropertyAdapter.getItem returns null.
            ListSpaceStepOne.propertyTypeId = ListSpaceStepOne.propertyAry.get(position).get("id");
            ListSpaceStepOne.propertyTypeName = ListSpaceStepOne.propertyAry.get(position).get("name");

            Logger.v("propertyTypeId", "propertyTypeId==" + ListSpaceStepOne.propertyTypeId);
            ((ListSpaceStepOne) getActivity()).switchContent(new SelectLocationMap());
        }
    }

    @Override
    public void onClick(View v) {
        // The cast requires the host activity to be ListSpaceStepOne.
        ListSpaceStepOne listSpaceStepOne = (ListSpaceStepOne) getActivity();
        int id = v.getId();
        if (id == R.id.firstText) {
            // Header texts map to propertyAry indices 0, 1 and 2 in order, matching the texts set
            // in setValues.
            ListSpaceStepOne.propertyTypeId = ListSpaceStepOne.propertyAry.get(0).get("id");
            ListSpaceStepOne.propertyTypeName = ListSpaceStepOne.propertyAry.get(0).get("name");
            listSpaceStepOne.switchContent(new SelectLocationMap());
        } else if (id == R.id.secondText) {
            ListSpaceStepOne.propertyTypeId = ListSpaceStepOne.propertyAry.get(1).get("id");
            ListSpaceStepOne.propertyTypeName = ListSpaceStepOne.propertyAry.get(1).get("name");
            listSpaceStepOne.switchContent(new SelectLocationMap());
        } else if (id == R.id.thirdText) {
            ListSpaceStepOne.propertyTypeId = ListSpaceStepOne.propertyAry.get(2).get("id");
            ListSpaceStepOne.propertyTypeName = ListSpaceStepOne.propertyAry.get(2).get("name");
            listSpaceStepOne.switchContent(new SelectLocationMap());
        } else if (id == R.id.moreLay) {
            // The branch is chosen from the label text, not from moreType; both are updated
            // together so they stay in step.
            if (more.getText().toString().equals(getString(R.string.more))) {
                more.setText(getString(R.string.less));
                moreImage.setRotation(-90);
                moreType = true;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Makes the ListView query getCount again, which now returns Items.size(),
                        // so the extra types appear.
                        propertyAdapter.notifyDataSetChanged();
                    }
                });

            } else {
                more.setText(getString(R.string.more));
                moreImage.setRotation(90);
                moreType = false;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After collapsing, getCount returns 0 and the list rows disappear,
                        // leaving only the header.
                        propertyAdapter.notifyDataSetChanged();
                    }
                });

            }
        }

    }

    /**
     * Holds the property types after the first three, in propertyAry order, so row n corresponds
     * to propertyAry index n + 3.
     */
    public class PropertyAdapter extends BaseAdapter {

        private Context mContext;
        /**
         * One holder reference shared across calls and reassigned in every getView, so it only
         * describes the row currently being bound.
         */
        ViewHolder holder = null;

        ArrayList<HashMap<String, String>> Items;

        public PropertyAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.mContext = context;
            this.Items = Items;
        }

        @Override
        public int getCount() {
            // The list stays empty until "more" is expanded
            if (moreType) {
                return Items.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // New rows are inflated, padded and tagged once; recycled rows get their holder back
            // from the tag instead of searching for views again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listing_type_items, parent, false);
                holder = new ViewHolder();

                holder.typeName = convertView.findViewById(R.id.typeName);
                holder.typeCheck = convertView.findViewById(R.id.typeCheck);
                // Converts 25 dp of side padding and 20 dp of top and bottom padding to pixels for
                // the current screen density.
                final int PADDING = MeetDocApplication.dpToPx(mContext, 25);
                final int PADDING_TOP = MeetDocApplication.dpToPx(mContext, 20);
                convertView.setPadding(PADDING, PADDING_TOP, PADDING, PADDING_TOP);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {

                HashMap<String, String> user = Items.get(position);
                // Each entry is a map from the parsed response; only its "name" value is shown.
                holder.typeName.setText(user.get("name"));

            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (NumberFormatException ne) {
                ne.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        private class ViewHolder {
            TextView typeName;
            CheckBox typeCheck;
        }
    }

}
