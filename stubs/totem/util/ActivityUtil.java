/*
 * Stand-in for the "totem" utility library's ActivityUtil, written for this project (not the real library).
 */
package totem.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class ActivityUtil {

	/**
	 * Starts the camera app to take a photo that is written to {@code outputPath}; the result comes back to
	 * the activity's onActivityResult with {@code requestCode}.
	 */
	public static void openCamera(Activity activity, String outputPath, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
		activity.startActivityForResult(intent, requestCode);
	}
}
