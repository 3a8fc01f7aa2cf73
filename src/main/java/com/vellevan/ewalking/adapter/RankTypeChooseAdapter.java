package com.vellevan.ewalking.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellevan.ewalking.R;
import com.vellevan.ewalking.entity.MatchTypes;

import java.util.List;

/**
 * One row per ranking type, in list order, showing its label.
 */
public class RankTypeChooseAdapter extends BaseAdapter {
    private Activity activity;
    private List<MatchTypes> rankTypes;

    public RankTypeChooseAdapter(Activity activity, List<MatchTypes> rankTypes) {
        this.activity = activity;
        this.rankTypes = rankTypes;
    }

    @Override
    public int getCount() {
        return rankTypes == null ? 0 : rankTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return rankTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.rank_type_choose_item, parent, false);
            convertView.setTag(convertView.findViewById(R.id.rank_type));
        }
        TextView rankTypeView = (TextView) convertView.getTag();
        rankTypeView.setText(rankTypes.get(position).getValue());
        return convertView;
    }
}
