/*
 * Builds JSON summaries that map each date to a total step count, from today's record and from the
 * archived day files. getStepDataOverAllStr merges the two. The history map is built first,
 * folding each date's phone and BLE files into their larger total, and today's larger phone or BLE
 * total is then laid over it.
 */
package com.vellevan.ewalking.util;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.vellevan.ewalking.entity.StepsOfADay;
import com.vellevan.ewalking.entity.StepsOfADay.StepDay;
import com.vellevan.ewalking.entity.StepsOfADay.StepPeriod;
import com.vellevan.ewalking.pw.DeviceTypePW;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class StepDataManagerUtil {

	/**
	 * Shared static formatter used for the date key of any record created here.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);

	/**
	 * Returns {record date: total of that list's counts}, or null when the chosen day is null;
	 * device ID 0 selects the phone list and any other ID the BLE list. A null record is replaced
	 * by an empty one dated today. A null step list is set to an empty list on the passed record.
	 */
	public static JSONObject getCurrentStepDataJsonByDeviceID(int deviceID,
			StepsOfADay currentStepData) {
		JSONObject outObj = new JSONObject();

		if (currentStepData == null) {
			currentStepData = new StepsOfADay(dateFormat.format(new Date()), new StepDay(), new StepDay());
		}

		StepDay mStepDay = null;
		if (deviceID == 0) {
			mStepDay = currentStepData.getStepday();
		} 
		else {
			mStepDay = currentStepData.getStepdayByBLE();
		}
		
		if(mStepDay == null)
		{
			outObj = null;
		}
		else
		{
			int count = 0;
			if (mStepDay.getSteps() != null) {
				for (StepPeriod mStepP : mStepDay.getSteps())
					count += mStepP.getCount();
			} else {
				mStepDay.setSteps(new ArrayList<StepPeriod>());
			}
			outObj.put(currentStepData.getDate(), count);
		}

		return outObj;
	}
	

	/**
	 * 详见 StepDataManagerUtil.getCurrentStepDataJsonByDeviceID(...)
	 * @return	与【详见】方法注释中的 StepDataManagerUtil.getCurrentStepDataJsonByDeviceID(...) 输出json字串结构相同的json字串
	 * 两种计步传感器步数中取大的json字串（如果其中一个将null或 ""，返回另外一个）
	 */
	private static JSONObject getAutoCurrentStepDataJson(
			StepsOfADay currentStepData) {
		JSONObject phoneStepJsonStr = getCurrentStepDataJsonByDeviceID(
				DeviceTypePW.deviceTypes[0].getId(), currentStepData);
		JSONObject deviceStepJsonStr = getCurrentStepDataJsonByDeviceID(
				DeviceTypePW.deviceTypes[1].getId(), currentStepData);

		if (phoneStepJsonStr != null && !phoneStepJsonStr.equals("")) {
			if (deviceStepJsonStr != null && !deviceStepJsonStr.equals("")) {
				// Recreated with today's date so the key matches the one the two calls above used
				// for the record they built from a null input.
				if (currentStepData == null) {
					currentStepData = new StepsOfADay(	dateFormat.format(new Date()), null,null);
				}

				//解析出当前步数
				int phoneCurrentStepTotal = phoneStepJsonStr.getIntValue(currentStepData.getDate());

				int deviceCurrentStepTotal = deviceStepJsonStr.getIntValue(currentStepData.getDate());

				//取大
				if (phoneCurrentStepTotal < deviceCurrentStepTotal)
					phoneStepJsonStr = deviceStepJsonStr;
			}
		} 
		else 
		{
			// Without a phone summary the device summary is returned, and it may also be null.
			phoneStepJsonStr = deviceStepJsonStr;
		}
		return phoneStepJsonStr;
	}

	/**
	 * 取自本地的步数文件，同一日期的步数取大的
	 * @return 格式与getCurrentStepDataJsonByDeviceID(...)方法返回的步数串相同 或null
	 */
	private static JSONObject getAutoHistoryStepDataJson(Context context) {
		JSONObject outObj = null;
		if (context == null)
			return outObj;
		else
			outObj = new JSONObject();

		// File names serve as keys, and a name ending in "B" is folded into the key without it.
		// For a file D with 148 steps and a file DB with 200, the result holds D at 200 in either
		// file order.
		File[] historyFiles = DurationRecordManager.getInstance().getFileNames(
				context);

		if (historyFiles.length > 0) {
			for (int i = 0; i < historyFiles.length; i++) {
				File filetemp = historyFiles[i];
				StepDay StepDayTemp = DurationRecordManager.getInstance()
						.ReadStepDay(context, filetemp.getName());
				if (StepDayTemp == null)
					continue;

				String filetempName = filetemp.getName();

				int count = 0;
				if (StepDayTemp.getSteps() != null) {
					for (StepPeriod mStepP : StepDayTemp.getSteps())
						count += mStepP.getCount();
				}

				if (outObj.containsKey(filetempName)) {
					int preCount = outObj.getIntValue(filetempName);
					if (count > preCount) {
						outObj.put(filetempName, count);
					}
				} else {
					if (filetempName.endsWith("B")) {
						filetempName = filetempName.substring(0,
								filetempName.length() - 1);
						if (outObj.containsKey(filetempName)) {
							int preCount = outObj.getIntValue(filetempName);
							if (count > preCount) {
								outObj.put(filetempName, count);
							}
						} else {
							outObj.put(filetempName, count);
						}
					} else {
						outObj.put(filetempName, count);
					}
				}
			}
		}

		return outObj;
	}

	/**
	 * 详见 StepDataManagerUtil.getAutoHistoryStepDataJson(...) 与 StepDataManagerUtil.getAutoCurrentStepDataJson(...)
	 * 
	 * 两个输出json字串取并集后的输出（重复日期以当前步数为准）
	 */
	public static String getStepDataOverAllStr(
			StepsOfADay currentStepData, Context context) {

		JSONObject outObj = new JSONObject();
		JSONObject jObjCurrent = getAutoCurrentStepDataJson(currentStepData);
		JSONObject jObjHistory = getAutoHistoryStepDataJson(context);

        // History goes in first so that putAll of today's summary replaces any entry for the same
        // date. A null context leaves only today's entry, and with both missing the result is an
        // empty object.
        if (jObjHistory != null)
            outObj.putAll(jObjHistory);

        if (jObjCurrent != null)
            outObj.putAll(jObjCurrent);

        //格式
        //{"2015-02-05":148,"2015-02-06":0,"2015-02-07":111}
		return outObj.toJSONString();
	}
}
