/*
 * Keeps one in-memory record of today's steps, split into a phone list and a BLE device list of
 * step periods, and persists it as JSON to a fixed file. The singleton's constructor first
 * migrates a legacy multi-day file. It then loads the saved record and archives it through
 * DurationRecordManager if its date is not today. Callers open a period with initForNewStepPeriod
 * or initForSyncUserNewStepPeriod, grow it with addAStep, setStep or the duration setters, and
 * close it with clearDataForStepPeriod. LifeSense pedometer readings are merged into the BLE list
 * separately, and changes are written back through saveToFile.
 */
package com.vellevan.ewalking.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lifesense.ble.bean.PedometerData;
import com.vellevan.ewalking.App;
import com.vellevan.ewalking.entity.StepsOfADay;
import com.vellevan.ewalking.entity.StepsOfADay.StepDay;
import com.vellevan.ewalking.entity.StepsOfADay.StepPeriod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import totem.util.FileUtil;
import totem.util.LogUtil;

public class StepDataManager {
	
	static public final String TAG = "StepDataManager";
	/**
	 * Phone step total as of the last load or save; set only in the constructor and saveToFile.
	 */
	private int totalStepPhone = 0;
	private StepsOfADay mStepData = null;
	/**
	 * Period that addAStep, setStep and the duration setters act on; null until a period is
	 * opened, and null again after clearDataForStepPeriod.
	 */
	private StepPeriod currentStepPeriod = null;
	private StepDay currentStepDay = null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);

	private static StepDataManager instance = null;
	
	/**
	 * Created lazily on the first call, so that caller runs the migration and the file load.
	 */
	public static StepDataManager getInstance() {
		
		if(instance == null)
			instance = new StepDataManager();
		
		return instance;
	}
	
	
	private StepDataManager() {
		
		handleOldData();
		String fileName = "USER_STEP_NUMBER_DATA_0";
		String stepDataStr = FileUtil.readFile(App.getCurrentApp(),fileName);
		
		// When the file is empty nothing below runs, so mStepData keeps whatever handleOldData
		// set, possibly null.
		if (!TextUtils.isEmpty(stepDataStr)&& stepDataStr != "null") {
			try {
				mStepData = JSON.parseObject(stepDataStr, StepsOfADay.class);
			} catch (Exception e) {
				e.printStackTrace();
				mStepData = null;
			} 
			// Day rollover: a saved record with a full date (more than nine characters) that is
			// not today is archived and then discarded, so a fresh record for today is built. The
			// phone day goes under its date and the BLE day under the date plus "B", and empty
			// lists are skipped.
			if(mStepData != null && mStepData.getDate().length() > 9 && !mStepData.getDate().equals(dateFormat.format(new Date()))){
				if(mStepData.getStepday() != null && mStepData.getStepday().getSteps() != null && mStepData.getStepday().getSteps().size() > 0)
					DurationRecordManager.getInstance().UpdateStepDay(App.getCurrentApp(), mStepData.getDate(), mStepData.getStepday());
				if(mStepData.getStepdayByBLE() != null && mStepData.getStepdayByBLE().getSteps() != null && mStepData.getStepdayByBLE().getSteps().size() > 0)
					DurationRecordManager.getInstance().UpdateStepDay(App.getCurrentApp(), mStepData.getDate()+"B", mStepData.getStepdayByBLE());
				mStepData = null;
			}
			if(mStepData == null){
				mStepData=new StepsOfADay(dateFormat.format(new Date()), new StepDay(), new StepDay());
			}
			// Guarantees both day lists exist, so later adds and sums do not hit a null list.
			if(mStepData.getStepday() == null)
			{
				mStepData.setStepday(new StepDay());
				mStepData.getStepday().setSteps(new ArrayList<StepPeriod>());
			}
			if(mStepData.getStepdayByBLE() == null)
			{
				mStepData.setStepdayByBLE(new StepDay());
				mStepData.getStepdayByBLE().setSteps(new ArrayList<StepPeriod>());
			}			
			
			totalStepPhone = getTodayTotalStepNumber(0);
		} 
	}
	
	/**
	 * Returns 2 when no period is open, the saveToFile result when saveNow is set, and 0
	 * otherwise. The step is counted in memory whenever a period exists, whether or not it is
	 * saved.
	 */
	public int addAStep(boolean saveNow)
	{
		if(currentStepPeriod != null){
			currentStepPeriod.setCount(currentStepPeriod.getCount() + 1);
			if(saveNow)
				return saveToFile(true);
		}
		else {
			LogUtil.w("addAStep(currentStepPeriod == null)");
			return 2;
		}
		return 0;
	}
	public void addASecondToDuration(){
		if(currentStepPeriod != null)
			currentStepPeriod.setDuration(currentStepPeriod.getDuration() + 1);
		else LogUtil.w("addASecondToDuration(currentStepPeriod == null)");
	}
	public void setDuration(int duration)
	{
		if(currentStepPeriod != null)
			currentStepPeriod.setDuration(duration);
		else LogUtil.w("setDuration(currentStepPeriod == null)");
	}
	public void setStep(int stepNumber)
	{
		if(currentStepPeriod != null)
			currentStepPeriod.setCount(stepNumber);
		else LogUtil.w("setStep(currentStepPeriod == null)");
	}
	/**
	 * Device ID 0 selects the phone list and any other value the BLE list. Sums the counts of
	 * every period: periods of 100 and 250 steps give 350. Returns 0 when there is no record or no
	 * list.
	 */
	public int getTodayTotalStepNumber(int deviceID)
	{
		if (mStepData != null) 
		{
			StepDay mStepDay;
			if(deviceID == 0)
				mStepDay = mStepData.getStepday();
			else
				mStepDay = mStepData.getStepdayByBLE();
			if (mStepDay != null && mStepDay.getSteps() != null) {
				int count = 0;
				for (StepPeriod mStepP : mStepDay.getSteps()) {
					count += mStepP.getCount();
				}
				return count;
			}
		}
		return 0;
	}
	
	/**
	 * Uses the same list selection as getTodayTotalStepNumber, summing period durations instead of
	 * counts.
	 */
	public long getTodayTotalStepTime(int deviceID)
	{
		if (mStepData != null) 
		{
			StepDay mStepDay;
			if(deviceID == 0)
				mStepDay = mStepData.getStepday();
			else
				mStepDay = mStepData.getStepdayByBLE();
				
			if ( mStepDay != null && mStepDay.getSteps() != null) {
				long count = 0;
				for (StepPeriod mStepP : mStepDay.getSteps()) {
					count += mStepP.getDuration();
				}
				return count;
			}
		}
		return 0;
	}
	
	
	/**
	 * Reads the millisecond timestamp written by saveToFile; returns 0 when the file is missing or
	 * its content does not parse as a long.
	 */
	public long getLastStoreTime()
	{
		String LastStoreTime = FileUtil.readFile(App.getCurrentApp(), "USER_STEP_LAST_STORE_TIME");
		if(LastStoreTime != null)
			try{
				return JSON.parseObject(LastStoreTime, Long.class);
			}
			catch(Exception e){
				LogUtil.dd(TAG, "LastStoreTime = "+LastStoreTime + "; e =" +e.getMessage() );
			}
		return 0;
	}
		
	
	
	//当天步数明细的json字串
	public String getStepDataDetailStr( int deviceID) {
		// Builds {today: {DeviceID, total, steps: [{count, start, duration}]}}, keyed by the
		// current date rather than the record's own date. DeviceID is 0 for the phone list and 1
		// for any other ID. Returns null only when the chosen day is null.
		JSONObject outObj = new JSONObject();
		JSONObject innerObj = new JSONObject();
		if(mStepData == null)
			mStepData=new StepsOfADay(dateFormat.format(new Date()), new StepDay(), new StepDay());
		StepDay mStepDay;
		if(deviceID == 0)
		{
			mStepDay = mStepData.getStepday();
			innerObj.put("DeviceID", 0);
		}
		else
		{
			mStepDay = mStepData.getStepdayByBLE();
			innerObj.put("DeviceID", 1);
		}
		if(mStepDay != null)
		{
			int count = 0;
			if(mStepDay.getSteps() != null) {
				for (StepPeriod mStepP : mStepDay.getSteps())
					count += mStepP.getCount();
			} else {
				// A null list is replaced by an empty one, so the loop below and later adds work
				// and the total stays 0.
				mStepDay.setSteps(new ArrayList<StepPeriod>());
			}
			innerObj.put("total", count);
			JSONArray jArr = new JSONArray();
			for (StepPeriod mStepP : mStepDay.getSteps()) {
				JSONObject jObj = new JSONObject();
				jObj.put("count", mStepP.getCount());
				jObj.put("start", mStepP.getStart());
				jObj.put("duration", mStepP.getDuration());
				jArr.add(jObj);
			}
			innerObj.put("steps", jArr);
			outObj.put(dateFormat.format(new Date()), innerObj);
			return outObj.toJSONString();
		}
		return null;
	}
	

	/**
	 * Repairs a missing record or day and makes the chosen list current. Appends a new period with
	 * the given count, start and duration, then saves at once so the opened period is on disk.
	 */
	public void initForNewStepPeriod(int deviceID, long startTime, long duration, int step) {
		if(mStepData == null)
		{
			mStepData=new StepsOfADay(dateFormat.format(new Date()), new StepDay(), new StepDay());
		}
		if(mStepData.getStepday() == null)
		{
			mStepData.setStepday(new StepDay());
			mStepData.getStepday().setSteps(new ArrayList<StepPeriod>());
		}
		if(mStepData.getStepdayByBLE() == null)
		{
			mStepData.setStepdayByBLE(new StepDay());
			mStepData.getStepdayByBLE().setSteps(new ArrayList<StepPeriod>());
		}
		
		if(deviceID == 0)
			currentStepDay = mStepData.getStepday();
		else
			currentStepDay = mStepData.getStepdayByBLE();
		
		currentStepPeriod = new StepPeriod();
		currentStepPeriod.setCount(step);
		currentStepPeriod.setStart(startTime);
		currentStepPeriod.setDuration(duration);
		currentStepDay.getSteps().add(currentStepPeriod);
		
		saveToFile(true);
	}


	public void initForSyncUserNewStepPeriod(long startTime, long duration, int step) {

		if(mStepData == null)
		{
			mStepData=new StepsOfADay(dateFormat.format(new Date()), new StepDay(), new StepDay());
		}
		if(mStepData.getStepday() == null)
		{
			mStepData.setStepday(new StepDay());
			mStepData.getStepday().setSteps(new ArrayList<StepPeriod>());
		}
		if(mStepData.getStepdayByBLE() == null)
		{
			mStepData.setStepdayByBLE(new StepDay());
			mStepData.getStepdayByBLE().setSteps(new ArrayList<StepPeriod>());
		}

		currentStepDay = mStepData.getStepday();
		currentStepPeriod = new StepPeriod();
		currentStepPeriod.setCount(step);
		currentStepPeriod.setStart(startTime);
		currentStepPeriod.setDuration(duration);
		currentStepDay.getSteps().add(currentStepPeriod);

		// The same period object goes into both lists, so each later addAStep or setStep counts
		// toward the phone and BLE totals alike.
		mStepData.getStepdayByBLE().getSteps().add(currentStepPeriod);

		saveToFile(true);
	}


	/**
	 * Saves before dropping the references so the closing period's last counts are persisted;
	 * afterwards addAStep returns 2 until a new period is opened.
	 */
	public void clearDataForStepPeriod()
	{
		saveToFile(true);
		currentStepDay = null;
		currentStepPeriod = null;
	}
	/**
	 * Returns 0 when both files are written, 2 when either write fails, and 1 when the write is
	 * skipped.
	 */
	public int saveToFile(boolean check) {
		int curstep = getInstance().getTodayTotalStepNumber(0);
		LogUtil.dd("StepDataManager", "saveToFile() 调用 " + curstep);
		int ret = 0;
		long curtime =  System.currentTimeMillis();
		// The write is skipped only when the stored timestamp lies more than 300000 ms (five
		// minutes) ahead of now; otherwise both the record and the current time are written.
		if(curtime > getLastStoreTime()-300000L ) {
			String fileName = "USER_STEP_NUMBER_DATA_0";
			totalStepPhone = curstep;

			if(!FileUtil.writeFile(App.getCurrentApp(), fileName,JSON.toJSONString(mStepData)))
				ret = 2;

			if(!FileUtil.writeFile(App.getCurrentApp(), "USER_STEP_LAST_STORE_TIME", JSON.toJSONString(System.currentTimeMillis())))
				ret = 2;
		}
		else
			ret = 1;
		
		return ret;
	}
	
	/**
	 * Merges a LifeSense reading into the BLE list, treating its walk steps as the cumulative
	 * count for today and adding only the excess over the BLE total already stored. Readings dated
	 * another day, readings that do not parse and readings not above that total are ignored.
	 */
	public void AddDurationTodayByLifeSense(PedometerData pedometerData)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);	
		
		if(pedometerData != null && pedometerData.getDate() != null){
			String date = pedometerData.getDate();
			String dataToday = dateFormat.format(new Date());
			if(date != null && date.length() > 10 && date.substring(0, 10).equals(dataToday)) {
				int totalNum = getTodayTotalStepNumber(1);

				LogUtil.dd(TAG, "totalNum" + totalNum);
				long ptime ;
				try{
					ptime = format.parse(pedometerData.getDate()).getTime();
				}
				catch (Exception e) {
					return;
				}
				if(totalNum < pedometerData.getWalkSteps()){
					if(mStepData == null)
						mStepData=new StepsOfADay(dataToday, new StepDay(), new StepDay());
					if(mStepData.getStepdayByBLE() == null)
						mStepData.setStepdayByBLE(new StepDay());

					if(mStepData.getStepdayByBLE().getSteps() == null)
						mStepData.getStepdayByBLE().setSteps(new ArrayList<StepPeriod>());

					List<StepPeriod> mStepPeriods = mStepData.getStepdayByBLE().getSteps();
					if(mStepPeriods.size() > 0)
					{
						StepPeriod mStepPeriod = mStepPeriods.get(mStepPeriods.size()-1);
						LogUtil.dd(TAG, "totalNum"+ (ptime -mStepPeriod.getDuration()*1000- mStepPeriod.getStart()));
						// A gap of at least 900 s between the end of the last period (start plus
						// duration, in ms) and the reading opens a new 60 s period. Example: the
						// last period starts at 10:00:00 and lasts 120 s. A reading at 10:20:00
						// leaves a 1080 s gap and starts a new period. A reading at 10:10:00
						// leaves 480 s, so the last period grows by the difference and its
						// duration becomes 600 s.
						if(ptime -mStepPeriod.getDuration()*1000- mStepPeriod.getStart() >= 900*1000)
						{
							StepPeriod newperoid = new StepPeriod();
							newperoid.setCount(pedometerData.getWalkSteps()-totalNum);
							newperoid.setDuration(60);
							newperoid.setStart(ptime);
							mStepPeriods.add(newperoid);
						}
						else
						{
							mStepPeriod.setCount(pedometerData.getWalkSteps()-totalNum + mStepPeriod.getCount());
							mStepPeriod.setDuration((ptime - mStepPeriod.getStart() )/ 1000 );
						}
					}
					else 
					{
						// The first reading of the day becomes one 180 s period holding the whole
						// cumulative count.
						StepPeriod newperoid = new StepPeriod();
						newperoid.setCount(pedometerData.getWalkSteps());
						newperoid.setDuration(60 * 3);
						newperoid.setStart(ptime);
						mStepPeriods.add(newperoid);
					}
					saveToFile(false);
				}
			}
		}
	}
	
	/**
	 * Migrates a legacy file holding a JSON object that maps date keys to day records, and runs
	 * only while the first-open flag is unset. Today's entry becomes the current record with no
	 * BLE day, other ten-character keys are archived through DurationRecordManager, and all other
	 * keys are dropped.
	 */
	public void handleOldData()
	{
		boolean isException = false;
		if(!App.getPreferenceManager().getFirstOpen(false) && FileUtil.exists(App.getCurrentApp(), "USER_STEP_NUMBER_DATA_2")) {
			String  stepDataStr = FileUtil.readFile(App.getCurrentApp(),"USER_STEP_NUMBER_DATA_2");
			if (!TextUtils.isEmpty(stepDataStr)&& !"null".equals(stepDataStr)) {
				try {					
					JSONObject jObj = JSON.parseObject(stepDataStr);
					for (String key : jObj.keySet()) {
						StepDay stepDay = jObj.getObject(key, StepDay.class);
						if(key.length() == 10)
						{
							if(dateFormat.format(new Date()).equals(key)){
								mStepData = new StepsOfADay(key,stepDay, null);
							}
							else
								DurationRecordManager.getInstance().UpdateStepDay(App.getCurrentApp(), key,stepDay);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					mStepData = null;
					isException = true;
					LogUtil.dd(TAG, "handleOldData()异常 stepDataStr = "+stepDataStr);
				}
			}
			
			// Only a clean parse deletes the legacy file and sets the first-open flag; after an
			// exception both stay, so the migration runs again on the next construction.
			if(!isException){
				FileUtil.deleteFile(App.getCurrentApp(),"USER_STEP_NUMBER_DATA_2" );
				App.getPreferenceManager().setFirstOpen(true);
			}
		} 
	}

    public StepPeriod getCurrentStepPeriod() {
        return currentStepPeriod;
    }
    
    public void setCurrentStepPeriod(StepPeriod period){
    	currentStepPeriod = period;
    }

    public StepDay getCurrentStepDay() {
        return currentStepDay;
    }

    public void setCurrentStepDay(StepDay currentStepDay) {
        this.currentStepDay = currentStepDay;
    }

	public StepsOfADay getStepData() {
		return mStepData;
	}
	
	public void setStepData(StepsOfADay stepdata) {
		mStepData = stepdata;
	}
}
