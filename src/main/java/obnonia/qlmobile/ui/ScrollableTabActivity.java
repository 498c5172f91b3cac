/*
 * Runs a tab screen whose tabs are radio buttons built from a list of TabItem entries, with a
 * content area that hosts the decor view of a child activity. Callers add tabs and set the style
 * and background images, call initTab after setContentView, then call commit to build the buttons.
 * updateTab rebuilds the buttons for a new size and keeps the current tab checked. A tap or
 * setCurrentTab checks a button, and changeTab then asks onTabChanged before starting the tab's
 * intent through the LocalActivityManager under the id "tab" plus its menu id. startGroupActivity
 * moves the returned window into contentViewLayout.
 */
package obnonia.qlmobile.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.view.RadioStateDrawable;

/**
 * ActivityGroup with a scrollable tab bar (R.id.bottomMenu, a RadioGroup inside the
 * HorizontalScrollView R.id.bottomBar) and a content area (R.id.contentViewLayout) that shows the
 * window of the activity started for the current tab.
 */
public class ScrollableTabActivity extends ActivityGroup implements View.OnClickListener {

	/**
	 * Button ids are this base plus the tab index, so onClick gets the index back by subtraction:
	 * id 0x1000 + 3 gives tab 3.
	 */
	private static final int TAB_ID_BASE = 0x1000;

	protected ViewGroup contentViewLayout;
	/**
	 * Captured once in initTab and set on the content area again at every commit.
	 */
	protected ViewGroup.MarginLayoutParams contentViewLayoutParams;
	/**
	 * Decor view last put into the content area; startGroupActivity compares against it so it does
	 * not add the same window twice.
	 */
	protected View m_lastView;
	/**
	 * Tab that changeTab checks again when onTabChanged refuses a change.
	 */
	protected int m_LastTabIndex;

	private RadioGroup mBottomMenu;
	private ArrayList<TabItem> mTabs = new ArrayList<TabItem>();
	/**
	 * Only the value 1 selects the background-image branch in getTabDrawable; any other value
	 * draws icons.
	 */
	private int mTabStyle;				// 0 图标+文字, 1 背景图+文字
	private int mBarWidth;
	private int mTabHeight;
	/**
	 * Stays -1 until a tab is checked, and getMenuId turns that into 0.
	 */
	private int mCurrentTab = -1;
	/**
	 * Even slots hold the highlighted image and odd slots the normal one, in pairs for the middle,
	 * the left end and the right end. A zero left or right image falls back to the middle pair.
	 */
	private int[] mBKImage = new int[6];	// 高亮/普通: 中间, 最左, 最右

	private static class TabItem {
		String title;
		int menuId;
		Bitmap icon;
		int iconRes;
		Intent intent;
	}

	public void addTab(String title, int menuId, Bitmap icon, Intent intent) {
		TabItem item = new TabItem();
		item.title = title;
		item.menuId = menuId;
		item.icon = icon;
		item.intent = intent;
		mTabs.add(item);
	}

	public void addTab(String title, int menuId, int iconRes, Intent intent) {
		addTab(title, menuId, (Bitmap) null, intent);
		// The Bitmap overload is reused with a null icon, and the resource is set on the entry it
		// just appended, so getTabDrawable falls through to iconRes.
		mTabs.get(mTabs.size() - 1).iconRes = iconRes;
	}

	public void setTabStyle(int style) {
		mTabStyle = style;
	}

	public void setTabBKImage(int hl, int bg) {
		mBKImage[0] = hl;
		mBKImage[1] = bg;
	}

	public void setTabBKImage_Left(int hl, int bg) {
		mBKImage[2] = hl;
		mBKImage[3] = bg;
	}

	public void setTabBKImage_Right(int hl, int bg) {
		mBKImage[4] = hl;
		mBKImage[5] = bg;
	}

	/**
	 * Call after setContentView: finds the bar and the content area.
	 */
	public void initTab(int barWidth, int tabHeight) {
		mBarWidth = barWidth;
		mTabHeight = tabHeight;
		contentViewLayout = (ViewGroup) findViewById(R.id.contentViewLayout);
		contentViewLayoutParams = (ViewGroup.MarginLayoutParams) contentViewLayout.getLayoutParams();
		mBottomMenu = (RadioGroup) findViewById(R.id.bottomMenu);
	}

	public void updateTab(int barWidth, int tabHeight) {
		mBarWidth = barWidth;
		mTabHeight = tabHeight;
		// commit leaves every button unchecked, so the tab that was current before the rebuild is
		// checked again; checkTab does not start its activity again.
		int current = mCurrentTab;
		commit();
		checkTab(current);
	}

