/*
 * Shows the step records of many days as one flat list. userDatas holds days, each with its own
 * list of step records. getCount adds those lists up, and getPosition walks the same nesting to
 * turn a flat position back into a day index and a record index. getView then formats that
 * record's clock range, sport name, duration, distance, calories and step count. The caller fills
 * the list returned by getUserDatas, and the sport types are loaded once in the constructor.
 */
package com.vellevan.ewalking.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.activity.HistoryActivity;
import com.vellevan.ewalking.model.net.SportsCalendarResponse;
import com.vellevan.ewalking.util.DistanceUtil;
import com.vellevan.ewalking.util.SportsTypeUtil;
import com.vellevan.ewalking.util.TimeUtil;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter{

	
	private HistoryActivity activity;
	private List<SportsCalendarResponse.UserData> userDatas = new ArrayList<SportsCalendarResponse.UserData>();
	/**
	 * Clock time in 24-hour form, hours and minutes only.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private NumberFormat numberFormat;
	private List<SportsTypeUtil.SportsTypeXml> sportsTypeXmls;
	private IndexPrompt indexPrompt;
	
	public HistoryAdapter(HistoryActivity activity) {
		super();
		this.activity = activity;
		// Grouping is off and at most two decimals are kept, so 1234.567 calories prints as
		// "1234.57" in the default locale.
		numberFormat = NumberFormat.getInstance();
		numberFormat.setGroupingUsed(false);
		numberFormat.setMaximumFractionDigits(2);
		// Loaded once and searched by getSportsTypeName for every row.
		sportsTypeXmls = SportsTypeUtil.getSportsType(activity);
	}


	@Override
	public int getCount() {
		
		// Each step record is one row; days holding 3 and 2 records give 5 rows.
		int sum = 0;
		for (SportsCalendarResponse.UserData userData : userDatas) {
			sum += userData.getDayRecord().getSteps().size();
		}
		return sum;
	}


	@Override
	public Object getItem(int position) {
		// Items are not exposed; getView reads userDatas directly through getPosition.
		return null;
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_history_item, parent, false);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		
		// With days holding 3 and 2 records, position 3 maps to day 1, record 0.
		IndexPrompt indexPrompt = getPosition(position);
		int userDataIndex = indexPrompt.getUserDataIndex();
		int stepsIndex = indexPrompt.getStepsIndex();
		SportsCalendarResponse.UserData userData = userDatas.get(userDataIndex);
		SportsCalendarResponse.StepRecord stepRecord = userData.getDayRecord().getSteps().get(stepsIndex);
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tvDate.setText(stepRecord.getDate());
		// The end of the range is the start plus the record's length, both passed through
		// TimeUtil.getDateFromSeconds before formatting.
		holder.tvTime.setText(timeFormat.format(TimeUtil.getDateFromSeconds(stepRecord.getStart_time())) + " - " +
				timeFormat.format(TimeUtil.getDateFromSeconds(stepRecord.getStart_time() + stepRecord.getLength())));
		holder.tvSportName.setText(getSportsTypeName(stepRecord.getSports_type()));
		holder.tvTimeUsed.setText(getTimeUsedStr(stepRecord.getLength()));
		// Distance is pace times Constants.stepSize, and pace also fills the step count below.
		holder.tvDistance.setText(getDistanceStr(stepRecord.getPace() * Constants.stepSize));
		holder.tvBurn.setText(numberFormat.format(stepRecord.getCalorie()) + activity.getString(R.string.qianka));
		holder.tvStepNumber.setText(String.valueOf(stepRecord.getPace()));
		return convertView;
	}

	/**
	 * Values below 1000 use the meter string with DistanceUtil.getDistanceStr; 1000 and above use
	 * the mile string with getMileStr.
	 */
	private String getDistanceStr(double distance) {
		if (distance < 1000.0) {
			return activity.getString(R.string.sport_n_distance_meter, DistanceUtil.getDistanceStr(distance));
		} else {
			return activity.getString(R.string.sport_n_distance_mile, DistanceUtil.getMileStr(distance));
		}
	}


	/**
	 * A linear search of the loaded sport types. It returns null when no type matches, and
	 * sportsType itself must be non-null because equals is called on it.
	 */
	private String getSportsTypeName(String sportsType) {
		for (SportsTypeUtil.SportsTypeXml sportsTypeXml : sportsTypeXmls) {
			if (sportsType.equals(sportsTypeXml.getType())) {
				return sportsTypeXml.getName();
			}
		}
		return null;
	}


	/**
	 * min holds whole minutes and sec the leftover seconds, each padded to two digits when
	 * under 10. For example, 125 gives 02'05" and 605 gives 10'05", and minutes above 99 print all
	 * their digits.
	 */
	private String getTimeUsedStr(long timeused) {
		long min = timeused / 60;
		long sec = timeused % 60;
		if (min < 10) {
			if (sec < 10) {
				return "0"+min+"'0"+sec+"\"";
			} else {
				return "0"+min+"'"+sec+"\"";
			}
		} else {
			if (sec < 10) {
				return min + "'0"+ sec + "\"";
			} else {
				return min + "'" + sec+"\"";
			}
		}
	}




	private class ViewHolder {
		TextView tvDate;
		TextView tvTime;
		TextView tvSportName;
		TextView tvTimeUsed;
		TextView tvDistance;
		TextView tvBurn;
		TextView tvStepNumber;
		
		public ViewHolder(View convertView){
			super();
			tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			tvSportName = (TextView) convertView.findViewById(R.id.tv_sport_name);
			tvTimeUsed = (TextView) convertView.findViewById(R.id.tv_time_used);
			tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
			tvBurn = (TextView) convertView.findViewById(R.id.tv_burn);
			tvStepNumber = (TextView) convertView.findViewById(R.id.tv_step_number);
		}
	}


	public List<SportsCalendarResponse.UserData> getUserDatas() {
		return userDatas;
	}

	// Maps a flat list position to the day index and the step index within that day.
	private IndexPrompt getPosition(int i) {
		// j starts at -1, so the first record of the first day counts as position 0. If i is not
		// below the total, the walk ends and the result is null.
		int j = -1;
		for (int m = 0; m < userDatas.size(); m++) {
			SportsCalendarResponse.UserData userData = userDatas.get(m);
			for (int n = 0; n < userData.getDayRecord().getSteps().size(); n++) {
				j++;
				if (j == i) {
					// The result is also kept in the indexPrompt field.
					indexPrompt = new IndexPrompt(m, n);
					return indexPrompt;
				}
			}
		}
		return null;
	}

	/**
	 * A pair of indexes: the day in userDatas and the record within that day's steps.
	 */
	private class IndexPrompt {
		private int userDataIndex;
		private int stepsIndex;
		public IndexPrompt(int userDataIndex, int stepsIndex) {
			super();
			this.userDataIndex = userDataIndex;
			this.stepsIndex = stepsIndex;
		}
		
		
		public int getUserDataIndex() {
			return userDataIndex;
		}
		public void setUserDataIndex(int userDataIndex) {
			this.userDataIndex = userDataIndex;
		}
		public int getStepsIndex() {
			return stepsIndex;
		}
		public void setStepsIndex(int stepsIndex) {
			this.stepsIndex = stepsIndex;
		}
		
	}
}
