/*
 * Callback that receives a platform together with the parameters to be shared to it.
 */
package com.vellevan.ewalking.share;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
