/*
 * Sends one piece of text to whichever social platforms the user settings enable for auto-share.
 * The ShareSDK platforms go together through one OnekeyShare, which is shown only when at least
 * one of them is enabled. The Wechat moments option goes separately through WechatMomentShare.
 * showEditTextHintData reads the same settings to list the names of the enabled targets.
 */
package com.vellevan.ewalking.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.UserSettings;

import java.util.ArrayList;

public class ShareManager {

	public static void sharePlaform(BaseActivity  context,String shareContent) {
	 

		ArrayList<Platform> plats=new ArrayList<Platform>();
		String content =shareContent;
		// 新浪微博
		if (UserSettings.getInstance().isAutoShare2SinaWeibo(false)) {
			Platform sinaShare = ShareSDK.getPlatform(context, "SinaWeibo");
			plats.add(sinaShare);
			// Only when SinaWeibo is enabled, text longer than 140 characters is cut to 137
			// characters plus "...", so a 200-character text becomes exactly 140. The shortened
			// text also goes to the other OnekeyShare platforms, but Wechat still receives the
			// full original.
			if (shareContent.length() > 140) {
				content = new StringBuilder(shareContent.substring(0, 137)).append("...").toString();
			}
		}
		// 人人网
		if (UserSettings.getInstance().isAutoShare2RenRen(false)) {
			Platform renrenShare = ShareSDK.getPlatform(context, "Renren");
			plats.add(renrenShare);
		}
		// QQ
		if (UserSettings.getInstance().isAutoShare2QQWeibo(false)) {
			Platform qqShare = ShareSDK.getPlatform(context, "TencentWeibo");

			plats.add(qqShare);
		}
		
		final OnekeyShare oks = new OnekeyShare();

	    
		 oks.setText(content);
		 oks.setTitle("分享");
		 oks.setTitleUrl("http://walkshare.example");
		 oks.setSite("一起走");
		 oks.setComment("分享");
		oks.setSiteUrl("http://walkshare.example");

		// 设置平台列表
		oks.setPlatforms(plats);
		if (plats.size() != 0) {
			oks.show(context);
		}
		
		
		// 微信好友圈
		if (UserSettings.getInstance().isAutoShare2Weixin(false)) {
			WechatMomentShare ws  = new WechatMomentShare(context);
			ws.shareText(shareContent);
			ws.shareTitle("分享微信朋友圈");
			ws.shareType(1);
			ws.wechantShare();
		}


	}

	public static String showEditTextHintData() {
		StringBuffer buffer = new StringBuffer();
		if(UserSettings.getInstance().isAutoShare2SinaWeibo(false)){
			buffer.append("新浪微博、");
		}
		if(UserSettings.getInstance().isAutoShare2Weixin(false)){
			buffer.append("微信、");
		}
		if(UserSettings.getInstance().isAutoShare2QQWeibo(false)){
			buffer.append("腾讯微博、");
		}
		if(UserSettings.getInstance().isAutoShare2RenRen(false)){
			buffer.append("人人网、");
		}
		
		// Each name is appended with a trailing enumeration comma, so the last character is
		// dropped; with Sina and Wechat enabled the result is the two names joined by one comma.
		// The result is empty when no target is enabled.
		return "".equals(buffer.toString())?"":buffer.toString().substring(0,buffer.toString().length() - 1);
	}
}
