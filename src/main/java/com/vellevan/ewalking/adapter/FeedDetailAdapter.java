/*
 * Shows one feed post as a header row followed by its comments. Position 0 is the header, built
 * from the Feed given to the constructor. Each later position p shows feeds[p-1], so getCount,
 * getItem and getItemViewType all share this one-row offset. The two view types let the list
 * recycle header rows and comment rows separately, and both kinds bind through the same
 * ViewHolder, with avatars loaded by the shared ImageLoader.
 */
package com.vellevan.ewalking.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.activity.FeedDetailActivity;
import com.vellevan.ewalking.model.net.FeedDetailResponse;
import com.vellevan.ewalking.model.net.FeedListResponse;

import java.util.ArrayList;
import java.util.List;

public class FeedDetailAdapter extends BaseAdapter{

	/**
	 * View type ids; Android requires them to lie in 0..getViewTypeCount()-1, so they must stay 0
	 * and 1.
	 */
	private static final int VIEWTITLE = 0;
	private static final int VIEWCONTENT = 1;
	private FeedDetailActivity activity;
	private List<FeedDetailResponse.FeedDetail> feeds = new ArrayList<FeedDetailResponse.FeedDetail>();
	private FeedListResponse.Feed fd = new FeedListResponse.Feed();
	private ImageLoader imageLoader;
	private DisplayImageOptions opts;
	
	public FeedDetailAdapter(FeedDetailActivity activity,FeedListResponse.Feed fd) {
		super();
		this.activity = activity;
		this.fd = fd;
		imageLoader = ImageLoader.getInstance();
		// The placeholder avatar is picked once, from the signed-in user's sex rather than each
		// poster's: 0 selects default_avatar_0 and any other value default_avatar_1. The same
		// drawable serves as stub, empty-URI and failure image, and loaded images are cached in
		// memory and on disk.
		opts = new DisplayImageOptions.Builder().showStubImage(
				Constants.userInfo.getSex() == 0 ? R.drawable.default_avatar_0 : R.drawable.default_avatar_1)
				.showImageForEmptyUri(Constants.userInfo.getSex() == 0 ? R.drawable.default_avatar_0 : R.drawable.default_avatar_1)
				.showImageOnFail(Constants.userInfo.getSex() == 0 ? R.drawable.default_avatar_0 : R.drawable.default_avatar_1)
				.cacheInMemory().cacheOnDisc().build();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Because getViewTypeCount is 2, a recycled convertView always comes from a row of the
		// same type, so its tag holds the matching holder.
		int viewType = getItemViewType(position);
		ViewHolder holder;
		switch (viewType) {
		case VIEWTITLE:
			if (convertView == null) {
				// Passing parent with attachToRoot false applies the layout params while leaving
				// the list to attach the row.
				convertView = LayoutInflater.from(activity).inflate(R.layout.activity_feed_detail_title, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			
			// The tag is read back on both paths, so fresh and recycled rows bind the same way.
			holder = (ViewHolder) convertView.getTag();
			
			imageLoader.displayImage(fd.getIcon(), holder.ivAvatar, opts);
			// An Isrname of 0 shows the nickname, and any other value shows the name.
			holder.tvName.setText(fd.getIsrname() == 0 ? fd.getNickname() : fd.getName());
			holder.tvTime.setText(fd.getTime());
			holder.tvContent.setText(fd.getContent());
			holder.tvFrom.setText(activity.getString(R.string.from_n, fd.getCompany_name()));
			holder.tvCommentCount.setText(activity.getString(R.string.comment_n, fd.getCommentCount()));
			break;
		case VIEWCONTENT:
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.activity_feed_detail_comtent, parent, false);
				ViewHolder comtentHolder = new ViewHolder(convertView);
				convertView.setTag(comtentHolder);
			}
			ViewHolder comtentHolder = (ViewHolder) convertView.getTag();
			// getItem shifts by one, so position 1 binds feeds[0].
			FeedDetailResponse.FeedDetail feed = (FeedDetailResponse.FeedDetail)getItem(position);
			imageLoader.displayImage(feed.getIcon(), comtentHolder.ivAvatar, opts);
			comtentHolder.tvName.setText(feed.getIsrname() == 0 ? feed.getNickname() : feed.getName());
			comtentHolder.tvTime.setText(feed.getTime());
			comtentHolder.tvContent.setText(feed.getContent());
			comtentHolder.tvFrom.setText(activity.getString(R.string.from_n, feed.getCompany_name()));
			break;
		}
		return convertView;
	}
	
	
	public List<FeedDetailResponse.FeedDetail> getFeeds() {
		return feeds;
	}

	public void setFeeds(List<FeedDetailResponse.FeedDetail> feeds) {
		// Only the reference is replaced; the list redraws with the new data the next time it asks
		// for views.
		this.feeds = feeds;
	}

	/**
	 * Caches the child lookups so recycled rows skip findViewById. Comment rows never set
	 * tvCommentCount.
	 */
	private class ViewHolder {
		View convertView;
		ImageView ivAvatar;
		TextView tvName;
		TextView tvTime;
		TextView tvContent;
		TextView tvFrom;
		TextView tvCommentCount;
		
		public ViewHolder(View convertView){
			super();
			this.convertView = convertView;
			ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			tvName = (TextView) convertView.findViewById(R.id.tv_name);
			tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			tvFrom = (TextView) convertView.findViewById(R.id.tv_from);
			tvCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
		}
	}


	@Override
	public int getCount() {
		// The extra 1 is the header, so an empty comment list still yields one row.
		return feeds.size()+1;
	}


	@Override
	public Object getItem(int position) {
		// The header has no FeedDetail, so position 0 maps to null.
		if (position == 0) {
			return null;
		} else {
			return feeds.get(position-1);
		}
		
	}


	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}


	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return VIEWTITLE;
		} else {
			return VIEWCONTENT;
		}
		
	}

}
