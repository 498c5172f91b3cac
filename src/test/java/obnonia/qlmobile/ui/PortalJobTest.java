/*
 * Checks the client portal, the screens its lists open, and the news tab, against fixed info data.
 * portal sets main and app and waits until the pushes list has rows, the sign that the portal's
 * loading chain has finished; every test calls it before anything else. The other helpers tap
 * bottom-bar menus and list rows, swipe pages and read push titles. Screens open inside
 * MainTabHost's local activity manager, so current idles before reading it. The last test starts
 * under another application class with a trial login and checks that service and buying are
 * refused.
 */
package obnonia.qlmobile.ui;

import static obnonia.qlmobile.host.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.host.AppDriver;
import obnonia.qlmobile.model.ChatMessage;
import obnonia.qlmobile.model.JCRS_SUB;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.trade.fund.NewStockHintActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_SendOrder_Base;
import obnonia.qlmobile.view.PageGallery;
import obnonia.qlmobile.view.SimpleButtonGroup;
import obnonia.qlmobile.view.fund.SimpleImageListView;

/** Client portal (menu 1) and the pages it opens, and news (menu 8), against the stand-in's info data (stubs/data/info.txt). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class PortalJobTest {
	private MainTabHost main;
	private QLMobile app;

	/** Starts the app with the given login and waits for the portal's info chain to end with the my-stock pushes. */
	private HomePageActivity2 portal(Activity start) {
		// start must be the MainTabHost reached after login.
		main = (MainTabHost) start;
		app = (QLMobile) main.getApplication();
		// The portal is taken from app.mHomePageActivity rather than from the current tab's
		// activity.
		HomePageActivity2 home = (HomePageActivity2) app.mHomePageActivity;
		ListView pushes = home.findViewById(R.id.listView_3);
		assertTrue(AppDriver.waitFor(() -> pushes.getCount() > 0, 30000));
		return home;
	}

	private HomePageActivity2 portal() {
		return portal(AppDriver.startToMain());
	}

	private Activity current() {
		// The 300 ms idle lets a click's switch of activity finish before it is read.
		AppDriver.idle(300);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private void tap(int menuId) {
		// Clicks the bar button whose menu id matches; if no position matches, nothing is clicked.
		RadioGroup bar = main.findViewById(R.id.bottomMenu);
		for (int i = 0; i < bar.getChildCount(); i++)
			if (main.getMenuId(i) == menuId)
				bar.getChildAt(i).performClick();
		AppDriver.idle(100);
	}

	/** Taps row or button position of a list, a button group or (its last child) a list with a header. */
	private static void click(View list, int position) {
		// A list wrapped with a header is a ViewGroup whose last child is the AdapterView. For
		// layout_2_listview that is child 1, the same list the tests count directly.
		AdapterView<?> v = list instanceof AdapterView ? (AdapterView<?>) list : (AdapterView<?>) ((ViewGroup) list).getChildAt(((ViewGroup) list).getChildCount() - 1);
		v.performItemClick(v.getChildAt(position), position, position);
		AppDriver.idle(100);
	}

	/** A finger drawn quickly to the left across the view: a scroll, then a fling. */
	private static void swipeLeft(View v) {
		// The finger goes down at 80% of the width, moves 60 px left every 10 ms five times, then
		// lifts 300 px left at 60 ms. That speed makes the gesture a fling.
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f, x = v.getWidth() * 0.8f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 60, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 300, y, 0));
		// the page slides in a runnable that posts itself each frame: run it task by task as the clock moves
		for (int i = 0; i < 100; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/**
	 * Collects the titles of a SimpleImageListView's JCRS_SUB items, in list order.
	 */
	private static List<String> titles(SimpleImageListView list) {
		List<String> l = new ArrayList<String>();
		for (JCRS_SUB s : list.getList())
			l.add(s.title);
		return l;
	}

	@Test
	public void portalFillsItsAccordionsAndHoldingPushes() {
		// a trial tab chosen on an earlier login screen of this process is not the next one's account type
		AppDriver.waitNext(AppDriver.launch(), 10000).findViewById(R.id.btn_tab_1).performClick();
		HomePageActivity2 home = portal();
		// layout_0_listview is a static field of HomePageActivity2.
		assertEquals(3, HomePageActivity2.layout_0_listview.getIconText().size());
		assertEquals("在线客服", HomePageActivity2.layout_0_listview.getIconText().get(2).getText());
		ViewGroup columns = home.findViewById(R.id.linearLayout);
		assertEquals("客户专享", ((TextView) ((ViewGroup) columns.getChildAt(1)).getChildAt(1)).getText().toString());
		// Child 1 of the accordion is its list; the header is child 0.
		assertEquals(2, ((ListView) ((ViewGroup) home.findViewById(R.id.layout_2_listview)).getChildAt(1)).getCount());
		assertEquals("[招商银行：快速拉升，量能放大, 宁德时代：大单买入]", titles(home.findViewById(R.id.listView_3)).toString());
		assertEquals(2, ((ListView) home.findViewById(R.id.listView_4)).getCount());
		assertEquals(3, ((ListView) ((ViewGroup) home.findViewById(R.id.layout_5_listview)).getChildAt(1)).getCount());

		// 持仓股: the pushes for the trade link's holdings (600000, 600036, 000333)
		click(home.findViewById(R.id.layout_3_listview), 1);
		SimpleImageListView held = home.findViewById(R.id.listView_30);
		assertTrue(AppDriver.waitFor(() -> held.getList().size() == 1, 10000));
		assertEquals("[招商银行：快速拉升，量能放大]", titles(held).toString());

		// the holdings' group takes no second tap while its list loads
		SimpleButtonGroup group = home.findViewById(R.id.simpleButtonGroup1);
		// Tapping 1 and then 0 at once leaves 1 selected, because taps are ignored while the list
		// loads. Once the empty text shows, tapping 0 is taken.
		group.getChildAt(1).performClick();
		group.getChildAt(0).performClick();
		assertEquals(1, group.getSelectedPosition());
		assertTrue(AppDriver.waitFor(() -> "无持仓股信息".equals(text(home, R.id.emptyView_ccg)), 10000));
		group.getChildAt(0).performClick();
		assertEquals(0, group.getSelectedPosition());
	}

	@Test
	public void newsShowsTypePagesTitlesBodyAndRefreshes() {
		portal();
		// Menu 8 is news.
		tap(8);
		HomePageActivity news = (HomePageActivity) current();
		ViewGroup rows = news.findViewById(R.id.container);
		assertTrue(AppDriver.waitFor(() -> rows.getChildCount() == 3, 20000));
		View notices = rows.getChildAt(1);
		assertEquals(" 公司公告", text(notices, R.id.item_newsType));
		PageGallery pages = notices.findViewById(R.id.gallery);
		assertEquals(2, pages.getCount()); // three notices: the last page has one
		// The swipe must land on page 1, the second and last page.
		swipeLeft(pages);
		assertEquals(1, pages.getSelectedItemPosition());

		// Tapping the type title opens its list of titles; tv_2 holds the body of the first
		// notice.
		notices.findViewById(R.id.item_newsType).performClick();
		ListView titles = news.findViewById(R.id.listview);
		assertTrue(AppDriver.waitFor(() -> text(news, R.id.tv_2).contains("权益分派方案"), 10000));
		assertEquals(3, titles.getCount());
		// Row 2 is the third notice, whose title shows in tv_1.
		click(titles, 2);
		assertTrue(AppDriver.waitFor(() -> text(news, R.id.tv_2).contains("专利证书"), 10000));
		assertEquals("宁德时代：关于获得专利证书的公告", text(news, R.id.tv_1));

		// back on the tab after [homepage]period: the news are loaded again, the rows replaced
		long loaded = app.time;
		app.time -= app.period + 1;
		tap(1);
		tap(8);
		assertTrue(AppDriver.waitFor(() -> app.time > loaded, 10000));
		assertEquals(3, rows.getChildCount());
	}

	@Test
	public void serviceCentreShowsQuestionsAndWebSegments() {
		HomePageActivity2 home = portal();
		// Row 1 of listView_4 opens the service centre.
		click(home.findViewById(R.id.listView_4), 1);
		ServiceActivity service = (ServiceActivity) current();
		ListView chat = service.findViewById(R.id.service_listview);
		// Four messages: the question at 0 and its reply at 1 are checked.
		assertTrue(AppDriver.waitFor(() -> chat.getCount() == 4, 10000));
		ChatMessage question = (ChatMessage) chat.getItemAtPosition(0), reply = (ChatMessage) chat.getItemAtPosition(1);
		assertEquals("开户咨询", question.title);
		assertEquals("您好，请携带身份证到营业部办理，或通过网上营业厅申请。", reply.content);
		ViewGroup segments = service.findViewById(R.id.selections);
		assertEquals(4, segments.getChildCount()); // 首页 (the list) and the three web services

		segments.getChildAt(2).performClick();
		WebView web = service.findViewById(R.id.service_webview);
		assertEquals(View.GONE, chat.getVisibility());
		// Segment 2 loads page p=3 and hides the chat list. Only the form of the rand and 32-hex
		// flat parameters is checked.
		assertTrue(shadowOf(web).getLastLoadedUrl().matches("http://127\\.0\\.0\\.1/zx\\?p=3&rand=[0-9.E-]+&flat=[0-9a-f]{32}"));

		// the portal's 在线客服 button opens its page in the same screen
		service.findViewById(R.id.btn_back).performClick();
		// Back returns to the same portal instance.
		assertSame(home, current());
		click(home.findViewById(R.id.layout_0_listview), 2);
		// The 在线客服 icon brings back the same ServiceActivity, which loads page p=4.
		assertSame(service, current());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1/zx?p=4&"));
	}

	@Test
	public void columnListShowsItemsAndOpensOne() {
		HomePageActivity2 home = portal();
		ViewGroup columns = home.findViewById(R.id.linearLayout);
		((ViewGroup) columns.getChildAt(0)).getChildAt(0).performClick(); // 决策参考
		// The first column's button opens JCRS_SubActivity, which must list two items.
		JCRS_SubActivity column = (JCRS_SubActivity) current();
		ListView items = column.findViewById(R.id.listview);
		assertTrue(AppDriver.waitFor(() -> items.getCount() == 2, 10000));
		assertEquals("决策参考", text(column, R.id.title));
		// Earlier intents are cleared, so getNextStartedActivity returns the one from this click.
		shadowOf(app).clearNextStartedActivities();
		click(items, 1);
		// Row 1 opens its URL with ACTION_VIEW outside the app.
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://127.0.0.1/zx/jc2", web.getDataString());
	}

	@Test
	public void newIssueBuyIconFillsTheBuyForm() {
		HomePageActivity2 home = portal();
		// Row 1 of the new-issue accordion opens NewStockHintActivity.
		click(home.findViewById(R.id.layout_2_listview), 1);
		NewStockHintActivity hints = (NewStockHintActivity) current();
		ListView list = hints.findViewById(R.id.listview);
		assertTrue(AppDriver.waitFor(() -> list.getChildCount() == 2, 10000));
		assertEquals("瑞迪电子", text(list.getChildAt(1), R.id.simple_item_1));
		// An issue whose subscription is not open gets no listener on its buy icon.
		assertTrue(!list.getChildAt(0).findViewById(R.id.simple_item_11).hasOnClickListeners()); // 华海股份: not open

		// The open issue's buy icon switches to menu 6, trading, and fills the code and the
		// account.
		list.getChildAt(1).findViewById(R.id.simple_item_11).performClick();
		AppDriver.idle(1000);
		SH_TradeBuySell_SendOrder_Base buy = app.mSH_TradeBuySellActivity.m_Layout_Buy;
		assertEquals(6, main.getCurrentTabByMenuId());
		assertEquals("301599", buy.m_edit_code.getText().toString());
		assertEquals("0100000001", buy.m_txt_account.getText().toString());

		// the trade server knows the issue (stubs/data/trade_quotes.txt): the form takes its price and the subscription is accepted
		assertTrue("quote", AppDriver.waitFor(() -> buy.m_txt_amount_max.getText().toString().matches("[1-9][0-9]*"), 10000));
		assertEquals("瑞迪电子", buy.m_txt_name.getText().toString());
		buy.m_edit_trade_amount.setText("500");
		buy.m_button_commit.performClick();
		AppDriver.confirm();
		// After the commit is confirmed, a dialog starting with the order-number label means the
		// order was accepted.
		assertTrue("order", AppDriver.waitFor(() -> AppDriver.dialogMessage().startsWith("委托编号："), 10000));
	}

	/** On a start after a fund account's speed test: server.ini holds no QS list yet. */
	@Test
	@Config(application = StartJobsTest.NextStart.class)
	public void trialAccountGetsItsColumnAndNoServiceOrBuy() {
		// NextStart supplies the start after a fund account's speed test; a trial login is made on
		// tab 1.
		Activity login = AppDriver.waitNext(AppDriver.launch(), 10000);
		login.findViewById(R.id.btn_tab_1).performClick();
		((EditText) login.findViewById(R.id.et_user)).setText("900001");
		((EditText) login.findViewById(R.id.et_pwd)).setText("888888");
		((EditText) login.findViewById(R.id.et_authCode)).setText((String) ReflectionHelpers.getField(login, "mCode"));
		login.findViewById(R.id.btn_login).performClick();
		HomePageActivity2 home = portal(AppDriver.waitNext(login, 30000));
		// A trial portal has no service list and shows its own column in listView_40.
		assertNull(home.findViewById(R.id.listView_4));
		assertEquals("[客户专享：六月理财产品推荐]", titles(home.findViewById(R.id.listView_40)).toString());

		// 在线客服 answers with a toast and stays on the portal.
		click(home.findViewById(R.id.layout_0_listview), 2);
		assertEquals("体验用户不享受此服务。", ShadowToast.getTextOfLatestToast());
		assertSame(home, current());

		click(home.findViewById(R.id.layout_2_listview), 1);
		ListView list = current().findViewById(R.id.listview);
		assertTrue(AppDriver.waitFor(() -> list.getChildCount() == 2, 10000));
		// The buy icon asks for a trade login in a popup, and no trade activity is created.
		list.getChildAt(1).findViewById(R.id.simple_item_11).performClick();
		AppDriver.idle(300);
		assertTrue(((PopupWindow) ReflectionHelpers.getField(main, "mTrade_PopupLogin")).isShowing());
		assertNull(app.mSH_TradeBuySellActivity);
	}
}
