package com.vellevan.ewalking.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellevan.ewalking.R;
import com.vellevan.ewalking.activity.EditPersonDataActivity;

import java.util.List;

/**
 * One row per province, in list order, showing its name.
 */
public class LocationChooseAdapter extends BaseAdapter {
    private Activity activity;
    private List<EditPersonDataActivity.Province> provinces;

    public LocationChooseAdapter(Activity activity, List<EditPersonDataActivity.Province> provinces) {
        this.activity = activity;
        this.provinces = provinces;
    }

    @Override
    public int getCount() {
        return provinces == null ? 0 : provinces.size();
    }

    @Override
    public Object getItem(int position) {
        return provinces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.location_choose_item, parent, false);
            convertView.setTag(convertView.findViewById(R.id.location_type));
        }
        TextView locationView = (TextView) convertView.getTag();
        locationView.setText(provinces.get(position).getName());
        return convertView;
    }
}
