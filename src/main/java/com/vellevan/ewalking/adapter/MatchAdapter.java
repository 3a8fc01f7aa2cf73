/*
 * Lists matches, each row showing the match icon, name, a participant-count line that depends on
 * the match type, and a start–end date range. Rows are recycled through a ViewHolder and images
 * come from the shared ImageLoader. Tapping a row starts MatchRankActivity with the bound Match in
 * the "matchListInfo" extra. The caller fills the list returned by getMatches.
 */
package com.vellevan.ewalking.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.activity.MatchActivity;
import com.vellevan.ewalking.activity.MatchRankActivity;
import com.vellevan.ewalking.model.net.MatchListResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MatchAdapter extends BaseAdapter{

	private MatchActivity activity;
	private List<MatchListResponse.Match> matches = new ArrayList<MatchListResponse.Match>();
	/**
	 * Date only, with no time of day, for the range text in getTimeStr.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private ImageLoader imageLoader;
	private DisplayImageOptions opts;
	
	public MatchAdapter(MatchActivity activity) {
		super();
		this.activity = activity;
		imageLoader = ImageLoader.getInstance();
		// One fixed default_avatar serves as stub, empty-URI and failure image, unlike the feed
		// adapters.
		opts = new DisplayImageOptions.Builder().showStubImage( R.drawable.default_avatar)
				.showImageForEmptyUri( R.drawable.default_avatar)
				.showImageOnFail( R.drawable.default_avatar)
				.cacheInMemory().cacheOnDisc().build();
	}


	@Override
	public int getCount() {
		return matches.size();
	}


	@Override
	public MatchListResponse.Match getItem(int position) {
		return matches.get(position);
	}


	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_match_item, parent, false);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final MatchListResponse.Match match = getItem(position);
		imageLoader.displayImage(match.getMatch_icon(), holder.ivAvatar, opts);
		holder.tvName.setText(match.getMatch_name());
		holder.tvPeopleNumber.setText(getPeopleNumberStr(match));
		holder.tvTime.setText(getTimeStr(match.getStart_time(),match.getEnd_time()));
		// The listener is reset on every bind so that a recycled row opens the match it currently
		// shows; match is final for the capture.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity,MatchRankActivity.class).putExtra("matchListInfo", match));
			}
		});
		return convertView;
	}

	public List<MatchListResponse.Match> getMatches() {
		return matches;
	}


	private String getPeopleNumberStr(MatchListResponse.Match match) {
		// Match types 0, 1 and 2 each pick their own format string filled with match_count; any
		// other type yields null.
		switch (match.getMatch_type()) {
		case 0:
			return activity.getString(R.string.inner_match_people_n, match.getMatch_count());
		case 1:
			return activity.getString(R.string.trade_match_people_n, match.getMatch_count());
		case 2:
			return activity.getString(R.string.country_match_people_n, match.getMatch_count());
		default:
			break;
		}
		return null;
	}


	/**
	 * The times are taken as seconds and multiplied by 1000 because Date expects milliseconds; the
	 * arithmetic is long, so it does not overflow int. The two formatted dates are joined by a
	 * double dash.
	 */
	private String getTimeStr(long startTime, long endTime) {
		return dateFormat.format(new Date(startTime*1000)) + "——" +
				dateFormat.format(new Date(endTime*1000));
	}








	/**
	 * Caches the four child views of a match row.
	 */
	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvPeopleNumber;
		TextView tvTime;
		
		public ViewHolder(View convertView){
			super();
			ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			tvName = (TextView) convertView.findViewById(R.id.tv_name);
			tvPeopleNumber = (TextView) convertView.findViewById(R.id.tv_people_number);
			tvTime = (TextView) convertView.findViewById(R.id.tv_time);
		}
	}
}
