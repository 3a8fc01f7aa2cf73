/*
 * Puts a list of MatchTypes into the rows of SimpleBaseAdapter using the rank_type_choose_item
 * layout. For each position, reuseItemView writes the type's shown label, its value, into the
 * row's rank_type text.
 */
package com.vellevan.ewalking.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vellevan.ewalking.R;
import com.vellevan.ewalking.entity.MatchTypes;

import java.util.List;

import totem.widget.SimpleBaseAdapter;

/**
 * One row per ranking type, in list order, showing its label.
 */
public class RankTypeChooseAdapter extends SimpleBaseAdapter<MatchTypes> {

    public RankTypeChooseAdapter(Context context, List<MatchTypes> rankTypes) {
        super(context, rankTypes, R.layout.rank_type_choose_item);
    }

    @Override
    public void reuseItemView(int position, View convertView, ViewHolder holder) {
        ((TextView) holder.getView(R.id.rank_type)).setText(getItem(position).getValue());
    }
}
