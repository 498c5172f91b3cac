/*
 * Implements a search popup with an on-screen keypad. Key presses append their label to a buffer
 * that tv_search mirrors, and each edit reruns the filter of the application's shared search
 * adapter that the ListView shows. Picking a row, or confirming while rows are visible, sets
 * QLMobile.pageId to 11 and forwards to the BaseActivity given by setParent. Closing the popup
 * empties the buffer and the filter, so it reopens blank.
 */
package obnonia.qlmobile.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.ui.BaseActivity;

public class PopupSearch extends PopupWindow {
	private QLMobile mMyApp;
	private BaseActivity mParent;
	private TextView tv_search;
	/**
	 * Holds the typed text; tv_search is updated after every change so the two match.
	 */
	private StringBuffer sb;
	private int mThreshold = 1;
	private int maxLength = 8; // max length of the search text

	public PopupSearch(final QLMobile application, View parent) {
		// The FILL_PARENT width is overridden just below by a fixed 350 pixels.
		super(parent, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.mMyApp = application;
		setWidth(350);
		setBackgroundDrawable(mMyApp.getResources().getDrawable(R.drawable.bg_popup_2));
		tv_search = (TextView) parent.findViewById(R.id.tv_search);
		sb = new StringBuffer();
		
		final ListView listview = (ListView) parent.findViewById(R.id.listview);
		// The adapter belongs to the application object, so filtering here changes what any other
		// view bound to mSearchAdapter shows.
		listview.setAdapter(mMyApp.mSearchAdapter);
		// Applies the filter for whatever text tv_search holds at construction.
		filter(tv_search);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				QLMobile.pageId = 11;
				onSearchItemClick(view, position);
			}
		});

		// Slots 0-9 hold digit keys, 10 a placeholder, 11-15 the prefix keys and 16-41 the letters
		// A-Z.
		final Button[] btns = new Button[42];
        btns[0] = (Button) parent.findViewById(R.id.btn_0);
        btns[1] = (Button) parent.findViewById(R.id.btn_1);
        btns[2] = (Button) parent.findViewById(R.id.btn_2);
        btns[3] = (Button) parent.findViewById(R.id.btn_3);
        btns[4] = (Button) parent.findViewById(R.id.btn_4);
        btns[5] = (Button) parent.findViewById(R.id.btn_5);
        btns[6] = (Button) parent.findViewById(R.id.btn_6);
        btns[7] = (Button) parent.findViewById(R.id.btn_7);
        btns[8] = (Button) parent.findViewById(R.id.btn_8);
        btns[9] = (Button) parent.findViewById(R.id.btn_9);
        // A detached Button that is never displayed, so the loop below finds a non-null button in
        // every slot.
        btns[10] = new Button(application);    // 占位符
        btns[11] = (Button) parent.findViewById(R.id.btn_600);
        btns[12] = (Button) parent.findViewById(R.id.btn_601);
        btns[13] = (Button) parent.findViewById(R.id.btn_000);
        btns[14] = (Button) parent.findViewById(R.id.btn_002);
        btns[15] = (Button) parent.findViewById(R.id.btn_300);
        btns[16] = (Button) parent.findViewById(R.id.btn_A);
        btns[17] = (Button) parent.findViewById(R.id.btn_B);
        btns[18] = (Button) parent.findViewById(R.id.btn_C);
        btns[19] = (Button) parent.findViewById(R.id.btn_D);
        btns[20] = (Button) parent.findViewById(R.id.btn_E);
        btns[21] = (Button) parent.findViewById(R.id.btn_F);
        btns[22] = (Button) parent.findViewById(R.id.btn_G);
        btns[23] = (Button) parent.findViewById(R.id.btn_H);
        btns[24] = (Button) parent.findViewById(R.id.btn_I);
        btns[25] = (Button) parent.findViewById(R.id.btn_J);
        btns[26] = (Button) parent.findViewById(R.id.btn_K);
        btns[27] = (Button) parent.findViewById(R.id.btn_L);
        btns[28] = (Button) parent.findViewById(R.id.btn_M);
        btns[29] = (Button) parent.findViewById(R.id.btn_N);
        btns[30] = (Button) parent.findViewById(R.id.btn_O);
        btns[31] = (Button) parent.findViewById(R.id.btn_P);
        btns[32] = (Button) parent.findViewById(R.id.btn_Q);
        btns[33] = (Button) parent.findViewById(R.id.btn_R);
        btns[34] = (Button) parent.findViewById(R.id.btn_S);
        btns[35] = (Button) parent.findViewById(R.id.btn_T);
        btns[36] = (Button) parent.findViewById(R.id.btn_U);
        btns[37] = (Button) parent.findViewById(R.id.btn_V);
        btns[38] = (Button) parent.findViewById(R.id.btn_W);
        btns[39] = (Button) parent.findViewById(R.id.btn_X);
        btns[40] = (Button) parent.findViewById(R.id.btn_Y);
        btns[41] = (Button) parent.findViewById(R.id.btn_Z);
		for (int i = 0; i < btns.length; i++) {
			btns[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The length check runs before appending, so a key whose label is longer than
					// one character can carry the text past maxLength, e.g. 7 + 3 = 10 characters.
					if(sb.length() < maxLength){
						sb.append(((Button) v).getText().toString());
						tv_search.setText(sb.toString());
						filter(tv_search);
					}
				}
			});
		}

		Button btn_sure = (Button) parent.findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When any row is on screen, confirm acts as a click on position 0, using the
				// first visible row view; when no rows are shown it just closes.
				if(listview.getChildCount() > 0){
					QLMobile.pageId = 11;
					onSearchItemClick(listview.getChildAt(0), 0);
				}else{
					dismiss();
				}
			}
		});
		
		Button btn_close = (Button) parent.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();	
			}
		});
		
		// Both delete keys behave the same: each removes one character, even if that character
		// came from a multi-character key.
		ImageButton btn_del_1 = (ImageButton) parent.findViewById(R.id.btn_del_1);
		ImageButton btn_del_2 = (ImageButton) parent.findViewById(R.id.btn_del_2);
		btn_del_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sb.length() > 0){
					sb.deleteCharAt(sb.length() - 1);
					tv_search.setText(sb.toString());
					filter(tv_search);
				}
			}
		});
		btn_del_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sb.length() > 0){
					sb.deleteCharAt(sb.length() - 1);
					tv_search.setText(sb.toString());
					filter(tv_search);
				}
			}
		});
		
		
		final View tablelayout_number = parent.findViewById(R.id.tablelayout_number);
		final View tablelayout_char = parent.findViewById(R.id.tablelayout_char);
		final Button btn_toggle = (Button) parent.findViewById(R.id.btn_toggle);
		btn_toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label shows which keypad is hidden: "ABC" means the digit pad is visible, so
				// the pads swap and the label becomes "123", and the reverse.
				if(btn_toggle.getText().toString().startsWith("ABC")){
					tablelayout_number.setVisibility(View.GONE);
					tablelayout_char.setVisibility(View.VISIBLE);
					btn_toggle.setText("123");
				}else{
					tablelayout_char.setVisibility(View.GONE);
					tablelayout_number.setVisibility(View.VISIBLE);
					btn_toggle.setText("ABC");
				}
			}
		});
		
		// Resets on every dismiss, whether from close, confirm with no rows or a touch outside, so
		// stale text never filters the shared adapter.
		setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				sb.setLength(0);
				tv_search.setText("");
				filter(tv_search);
			}
		});

	}
	
	private void filter(TextView tv_search) {
		// Filter.filter runs asynchronously, so the list updates a moment after the text changes.
		mMyApp.mSearchAdapter.getFilter().filter(tv_search.getText());
	}

	private void onSearchItemClick(View view, int position) {
		// Without a parent set, item clicks and confirm do nothing beyond setting pageId.
		if (mParent != null) {
			mParent.onSearchItemClick(view, position);
		}
	}
	
	/**
	 * Performs the same reset as dismiss without closing the popup.
	 */
	public void clearText() {
		sb.setLength(0);
		tv_search.setText("");
		filter(tv_search);
	}

	public void setParent(BaseActivity parent) {
		this.mParent = parent;
	}


}