	/**
	 * Builds the tab bar; each tab is no narrower than 1.5 times its height, beyond that the bar
	 * scrolls.
	 */
	public void commit() {
		contentViewLayout.setLayoutParams(contentViewLayoutParams);
		mBottomMenu.clearCheck();
		mBottomMenu.removeAllViews();
		int num = mTabs.size();
		if (num == 0) {
			return;
		}
		// Example: a bar 800 wide with 4 tabs 60 high gives max(200, 90) = 200. With 10 tabs it
		// gives max(80, 90) = 90, so the row is 900 wide and scrolls.
		int width = Math.max(mBarWidth / num, mTabHeight * 3 / 2);
		for (int i = 0; i < num; i++) {
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[] {android.R.attr.state_checked}, getTabDrawable(i, true, width));
			// The empty state set matches any state, so it must be added after the checked state
			// to act as the fallback.
			drawable.addState(new int[] {}, getTabDrawable(i, false, width));
			RadioButton button = new RadioButton(this);
			button.setId(TAB_ID_BASE + i);
			// Removing the radio circle leaves the drawn background as the whole tab.
			button.setButtonDrawable((Drawable) null);
			button.setBackgroundDrawable(drawable);
			button.setPadding(0, 0, 0, 0);
			button.setOnClickListener(this);
			mBottomMenu.addView(button, new RadioGroup.LayoutParams(width, mTabHeight));
		}
	}

	private Drawable getTabDrawable(int index, boolean highlight, int width) {
		TabItem item = mTabs.get(index);
		RadioStateDrawable drawable;
		int shade = highlight ? RadioStateDrawable.SHADE_WHITE : RadioStateDrawable.SHADE_GRAY;
		if (mTabStyle == 1) {
			int pos = 0;
			// With a single tab the left-end image wins, because index 0 is tested first.
			if (index == 0 && mBKImage[2] != 0) {
				pos = 2;
			} else if (index == mTabs.size() - 1 && mBKImage[4] != 0) {
				pos = 4;
			}
			drawable = new RadioStateDrawable(this, 0, item.title, highlight, shade, width, mTabHeight);
			// pos picks the pair and highlight picks the slot: the first tab, unhighlighted, with
			// a left image set uses mBKImage[3].
			drawable.setBackground_NoIcon(mBKImage[pos + (highlight ? 0 : 1)]);
			drawable.setTextColor_NoIcon(highlight ? Color.WHITE : Color.BLACK);
		} else if (item.icon != null) {
			drawable = new RadioStateDrawable(this, item.icon, item.title, highlight, shade, width, mTabHeight);
		} else {
			drawable = new RadioStateDrawable(this, item.iconRes, item.title, highlight, shade, width, mTabHeight);
		}
		return drawable;
	}

	public int getMenuId(int index) {
		return (index >= 0 && index < mTabs.size()) ? mTabs.get(index).menuId : 0;
	}

	public int getCurrentTabByMenuId() {
		return getMenuId(mCurrentTab);
	}

	/**
	 * The first tab with this menu id wins; if none matches, nothing changes.
	 */
	public void setCurrentTabByMenuId(int menuId) {
		for (int i = 0; i < mTabs.size(); i++) {
			if (mTabs.get(i).menuId == menuId) {
				setCurrentTab(i);
				return;
			}
		}
	}

	public void setCurrentTab(int index) {
		setCurrentTab(index, true);
	}

	/**
	 * @param reload true 切换并启动该页的Activity; false 只选中该页
	 */
	public void setCurrentTab(int index, boolean reload) {
		if (index < 0 || index >= mTabs.size()) {
			return;
		}
		checkTab(index);
		if (reload) {
			changeTab(index);
		}
	}

	private void checkTab(int index) {
		// An out-of-range index unchecks every button and is still stored as current, so getMenuId
		// then returns 0.
		if (index >= 0 && index < mTabs.size()) {
			mBottomMenu.check(TAB_ID_BASE + index);
		} else {
			mBottomMenu.clearCheck();
		}
		mCurrentTab = index;
	}

	@Override
	public void onClick(View v) {
		mCurrentTab = v.getId() - TAB_ID_BASE;
		changeTab(mCurrentTab);
	}

	private void changeTab(int index) {
		TabItem item = mTabs.get(index);
		// A refusal checks m_LastTabIndex again and starts nothing.
		if (!onTabChanged(index, item.menuId)) {
			checkTab(m_LastTabIndex);
			return;
		}
		if (item.intent != null) {
			// The local activity manager keys activities by this id, so tabs with the same menu id
			// share one activity. A tab without an intent is only checked.
			startGroupActivity("tab" + item.menuId, item.intent);
		}
	}

	/**
	 * Called when a tab is chosen; returning false keeps the previous tab selected.
	 */
	public boolean onTabChanged(int index, int menuId) {
		return true;
	}

	/**
	 * Starts (or brings back) the activity under this id and shows its window in the content
	 * area; returns false when that window is already showing.
	 */
	public boolean startGroupActivity(String id, Intent intent) {
		Window window = getLocalActivityManager().startActivity(id, intent);
		View view = window == null ? null : window.getDecorView();
		// Nothing changes when no window comes back or when the same decor view is already a child
		// of the content area.
		if (view == null || (view == m_lastView && view.getParent() == contentViewLayout)) {
			return false;
		}
		contentViewLayout.removeAllViews();
		// A view can have only one parent, so a window still attached elsewhere is detached before
		// addView.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		view.setVisibility(View.VISIBLE);
		// Descendants are offered focus before the decor view itself, so the requestFocus below
		// can land inside the child activity's layout.
		view.setFocusableInTouchMode(true);
		((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		contentViewLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.requestFocus();
		m_lastView = view;
		return true;
	}
}
