/*
 * Covers the forums tab against the local server: the feed list with its pages, type filter and
 * per-user cache, a feed's detail with its comments, and posting or commenting through
 * FeedAddActivity. openForums logs alice in and hosts the tab; openDetail and startFor build the
 * next screen from the intent the previous one started. serverPost adds data as another user
 * would, and serverDown points APIClient at a port nothing listens on. row and names build rows
 * through the adapter, so the checks do not depend on which rows are laid out.
 */
package com.vellevan.ewalking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellevan.ewalking.AppTestCase;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.UserSettings;
import com.vellevan.ewalking.http.APIClient;
import com.vellevan.ewalking.http.APIManager;
import com.vellevan.ewalking.model.net.FeedAddRequest;
import com.vellevan.ewalking.model.net.FeedListResponse;

import totem.util.FileUtil;
import totem.widget.PullRefreshListView;

/** The Forums tab: the feed list, a feed with its comments, posting and commenting. */
public class ForumsTest extends AppTestCase {

	@Test
	public void forumsTabListsTheFeedsNewestFirstAndARowOpensItsFeed() throws Exception {
		FeedListActivity list = openForums();
		assertEquals("全部", text(list.getWindow().getDecorView(), R.id.title_textView));
		// Newest first: Dave's feed comes before Bobby's, and each row ends with its comment
		// count.
		assertEquals("[Dave|下班走路回家，40分钟。|来自远山软件|评论(0), Bobby|今天午休绕园区走了三圈。|来自晨光科技|评论(1)]",
				names(lv(list)).toString());
		// Dave's feed has no comments, so its comment area is hidden.
		assertEquals(View.GONE, row(lv(list), 0).findViewById(R.id.layout_comment).getVisibility());
		assertNotNull(((ImageView) row(lv(list), 0).findViewById(R.id.iv_avatar)).getDrawable());
		// The time is shown as yyyy-MM-dd HH:mm.
		assertTrue(text(row(lv(list), 0), R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		ViewGroup comments = (ViewGroup) row(lv(list), 1).findViewById(R.id.layout_comment);
		assertEquals("李卡:明天一起！", ((TextView) comments.getChildAt(0)).getText().toString());

		row(lv(list), 1).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(FeedDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("今天午休绕园区走了三圈。", ((FeedListResponse.Feed) next.getSerializableExtra("feed")).getContent());
	}

	@Test
	public void aNewerRequestCancelsTheOlderOneAndEachTypeFiltersTheFeeds() throws Exception {
		FeedListActivity list = openForums();
		pull(lv(list));
		AsyncHttpClient.waitForPendingRequests(10000); // the refresh of "all" has answered; its callbacks wait
		// Choosing a type while its answer is held back must clear the list at once and show it
		// refreshing.
		synchronized (server) { // the server holds back "mine" meanwhile
			chooseType(list, 4);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, rowCount(lv(list)));
			assertTrue(((PullRefreshListView) lv(list)).isRefreshing());
		}
		// After both answers arrive, the list for "自己" is still empty: the older answer for "全部"
		// did not fill it.
		waitForServer();
		assertEquals("自己", text(list.getWindow().getDecorView(), R.id.title_textView));
		assertEquals(0, rowCount(lv(list)));
		assertEquals(list.getString(R.string.has_no_feed), ShadowToast.getTextOfLatestToast());

		chooseType(list, 2);
		waitForServer();
		assertEquals(1, rowCount(lv(list)));
		assertEquals("Bobby", text(row(lv(list), 0), R.id.tv_name));
	}

	@Test
	public void loadMoreFetchesTheNextPageUntilAShortOne() throws Exception {
		// Ten feeds by user 3, posted in order, so 第10条 is the newest and heads the list.
		for (int i = 1; i <= 10; i++) {
			serverPost("3", "第" + i + "条", null);
		}
		FeedListActivity list = openForums();
		ListView lv = lv(list);
		// The first page holds 10 rows; scrolling to its end loads the remaining 2 feeds, a short
		// page, after which loading more stops.
		assertEquals(10, rowCount(lv));
		assertEquals("第10条", text(row(lv, 0), R.id.tv_content));
		scrollToEnd(lv);
		assertEquals(12, rowCount(lv));
		assertEquals("第1条", text(row(lv, 9), R.id.tv_content));
		assertEquals("今天午休绕园区走了三圈。", text(row(lv, 11), R.id.tv_content));
		assertFalse(((PullRefreshListView) lv).isLoadingMore());
		pull(lv);
		waitForServer();
		// A pull reloads from the first page, back to 10 rows.
		assertEquals(10, rowCount(lv));
	}

	@Test
	public void theFirstPageOfAllIsCachedPerUserAndShownOnlyWhenTheFirstLoadFails() throws Exception {
		FeedListActivity first = openForums();
		// The first page of "全部" is written to the file feed_list1.
		String cached = FileUtil.readFile(first, "feed_list1");
		assertTrue(cached, cached.contains("下班走路回家") && cached.contains("今天午休"));

		serverDown();
		MainActivity main = (MainActivity) first.getParent();
		// Hosting the tab again builds a new list whose first load fails, so it falls back to the
		// stored page.
		FeedListActivity list = hostTab(main, MainActivity.TAB_FORUMS);
		waitForServer();
		assertEquals(list.getString(R.string.loading_server_failure), ShadowToast.getTextOfLatestToast());
		assertEquals("Dave", text(row(lv(list), 0), R.id.tv_name));
		assertEquals(2, rowCount(lv(list)));
		pull(lv(list));
		waitForServer();
		// A pull that also fails keeps the two rows instead of adding the cache again.
		assertEquals(2, rowCount(lv(list)));

		// a closed list stops listening for the refresh broadcast
		Intent refresh = new Intent(FeedListActivity.BROADCAST_RECEIVER_REFRESH);
		int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).size();
		// Creating and destroying a list must leave the number of receivers for the refresh
		// broadcast unchanged.
		Robolectric.buildActivity(FeedListActivity.class).setup().destroy();
		assertEquals(listening, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).size());
	}

