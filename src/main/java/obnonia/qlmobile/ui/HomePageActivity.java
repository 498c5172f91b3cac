/*
 * Builds a news home screen and a detail screen, driven by replies that arrive as messages on the
 * handler created in onCreate. The chain starts with a type-list request. The type-list reply sets
 * up per-type arrays and requests every type's news in one call. The multi-news reply groups items
 * by type, pairs them into two-item pages and adds one swipeable gallery row per type. Tapping a
 * type name, a popup entry or a gallery half switches to the detail screen, which asks for that
 * type's titles and then for one item's content. The arrays models, models_twonews, markets and
 * tags share one index, the position in the type list.
 */
package obnonia.qlmobile.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.model.News;
import obnonia.qlmobile.model.TwoNews;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.view.PageGallery;
import obnonia.qlmobile.view.PopupMarket;

/**
 * Also serves as the touch listener of every gallery row, so it can tell which half of a page a
 * tap landed on.
 */
public class HomePageActivity extends BaseActivity implements View.OnTouchListener {
	private static final String tag = "HomePageActivity";
	/**
	 * Passed as the length argument of the multi-news request, while count is passed as its num
	 * argument.
	 */
	private static final int num = 80;
	private static final int count = 10;
	
	//左边栏标题 
	private HomePageDetailAdapter adapter_title;
	/**
	 * The same list object is handed to adapter_title, so clearing and refilling it here changes
	 * what the title list shows.
	 */
	private ArrayList<News> models_title;
	private ListView listview_title;
	/**
	 * Item whose titles and content the detail screen shows; both the title reply and the content
	 * reply read it.
	 */
	private News news;

	//主页
	private ScrollView homepage;
	private LinearLayout container;
	/**
	 * One list per news type, in type-list order, holding that type's items as parsed from the
	 * latest multi-news reply.
	 */
	private ArrayList<News>[] models;
	private String[] markets;
	private int[] tags;
	private PopupMarket popupMarket;
	/**
	 * models[i] regrouped into two-item pages for the gallery of row i.
	 */
	private ArrayList<TwoNews>[] models_twonews;
	private ArrayList<PublicData.NEWSTYPEINFO> newsTypeList;
	/**
	 * Type ids, each preceded by ';'; callers drop the first character before sending.
	 */
	private StringBuffer ids = new StringBuffer();

	//显示资讯详细内容
    private TextView tv_0, tv_1, tv_2;
	private LinearLayout detail; 

	private Context context;

	private int halfScreenWidth;
    /**
     * Set on each ACTION_DOWN in onTouch and read by the gallery click that follows it.
     */
    private boolean isLeftClick = false;

