/*
 * Exercises the compete tab against a local BackendServer seeded from stubs/server/seed.json: the
 * match list, pull-to-refresh with its cache fallback, the ranking screen's today list and
 * per-type expandable rankings, a row's seven-day bars, and the map page. Each test logs in, opens
 * a screen through the helpers and calls waitForServer after every action, so the HTTP answer has
 * been delivered before anything is asserted. restartServer swaps the shared server for one built
 * from an edited seed and repoints APIClient to its port, which lets a test change the data
 * between steps. pickType drives the type popup as a user would; chooseType does the same and also
 * waits for the answer.
 */
package com.vellevan.ewalking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellevan.ewalking.AppTestCase;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.adapter.MatchRankAdapter;
import com.vellevan.ewalking.entity.MatchTypes;
import com.vellevan.ewalking.http.APIClient;
import com.vellevan.ewalking.model.net.MatchListResponse;
import com.vellevan.ewalking.util.SportsTypeUtil;

/** The Compete tab: match list, rankings, a row's week and the match map. */
public class CompeteTabTest extends AppTestCase {

	/**
	 * Background expected on the row of the logged-in user, or of her group in group rankings; the
	 * other rows are expected to be plain white, 0xffffffff.
	 */
	private static final int MARKED = 0xffffdfbf;

	@Test
	public void competeTabListsTheMatchesAndARowOpensItsRanking() throws Exception {
		login("alice", "alice123");
		MatchActivity match = openCompeteTab();
		// rows() keeps only the children shown on screen that hold tv_name, so the three rows here
		// are the three matches.
		List<View> rows = rows((ListView) match.findViewById(R.id.match_lv), R.id.tv_name);
		assertEquals(3, rows.size());
		assertEquals("互联网行业健步赛", text(rows.get(1), R.id.tv_name));
		assertEquals("行业赛，4人参加", text(rows.get(1), R.id.tv_people_number));
		// The period runs from 20 days back to 10 days ahead of today, so day() is used with the
		// same offsets; today is day 21 of the match, as the ranking test notes.
		assertEquals(day(-20, "yyyy-MM-dd") + "——" + day(10, "yyyy-MM-dd"), text(rows.get(1), R.id.tv_time));
		assertEquals("内部赛，3人参加", text(rows.get(0), R.id.tv_people_number));
		assertEquals("全国赛，3人参加", text(rows.get(2), R.id.tv_people_number));

		rows.get(1).performClick();
		Intent next = shadowOf(match).getNextStartedActivity();
		assertEquals(MatchRankActivity.class.getName(), next.getComponent().getClassName());
		// The clicked row's Match object travels as the serializable extra matchListInfo;
		// openRanking's null branch builds the same extra by hand.
		assertEquals("102", ((MatchListResponse.Match) next.getSerializableExtra("matchListInfo")).getMatch_id());
	}

	@Test
	public void pullRefreshReloadsAndTheCacheShowsOnceWhenTheServerIsAway() throws Exception {
		login("alice", "alice123");
		// The working base URL is kept so it can be restored after pointing every call at port 1,
		// where the first load is expected to fail.
		String up = APIClient.getAbsoluteUrl("");
		APIClient.setBaseUrl("http://127.0.0.1:1/ewalking/");
		MatchActivity match = openCompeteTab();
		ListView lv = (ListView) match.findViewById(R.id.match_lv);
		assertEquals(0, rows(lv, R.id.tv_name).size());
		// The first load fails: the list is empty and the server-failure toast is shown.
		assertEquals(match.getString(R.string.loading_server_failure), ShadowToast.getTextOfLatestToast());

		APIClient.setBaseUrl(up);
		// pullDown waits for the answer, so the three rows come from the restored server.
		pullDown(lv);
		assertEquals(3, rows(lv, R.id.tv_name).size());

		// A refusal shows the stored matches in place of the rows, not beside them.
		answerEveryCallWith("{\"status\":0,\"message\":\"用户不存在\",\"info\":[]}");
		pullDown(lv);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(3, rowCount(lv));

		// Away again: a later failure keeps the rows and adds no cached copy to them.
		APIClient.setBaseUrl("http://127.0.0.1:1/ewalking/");
		// Cleared so that the toast checked next can only come from this failed pull.
		ShadowToast.reset();
		pullDown(lv);
		assertEquals(3, rows(lv, R.id.tv_name).size());
		assertEquals(match.getString(R.string.loading_server_failure), ShadowToast.getTextOfLatestToast());

		// The tab opened anew shows what the last answer stored.
		MatchActivity again = openCompeteTab();
		// The new tab is a new MainActivity, so these rows come from what the earlier answers
		// stored, not from the old list.
		List<View> cached = rows((ListView) again.findViewById(R.id.match_lv), R.id.tv_name);
		assertEquals(3, cached.size());
		assertEquals("晨光健步月", text(cached.get(0), R.id.tv_name));
	}

