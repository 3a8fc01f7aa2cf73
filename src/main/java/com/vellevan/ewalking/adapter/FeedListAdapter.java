/*
 * Binds a list of feed posts, where each row shows the poster, the post text and an inline preview
 * of its comments. getView reuses rows through a ViewHolder, loads avatars via the shared
 * ImageLoader, and rebuilds the comment preview from the feed's FeedDetail list on every bind.
 * Tapping a row starts FeedDetailActivity with the bound Feed in the "feed" extra. The caller
 * supplies the posts through setFeeds.
 */
package com.vellevan.ewalking.adapter;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.activity.FeedDetailActivity;
import com.vellevan.ewalking.activity.FeedListActivity;
import com.vellevan.ewalking.model.net.FeedDetailResponse;
import com.vellevan.ewalking.model.net.FeedListResponse;

import java.util.ArrayList;
import java.util.List;

public class FeedListAdapter extends BaseAdapter{

	private FeedListActivity activity;
	private List<FeedListResponse.Feed> feeds = new ArrayList<FeedListResponse.Feed>();
	private ImageLoader imageLoader;
	private DisplayImageOptions opts;
	
	public FeedListAdapter(FeedListActivity activity) {
		super();
		this.activity = activity;
		imageLoader = ImageLoader.getInstance();
		// The placeholder avatar follows the signed-in user's sex: 0 selects default_avatar_0 and
		// anything else default_avatar_1. It is used for the stub, empty-URI and failure cases,
		// with memory and disk caching.
		opts = new DisplayImageOptions.Builder().showStubImage(
				Constants.userInfo.getSex() == 0 ? R.drawable.default_avatar_0 : R.drawable.default_avatar_1)
				.showImageForEmptyUri(Constants.userInfo.getSex() == 0 ? R.drawable.default_avatar_0 : R.drawable.default_avatar_1)
				.showImageOnFail(Constants.userInfo.getSex() == 0 ? R.drawable.default_avatar_0 : R.drawable.default_avatar_1)
				.cacheInMemory().cacheOnDisc().build();
	}

	@Override
	public int getCount() {
		return feeds.size();
	}

	@Override
	public FeedListResponse.Feed getItem(int position) {
		return feeds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_feedlist_item, parent, false);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		// The feed is final so the click listener below can capture it.
		final FeedListResponse.Feed feed = getItem(position);
		imageLoader.displayImage(feed.getIcon(), holder.ivAvatar, opts);
		holder.tvName.setText(feed.getIsrname() == 0 ? feed.getNickname() : feed.getName());
		holder.tvTime.setText(feed.getTime());
		holder.tvContent.setText(feed.getContent());
		holder.tvFrom.setText(activity.getString(R.string.from_n, feed.getCompany_name()));
		holder.tvCommentCount.setText(activity.getString(R.string.comment_n, feed.getCommentCount()));
		// The listener is replaced on each bind, so a recycled row opens the feed it now shows and
		// not an earlier one. For this putExtra call to compile, Feed must be Serializable or
		// Parcelable.
		holder.convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity,FeedDetailActivity.class).putExtra("feed", feed));
			}
		});
		// Rows without comments hide the container with GONE, so a recycled row keeps no leftover
		// preview or empty gap.
		if (feed.getFeedDetail().size() > 0) {
			holder.layoutComment.setVisibility(View.VISIBLE);
			// A recycled row still holds the previous feed's comment views, and without this clear
			// they would pile up.
			holder.layoutComment.removeAllViews();
			for (int i = 0; i < feed.getFeedDetail().size(); i++) {
				FeedDetailResponse.FeedDetail detail = feed.getFeedDetail().get(i);
				TextView textView = new TextView(activity);
				StringBuffer buffer = new StringBuffer();
				// Each line reads name, colon, content; for example, a commenter "Ann" writing
				// "Nice walk" gives "Ann:Nice walk", with the same Isrname rule as the poster's
				// name.
				buffer.append(detail.getIsrname() == 0 ? detail.getNickname() : detail.getName());
				buffer.append(":"+detail.getContent());
				textView.setText(buffer.toString());
				// Every comment line gets full width and a fixed height taken from a dimension
				// resource.
				ViewGroup.LayoutParams param1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
						activity.getResources().getDimensionPixelSize(R.dimen.feed_type_commtent_textview));
				textView.setLayoutParams(param1);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				ImageView imageView = new ImageView(activity);
				imageView.setBackgroundResource(R.drawable.dash_line);
				ViewGroup.LayoutParams param2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(param2);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.layoutComment.addView(textView);
				// Separators go only between comments, so three comments add five children: text,
				// line, text, line, text.
				if (i != feed.getFeedDetail().size()-1) {
					holder.layoutComment.addView(imageView);
				}
				holder.layoutComment.setGravity(Gravity.CENTER_VERTICAL);
			}
		} else {
			holder.layoutComment.setVisibility(View.GONE);
		}
		return convertView;
	}

	public List<FeedListResponse.Feed> getFeeds() {
		return feeds;
	}

	public void setFeeds(List<FeedListResponse.Feed> feeds) {
		this.feeds = feeds;
	}


	/**
	 * Holds the row's child views, plus the row itself for the click listener and the comment
	 * container for the preview.
	 */
	private class ViewHolder {
		View convertView;
		ImageView ivAvatar;
		TextView tvName;
		TextView tvTime;
		TextView tvContent;
		TextView tvFrom;
		TextView tvCommentCount;
		LinearLayout layoutComment;
		
		public ViewHolder(View convertView){
			super();
			this.convertView = convertView;
			ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			tvName = (TextView) convertView.findViewById(R.id.tv_name);
			tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			tvFrom = (TextView) convertView.findViewById(R.id.tv_from);
			tvCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
			layoutComment = (LinearLayout) convertView.findViewById(R.id.layout_comment);
		}
	}
}
