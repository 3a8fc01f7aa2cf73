/*
 * Holds one day of step data taken from a BLE PedometerData reading; it can be passed as a
 * Parcelable. The PedometerData constructor cuts the date to its first 10 characters and turns
 * exercise time into seconds. The static getDetails and getSteps turn a map of records into JSON
 * strings keyed by each record's date.
 */
package com.vellevan.ewalking.lifesense;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lifesense.ble.bean.PedometerData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 计步器计步数据
 */
public class Pedometer implements Parcelable
{
	/**
	 * 日期，如2014-10-11
	 */
	private String date;

	/**
	 * 走路的步数
	 */
	private int walkSteps;

	/**
	 * 跑步的步数
	 */
	private int runSteps;

	/**
	 * 当前的步数所消耗的卡路里
	 */
	private double calories;

	/** 
	 * 运动时间，单位：秒;
	 */
	private int time;

	/**
	 * 运动距离
	 */
	private int distance;

	public Pedometer()
	{
		
	}
	
	/**
	 * Example: the date "2014-10-11 08:30:00" becomes "2014-10-11", and an exercise time of 15
	 * becomes 900, because it is multiplied by 60 to match the seconds unit of time.
	 */
	public Pedometer(PedometerData data)
	{
		date = data.getDate();
		if(date != null && date.length() > 10)
		{
			date = date.substring(0, 10);
		}
		
		walkSteps = data.getWalkSteps();
		runSteps = data.getRunSteps();
		calories = data.getCalories();
		time = data.getExerciseTime() * 60;
		distance = data.getDistance();
	}
	
	/**
	 * Builds {date: {"total": walkSteps, "steps": [{"count": walkSteps, "start": millis,
	 * "duration": time}]}}, where start is midnight of that date in the default time zone. Map
	 * keys are ignored, so when two records share a date only the last one iterated remains. Run
	 * steps, calories and distance are left out.
	 */
	public static String getDetails(Map<String, Pedometer> pedometerMap)
	{
		if(pedometerMap == null || pedometerMap.size() == 0)
		{
			// A null or empty map gives "{}".
			return "{}";
		}
		
		JSONObject outObj = new JSONObject();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

		for(Pedometer p : pedometerMap.values())
		{
			JSONObject innerObj = new JSONObject();
			innerObj.put("total", p.getWalkSteps());
			
			JSONArray jArr = new JSONArray();
			
			Date date = new Date();
			try
			{
				// If the date cannot be parsed, start falls back to the current time.
				date = format.parse(p.getDate());
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
			
			JSONObject jObj = new JSONObject();
			jObj.put("count", p.getWalkSteps());
			jObj.put("start", date.getTime());
			jObj.put("duration", p.getTime());
			
			jArr.add(jObj);
			
			innerObj.put("steps", jArr);
			outObj.put(p.getDate(), innerObj);
		}
		
		return outObj.toJSONString();
	}
	
	/**
	 * Builds a flat {date: walkSteps} object; a null or empty map gives "{}", and when two records
	 * share a date the last one iterated wins.
	 */
	public static String getSteps(Map<String, Pedometer> pedometerMap)
	{
		if(pedometerMap == null || pedometerMap.size() == 0)
		{
			return "{}";
		}
		
		JSONObject outObj = new JSONObject();
				
		for(Pedometer p : pedometerMap.values())
		{
			outObj.put(p.getDate(), p.getWalkSteps());
		}
		
		return outObj.toJSONString();
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public int getWalkSteps()
	{
		return walkSteps;
	}

	public void setWalkSteps(int walkSteps)
	{
		this.walkSteps = walkSteps;
	}

	public int getRunSteps()
	{
		return runSteps;
	}

	public void setRunSteps(int runSteps)
	{
		this.runSteps = runSteps;
	}

	public double getCalories()
	{
		return calories;
	}

	public void setCalories(double calories)
	{
		this.calories = calories;
	}

	public int getTime()
	{
		return time;
	}

	public void setTime(int time)
	{
		this.time = time;
	}

	public int getDistance()
	{
		return distance;
	}

	public void setDistance(int distance)
	{
		this.distance = distance;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The order must match the Parcel constructor exactly: string, int, int, double, int, int.
		dest.writeString(date);
		dest.writeInt(walkSteps);
		dest.writeInt(runSteps);
		dest.writeDouble(calories);
		dest.writeInt(time);
		dest.writeInt(distance);
	}

	public static final Parcelable.Creator<Pedometer> CREATOR = new Parcelable.Creator<Pedometer>()
	{
		@Override
		public Pedometer createFromParcel(Parcel source)
		{
			return new Pedometer(source);
		}

		@Override
		public Pedometer[] newArray(int size)
		{
			return new Pedometer[size];
		}
	};

	/**
	 * Used by CREATOR to read the fields back in the order writeToParcel wrote them.
	 */
	private Pedometer(Parcel in)
	{
		date = in.readString();
		walkSteps = in.readInt();
		runSteps = in.readInt();
		calories = in.readDouble();
		time = in.readInt();
		distance = in.readInt();
	}


}