	@Test
	public void aUserWithoutMatchesSeesTheNoMatchIconAndCanPullForNewOnes() throws Exception {
		JSONObject seed = seed();
		// With the third match's companies cleared, erin belongs to no match, which gives her an
		// empty list and the icon.
		seed.getJSONArray("matches").getJSONObject(2).put("companies", new String[0]);
		restartServer(seed);
		login("erin", "erin123");
		MatchActivity match = openCompeteTab();
		ListView lv = (ListView) match.findViewById(R.id.match_lv);
		assertEquals(View.VISIBLE, match.findViewById(R.id.no_match_icon).getVisibility());
		assertEquals(0, rows(lv, R.id.tv_name).size());

		// The unedited seed puts her back in one match; the pull must show it and hide the icon.
		restartServer(seed());
		pullDown(lv);
		assertEquals(1, rows(lv, R.id.tv_name).size());
		assertEquals(View.GONE, match.findViewById(R.id.no_match_icon).getVisibility());

		// the match is over for her: the list empties under the icon
		restartServer(seed);
		pullDown(lv);
		assertEquals(0, rows(lv, R.id.tv_name).size());
		assertEquals(View.VISIBLE, match.findViewById(R.id.no_match_icon).getVisibility());
	}

	@Test
	public void rankingShowsTodayByStepsThenTheChosenTypeExpandable() throws Exception {
		// Gives users 1, 2 and 4 today's steps so the today list has a defined order.
		restartWithTodaySteps();
		login("alice", "alice123");
		// Row 1 of the match list is match 102, as the first test shows.
		MatchRankActivity rank = openRanking(1);
		List<View> today = rows((ListView) rank.findViewById(R.id.rank_lv), R.id.name_tv);
		// Sorted by today's steps, highest first; 李卡 uploaded nothing and shows 0 last.
		assertEquals(Arrays.asList("1 Dave 12000", "2 Bobby 9000", "3 张丽 7000", "4 李卡 0"),
				texts(today, R.id.index_tv, R.id.name_tv, R.id.stepnumber_tv));
		// Row 2 is 张丽, the name the logged-in alice has, so her row is marked.
		assertEquals(MARKED, color(today.get(2)));
		assertEquals(0xffffffff, color(today.get(0)));

		ExpandableListView ex = chooseType(rank, "user_in_comp");
		assertEquals("机构内个人排名", ((TextView) rank.findViewById(R.id.tv_match_type)).getText().toString());
		// Choosing an expandable type hides the today list instead of sharing the screen with it.
		assertEquals(View.GONE, rank.findViewById(R.id.rank_lv).getVisibility());
		List<View> rows = rows(ex, R.id.rank_name);
		// 21 match days so far; goals 10000 (Bobby), 6000 (李卡), 8000 (张丽).
		assertEquals(Arrays.asList("1 Bobby 研发一组 1983 9", "2 李卡 市场组 700 4", "3 张丽 研发一组 333 0"),
				texts(rows, R.id.rank_num, R.id.rank_name, R.id.instatu_name, R.id.rank_spc, R.id.s_rate));
		assertEquals(MARKED, color(rows.get(2)));

		// the refresh broadcast for today's type shows today's list again
		rank.sendBroadcast(new Intent(MatchRankActivity.BROADCAT_RECEIVER_REFERSH).putExtra("matchType",
				SportsTypeUtil.getMatchTypeListByMatchType(rank).get(0)));
		waitForServer();
		assertEquals(View.VISIBLE, rank.findViewById(R.id.rank_lv).getVisibility());
		assertEquals(View.GONE, ex.getVisibility());
		// Four rows again, the same people as the first today list.
		assertEquals(4, rows((ListView) rank.findViewById(R.id.rank_lv), R.id.name_tv).size());
	}

