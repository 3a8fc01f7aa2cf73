/*
 * Drives the history list and the trend chart against the local test server and checks what they
 * show. The list test seeds workout records and opens the list from the Sport tab. It then
 * rebuilds the same screen with an unreachable server and with an unparseable answer, so the rows
 * cached by the first load must still show next to the error toast. The chart test reads the chart
 * view's data and top value, then renders it into a bitmap canvas and counts the recorded circles,
 * paths and lines as buttons and check boxes change.
 */
package com.vellevan.ewalking.activity;

import static com.vellevan.ewalking.activity.SportsCalendarTest.addRecord;
import static com.vellevan.ewalking.activity.SportsCalendarTest.text;
import static com.vellevan.ewalking.activity.SportsCalendarTest.ymd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import totem.util.FileUtil;
import android.content.Intent;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.vellevan.ewalking.AppTestCase;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.http.APIClient;
import com.vellevan.ewalking.widget.HistoryChartView;

/**
 * Legacy graphics mode makes every canvas shadow a ShadowLegacyCanvas that records draw calls;
 * draw() casts to that type and every count below depends on that record.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class HistoryTest extends AppTestCase {

	@Test
	public void historyListsTheLastMonthNewestFirstAlsoOffline() throws Exception {
		login("alice", "alice123");
		// Records are added before any screen is built so the first server load already contains
		// them; the one 40 days back lies outside the month the list covers, so only two rows
		// appear.
		addRecord("1", ymd(-2), "101", 7 * 3600, 1800);
		addRecord("1", ymd(-1), "201", 18 * 3600, 2700);
		addRecord("1", ymd(-40), "201", 18 * 3600, 2700);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SportActivity sport = hostTab(main, MainActivity.TAB_SPORT);
		click(sport, R.id.navigation_right_button);
		Intent toHistory = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HistoryActivity.class.getName(), toHistory.getComponent().getClassName());
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, toHistory).setup().get();
		waitForServer();
		// alice steps 0.68 m and weighs 55 kg; 慢跑 has met 7.0, 散步 3.0.
		String[] shown = rows(history);
		assertEquals(2, shown.length);
		// Traced for the jog: 10654 steps × 0.68 m = 7244.72 m, shown as 7.24公里, and 7.0 × 55 kg ×
		// 0.75 h = 288.75千卡. The walk: 3044 × 0.68 = 2069.92 m → 2.07公里, and 3.0 × 55 × 0.5 h =
		// 82.5千卡.
		assertEquals(ymd(-1) + " 18:00 - 18:45 慢跑 45'00\" 7.24公里 288.75千卡 10654", shown[0]);
		assertEquals(ymd(-2) + " 07:00 - 07:30 散步 30'00\" 2.07公里 82.5千卡 3044", shown[1]);

		click(history, R.id.navigation_right_button);
		assertEquals(HistoryChartActivity.class.getName(),
				shadowOf(history).getNextStartedActivity().getComponent().getClassName());

		// Port 1 on the loopback address refuses connections, so every request from here on fails
		// and the rows can only come from what the first screen stored.
		APIClient.setBaseUrl("http://127.0.0.1:1/ewalking/");
		HistoryActivity offline = Robolectric.buildActivity(HistoryActivity.class, toHistory).setup().get();
		waitForServer();
		assertEquals(offline.getString(R.string.loading_server_failure), ShadowToast.getTextOfLatestToast());
		assertEquals(shown[0], rows(offline)[0]);
		assertEquals(2, rows(offline).length);

		// an answer that does not parse says so and shows the cache too
		answerEveryCallWith("{");
		HistoryActivity unreadable = Robolectric.buildActivity(HistoryActivity.class, toHistory).setup().get();
		waitForServer();
		assertEquals(unreadable.getString(R.string.data_format_error), ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows(unreadable).length);
	}

	@Test
	public void trendChartDrawsTheWeeksTheGoalAndTheSwitchedLines() throws Exception {
		login("bob", "bob123");
		HistoryChartActivity chart = Robolectric.buildActivity(HistoryChartActivity.class).setup().get();
		waitForServer();
		HistoryChartView view = (HistoryChartView) chart.findViewById(R.id.chartview);
		// From 28 days back through today inclusive gives 29 entries; index 27 is yesterday.
		assertEquals(29, view.getUserDatas().size());
		assertEquals(ymd(-28), view.getUserDatas().get(0).getDate());
		assertEquals(12050, view.getUserDatas().get(27).getDayRecord().getDevice());
		// bob's best day (12050) is above his goal plus a tenth (11000): the top is rounded up to 13000.
		assertEquals(13000, view.getMaxValue());
		// the answer stays in the app's own storage
		assertFalse(new File(Environment.getExternalStorageDirectory(), "result.json").exists());
		// FileUtil.exists is given the activity as context and finds the file there, while the
		// external storage path above has none.
		assertTrue(FileUtil.exists(chart, "result.json"));

		ShadowLegacyCanvas drawn = draw(view);
		// By default each of the two colours gets 15 circles, one per day of the shown range;
		// after the four-week button only the second colour is recounted, at 29.
		assertEquals(15, circles(drawn, 0xFFFB1201));
		assertEquals(15, circles(drawn, 0xFF2C95F0));
		assertGoalLine(drawn, view, 10000);

		click(chart, R.id.btn_4_week);
		assertTrue(chart.findViewById(R.id.btn_4_week).isSelected());
		assertFalse(chart.findViewById(R.id.btn_2_week).isSelected());
		assertEquals(29, circles(draw(view), 0xFF2C95F0));

		// Unchecking chk_hand removes every circle of that colour and leaves one path for the
		// other series; unchecking chk_device too leaves no path at all.
		click(chart, R.id.chk_hand);
		drawn = draw(view);
		assertEquals(0, circles(drawn, 0xFF2C95F0));
		assertEquals(29, circles(drawn, 0xFFFB1201));
		assertEquals(1, drawn.getPathPaintHistoryCount());
		click(chart, R.id.chk_device);
		assertEquals(0, draw(view).getPathPaintHistoryCount());

		// edges under four days apart: a line down each of the 3 days, 11 across and the goal
		view.setLeftDateEdge(ymd(-2));
		view.setRightDateEdge(ymd(0));
		assertEquals(15, draw(view).getLinePaintHistoryCount());

		// alice has no steps: the top is her goal (8000) plus a tenth, rounded up.
		login("alice", "alice123");
		chart = Robolectric.buildActivity(HistoryChartActivity.class).setup().get();
		waitForServer();
		view = (HistoryChartView) chart.findViewById(R.id.chartview);
		assertEquals(9000, view.getMaxValue());
		assertGoalLine(draw(view), view, 8000);
	}

	/**
	 * Each row view is built fresh by passing a null convert view. Its seven text fields are
	 * joined with single spaces in the order of ids, so the expected strings above must keep that
	 * order.
	 */
	private static String[] rows(HistoryActivity history) {
		ListView list = (ListView) history.findViewById(R.id.lv);
		String[] rows = new String[list.getAdapter().getCount()];
		int[] ids = { R.id.tv_date, R.id.tv_time, R.id.tv_sport_name, R.id.tv_time_used, R.id.tv_distance, R.id.tv_burn,
				R.id.tv_step_number };
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder line = new StringBuilder();
			for (int id : ids) {
				line.append(line.length() > 0 ? " " : "").append(text(row, id));
			}
			rows[i] = line.toString();
		}
		return rows;
	}

	private static ShadowLegacyCanvas draw(HistoryChartView view) {
		assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return (ShadowLegacyCanvas) Shadow.extract(canvas);
	}

	/**
	 * Colours are compared as whole ARGB ints, so the same RGB with another alpha is not counted.
	 */
	private static int circles(ShadowLegacyCanvas drawn, int color) {
		int n = 0;
		for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
			if (drawn.getDrawnCircle(i).paint.getColor() == color) {
				n++;
			}
		}
		return n;
	}

	/** The goal line runs across the plot at goal / max of its height (85%, above a 10% margin). */
	private static void assertGoalLine(ShadowLegacyCanvas drawn, HistoryChartView view, int goal) {
		int h = view.getHeight();
		// Worked with h = 1000, goal 10000 and top 13000: the margin is 100 and the plot height is
		// 850. Then 850 × 10000 / 13000 ≈ 653.8, so y ≈ 1000 − 753.8 = 246.2. The 0.5 tolerance
		// absorbs float rounding.
		float y = h - ((int) (h * 0.1f) + goal * ((int) (h * 0.85f) * 1.0f / view.getMaxValue()));
		for (int i = 0; i < drawn.getLinePaintHistoryCount(); i++) {
			ShadowCanvas.LinePaintHistoryEvent line = drawn.getDrawnLine(i);
			// The first line in this colour is taken as the goal line; both of its ends must sit
			// at y, so it must be horizontal.
			if (line.paint.getColor() == 0xFFC800D5) {
				assertEquals(y, line.startY, 0.5f);
				assertEquals(y, line.stopY, 0.5f);
				return;
			}
		}
		throw new AssertionError("no goal line");
	}
}
