/*
 * Stores each day's walking periods as one JSON StepDay file in the app's private "Record"
 * directory, named by a string of at least 10 characters. ReadStepDay and UpdateStepDay are the
 * read and overwrite primitives. AddDuration and AddDurationHistoryByLifeSense read the current
 * day, change its period list and write the whole object back. getInstance lazily creates the
 * single shared instance.
 */
package com.vellevan.ewalking.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lifesense.ble.bean.PedometerData;
import com.vellevan.ewalking.entity.StepsOfADay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DurationRecordManager {

	private static DurationRecordManager instance;

	public static DurationRecordManager getInstance() {

		if (instance == null) {
			instance = new DurationRecordManager();
		}

		return instance;
	}

	/**
	 * Returns null when the name is null or shorter than 10 characters, when the file is missing,
	 * or when reading or JSON parsing throws. The bytes are read in 1 KB chunks and decoded with
	 * the platform default charset.
	 */
	public StepsOfADay.StepDay ReadStepDay(Context context, String FileName) {
		StepsOfADay.StepDay stepDay = null;
		if (FileName != null && FileName.length() >= 10) {
			File fileRead = new File(context.getDir("Record", Context.MODE_PRIVATE), FileName);
			if (fileRead.exists()) {
				try {
					FileInputStream fis = new FileInputStream(fileRead);
					if (fis != null) {
						byte[] buffer = new byte[1024];
						ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
						while (true) {
							int readLength = fis.read(buffer); // 获取bytes的长度，同时将bytes复制到buffer缓存中去
							if (readLength != -1) {
								arrayOutputStream.write(buffer, 0, readLength);
							} else {
								fis.close();
								arrayOutputStream.close();
								// Closing a ByteArrayOutputStream has no effect, so toByteArray
								// still returns everything that was read.
								String tempStr = new String(arrayOutputStream.toByteArray());
								if (tempStr != null) {
									stepDay = JSON.parseObject(tempStr, StepsOfADay.StepDay.class);
								}
								break;
							}
						}
					} else {
						stepDay = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					stepDay = null;
				}

			}
		}
		return stepDay;
	}

	/**
	 * Overwrites the whole file with the JSON of stepDay. It returns false only for a null or
	 * short name; write errors are printed and the result stays true.
	 */
	public boolean UpdateStepDay(Context context, String FileName, StepsOfADay.StepDay stepDay) {
		boolean result = true;
		if (FileName != null && FileName.length() >= 10) {
			File fileWrite = new File(context.getDir("Record", Context.MODE_PRIVATE), FileName);

			String StepDayStr = JSON.toJSONString(stepDay);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fileWrite);
				fos.write(StepDayStr.getBytes());

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Appends one period to the stored day, starting from a new StepDay with an empty list when
	 * none can be read, then rewrites the file. It returns false for a bad name or a failed close.
	 */
	public boolean AddDuration(Context context, String FileName, StepsOfADay.StepPeriod stepPeriod) {
		boolean result = true;
		if (FileName != null && FileName.length() >= 10) {
			File fileWrite = new File(context.getDir("Record", Context.MODE_PRIVATE), FileName);
			StepsOfADay.StepDay stepDay = ReadStepDay(context, FileName);
			if (stepDay == null) {
				stepDay = new StepsOfADay.StepDay();
				if (stepDay.getSteps() == null) {
					stepDay.setSteps(new ArrayList<StepsOfADay.StepPeriod>());
				}
			}
			stepDay.getSteps().add(stepPeriod);
			String StepDayStr = JSON.toJSONString(stepDay);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fileWrite);
				fos.write(StepDayStr.getBytes());

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
						result = false;
					}
				}
			}

		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Returns true when the name is bad or the file does not exist, so false means only that an
	 * existing file failed to delete.
	 */
	public boolean DelStepDay(Context context, String FileName) {
		boolean result = true;
		if (FileName != null && FileName.length() >= 10) {
			File fileDel = new File(context.getDir("Record", Context.MODE_PRIVATE), FileName);
			if (fileDel.exists()) {
				result = fileDel.delete();
			}
		}

		return result;
	}

	public File[] getFileNames(Context context) {
		String path = context.getDir("Record", Context.MODE_PRIVATE).getAbsolutePath();
		File file = new File(path);
		return file.listFiles();
	}

	public void cleareAllRecordFiles(Context context) {
		String path = context.getDir("Record", Context.MODE_PRIVATE).getAbsolutePath();
		File file = new File(path);
		File[] array = file.listFiles();

		// Only regular files are deleted; subdirectories are left in place.
		for (int i = 0; i < array.length; i++) {
			if (array[i].isFile()) {
				array[i].delete();
			}
		}
	}

	/**
	 * Sums the counts of every stored period. The result is 0 when the name is bad or the file
	 * cannot be read.
	 */
	public int getTotalStepNumber(Context context, String FileName) {
		int total = 0;
		if (FileName != null && FileName.length() >= 10) {
			StepsOfADay.StepDay stepDay = ReadStepDay(context, FileName);
			if (stepDay != null && stepDay.getSteps() != null) {
				for (StepsOfADay.StepPeriod stepPeriod : stepDay.getSteps()) {
					total += stepPeriod.getCount();
				}
			}
		}
		return total;
	}

	/**
	 * Merges a device reading into the day's "B" file, named by the first 10 characters of the
	 * reading's date. Dates of 10 characters or fewer, dates ending in 23:59:59 and unparseable
	 * times are ignored.
	 */
	public void AddDurationHistoryByLifeSense(Context context, PedometerData pData) {
		SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		String date = pData.getDate();
		if (date.length() > 10) {
			if (!date.endsWith("23:59:59")) {
				String FileName = date.substring(0, 10) + "B";
				StepsOfADay.StepDay oldStep = ReadStepDay(context, FileName);
				long ptime = 0;
				try {
					ptime = formate.parse(pData.getDate()).getTime();
				} catch (Exception e) {
					return;
				}

				// A day with no readable file starts with one 180-second period that holds the
				// whole reading, beginning at the reading time.
				if (oldStep == null) {
					oldStep = new StepsOfADay.StepDay(new ArrayList<StepsOfADay.StepPeriod>());
					StepsOfADay.StepPeriod newStepPeriod = new StepsOfADay.StepPeriod();
					newStepPeriod.setCount(pData.getWalkSteps());
					newStepPeriod.setStart(ptime);
					newStepPeriod.setDuration(180);
					oldStep.getSteps().add(newStepPeriod);
					UpdateStepDay(context, FileName, oldStep);
				} else {
					// The reading is treated as the day's running total, so only its excess over
					// the stored total is added. A reading at or below the stored total adds
					// nothing, but the file is still rewritten.
					if (oldStep.getSteps().size() > 0) {


						int totalNum = getTotalStepNumber(context, FileName);
						if (pData.getWalkSteps() > totalNum) {

							StepsOfADay.StepPeriod lastPeriod = oldStep.getSteps().get(oldStep.getSteps().size() - 1);
							// The gap is measured from the end of the last period. If that period
							// starts at 10:00:00 with a duration of 180 s, it ends at 10:03:00. A
							// reading at 10:18:00 is then 900000 ms later and opens a new
							// 60-second period. A reading at 10:17:59 instead extends the last
							// period to a duration of 1079 s.
							if ((ptime - lastPeriod.getDuration() * 1000 - lastPeriod.getStart()) >= 900000) {
								StepsOfADay.StepPeriod newperoid = new StepsOfADay.StepPeriod();
								newperoid.setCount(pData.getWalkSteps() - totalNum);
								newperoid.setDuration(60);
								newperoid.setStart(ptime);
								oldStep.getSteps().add(newperoid);
							} else {
								lastPeriod.setCount(pData.getWalkSteps() - totalNum + lastPeriod.getCount());
								lastPeriod.setDuration((ptime - lastPeriod.getStart()) / 1000);
							}

						}

					} else {
						StepsOfADay.StepPeriod newperoid = new StepsOfADay.StepPeriod();
						newperoid.setCount(pData.getWalkSteps());
						newperoid.setDuration(180);
						newperoid.setStart(ptime);
						oldStep.getSteps().add(newperoid);
					}
					UpdateStepDay(context, FileName, oldStep);
				}
			}
		}
	}
}
