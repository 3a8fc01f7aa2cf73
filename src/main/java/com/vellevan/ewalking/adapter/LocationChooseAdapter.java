/*
 * Puts a list of EditPersonDataActivity.Province items into the rows of SimpleBaseAdapter using
 * the location_choose_item layout. For each position, reuseItemView writes the province's name
 * into the row's location_type text.
 */
package com.vellevan.ewalking.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vellevan.ewalking.R;
import com.vellevan.ewalking.activity.EditPersonDataActivity;

import java.util.List;

import totem.widget.SimpleBaseAdapter;

/**
 * One row per province, in list order, showing its name.
 */
public class LocationChooseAdapter extends SimpleBaseAdapter<EditPersonDataActivity.Province> {

    public LocationChooseAdapter(Context context, List<EditPersonDataActivity.Province> provinces) {
        super(context, provinces, R.layout.location_choose_item);
    }

    @Override
    public void reuseItemView(int position, View convertView, ViewHolder holder) {
        ((TextView) holder.getView(R.id.location_type)).setText(getItem(position).getName());
    }
}
