/*
 * Builds a fixed set of share fields around the caller's text and hands them to ShareCore for the
 * platform that ShareSDK returns under the name "QQ". SetqZoneShareData must run before onCreate,
 * because onCreate passes the shareData field straight to share. The activity is kept in a static
 * field shared by every instance and is used for the toast.
 */
package com.vellevan.ewalking.share;

import cn.sharesdk.framework.FakeActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.R;

import java.util.HashMap;
import java.util.Map;

public class QzoneShare extends FakeActivity{  
   
    private   HashMap<String, Object>  reqMap;
    private   HashMap<Platform, HashMap<String, Object>> shareData;
	private static BaseActivity  activity;
	
	@Override
	public void onCreate(){

		super.onCreate();
	     share(shareData);
	}

	
	public void  SetqZoneShareData(String shareContent,BaseActivity baseActivity ) {

	   activity = 	baseActivity;
	 
	   reqMap = new HashMap<String, Object>();			
	   reqMap.put("text", shareContent );
	   reqMap.put("title", "分享" );
	   reqMap.put("titleUrl", "http://walkshare.example");	
	   reqMap.put("site", "一起走");
	   reqMap.put("siteUrl", "http://walkshare.example");
		reqMap.put("comment", "分享");
		 
		 shareData = new HashMap<Platform, HashMap<String, Object>>();
		 shareData.put(ShareSDK.getPlatform(activity, "QQ"), reqMap);
		 
	}

	/**
	 * Before sharing, each entry's own map gets "shareType" set to 1. A QQ platform that reports
	 * itself invalid is skipped with a toast. finish() runs once after the loop, whatever happened
	 * to each entry.
	 */
	public void share(HashMap<Platform, HashMap<String, Object>> shareData) {
      
		for(Map.Entry<Platform, HashMap<String, Object>> ent : shareData.entrySet()) {
			Platform plat = ent.getKey();
			String name = plat.getName();
			boolean isQQ =  "QQ".equals(name);
			if (isQQ && !plat.isValid()) {
				activity.showToast(R.string.qq_client_inavailable);
				continue;
			}
			
			HashMap<String, Object> data = ent.getValue();
			data.put("shareType", 1);

		 	new ShareCore().share(plat, data);
		}
		finish();
	}
}