	@Test
	public void postingFromTheForumsSharesStoresAndRefreshesTheList() throws Exception {
		FeedListActivity list = openForums();
		// With auto-share on, the hint and the sharing toast mention the share.
		UserSettings.getInstance().setAutoShare2SinaWeibo(true);
		list.nvGetRightButton().performClick();
		// Request code 0 is for a new post; the comment screen uses 1.
		FeedAddActivity add = startFor(list, 0, FeedAddActivity.class);
		assertEquals("发布动态", text(add.getWindow().getDecorView(), R.id.navigation_title_textView));
		EditText content = (EditText) add.findViewById(R.id.et_content);
		assertEquals("说点什么吧，同时分享到新浪微博", content.getHint().toString());
		assertEquals("150", text(add.getWindow().getDecorView(), R.id.tv_left_count));
		content.setText("饭后散步半小时");
		// The counter shows 150 minus the length: 7 characters leave 143.
		assertEquals("143", text(add.getWindow().getDecorView(), R.id.tv_left_count));
		add.nvGetRightButton().performClick();
		waitForServer();
		assertTrue(ShadowToast.showedToast(add.getString(R.string.sharing)));
		assertTrue(ShadowToast.showedToast(add.getString(R.string.publish_success)));
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// The list reloads after the post, so alice's new feed heads it.
		assertEquals("张丽|饭后散步半小时|来自晨光科技|评论(0)", names(lv(list)).get(0));
		assertFalse(add.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The post screen closes only after 500 ms of looper time.
		assertTrue(add.isFinishing());
	}

	@Test
	public void aFeedShowsOnTopWithItsCommentsTwoAPage() throws Exception {
		FeedListActivity list = openForums();
		// Item positions include the header, so header count + 1 is the second feed, Bobby's.
		String bobsFeed = ((FeedListResponse.Feed) lv(list).getItemAtPosition(lv(list).getHeaderViewsCount() + 1)).getId();
		serverPost("4", "我也去", bobsFeed);
		serverPost("5", "算我一个", bobsFeed);
		FeedDetailActivity detail = openDetail(list, 1);
		ListView lv = (ListView) detail.findViewById(R.id.comtent_lv);
		assertEquals("动态详情", text(detail.getWindow().getDecorView(), R.id.navigation_title_textView));
		// The feed comes first, then its comments newest first: user 5's, then user 4's.
		assertEquals("[Bobby|今天午休绕园区走了三圈。|来自晨光科技|评论(1), 陈恩|算我一个|来自青禾医疗, Dave|我也去|来自远山软件]",
				names(lv).toString());
		assertEquals(3, rowCount(lv));
		scrollToEnd(lv);
		// Comments come two to a page, so scrolling loads the older one from 李卡.
		assertEquals(4, rowCount(lv));
		assertEquals("李卡|明天一起！|来自晨光科技", names(lv).get(3));
	}

	@Test
	public void commentingOnAFeedStoresItAndReloadsTheComments() throws Exception {
		FeedDetailActivity detail = openDetail(openForums(), 0);
		detail.nvGetRightButton().performClick();
		FeedAddActivity add = startFor(detail, 1, FeedAddActivity.class);
		assertEquals("评论", text(add.getWindow().getDecorView(), R.id.navigation_title_textView));
		((EditText) add.findViewById(R.id.et_content)).setText("路上注意安全");
		add.nvGetRightButton().performClick();
		waitForServer();
		assertEquals(add.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
		Intent result = shadowOf(add).getResultIntent();
		// Robolectric does not deliver results by itself; this hands the comment screen's result
		// to the detail, which reloads the comments.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), shadowOf(add).getResultCode(), result);
		waitForServer();
		ListView lv = (ListView) detail.findViewById(R.id.comtent_lv);
		// Index 1, just below the feed, holds the newest comment.
		assertEquals("张丽|路上注意安全|来自晨光科技", names(lv).get(1));
	}

	@Test
	public void aPostNeedsOneTo150CharactersAndTheServersRefusalOrAbsenceIsShown() throws Exception {
		login("alice", "alice123");
		FeedAddActivity add = Robolectric.buildActivity(FeedAddActivity.class).setup().get();
		EditText content = (EditText) add.findViewById(R.id.et_content);
		// Empty content sets a field error without sending anything.
		add.nvGetRightButton().performClick();
		assertEquals("请输入动态内容", content.getError().toString());

		content.setText(repeat("走", 151));
		// 151 characters leave -1, and sending is refused locally with a toast.
		assertEquals("-1", text(add.getWindow().getDecorView(), R.id.tv_left_count));
		add.nvGetRightButton().performClick();
		assertEquals("动态不能超过150个字", ShadowToast.getTextOfLatestToast());

		content.setText("   ");
		// Blank text passes the length check; once the server has answered, a refusal is shown and
		// the result stays RESULT_CANCELED.
		add.nvGetRightButton().performClick();
		waitForServer();
		assertEquals("内容应为1到150个字", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());

		serverDown();
		// Exactly 150 characters are allowed through to the request, which fails here because the
		// server is away.
		content.setText(repeat("走", 150));
		add.nvGetRightButton().performClick();
		waitForServer();
		assertEquals(add.getString(R.string.loading_server_failure), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
	}

	// ---- helpers

	private FeedListActivity openForums() throws InterruptedException {
		login("alice", "alice123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForServer();
		((ViewGroup) main.findViewById(R.id.layout_tabs)).getChildAt(3).performClick();
		assertEquals(MainActivity.TAB_FORUMS, main.getTabHost().getCurrentTabTag());
		FeedListActivity list = hostTab(main, MainActivity.TAB_FORUMS);
		waitForServer();
		return list;
	}

	private FeedDetailActivity openDetail(FeedListActivity list, int row) throws InterruptedException {
		row(lv(list), row).performClick();
		FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		waitForServer();
		return detail;
	}

	private static <T extends Activity> T startFor(Activity from, int requestCode, Class<T> cls) {
		// peek leaves the recorded start in place, so a later getNextStartedActivity can still see
		// it.
		ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(cls, started.intent).setup().get();
	}

	private static void chooseType(FeedListActivity list, int index) {
		list.findViewById(R.id.layout_feed_type).performClick();
		ViewGroup types = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The popup's children are the type items, chosen by position.
		types.getChildAt(index).performClick();
	}

	/** Posts straight to the server, as another user's phone would. */
	private static void serverPost(String uid, String content, String feedId) throws InterruptedException {
		FeedAddRequest request = new FeedAddRequest();
		request.setUser_id(uid);
		request.setContent(content);
		request.setFeed_id(feedId);
		// The empty handler ignores the answer; waiting makes sure the post is stored before the
		// test goes on. A null feedId posts a feed, a feed id posts a comment on it.
		APIManager.feedAdd(request, new AsyncHttpResponseHandler());
		waitForServer();
	}

	private static void serverDown() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		APIClient.setBaseUrl("http://127.0.0.1:" + port + "/ewalking/");
	}

	private static ListView lv(FeedListActivity list) {
		return (ListView) list.findViewById(R.id.lv);
	}

	/** The row the list's adapter builds for the i-th item. */
	private static View row(ListView lv, int i) {
		// A null convertView makes the adapter build a new row; positions are offset by the
		// headers.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	/** Each row as name|content|from(|comment count). */
	private static List<String> names(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rowCount(lv); i++) {
			View r = row(lv, i);
			String s = text(r, R.id.tv_name) + "|" + text(r, R.id.tv_content) + "|" + text(r, R.id.tv_from);
			TextView count = (TextView) r.findViewById(R.id.tv_comment_count);
			// Comment rows have no count view, so they give only three fields.
			out.add(count == null ? s : s + "|" + count.getText());
		}
		return out;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Scrolls to the last row, as a finger does: reaching it asks for more. */
	private static void scrollToEnd(ListView lv) throws InterruptedException {
		// getCount includes headers and footers; this is the last data position.
		scrollTo(lv, lv.getCount() - lv.getFooterViewsCount() - 1);
		waitForServer();
	}

	private static void scrollTo(ListView lv, int position) {
		lv.setSelection(position);
		// After setSelection the list is measured and laid out again, so it places its rows and
		// notices that the end was reached.
		lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
	}

	/** A finger scrolls back to the top, pulls the list down and lets go. */
	private static void pull(ListView lv) {
		scrollTo(lv, 0);
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y = 5 and is dragged to 700, well past the point that starts a
		// refresh.
		float[] ys = { 5, 60, 120, 700 };
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
		// pull does not wait; callers decide when the answer may arrive.
		assertTrue(((PullRefreshListView) lv).isRefreshing());
	}

	private static String repeat(String s, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(s);
		}
		return b.toString();
	}
}
