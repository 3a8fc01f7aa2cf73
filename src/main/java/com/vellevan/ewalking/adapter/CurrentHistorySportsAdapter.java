/*
 * Builds list rows for one day's step records, showing start and end clock times, elapsed time,
 * distance, calories, step count and the sport's display name. Records live in the adapter's own
 * list, which callers refill through getStepRecords before calling notifyDataSetChanged. Sport
 * names are looked up in the list taken from Constants.sportsTypeXmls in the constructor.
 */
package com.vellevan.ewalking.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.model.net.SportsCalendarResponse.StepRecord;
import com.vellevan.ewalking.util.DistanceUtil;
import com.vellevan.ewalking.util.SportsTypeUtil.SportsTypeXml;
import com.vellevan.ewalking.util.TimeUtil;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 本条运动记录界面Adapter
 * 
 */
public class CurrentHistorySportsAdapter extends BaseAdapter {

	private List<StepRecord> stepRecords;
	private Activity activity;
	
	/**
	 * 24-hour hours and minutes in the default time zone, shared by every row.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private NumberFormat numberFormat;
	private List<SportsTypeXml> sportsTypeXmls;
	
	/**
	 * 构造函数
	 */
	public CurrentHistorySportsAdapter(Activity activity){
		this.stepRecords = new ArrayList<StepRecord>();
		this.activity = activity;
		// No grouping and at most two decimals, so a calorie value of 1234.567 shows as "1234.57".
		numberFormat = NumberFormat.getInstance();
		numberFormat.setGroupingUsed(false);
		numberFormat.setMaximumFractionDigits(2);
		// Takes the list reference held at construction time; getSportsTypeName searches that
		// list.
		sportsTypeXmls = Constants.sportsTypeXmls;
	}
	
	@Override
	public int getCount() {
		return stepRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return stepRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			// Passing the parent with attach set to false applies the row's layout params without
			// adding it to the list.
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_history_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		StepRecord stepRecord = stepRecords.get(position);
		// The holder is read from the tag for new and recycled rows alike, since new rows were
		// tagged just above.
		holder = (ViewHolder) convertView.getTag();
        holder.tvDate.setText(stepRecord.getDate());
        // Start and length are in seconds; for example, start 3600 with length 1800 gives an end
        // of 5400, thirty minutes later.
        long overTime = stepRecord.getStart_time() + stepRecord.getLength();
        holder.tvTime.setText(timeFormat.format(TimeUtil.getDateFromSeconds(stepRecord.getStart_time())) + " - " + 
        		timeFormat.format(TimeUtil.getDateFromSeconds(overTime)));
        holder.tvSportName.setText(getSportsTypeName(stepRecord.getSports_type()));
        holder.tvTimeUsed.setText(getTimeUsedStr(stepRecord.getLength()));
        // Distance is the step count times Constants.stepSize, and its units decide which side of
        // the 1000 threshold in getDistanceStr a record falls on.
        holder.tvDistance.setText(getDistanceStr(stepRecord.getPace() * Constants.stepSize));
        // The calorie number is formatted with numberFormat, and the unit from the qianka string
        // resource is appended.
        holder.tvBurn.setText(numberFormat.format(stepRecord.getCalorie()) + activity.getString(R.string.qianka)); 
        holder.tvStepNumber.setText(String.valueOf(stepRecord.getPace()));
		return convertView;
	}

	/**
	 * 获取运动记录列表，以备添加数据使用
	 */
	public List<StepRecord> getStepRecords(){
		return this.stepRecords;
	}
	
	private class ViewHolder {

        TextView tvDate;
        TextView tvTime;
        TextView tvSportName;
        TextView tvTimeUsed;
        TextView tvDistance;
        TextView tvBurn;
        TextView tvStepNumber;
        public ViewHolder(View convertView) {
            tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            tvSportName = (TextView) convertView.findViewById(R.id.tv_sport_name);
            tvTimeUsed = (TextView) convertView.findViewById(R.id.tv_time_used);
            tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            tvBurn = (TextView) convertView.findViewById(R.id.tv_burn);
            tvStepNumber = (TextView) convertView.findViewById(R.id.tv_step_number);
        }
    }
    /**
     * Formats seconds as zero-padded minutes and seconds, e.g. 125 gives "02'05\"" and 754 gives
     * "12'34\""; minutes are not capped, so 3700 gives "61'40\"".
     */
    private String getTimeUsedStr(long seconds) {
        long min = seconds / 60;
        long sec = seconds % 60;
        if (min < 10) {
            if (sec < 10) {
                return "0" + min + "'0" + sec + "\"";
            } else {
                return "0" + min + "'" + sec + "\"";
            }
        } else {
            if (sec < 10) {
                return min + "'0" + sec + "\"";
            } else {
                return min + "'" + sec + "\"";
            }
        }
    }

    private String getDistanceStr(double distance) {
        // Values under 1000 use the meter resource with DistanceUtil.getDistanceStr; 1000 and
        // above use the sport_n_distance_mile resource with DistanceUtil.getMileStr.
        if (distance < 1000) {
            return activity.getString(R.string.sport_n_distance_meter, DistanceUtil.getDistanceStr(distance));
        } else {
            return activity.getString(R.string.sport_n_distance_mile, DistanceUtil.getMileStr(distance));
        }
    }
    
    private String getSportsTypeName(String sportsType){
    	// Linear search for the first entry whose type equals the record's type; an empty string
    	// is returned when none matches.
    	for(SportsTypeXml sportsTypeXml : sportsTypeXmls){
    		if(sportsType.equals(sportsTypeXml.getType())){
    			return sportsTypeXml.getName();
    		}
    	}
    	return "";
    }
}
