/*
 * Lists sport types in one flat list, styling each row as a top-level category or as an entry
 * under one. Both text views get the same name and only one is visible: a row with parent 0 and
 * is_leaf 0 uses the parent style, every other row the child style.
 */
package com.vellevan.ewalking.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellevan.ewalking.R;
import com.vellevan.ewalking.util.SportsTypeUtil;

import java.util.List;

public class SportsChooseAdapter extends BaseAdapter {
    private Activity activity;
    private List<SportsTypeUtil.SportsTypeXml> sportsTypes;

    public SportsChooseAdapter(Activity activity, List<SportsTypeUtil.SportsTypeXml> sportsTypes) {
        this.activity = activity;
        this.sportsTypes = sportsTypes;
    }

    @Override
    public int getCount() {
        return sportsTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return sportsTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not ids taken from the sport data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.add_sports_item, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        SportsTypeUtil.SportsTypeXml sportsType = sportsTypes.get(position);

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.parentSType.setText(sportsTypes.get(position).getName());
        viewHolder.childSType.setText(sportsTypes.get(position).getName());

        // Category rows are made clickable, so the row view takes its own touches and a list
        // item-click listener fires only for the other rows; both branches set clickability
        // because rows are recycled.
        if (sportsType.getParent() == 0 && sportsType.getIs_leaf() == 0) {
            convertView.setClickable(true);
            viewHolder.parentSType.setVisibility(View.VISIBLE);
            viewHolder.childSType.setVisibility(View.GONE);
        } else {
            convertView.setClickable(false);
            viewHolder.parentSType.setVisibility(View.GONE);
            viewHolder.childSType.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public class ViewHolder {
        TextView parentSType;
        TextView childSType;

        public ViewHolder(View view) {
            parentSType = (TextView) view.findViewById(R.id.sports_parent_type);
            childSType = (TextView) view.findViewById(R.id.sports_child_type);
        }
    }
}
