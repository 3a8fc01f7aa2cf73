/*
 * Lists one day's step records, decoded from a UserData JSON string and a date string in the
 * starting Intent, and lets the user add a record through AddSportsActivity. getIntentData must
 * run before initView, because initView copies stepRecords into the adapter. A record returned
 * with RESULT_OK is appended to stepRecords, and the adapter's list is rebuilt from it.
 */
package com.vellevan.ewalking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.adapter.CurrentHistorySportsAdapter;
import com.vellevan.ewalking.model.net.SportsCalendarResponse.StepRecord;
import com.vellevan.ewalking.model.net.SportsCalendarResponse.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动日历详情界面
 * 
 */
public class SportsCurrentHistoryActivity extends BaseActivity{
	private ListView currentLv;
	private String dateCurrent;
	private CurrentHistorySportsAdapter adapter;
	private List<StepRecord> stepRecords;
	private UserData userData;
	/**
	 * Matched in onActivityResult to pick out the result of the add screen.
	 */
	private static final int REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_current_history);
        super.onCreate(savedInstanceState);
        nvSetTitle(R.string.sports_history);
        getIntentData();
        initView();
        initListener();
	}
	
	/**
	 * View初始化
	 */
	private void initView() {
		currentLv = (ListView)findViewById(R.id.current_lv);
	    adapter = new CurrentHistorySportsAdapter(this);  
	    currentLv.setAdapter(adapter);
	    adapter.getStepRecords().addAll(stepRecords);
	    adapter.notifyDataSetChanged();
	}
	
	/**
	 * 监听器初始化
	 */
	private void initListener(){
	    nvShowRightButton(true);
	    nvSetRightButtonText(R.string.add_new);
	    nvGetRightButton().setOnClickListener(new View.OnClickListener() {

	    	@Override
	    	public void onClick(View v) {
	    		startActivityForResult(new Intent(SportsCurrentHistoryActivity.this, AddSportsActivity.class)
	    			.putExtra("currentDate", dateCurrent), REQUEST_CODE);
	    	}
	    });
	}
    
	/**
	 * 获取Intent传递的数据
	 */
	private void getIntentData() {
		// Kept only to be passed on unchanged under the same key when the add screen starts.
		dateCurrent = this.getIntent().getStringExtra("currentDate");
		String userDataString = this.getIntent().getStringExtra("userData");
		userData = JSON.parseObject(userDataString, UserData.class);

		// A null parse result gives an empty list, so the adapter copy in initView and the append
		// in onActivityResult still have a list to work on.
		if(userData == null){
			stepRecords = new ArrayList<StepRecord>();
		}else{
			// This is the list inside the parsed UserData, so records added later also land in
			// that object.
			stepRecords = userData.getDayRecord().getSteps();
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:
                if (resultCode == RESULT_OK && data != null) {
                	String stepRecordString = data.getStringExtra("stepRecord");
                	StepRecord stepRecord = JSON.parseObject(stepRecordString, StepRecord.class);
                	// The new record is kept only in memory; the adapter's separate list is
                	// cleared and refilled from stepRecords so both stay in the same order.
                	stepRecords.add(stepRecord);
                	adapter.getStepRecords().clear();
                	adapter.getStepRecords().addAll(stepRecords);
                	adapter.notifyDataSetChanged();
                }
                break;
        }
        // Called for every request code, after this screen's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