	@Test
	public void organisationColumnAndMarkedRowFollowTheType() throws Exception {
		restartWithTodaySteps();
		login("alice", "alice123");
		MatchRankActivity rank = openRanking(1);
		List<View> friends = rows(chooseType(rank, "friend"), R.id.rank_name);
		// The friend type shows each person's company in the organisation column instead of a
		// group.
		assertEquals(Arrays.asList("Bobby 晨光科技", "Dave 远山软件", "张丽 晨光科技"), texts(friends, R.id.rank_name, R.id.instatu_name));

		// a type left before its answer came: only the type now chosen fills the list
		final List<Integer> shown = new ArrayList<Integer>();
		// The observer records the size of the data at every change, so any list briefly filled by
		// the earlier answer would show up in shown.
		final MatchRankAdapter adapter = (MatchRankAdapter) ((ExpandableListView) rank.findViewById(R.id.rank_expand_lv))
				.getExpandableListAdapter();
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				shown.add(adapter.getMatchDatas().size());
			}
		});
		// Holding the server's monitor keeps both requests in flight at once, so the user_in_comp
		// answer returns after group_in_comp is already chosen.
		synchronized (server) { // the server holds both answers back
			pickType(rank, "user_in_comp");
			pickType(rank, "group_in_comp");
		}
		waitForServer();
		List<View> groups = rows((ExpandableListView) rank.findViewById(R.id.rank_expand_lv), R.id.rank_name);
		// A single change with two items, the groups: the answer for the abandoned type, which
		// would list three people, never reached the adapter.
		assertEquals(Arrays.asList(2), shown);
		// 研发一组 has 张丽 and Bobby, so its 1158 is (333 + 1983) / 2 from the personal ranking; 市场组
		// has only 李卡 with 700.
		assertEquals(Arrays.asList("1 研发一组 1158 4", "2 市场组 700 4"), texts(groups, R.id.rank_num, R.id.rank_name, R.id.rank_spc, R.id.s_rate));
		// A group row has no organisation of its own, so that column is hidden.
		assertEquals(View.GONE, groups.get(0).findViewById(R.id.instatu_name).getVisibility());
		assertEquals(MARKED, color(groups.get(0)));
		assertEquals(0xffffffff, color(groups.get(1)));
	}

	@Test
	public void rankingTypesAreTrimmedByTheUsersMatchType() throws Exception {
		JSONObject seed = seed();
		// These edits change which matches alice, dave and bob belong to, so each of them gets a
		// different set of ranking types.
		seed.getJSONArray("matches").getJSONObject(1).put("companies", new String[] { "2" });
		seed.getJSONArray("matches").getJSONObject(2).put("users", new String[] { "1" });
		restartServer(seed);
		String[] users = { "alice", "dave", "bob" };
		String[] lastKeys = { "comp_in_indus", "comp_in_match", "user_in_match" };
		int[] counts = { 8, 7, 6 };
		for (int i = 0; i < users.length; i++) {
			login(users[i], users[i] + "123");
			// A null row opens match 101 directly, without the match list.
			MatchRankActivity rank = openRanking(null);
			rank.findViewById(R.id.layout_match_type).performClick();
			// The popup is only created once the main looper has run the posted work.
			shadowOf(Looper.getMainLooper()).idle();
			ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.rank_type_choose);
			// The user name is the assertion message, so a failure names whose type list was
			// wrong.
			assertEquals(users[i], counts[i], types.getCount());
			assertEquals(users[i], lastKeys[i], ((MatchTypes) types.getItemAtPosition(counts[i] - 1)).getKey());
		}
	}

	@Test
	public void tappingRowsShowsTheirWeekOneRowAtATime() throws Exception {
		restartWithTodaySteps();
		login("alice", "alice123");
		MatchRankActivity rank = openRanking(1);
		ExpandableListView ex = chooseType(rank, "user_in_comp");
		// The first tap asks the server for the row's week and expands the row only after the
		// answer arrives.
		rows(ex, R.id.rank_name).get(0).performClick();
		waitForServer();
		assertTrue(ex.isGroupExpanded(0));
		assertNotNull(ex.getExpandableListAdapter().getChild(0, 0));
		ViewGroup bars = (ViewGroup) rows(ex, R.id.image_layout).get(0).findViewById(R.id.image_layout);
		ViewGroup dates = (ViewGroup) rows(ex, R.id.image_layout).get(0).findViewById(R.id.date_layout);
		assertEquals(7, bars.getChildCount());
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 7; i++) {
			// Seven dates from six days back to today, so the last bar is today's.
			assertEquals(day(i - 6, "MM-dd"), ((TextView) dates.getChildAt(i)).getText().toString());
			shown.add(text(bars.getChildAt(i), R.id.pace_text) + "/"
					+ bars.getChildAt(i).findViewById(R.id.histogram_image).getLayoutParams().height);
		}
		// Bars on a scale of the maximum rounded up to the next thousand (13000).
		assertEquals(Arrays.asList("0/0", "0/0", "0/0", "11200/86", "9400/72", "12050/92", "9000/69"), shown);

		rows(ex, R.id.rank_name).get(1).performClick();
		waitForServer();
		// Opening a second row closes the first, so at most one week is open.
		assertFalse(ex.isGroupExpanded(0));
		assertTrue(ex.isGroupExpanded(1));
		// Tapping the open row again closes it.
		rows(ex, R.id.rank_name).get(1).performClick();
		waitForServer();
		assertFalse(ex.isGroupExpanded(1));

		// a reloaded list opens no row whose week it has not loaded
		rows(ex, R.id.rank_name).get(0).performClick();
		waitForServer();
		// Reloading the same type rebuilds the adapter without the fetched week, so row 0 must not
		// stay expanded.
		chooseType(rank, "user_in_comp");
		assertFalse(ex.isGroupExpanded(0));
	}

	@Test
	public void groupAndCompanyWeeksAreTheirMembersAverage() throws Exception {
		restartWithTodaySteps();
		login("alice", "alice123");
		MatchRankActivity rank = openRanking(1);
		// 研发一组 (张丽, Bobby) ranks first of the groups, 晨光科技 (张丽, Bobby, 李卡) second of the companies.
		String[] types = { "group_in_comp", "comp_in_match" };
		// Today's value is the members' average: (7000 + 9000) / 2 = 8000 for 研发一组, and (7000 +
		// 9000 + 0) / 3 = 5333, truncated, for 晨光科技.
		String[] todays = { "8000", "5333" };
		for (int i = 0; i < types.length; i++) {
			ExpandableListView ex = chooseType(rank, types[i]);
			// The index i doubles as the row to tap: 研发一组 is row 0 of the groups, 晨光科技 row 1 of
			// the companies.
			rows(ex, R.id.rank_name).get(i).performClick();
			waitForServer();
			// Only the expanded row has a child with image_layout, so get(0) is the week just
			// opened.
			ViewGroup bars = (ViewGroup) rows(ex, R.id.image_layout).get(0).findViewById(R.id.image_layout);
			assertEquals(types[i], todays[i], text(bars.getChildAt(6), R.id.pace_text));
		}
	}

	@Test
	public void anEmptyWeekShowsTheToastAndTheRowStaysClosed() throws Exception {
		login("alice", "alice123");
		ExpandableListView ex = chooseType(openRanking(1), "user_in_comp");
		// A success status with no days: the client treats an empty week as a failure.
		answerEveryCallWith("{\"status\":1,\"message\":\"\",\"info\":[]}");
		rows(ex, R.id.rank_name).get(0).performClick();
		waitForServer();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loading_server_failure), ShadowToast.getTextOfLatestToast());
		assertFalse(ex.isGroupExpanded(0));
		assertEquals(0, rows(ex, R.id.image_layout).size());
	}

	@Test
	public void mapButtonOpensTheServersPageOfTheChosenType() throws Exception {
		restartWithTodaySteps();
		login("alice", "alice123");
		MatchRankActivity rank = openRanking(1);
		chooseType(rank, "group_in_comp");
		rank.findViewById(R.id.navigation_right_button).performClick();
		// The intent the map button started is built directly into a BrowseActivity.
		BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, shadowOf(rank).getNextStartedActivity()).setup().get();
		assertEquals("互联网行业健步赛", ((TextView) browse.findViewById(R.id.navigation_title_textView)).getText().toString());
		String url = shadowOf((WebView) browse.findViewById(R.id.web_view)).getLastLoadedUrl();
		// The page URL carries the match id and the chosen type key.
		assertEquals(APIClient.getAbsoluteUrl("matchMap.php?mid=102&type=group_in_comp"), url);

		InputStream in = new URL(url).openStream();
		// The "\\A" delimiter makes the Scanner return the whole body as one token.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(page, page.contains("<title>互联网行业健步赛</title>"));
		// Without a user the page ranks every group of the match: 产品组 1785, 研发一组 1158, 市场组 700.
		int a = page.indexOf("<td>1</td><td>产品组</td>");
		int b = page.indexOf("<td>2</td><td>研发一组</td>");
		int c = page.indexOf("<td>3</td><td>市场组</td>");
		// a > 0 proves that the first cell was found; the order checks that the server ranks the
		// groups by their averages.
		assertTrue(page, a > 0 && a < b && b < c);
	}

	// ---- helpers

	private MatchActivity openCompeteTab() throws InterruptedException {
		// Each call builds a new MainActivity, so calling this a second time shows a fresh tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MatchActivity match = hostTab(main, MainActivity.TAB_COMPETE);
		waitForServer();
		return match;
	}

	/** The ranking screen of the match list's row, or of a bare match 101 when row is null. */
	private MatchRankActivity openRanking(Integer row) throws InterruptedException {
		Intent intent;
		if (row != null) {
			MatchActivity match = openCompeteTab();
			rows((ListView) match.findViewById(R.id.match_lv), R.id.tv_name).get(row).performClick();
			intent = shadowOf(match).getNextStartedActivity();
		} else {
			MatchListResponse.Match m = new MatchListResponse.Match();
			m.setMatch_id("101");
			m.setMatch_name("晨光健步月");
			intent = new Intent(RuntimeEnvironment.getApplication(), MatchRankActivity.class).putExtra("matchListInfo", m);
		}
		MatchRankActivity rank = Robolectric.buildActivity(MatchRankActivity.class, intent).setup().get();
		waitForServer();
		return rank;
	}

	/** Picks a ranking type in the MatchListTypePW popup, as a user does, and lets the server answer. */
	private static ExpandableListView chooseType(MatchRankActivity rank, String key) throws InterruptedException {
		pickType(rank, key);
		waitForServer();
		return (ExpandableListView) rank.findViewById(R.id.rank_expand_lv);
	}

	/**
	 * Does not wait for the server: chooseType waits afterwards, and one test holds the server
	 * while picking twice.
	 */
	private static void pickType(MatchRankActivity rank, String key) {
		rank.findViewById(R.id.layout_match_type).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.rank_type_choose);
		for (int i = 0; i < types.getCount(); i++) {
			if (key.equals(((MatchTypes) types.getItemAtPosition(i)).getKey())) {
				// ListView children are only the on-screen rows, so the position is offset by the
				// first visible one; a key that is not listed clicks nothing.
				types.performItemClick(types.getChildAt(i - types.getFirstVisiblePosition()), i, i);
			}
		}
	}

	private static void pullDown(ListView lv) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		// The finger goes down near the top and moves in steps of 50 to y = 400, far enough to
		// start a refresh when lifted.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
		for (int y = 50; y <= 400; y += 50) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, 100, 400, 0));
		waitForServer();
	}

	private static JSONObject seed() throws IOException {
		// The file is read anew on each call, so edits made for one restart never leak into a
		// later seed() call.
		return JSON.parseObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), "UTF-8"));
	}

	/**
	 * The new server is started before the old one is stopped, and the field is replaced, so
	 * waitForServer and the synchronized blocks use the new one.
	 */
	private void restartServer(JSONObject seed) throws IOException {
		BackendServer old = server;
		// Port 0 lets the system pick a free port, which getPort reports for the base URL.
		server = BackendServer.start(0, new ByteArrayInputStream(seed.toJSONString().getBytes("UTF-8")));
		old.stop();
		APIClient.setBaseUrl("http://127.0.0.1:" + server.getPort() + "/ewalking/");
	}

	/** Today's uploads of the members of match 102: 张丽 7000, Bobby 9000, Dave 12000, 李卡 none. */
	private void restartWithTodaySteps() throws IOException {
		JSONObject seed = seed();
		JSONObject steps = seed.getJSONObject("steps");
		// put adds or replaces user 1's entry with one holding only today, while users 2 and 4 get
		// today added to their existing entries.
		steps.put("1", JSON.parseObject("{\"today\":7000}"));
		steps.getJSONObject("2").put("today", 9000);
		steps.getJSONObject("4").put("today", 12000);
		restartServer(seed);
	}

	private static String day(int offset, String pattern) {
		// Uses the default calendar and time zone, so the expected dates follow the same clock the
		// app reads.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	private static int color(View row) {
		// Throws ClassCastException if the row's background is not a plain color.
		return ((ColorDrawable) row.getBackground()).getColor();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Each row's texts of the views, joined by spaces. */
	private static List<String> texts(List<View> rows, int... ids) {
		List<String> list = new ArrayList<String>();
		for (View row : rows) {
			StringBuilder b = new StringBuilder();
			for (int id : ids) {
				// A space is written only before the second and later parts.
				b.append(b.length() > 0 ? " " : "").append(text(row, id));
			}
			list.add(b.toString());
		}
		return list;
	}

	/** The rows a list shows on screen: its children holding the view id. */
	private static List<View> rows(ListView lv, int id) {
		List<View> list = new ArrayList<View>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Children without the id, such as a pull header, are left out.
			if (lv.getChildAt(i).findViewById(id) != null) {
				list.add(lv.getChildAt(i));
			}
		}
		return list;
	}
}