	private Button btn_setting;
	private Button btn_back_to_homepage;
    /**
     * Index of the chosen item within its type, reused to highlight and scroll to that row once
     * the title list arrives.
     */
    private int curPosition;
    private TextView tv_simple_0;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage);
		context = this;
		// Each reply carries its kind in arg1; this handler reads the parsed result from the
		// shared app object, not from the message.
		mHandler = new MyHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Both outer codes go through the same arg1 dispatch.
				case 100:
				case 101:
					switch (msg.arg1) {
                        // Type-list reply: sizes every per-type array to the number of types and
                        // fills them in list order.
                        case 85: {
                            newsTypeList = mMyApp.getNewsTypeList();

                            models = new ArrayList[newsTypeList.size()];
                            models_twonews = new ArrayList[newsTypeList.size()];
                            for (int i = 0; i < newsTypeList.size(); i++) {
                                models[i] = new ArrayList<News>();
                                models_twonews[i] = new ArrayList<TwoNews>();
                            }

                            markets = new String[newsTypeList.size()];
                            tags = new int[newsTypeList.size()];
                            for (int i = 0; i < newsTypeList.size(); i++) {
                                markets[i] = " " + newsTypeList.get(i).name;
                                // For types with ids 3 and 7, ids becomes ";3;7" and the request
                                // sends "3;7".
                                ids.append(";").append(newsTypeList.get(i).id);
                                tags[i] = newsTypeList.get(i).id;
                            }

                            // With no types there is nothing to request, so the progress is closed
                            // here and super.handleMessage is skipped; otherwise all types are
                            // requested at once and the market popup is built.
                            if (newsTypeList.size() == 0) {
                                closeProgress();
                                Toast.makeText(mContext, "没有资讯列表.", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                //请求多资讯
                                RequestNewsMulList(ids.toString().substring(1), count, num);
                                initPopupWindow(markets);
                            }
                            break;
                        }

                        case 91: {

                            long pre = System.currentTimeMillis();

                            // Empties the previous grouping so a refresh does not append to old
                            // items.
                            for (int i = 0; i < newsTypeList.size(); i++) {
                                models[i].clear();
                                models_twonews[i].clear();
                            }

                            ArrayList<PublicData.NEWSMULINFO> list = mMyApp.getNewsMulList();
                            // Each item is compared with every type id; an item whose id matches
                            // no entry in tags is dropped, and one matching two tags is added to
                            // both lists.
                            for (int i = 0; i < list.size(); i++) {
                                for (int j = 0; j < newsTypeList.size(); j++) {
                                    if (list.get(i).id == tags[j]) {
                                        // The date and time are formatted and joined with a space
                                        // into the first News argument; the type id is the last
                                        // argument.
                                        models[j].add(new News(ViewTools.formatDate(String
                                                .valueOf(list.get(i).date))
                                                + " "
                                                + ViewTools.formatTime(String
                                                .valueOf(list.get(i).time)),
                                                list.get(i).title,
                                                list.get(i).content,
                                                list.get(i).addition, list
                                                .get(i).id));
                                    }
                                }
                            }

                            //合并
                            try {
                                // A type with 5 items yields 3 pages: items 0-1, 2-3, and 4 with a
                                // blank right half.
                                for (int i = 0; i < models.length; i++) {
                                    ArrayList<News> list_ = models[i];
                                    // Pairs items two at a time: item k fills the left half of a
                                    // page and item k+1 the right; an odd-sized list leaves the
                                    // right half of its last page empty.
                                    for (int k = 0; k < list_.size(); k = k + 2) {
                                        News news1 = list_.get(k);
                                        String field_1_1 = news1.getField_1();
                                        String field_2_1 = news1.getField_2();
                                        String field_0_1 = news1.getField_0();

                                        News news2 = k + 1 < list_.size() ? list_.get(k + 1) : new News("", "", "", "", 0);
                                        String field_1_2 = news2.getField_1();
                                        String field_2_2 = news2.getField_2();
                                        String field_0_2 = news2.getField_0();

                                        TwoNews twonews = new TwoNews(field_1_1, field_2_1, field_0_1, field_1_2, field_2_2, field_0_2);
                                        models_twonews[i].add(twonews);
                                    }
                                }
                            } catch (IndexOutOfBoundsException e) {
                                // On this path the container is not cleared, so the rows from the
                                // previous load stay on screen.
                                closeProgress();
                                Toast.makeText(mContext, "Sorry,we made a big bug.", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // One row per news type; a refresh replaces the rows of the last load.
                            container.removeAllViews();
                            // doAppendNews reads markets[i], so rows must be built in type order.
                            for (int i = 0; i < models_twonews.length; i++) {
                                doAppendNews(models_twonews[i], i);
                            }

                            closeProgress();

                            // Marks when the last full load finished; doSendForUpdateAllNews
                            // measures the refresh interval from it.
                            mMyApp.time = System.currentTimeMillis();

                            break;
                        }

                        case 86:
                            // Title-list reply: every row is given the chosen item's field_4, so a
                            // later title tap requests content with that same id.
                            ArrayList<PublicData.NEWTITLE> list = mMyApp.getNewsTitleList();
                            models_title.clear();

                            for (int i = 0; i < list.size(); i++) {
                                PublicData.NEWTITLE tmp = list.get(i);
                                News object = new News(ViewTools.formatDate(String.valueOf(tmp.date)) + " "
                                        + ViewTools.formatTime(String.valueOf(tmp.time)),
                                        tmp.title, "", tmp.addition, news
                                        .getField_4());
                                models_title.add(object);
                            }
                            // The selected index is set before the adapter is redrawn, so the row
                            // at curPosition is drawn with the highlight background.
                            adapter_title.setSelectedItem(curPosition);
                            listview_title.setSelection(curPosition);
                            adapter_title.setModels(models_title);
                            adapter_title.notifyDataSetChanged();

                            // Content for the item chosen on the home screen is requested only
                            // after its titles have loaded, which keeps these two replies in
                            // order.
                            RequestNewsContent(news.getField_4(), news.getField_3());
                            break;

                        case 87: {
                            // Content reply: shows the reply's date and time, the title of the
                            // item held in news, and the body.
                            PublicData.NEWSCONTENT content = mMyApp.getNewsContent();
                            tv_0.setText(ViewTools.formatDate(String.valueOf(content.date)) + " " + ViewTools.formatTime(String.valueOf(content.time)));
                            tv_1.setText(news.getField_1());
                            // The body is trimmed and placed below a line break.
                            tv_2.setText("\r\n" + content.content.trim());
                            closeProgress();
                            break;
                        }
                    }
                    break;
				}
				// Reached for every message, except the empty-type and pairing-failure paths,
				// which return early.
				super.handleMessage(msg);
			}
		};

        initViews();

        showProgress();

        //请求资讯列表
		RequestNewsTypeList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(tag, "onResume>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

		// Each return to this activity shows the home screen again and hides the detail screen,
		// whichever one was open.
		if (!homepage.isShown()) {
			homepage.setVisibility(View.VISIBLE);
			btn_back_to_homepage.setVisibility(View.GONE);
		}
		if (detail.isShown()) {
			detail.setVisibility(View.GONE);
		}

		QLMobile.pageId = 33;
		
		// Points the search adapter at this activity's handler, so its replies come here while
		// this screen is shown.
		mMyApp.mSearchAdapter.setHandler(mHandler);
		doSendForUpdateAllNews(System.currentTimeMillis());
	}
	
	/**
	 * 主页定时刷新
	 * @param curTime
	 */
	private void doSendForUpdateAllNews(long curTime) {
		// Zero means no multi-news load has completed yet, and empty ids mean this instance's type
		// list has not arrived. The initial load started in onCreate is still pending, so no
		// refresh is sent here.
		if (mMyApp.time == 0 || ids.length() == 0) {
			return;
		}

		// With time 10000, curTime 70000 and period 30000, duration 60000 exceeds period and all
		// types are requested again.
		long duration = curTime - mMyApp.time;
		if (duration > mMyApp.period) {
			RequestNewsMulList(ids.toString().substring(1), count, num);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Looks up the views and wires the buttons and the title list; onCreate calls this before any
	 * request, so the handler can rely on these views.
	 */
	@Override
	protected void initViews() {
		super.initViews();
		
		btn_setting = (Button) findViewById(R.id.btn_setting);
		btn_setting.setOnClickListener(listener);

		container = (LinearLayout) findViewById(R.id.container);
		homepage = (ScrollView) findViewById(R.id.homepage_view);

		detail = (LinearLayout) findViewById(R.id.detail);
		btn_back_to_homepage = (Button) findViewById(R.id.btn_back_to_homepage);
		btn_back_to_homepage.setOnClickListener(listener);

		tv_0 = (TextView) findViewById(R.id.tv_0);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_simple_0 = (TextView) findViewById(R.id.tv_simple_0);

		//标题列表
		models_title = new ArrayList<News>();
		listview_title = (ListView) findViewById(R.id.listview);
		adapter_title = new HomePageDetailAdapter(this, models_title);
		listview_title.setAdapter(adapter_title);
		listview_title.setScrollContainer(false);

		// Tapping a title highlights it at once and loads its content; the titles themselves are
		// not requested again.
		listview_title.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//点击标题触发
				adapter_title.setSelectedItem(position);
				adapter_title.notifyDataSetChanged();


                showProgress();

				// Replacing news here makes the content reply show this row's title.
				news = (News) adapter_title.getItem(position);

				RequestNewsContent(models_title.get(position).getField_4(), models_title.get(position).getField_3());
			}
		});
	}
	
	/**
	 * 请求资讯列表
	 */
	private void RequestNewsTypeList() {
		// The handler is registered and the shared list emptied before sending, so the reply is
		// read into a fresh list and delivered here.
		mMyApp.setMainHandler(mHandler);
		mMyApp.getNewsTypeList().clear();
		globalNetProcess.RequestNewsTypeList(mMyApp.mNetClass, 1, "");
	}

    /**
     * 请求多资讯
     */
    private void RequestNewsMulList(String ids, int num, int length) {
        // Clearing first keeps items from a previous load out of the next grouping.
        mMyApp.setMainHandler(mHandler);
        mMyApp.getNewsMulList().clear();
        globalNetProcess.RequestNewsMulList(mMyApp.mNetClass, ids, num, length);
    }

	/**
	 * 从某市场的位置,跳转到细节页面,也就是,把某市场的资讯标题都填充进去
	 * @param pos
	 */
	private void changeToDetailPage(final int pos, final int position) {
		// Out-of-range indexes are ignored without any message. For a type with 5 items, the right
		// half of its last page asks for index 5, which is not below 5, so the detail screen does
		// not open.
		if (pos < models.length) {
			if (position < models[pos].size()) {
				homepage.setVisibility(View.GONE);
				detail.setVisibility(View.VISIBLE);
				btn_back_to_homepage.setVisibility(View.VISIBLE);
				
				showProgress();

				// Position is stored before the title request so that the title reply can restore
				// the selection.
				curPosition = position;

				news = models[pos].get(position);
				// Requests the titles of this item's field_4 id starting at 0; the content request
				// follows in the title reply.
				RequestNewsTitle(news.getField_4(), 0, 30);
	
				tv_simple_0.setText(markets[pos]);
			}
		}
	}
	
	private void RequestNewsTitle(int id, int start, int num) {
		mMyApp.setMainHandler(mHandler);
		mMyApp.getNewsTitleList().clear();
		globalNetProcess.RequestNewsTitle(mMyApp.mNetClass, id, start, num, "", 1);
	}
	
	private void RequestNewsContent(int id, String addition) {
		// Unlike the other requests, no shared list is cleared, as content is read as a single
		// object.
		mMyApp.setMainHandler(mHandler);
		globalNetProcess.RequestNewsContent(mMyApp.mNetClass, id, addition);
	}
	
	/**
	 * Handles the settings button and the back button.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_setting:
				// The popup exists only after the type-list reply has been handled; before that
				// the button does nothing.
				if (popupMarket != null) {
					popupMarket.showAsDropDown(v, 0, 0);
				}
				break;
			case R.id.btn_back_to_homepage:
                homepage.setVisibility(View.VISIBLE);
                detail.setVisibility(View.GONE);
                btn_back_to_homepage.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Rows are rebuilt from the cached pages without a network request, so each page is laid
		// out again with the current half widths.
		if (mOrientation != newConfig.orientation) {
			if (container.getChildCount() > 0) {
				container.removeAllViews();
			}
			
			// models_twonews is set only after the type list has loaded. A rotation before that
			// leaves the container empty.
			for (int i = 0; models_twonews != null && i < models_twonews.length; i++) {
				doAppendNews(models_twonews[i], i);
			}
		}
	}

	private void initPopupWindow(String[] markets) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myView = layoutInflater.inflate(R.layout.popup_market, null, false);
		
		// Popup entries follow the order of markets, so a chosen position is also an index into
		// models.
		popupMarket = new PopupMarket(mMyApp, myView, markets);
		popupMarket.setOnItemClick(new PopupMarket.OnPopupItemClickListener() {
			// Opens the detail screen at the first item of the chosen type.
			public void onItemClick(int position) {
				changeToDetailPage(position, 0);
			}
		});
	}

	//滑动翻页的资讯行
	private void doAppendNews(ArrayList<TwoNews> models_twonews, final int index) {
		// Builds one type row: a clickable type name, five page dots and a gallery of pages, then
		// adds it to the container.
		View view = LayoutInflater.from(context).inflate(R.layout.row_news_page, null);

		//先处理市场名称,处理跳转
		TextView newType = (TextView) view.findViewById(R.id.item_newsType);
		newType.setText(markets[index]);
		newType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeToDetailPage(index, 0);
			}
		});

        //点
        final ImageView[] simple_item_pages = {
                ((ImageView) view.findViewById(R.id.simple_item_page_0)),
                ((ImageView) view.findViewById(R.id.simple_item_page_1)),
                ((ImageView) view.findViewById(R.id.simple_item_page_2)),
                ((ImageView) view.findViewById(R.id.simple_item_page_3)),
                ((ImageView) view.findViewById(R.id.simple_item_page_4))
        };

        //再处理自定义图库
        PageGallery gallery = (PageGallery) view.findViewById(R.id.gallery);
		// set adapter
		GalleryAdapter galleryAdapter = new GalleryAdapter(this, models_twonews);
		// The adapter holds the passed list itself, so the row shows whatever that list contains
		// when it is drawn.
		gallery.setAdapter(galleryAdapter);
		//设置图库间距
		gallery.setSpacing(10);
		// 记录点击位置
		gallery.setOnTouchListener(this);
		// 更新页码指示点
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only the dot at the selected page index is shown as on; pages with index 5 or
				// more light no dot.
				for (int j = 0; j < simple_item_pages.length; j++) {
					if (j == position) {
						simple_item_pages[j].setImageResource(R.drawable.on);
					} else {
						simple_item_pages[j].setImageResource(R.drawable.off);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Without pages, no click listener is set on the gallery.
		if (models_twonews.size() > 0) {
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Page 2 maps to item 4 when the tap was on the left half and to item 5 when
					// it was on the right.
					if (isLeftClick) {
						changeToDetailPage(index, 2 * position);
					} else {
						changeToDetailPage(index, 2 * position + 1);
					}
				}
			});
		}

		//再把父控件放上去
		container.addView(view);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The split uses the app's view width, not the gallery's: with a width of 1024,
				// taps with x below 512 count as left.
				halfScreenWidth = mMyApp.mViewWidth >> 1;

				float x = event.getX();
				if (x < halfScreenWidth) {
					isLeftClick = true;
				} else {
					isLeftClick = false;
				}
				break;
		}

		// Returning false leaves the event to the gallery, so swiping and item clicks still work.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does not call super and returns false, so no key is consumed here.
		return false;
	}
	
	@Override
	public void Refresh() {
		super.Refresh();
	}
	
	/**
	 * 首页adapter
	 */
	class GalleryAdapter extends BaseAdapter {
		private ArrayList<TwoNews> models;
		private Context context;
		
		public ArrayList<TwoNews> getModels() {
			return models;
		}

		public void setModels(ArrayList<TwoNews> models) {
			this.models = models;
		}

		GalleryAdapter(Context context_, ArrayList<TwoNews> models) {
			context = context_;
			this.models = models;
		}

		@Override
		public int getCount() {
			// Each page is one TwoNews, so the gallery has half as many pages as the type has
			// items, rounded up.
			return models.size();
		}

		@Override
		public Object getItem(int position) {
			return models.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(mContext);
				convertView = layoutInflater.inflate(R.layout.row_twonews_page, null);
			}

			View part_0 = convertView.findViewById(R.id.part_0);
			View part_1 = convertView.findViewById(R.id.part_1);
			// Each half is made half the app view width wide, so two items fill one page; with 800
			// each half is 400.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mMyApp.mViewWidth >> 1, LinearLayout.LayoutParams.WRAP_CONTENT);
			part_0.setLayoutParams(params);
			part_1.setLayoutParams(params);

			TextView[] tv = { (TextView) convertView.findViewById(R.id.simple_item_100),
					(TextView) convertView.findViewById(R.id.simple_item_111),
					(TextView) convertView.findViewById(R.id.simple_item_112),
					(TextView) convertView.findViewById(R.id.simple_item_113),
					(TextView) convertView.findViewById(R.id.simple_item_114),
					(TextView) convertView.findViewById(R.id.simple_item_115)
			};


			// The six views take the page's fields 0 to 5 in order.
			TwoNews twonews = (TwoNews) getItem(position);
			tv[0].setText(twonews.getField_0());
			tv[1].setText(twonews.getField_1());
			tv[2].setText(twonews.getField_2());
			tv[3].setText(twonews.getField_3());
			tv[4].setText(twonews.getField_4());
			tv[5].setText(twonews.getField_5());

			return convertView;
		}
	}

	/**
	 * 展示详细页面的资讯标题
	 */
	class HomePageDetailAdapter extends BaseAdapter {
		private ArrayList<News> models;
		private Context context;
		/**
		 * Starts at 0 and is set from curPosition or a title tap; getView compares every position
		 * with it.
		 */
		private int selectedItem;
		
		public int getSelectedItem() {
			return selectedItem;
		}

		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
		}

		public ArrayList<News> getModels() {
			return models;
		}

		public void setModels(ArrayList<News> models) {
			this.models = models;
		}

		HomePageDetailAdapter(Context context_, ArrayList<News> models) {
			context = context_;
			this.models = models;
		}

		@Override
		public int getCount() {
			return models.size();
		}

		@Override
		public Object getItem(int position) {
			return models.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_simple_list_item_2_for_news, null);
			}

			TextView[] tv = new TextView[3];
			tv[0] = (TextView) convertView.findViewById(R.id.simple_item_0);
			tv[1] = (TextView) convertView.findViewById(R.id.simple_item_1);
			tv[0].setText(models.get(position).getField_0());
			tv[1].setText(models.get(position).getField_1());
			tv[1].setTag(models.get(position).getField_3());
			// Every row's background is set each time it is drawn, so a reused row does not keep
			// an old highlight.
			if (position == selectedItem) {
				convertView.setBackgroundResource(R.drawable.bg_newslist_h);
			} else {
				convertView.setBackgroundResource(R.drawable.selector_news_list);
			}

			return convertView;
		}
	}
}
