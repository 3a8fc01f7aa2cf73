/*
 * Drives the app screen by screen under Robolectric and records what each screen shows. run builds
 * WelcomeActivity, follows the intent it starts into MainActivity, then builds the current tab's
 * activity through hostTab and waits for server answers. For each screen, show lays the view tree
 * out at a fixed size, prints the text of every visible TextView, and writes a PNG.
 */
package com.vellevan.ewalking;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellevan.ewalking.activity.MainActivity;
import com.vellevan.ewalking.activity.WelcomeActivity;

/**
 * Starts the app in its host (Robolectric), as a user would open it: WelcomeActivity, then MainActivity and the
 * selected tab's screen. Prints what each screen shows and saves a screenshot of it under target/screens/.
 * Run: mvn -B test -Dtest=AppHost
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends AppTestCase {

	@Test
	public void run() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		show("welcome", welcome);
		// Uses the intent WelcomeActivity itself started, so MainActivity receives the same extras
		// it would receive in the app.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		show("main", main);
		Activity tab = hostTab(main, main.getTabHost().getCurrentTabTag());
		// The tab's requests go out during setup; waiting before show lets their answers fill the
		// screen before it is captured.
		waitForServer();
		show("tab_" + main.getTabHost().getCurrentTabTag(), tab);
	}

	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// No real window lays out the views, so the root is measured and placed at exactly 480 by
		// 800; without this the views have no size and draw nothing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		StringBuilder text = new StringBuilder();
		collectText(root, text);
		System.out.println("== " + activity.getClass().getSimpleName() + ":" + text);
		// The bitmap matches the 480 by 800 layout, so the whole laid-out screen fits in the
		// image.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// Creates target/screens on first use; each file is named after its screen, so a later run
		// overwrites it.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   screenshot: " + file);
	}

	private static void collectText(View view, StringBuilder text) {
		// An invisible view hides its whole subtree, so its children are never visited.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Each non-empty TextView adds " [text]"; a view showing "Hi" appends " [Hi]". Views with
		// empty text add nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
