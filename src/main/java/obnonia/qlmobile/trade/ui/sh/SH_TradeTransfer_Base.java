/*
 * Drives the bank/brokerage fund-transfer screens from one inflated LinearLayout, where the
 * subclass type found in onFinishInflate sets mViewType and that value picks the button labels,
 * the visible password rows and the request sent. After inflation it loads the trade config,
 * builds the listener objects, looks up the views and attaches those listeners, sends a fund query
 * unless the type is 5, and fills the bank spinner from the account info on the QLMobile
 * application object. Picking a bank refills the currency spinner. Picking a currency finds the
 * matching BankInfo and lays out the password rows. Network replies arrive on mHandler, which
 * routes each message by msg.what to a proc_ method that updates the fields, the list and the
 * dialogs.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.ui.TradeDetailDialog;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.ui.MsgPrompt;

public class SH_TradeTransfer_Base extends LinearLayout {
	public static final String TAG = "SH_TradeTransfer_Base";
	// 2: bank to stock, 3: stock to bank, 4: bank balance query, 5: transfer history query
	public int mViewType = 2;

	/**
	 * proc_EVENT_ScreenChange indexes this array with positions from heads, so heads may hold at
	 * most five entries.
	 */
	protected static final int[] headIDs = new int[] { R.id.listheader_txt_1,
			R.id.listheader_txt_2, R.id.listheader_txt_3, R.id.listheader_txt_4,
			R.id.listheader_txt_5, };
	/**
	 * heads, names and ids are copied from the app config by initConfig, and names also serves as
	 * the tag list for the detail dialog.
	 */
	public CharSequence[] heads;
	public CharSequence[] names;
	public int[] ids;
	protected static final int LISTNUM_DEFAULT = 50;

	protected TextView mTitleText;
    protected Button m_btn_Back;
    protected Button m_btn_Query;
    public EditText m_edit_money;
    public EditText m_edit_bank_password;
    public EditText m_edit_money_password;
    public Spinner m_spinner_bank;
    public Spinner m_spinner_money;
    public ArrayAdapter<String> m_adapter_bank;
    public ArrayAdapter<String> m_adapter_money;
    public Button m_button_commit;
    public Button m_button_reset;
    public View.OnClickListener m_button_commit_Listener;
    public View.OnClickListener m_button_reset_Listener;
    public AccountInfo.BankInfo m_cur_BankInfo;
    public ArrayList<String> m_ary_bank = new ArrayList<String>();
    public ArrayList<String> m_ary_money = new ArrayList<String>();
    public int m_spinner_index_bank=0;
    public int m_spinner_index_money=0;

	protected ListView mListView;
	protected TradeListAdapter mListAdapter;
	protected ArrayList<TradeListItemView.ListData> mListDatas;
	protected ArrayList<Map<String, String>> mListDetailDatas;
	protected RelativeLayout m_search_layout;
	
	protected TradeDetailDialog mDetailDialog;
	protected boolean mLoading;

	/**
	 * Paging state: onScroll keeps mShowNum and mVisiblePos up to date, and the idle-scroll
	 * handler turns them into mRequestNum and mStartPos for the next request.
	 */
	protected int mShowNum = 0;
	protected int mVisiblePos = 0;
	protected int mCount = 0;
	protected int mTotalNum;
	protected int mRequestNum = LISTNUM_DEFAULT;
	protected int mStartPos = 0;
	protected int mMSGID;
	protected int mmlb;
	/**
	 * Each reply handler overwrites this with the record carried in msg.obj.
	 */
	protected MDBF mdbf=new MDBF();

	protected QLMobile mMyApp;
	protected Dialog mProgress;
	public SH_TradeTransferActivity mParent;
	protected Context mContext;
	/**
	 * Passed to mMyApp.initConfig to pick which trade config fills heads, names and ids.
	 */
	public int _func_id;

	/**
	 * Both constructors cast the application context to QLMobile, which throws ClassCastException
	 * if the application is of another type.
	 */
	public SH_TradeTransfer_Base(Context context) {
		super(context);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext=context;
	}

	public SH_TradeTransfer_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext=context;
	}

	/**
	 * Each block runs only while its field is still null, so later calls neither repeat the
	 * lookups nor rebind listeners. The listener fields must already be built by
	 * initCtrlsListener, because each setOnClickListener call takes the field's value at that
	 * moment.
	 */
	protected void initCtrls() {
		if (mTitleText == null) {
			mTitleText = (TextView) findViewById(R.id.title);
		}

		if (m_btn_Back == null) {
			m_btn_Back = (Button) findViewById(R.id.btn_back);
			m_btn_Back.setOnClickListener(mBtnBackListener);
		}
		
		if (m_btn_Query == null) {
			m_btn_Query = (Button) findViewById(R.id.btn_query);
			m_btn_Query.setOnClickListener(mBtnQueryListener);
		}
		
        // The three edit fields are looked up together, and only when all three are still null.
        if (m_edit_money == null &&
        		m_edit_bank_password == null &&
        		m_edit_money_password == null )
        {
        	m_edit_money = (EditText) findViewById(R.id.edit_money);
        	m_edit_bank_password = (EditText) findViewById(R.id.edit_bank_password);
        	m_edit_money_password = (EditText) findViewById(R.id.edit_money_password);
        }
        
        if (m_button_commit == null && m_button_reset == null)
        {
            m_button_commit = (Button) findViewById(R.id.button_commit);
            if (m_button_commit != null) {
            	m_button_commit.setOnClickListener(m_button_commit_Listener);
            	final TextView txt_3 = (TextView) findViewById(R.id.txt_3);
            	// Types 2 and 3 differ only in button colour and the amount label, while type 4
            	// turns the amount field into an output for the balance a reply fills in.
            	if ( 2 == mViewType ) {
            		m_button_commit.setBackgroundResource(R.drawable.trade_imgbutton_red);
            		m_button_commit.setText("转  账");
            		txt_3.setText("转入金额");
            	} else if ( 3 == mViewType ) {
            		m_button_commit.setBackgroundResource(R.drawable.trade_imgbutton_green);
            		m_button_commit.setText("转  账");
            		txt_3.setText("转出金额");
            	} else if ( 4 == mViewType ) {
            		m_button_commit.setBackgroundResource(R.drawable.trade_imgbutton_red);
            		m_button_commit.setText("查  询"); 
            		txt_3.setText("资金余额");
            		m_edit_money.setEnabled(false);
            		m_edit_money.setFocusable(false);
            		m_edit_money.setFocusableInTouchMode(false);
            	}
            }
            
            m_button_reset = (Button) findViewById(R.id.button_reset);
            if (m_button_reset != null)
            	m_button_reset.setOnClickListener(m_button_reset_Listener);
        }
		
		// The list arrays are created here, and SendQueryFundRequest clears them, so initCtrls has
		// to run before the first fund query.
		if (mListView == null) {
			mListView = (ListView) findViewById(R.id.listview);
			mListDatas = new ArrayList<TradeListItemView.ListData>();
			mListDetailDatas = new ArrayList<Map<String, String>>();
			mListView.setOnScrollListener(mListScrollListener);
		}
	}

	protected View.OnClickListener mBtnBackListener;
	protected View.OnClickListener mBtnQueryListener;
	protected AbsListView.OnScrollListener mListScrollListener;
	protected AdapterView.OnItemClickListener mListItemClickListener;

	/**
	 * Only builds the listener objects; initCtrls and initSpinners attach them later.
	 */
	protected void initCtrlsListener() {
		mBtnBackListener = new View.OnClickListener() {
			public void onClick(View v) {
				mParent.backToMain();
			}
		};

		// Reloads the config, then refreshes from the first page: type 5 goes through
		// SendRequest(1) and every other type through the fund query.
		mBtnQueryListener = new View.OnClickListener() {
			public void onClick(View v) {
				initConfig();
            	if ( 5 == mViewType ) {
            		SendRequest(1);
            	} else {
    				SendQueryFundRequest(1);
            	}
			}
		};

		// onScroll only records the visible window, and the fetch decision waits until scrolling
		// stops.
		mListScrollListener = new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mShowNum = visibleItemCount;
				mVisiblePos = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					mCount = mListAdapter.getCount();
					// More rows are requested only while fewer are loaded than mTotalNum. With 8
					// visible rows starting at row 30, the next request asks for 16 rows starting
					// at row 30.
					if (mCount < mTotalNum) {
						// The loading indicator appears only when the user has not scrolled back
						// above the previous start position. The request below is still sent
						// either way.
						if (mStartPos <= mVisiblePos) {
							mLoading = true;
							mListAdapter.showLoading(true);
						}
						mRequestNum = mShowNum * 2;						
						mStartPos = mVisiblePos;
						if ( 5 != mViewType ) {
							SendQueryFundRequest(0);
						} else {
							SendRequest(0);
						}
					}
				}
			}
		};

		// Only the type 5 list opens details, and the index check keeps clicks on a row beyond the
		// loaded data, such as the loading row, from reading past the list.
		mListItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if ( 5 == mViewType ) {
					if (arg2 < mListDatas.size()) {
						cancelDetailDialog();

						// TradeDetailDialog is built with mMyApp, so the detail record and tag
						// names are put on it before the dialog is created.
						mMyApp.mDetailDatas = mListDetailDatas.get(arg2);
						mMyApp.mDetailTag = names;
						mDetailDialog = new TradeDetailDialog(mParent.getParent(),
								mMyApp);
						mDetailDialog.show();
					}
				}
			}
		};
		
        // Type 4 sends its query as soon as the input checks pass. Transfers first show the
        // progress dialog and then ask for confirmation, with a summary of bank, currency, amount
        // and direction. Only the positive button sends SendRequest(1).
        m_button_commit_Listener = new View.OnClickListener() {
            public void onClick(View v) {
            	if ( validateInput() ) {
            		if ( 4 == mViewType ) {
            			SendRequest(1);
            		} else {
                		showProgress();

                		String strMsg = new String();
                		strMsg = "银行：" + m_spinner_bank.getSelectedItem().toString() + "\n";
                		strMsg += "币种：" + m_spinner_money.getSelectedItem().toString() + "\n";
                		strMsg += "金额：" + m_edit_money.getText().toString() + "\n";
                		if ( 2 == mViewType ) {
                			strMsg += "交易类别：" + "转入" + "\n";
                		}else if ( 3 == mViewType ) {
                			strMsg += "交易类别：" + "转出" + "\n";
                		}
                		strMsg += "\n您确认要转账吗？";

                		new AlertDialog.Builder(mMyApp.mSH_TradeTransferActivity.getParent())
                    	.setTitle("转账确认")
                    	.setMessage(strMsg)
                    	.setPositiveButton("确定", 
                    			new DialogInterface.OnClickListener() {
                    		public void onClick(DialogInterface dialog, int whichButton) {
                    			SendRequest(1);
                    		}
                    	})
                    	.setNegativeButton("取消", 
                    			new DialogInterface.OnClickListener() {
                    		public void onClick(DialogInterface dialog, int whichButton) {
                            }
                    	}).create().show();
            		}
            	}
            }
        };
        
        m_button_reset_Listener = new View.OnClickListener() {
            public void onClick(View v) {
            	resetCtrls();
            }
        };
	}
	
    /**
     * The bank list comes from the keys of mapBankMoney, in that map's iteration order. Selecting
     * position 0 lets the bank listener fill the currency spinner. initSpinnersListener must run
     * first, or a null listener is attached.
     */
    public void initSpinners()
    {
        m_spinner_bank = (Spinner) findViewById(R.id.spinner_bank);
        if (m_spinner_bank != null)
        {
        	m_ary_bank.clear();
        	for (Map.Entry<String, ArrayList<String>> entry : mMyApp.m_AccountInfo.mapBankMoney.entrySet()) 
        	{
        		Object key= entry.getKey();
        		String banks = (String)key;
        		m_ary_bank.add( banks );
        	}

        	m_adapter_bank = new ArrayAdapter<String>(mMyApp.mSH_TradeTransferActivity.getParent(), 
        			android.R.layout.simple_spinner_item, m_ary_bank);
        	m_adapter_bank.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	m_spinner_bank.setAdapter(m_adapter_bank);
        	m_spinner_bank.setOnItemSelectedListener(m_spinner_bank_Listener);
        	m_spinner_bank.setSelection(0);
        }
        
        // This spinner gets its adapter and listener only from the bank listener, once a bank is
        // selected.
        m_spinner_money = (Spinner) findViewById(R.id.spinner_money);
    }

    public AdapterView.OnItemSelectedListener m_spinner_money_Listener;
    public AdapterView.OnItemSelectedListener m_spinner_bank_Listener;
    public void initSpinnersListener()
    {
    	// A currency choice stores its position, which prepBankinfoForCtrls uses as an index into
    	// m_ary_money.
    	m_spinner_money_Listener = new AdapterView.OnItemSelectedListener(){
    		public void onItemSelected(AdapterView<?> arg0, View arg1, 
    				int arg2, long arg3) {  
    			m_spinner_index_money = arg2;
    			prepBankinfoForCtrls();
    		}  
    		public void onNothingSelected(AdapterView<?> arg0) {  
    			Log.d(TAG, "money->onNothingSelected"); 
    		}  
    	};  
    	        
    	// Each bank choice rebuilds the currency adapter from a clone of that bank's list in
    	// mapBankMoney. Edits to m_ary_money therefore do not change the map's list.
    	m_spinner_bank_Listener = new AdapterView.OnItemSelectedListener(){
    		public void onItemSelected(AdapterView<?> arg0, View arg1, 
    				int arg2, long arg3) {  
    			m_spinner_index_bank = arg2;
    			String bank=m_ary_bank.get(m_spinner_index_bank);
    			Log.d(TAG, "bank select = "+arg2+", name = "+bank); 
    			
    			m_ary_money.clear();
        		// The bank name comes from the same map's keys in initSpinners, so the lookup
        		// finds an entry.
        		m_ary_money = (ArrayList<String>)mMyApp.m_AccountInfo.mapBankMoney.get(bank).clone();       
            	m_adapter_money = new ArrayAdapter<String>(mContext, 
            			android.R.layout.simple_spinner_item, m_ary_money);
            	m_adapter_money.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            	m_spinner_money.setAdapter(m_adapter_money);
            	m_spinner_money.setOnItemSelectedListener(m_spinner_money_Listener);
            	m_spinner_money.setSelection(0);            	
    		}  
    		public void onNothingSelected(AdapterView<?> arg0) {  
    			Log.d(TAG, "bank->onNothingSelected"); 
    		}  
    	};
    }
    
    /**
     * Clears all inputs, then runs prepBankinfoForCtrls directly to lay out the password rows for
     * the current bank and currency again.
     */
    public void resetCtrls()
    {
    	m_edit_money.setText("");
    	m_edit_bank_password.setText("");
    	m_edit_money_password.setText("");
    	m_spinner_bank.setSelection(0);
    	m_spinner_money.setSelection(0);
    	
    	prepBankinfoForCtrls();
    }
    
	/**
	 * Scans the first BankNum entries for one whose currency (hbmc) and bank name (yhmc) match the
	 * selection, ignoring case. The first match becomes m_cur_BankInfo and sets the password rows.
	 * With no match, m_cur_BankInfo and the rows stay as they were.
	 */
	protected void prepBankinfoForCtrls() {
		if (m_spinner_bank.getSelectedItem() == null) {
			Log.e(TAG, "bank is null!");
			return;
		}

		String bank = m_spinner_bank.getSelectedItem().toString();

		if (m_ary_money.size() <= 0) {
			Log.e(TAG, "money is null!");
			return;
		}
		String money = m_ary_money.get(m_spinner_index_money);

		Log.d(TAG, "bank = " + bank + ", money = " + money);

		for (int i = 0; i < mMyApp.m_AccountInfo.BankNum; i++) {
			AccountInfo.BankInfo bi = mMyApp.m_AccountInfo.bankInfo.get(i);
			// Entries with an empty currency or bank name are logged and skipped, never matched.
			if (bi.hbmc.length() > 0 && bi.yhmc.length() > 0) {
				if (bi.hbmc.compareToIgnoreCase(money) == 0 &&
						bi.yhmc.compareToIgnoreCase(bank) == 0) {
					m_cur_BankInfo = bi;
					prepPasswordCtrls(m_cur_BankInfo);
					return;
				}
			} else
				Log.e(TAG, "bi.hbmc || bi.yhmc is null!");

		}
	}
	
	/**
	 * Clears all three inputs, then reads a flag pair chosen by view type: yzq_ for type 2, qzy_
	 * for type 3, and cxmm/qsmm for type 4, while type 5 changes nothing. For example, a type 3
	 * bank with qzy_yhmm_flag 2 and qzy_zjmm_flag 0 shows the bank row labelled as bank fund
	 * password and hides the brokerage row.
	 */
	protected void prepPasswordCtrls(final AccountInfo.BankInfo bi)
	{
		if ( bi == null ) {
			return;
		}
		Log.d(TAG, "prepPasswordCtrls, cxmm_flag=" + bi.cxmm_flag
				+ ", qsmm_flag=" + bi.qsmm_flag + ", yzq_yhmm_flag="
				+ bi.yzq_yhmm_flag + ", yzq_zjmm_flag=" + bi.yzq_zjmm_flag
				+ ", qzy_yhmm_flag=" + bi.qzy_yhmm_flag + ", qzy_zjmm_flag="
				+ bi.qzy_zjmm_flag);

		final View view_table_row_money_password = findViewById(R.id.table_row_money_password);
		final View view_table_row_bank_password = findViewById(R.id.table_row_bank_password);
		
		final TextView view_txt_4 = (TextView) findViewById(R.id.txt_4);
		final TextView view_txt_5 = (TextView) findViewById(R.id.txt_5);

		m_edit_money.setText("");
		m_edit_bank_password.setText("");
		m_edit_money_password.setText("");
		
		if ( 2 == mViewType ) { // 转入
			// Flag 0 hides the row and 1 or 2 shows it with a label. Any other value shows the row
			// and keeps whatever label it already had.
			if (0 == bi.yzq_yhmm_flag) {
				view_table_row_bank_password.setVisibility(View.GONE);
			} else {
				view_table_row_bank_password.setVisibility(View.VISIBLE);

				if (1 == bi.yzq_yhmm_flag)
					view_txt_4.setText("银行查询密码");
				else if (2 == bi.yzq_yhmm_flag)
					view_txt_4.setText("银行资金密码");
			}

			if (0 == bi.yzq_zjmm_flag) {
				view_table_row_money_password.setVisibility(View.GONE);
			} else {
				view_table_row_money_password.setVisibility(View.VISIBLE);

				if (1 == bi.yzq_zjmm_flag)
					view_txt_5.setText("券商资金密码");
				else if (2 == bi.yzq_zjmm_flag)
					view_txt_5.setText("券商交易密码");
			}
		} else if ( 3 == mViewType ) { // 转出
			if (0 == bi.qzy_yhmm_flag) {
				view_table_row_bank_password.setVisibility(View.GONE);
			} else {
				view_table_row_bank_password.setVisibility(View.VISIBLE);

				if (1 == bi.qzy_yhmm_flag)
					view_txt_4.setText("银行查询密码");
				else if (2 == bi.qzy_yhmm_flag)
					view_txt_4.setText("银行资金密码");
			}

			if (0 == bi.qzy_zjmm_flag) {
				view_table_row_money_password.setVisibility(View.GONE);
			} else {
				view_table_row_money_password.setVisibility(View.VISIBLE);

				if (1 == bi.qzy_zjmm_flag)
					view_txt_5.setText("券商资金密码");
				else if (2 == bi.qzy_zjmm_flag)
					view_txt_5.setText("券商交易密码");
			}
		} else if ( 4 == mViewType ) { // 查询银行金额
			// In the balance query, flag 3 hides the row and shows a toast saying the bank balance
			// cannot be queried.
			if (0 == bi.cxmm_flag) {
				view_table_row_bank_password.setVisibility(View.GONE);
			} else if (3 == bi.cxmm_flag) {
				view_table_row_bank_password.setVisibility(View.GONE);

				Toast toast = Toast.makeText(mContext, "银行资金余额不可查！",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				view_table_row_bank_password.setVisibility(View.VISIBLE);

				if (1 == bi.cxmm_flag)
					view_txt_4.setText("银行查询密码");
				else if (2 == bi.cxmm_flag)
					view_txt_4.setText("银行资金密码");
			}

			if (0 == bi.qsmm_flag) {
				view_table_row_money_password.setVisibility(View.GONE);
			} else if (3 == bi.qsmm_flag) {
				view_table_row_money_password.setVisibility(View.GONE);

				Toast toast = Toast.makeText(mContext, "银行资金余额不可查！",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				view_table_row_money_password.setVisibility(View.VISIBLE);

				if (1 == bi.qsmm_flag)
					view_txt_5.setText("券商资金密码");
				else if (2 == bi.qsmm_flag)
					view_txt_5.setText("券商交易密码");
			}

			// The commit button's enabled state is set only in this type 4 branch, and it stays
			// disabled while either flag is 3.
			if (bi.cxmm_flag == 3 || bi.qsmm_flag == 3)
				m_button_commit.setEnabled(false);
			else
				m_button_commit.setEnabled(true);
		}
	}
	
	/**
	 * The endless loop is used as a block to break out of early. Each failed check shows a toast,
	 * focuses the field where one applies, and breaks with b_ret still false. Only passing every
	 * check reaches b_ret = true.
	 */
	protected boolean validateInput() {
 		String string1 = new String();

		boolean b_ret = false;
		for (;;) {
			string1 = m_spinner_bank.getSelectedItem() == null ? "" : m_spinner_bank.getSelectedItem().toString();
			if (string1.length() <= 0) {
				Log.e(TAG, "m_spinner_bank is null!");
				Toast toast = Toast.makeText(mContext, "请选择银行！",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			
			string1 = m_spinner_money.getSelectedItem().toString();
			if (string1.length() <= 0) {
				Log.e(TAG, "m_spinner_money is null!");
				Toast toast = Toast.makeText(mContext, "请选择币种！",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}

			// Type 4 skips the amount because that field shows the queried balance.
			if ( 4 != mViewType ) {
				string1 = m_edit_money.getText().toString();
				if (string1.length() <= 0) {
					Log.e(TAG, "m_edit_money is null!");

					Toast toast = Toast.makeText(mContext, "请输入价格！",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					m_edit_money.requestFocusFromTouch();
					break;
				}
			}
			
			// Password rows are checked only when visible, so prepPasswordCtrls decides which
			// passwords are required.
			View view_table_row_bank_password = findViewById(R.id.table_row_bank_password);
			if (view_table_row_bank_password.getVisibility() == View.VISIBLE) {
				string1 = m_edit_bank_password.getText().toString();
				if (string1.length() <= 0) {
					Log.e(TAG, "m_edit_bank_password is null!");

					Toast toast = Toast.makeText(mContext, "请输入密码！",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					m_edit_bank_password.requestFocusFromTouch();
					break;
				}
			}
			View view_table_row_money_password = findViewById(R.id.table_row_money_password);
			if (view_table_row_money_password.getVisibility() == View.VISIBLE) {
				string1 = m_edit_money_password.getText().toString();
				if (string1.length() <= 0) {
					Log.e(TAG, "m_edit_money_password is null!");

					Toast toast = Toast.makeText(mContext, "请输入密码！",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					m_edit_money_password.requestFocusFromTouch();
					break;
				}
			}

			b_ret = true;
			break;
		}
		return b_ret;
	}
	
	/**
	 * The order matters. mViewType must be set before initCtrls reads it, listeners must exist
	 * before initCtrls and initSpinners attach them, and initSpinnersListener must run before
	 * initSpinners.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (this instanceof SH_TradeTransfer_StocktoBank) {
			Log.d(TAG, "class---SH_TradeTransfer_StocktoBank");
			mViewType = 3;
		} else if (this instanceof SH_TradeTransfer_BanktoStock) {
			Log.d(TAG, "class---SH_TradeTransfer_BanktoStock");
			mViewType = 2;
		} else if (this instanceof SH_TradeTransfer_QueryBank) {
			Log.d(TAG, "class---SH_TradeTransfer_QueryBank");
			mViewType = 4;
		} else if (this instanceof SH_TradeTransfer_QueryTransfer) {
			Log.d(TAG, "class---SH_TradeTransfer_QueryTransfer");
			mViewType = 5;
		}

		initConfig();
		initCtrlsListener();
		initCtrls();
		if ( 5 != mViewType ) {
			SendQueryFundRequest(1);
		}
		initSpinnersListener();
        initSpinners();
	}

	/**
	 * Loads the config for _func_id into the application object and copies its arrays into heads,
	 * names and ids.
	 */
	public void initConfig() {
		mMyApp.initConfig(_func_id);
		heads = mMyApp.trade_cfg_heads;
		names = mMyApp.trade_cfg_names;
		ids = mMyApp.trade_cfg_ids;
	}
	
	/**
	 * Empty in this class, so the list replies handled in proc_MSG_UPDATE_DATA show nothing unless
	 * a subclass overrides it.
	 */
	protected void loadListData() {
		
	};

	/**
	 * Empty in this class, so the commit, query and paging paths that call it send nothing unless
	 * a subclass overrides it.
	 */
	protected void SendRequest(int refresh) {
		
	};

	/**
	 * mTradeNotRequestFlag, when set, swallows exactly one call and clears itself. Otherwise a
	 * non-zero refresh empties both lists and restarts paging at 0, and the handler is registered
	 * before the request so the reply reaches this view.
	 */
	protected void SendQueryFundRequest(int refresh) {
		if ( mMyApp.mTradeNotRequestFlag ) {
			mMyApp.mTradeNotRequestFlag= false;
		} else {
			Log.d(TAG, "SendQueryFundRequest");

			initConfig();

			if ( 0 != refresh ) {
				mListDetailDatas.clear();
				mListDatas.clear();

				mStartPos = 0;
			}

			if ( !mLoading ) {
				mLoading = true;
				mListAdapter.showLoading(true);
			}

			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mTradeNet.Request_QueryMoney();
		}
	}

	/**
	 * Only one progress dialog exists at a time, so a call while it is showing does nothing.
	 */
	protected void showProgress() {
		if (mProgress == null) {
			mProgress = new Dialog(mParent.getParent(),
					R.style.Theme_TransparentDialog);
			mProgress.setContentView(R.layout.progress_dialog);
			mProgress.setCancelable(true);
			mProgress.show();
		}
	}

	/**
	 * Setting mProgress to null lets the next showProgress create a new dialog.
	 */
	protected void closeProgress() {
		if (mProgress != null) {
			mProgress.cancel();
			mProgress = null;
		}
	}

	/**
	 * With false it stops loading, closes the progress dialog and hides the list spinner. Either
	 * value closes any open detail dialog.
	 */
	protected void refreshUI(boolean isReady) {
		if (!isReady) {
			if (mLoading) {
				mLoading = false;
			}

			closeProgress();

			if (mListAdapter != null) {
				mListAdapter.showLoading(false);
			}
		}

		cancelDetailDialog();
	}

	/**
	 * refreshUI(false) runs first, so every reply ends the loading state before the msg.arg1 code
	 * picks a branch.
	 */
	protected void proc_MSG_UPDATE_DATA(Message msg) {
		Log.d(TAG, "proc_MSG_UPDATE_DATA");
		refreshUI(false);

        // For code 41 it reads field 35 of the first record into a success dialog, clears the
        // inputs and refreshes the fund query.
        if(msg.arg1 == 41){
           mdbf=(MDBF)msg.obj;
           mdbf.GotoFirst();
           String strMsg = new String();
           strMsg="流水号："+mdbf.GetFieldValueString(35);
           new AlertDialog.Builder(mMyApp.mSH_TradeTransferActivity.getParent())
           .setTitle("转账成功")
           .setMessage(strMsg)
           .setPositiveButton("确定", 
                   new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) {
                   }
           })
           .create().show();
           m_edit_money.setText("");
           m_edit_bank_password.setText("");
           m_edit_money_password.setText("");
           SendQueryFundRequest(1);								
        }else if( msg.arg1 == 43 ){//查询银行金额
           refreshUI(false);
           m_edit_money.setText("");
           m_edit_bank_password.setText("");
           m_edit_money_password.setText("");
           mdbf=(MDBF)msg.obj;          
           // For code 43 the value of field 40 goes into the amount field, which type 4 has made
           // read-only.
           String money=mdbf.GetFieldValueString(40);
           m_edit_money.setText(money);
        }else if( msg.arg1 == 2 || msg.arg1 == 44)  {
        	refreshUI(false);
        	mdbf=(MDBF)msg.obj;          
			loadListData();
        }
	}
	
	/**
	 * For code 44 it empties the list and shows the adapter's empty state. Codes 41, 2 and 43
	 * clear both passwords and re-query funds.
	 */
	protected void proc_MSG_RET_ERROR(Message msg) {
		Log.e(TAG, "proc_MSG_RET_ERROR msg=" + msg.arg1);
		refreshUI(false);
        if ( msg.arg1 == 44 ) {
			mListDetailDatas.clear();
			mListDatas.clear();
			mListAdapter.showNullList();
			mListAdapter.notifyDataSetChanged();
        } else if( msg.arg1 == 41 || msg.arg1 == 2 ){
        	m_edit_bank_password.setText("");
            m_edit_money_password.setText("");
            SendQueryFundRequest(1);	
        } else if ( msg.arg1 == 43 ) {
        	m_edit_bank_password.setText("");
            m_edit_money_password.setText("");
            SendQueryFundRequest(1);	
        }
        // msg.obj is cast to String for every error message, and only a non-empty text is shown.
        String err = (String) msg.obj;
        if (err.length() > 0) {
            MsgPrompt.showMsg(mParent.getParent(), "提示", err);
        }
	}

	/**
	 * Acts only while logged in to trading, and hands the event to the transfer activity only when
	 * the tab host is not on a non-trade tab. The lock and disconnect handlers below follow the
	 * same rule.
	 */
	protected void proc_MSG_TIMEOUT(Message msg) {
		Log.d(TAG, "proc_MSG_TIMEOUT");
		if ( mMyApp.mTradeLoginFlag ) {
			refreshUI(false);

			if ( !mMyApp.mTabHost.IsInOtherTabNotTrade() ) {
				if (mMyApp.mSH_TradeTransferActivity != null)
					mMyApp.mSH_TradeTransferActivity.proc_MSG_TIMEOUT(msg);
			}
		}
	}

	protected void proc_MSG_LOCK(Message msg) {
		Log.d(TAG, "proc_MSG_LOCK");
		if ( mMyApp.mTradeLoginFlag ) {
			refreshUI(false);

			if ( !mMyApp.mTabHost.IsInOtherTabNotTrade() ) {
				if (mMyApp.mSH_TradeTransferActivity != null)
					mMyApp.mSH_TradeTransferActivity.proc_MSG_LOCK(msg);
			}
		}
	}

	protected void proc_MSG_DISCONNECT(Message msg) {
		Log.d(TAG, "proc_MSG_DISCONNECT");
		if ( mMyApp.mTradeLoginFlag ) {
			refreshUI(false);

			if ( !mMyApp.mTabHost.IsInOtherTabNotTrade() ) {
				if (mMyApp.mSH_TradeTransferActivity != null)
					mMyApp.mSH_TradeTransferActivity.proc_MSG_DISCONNECT(msg);
			}
		}
	}

	/**
	 * Maps msg.what codes 200 to 204 onto the five proc_ methods and ignores any other code. A
	 * Handler built with no Looper binds to the thread that creates this view.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				proc_MSG_UPDATE_DATA(msg);
				break;
			case 201:
				proc_MSG_RET_ERROR(msg);
				break;
			case 202:
				proc_MSG_LOCK(msg);
				break;
			case 203:
				proc_MSG_TIMEOUT(msg);
				break;
			case 204:
				proc_MSG_DISCONNECT(msg);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * true installs a filter that returns "" for any insertion and returns the replaced span of
	 * dest for a deletion, so no edit changes the text. Typing "5" inserts nothing, and deleting
	 * "12" puts "12" back. false installs a filter that returns null, which accepts every change.
	 */
	private void lockUnlock(final EditText editText, boolean value) {
		if (editText == null) {
			return;
		}

		if (value) {
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter() {
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {

					if (source.length() < 1)
						return dest.subSequence(dstart, dend);
					else
						return "";
				}
			};
			editText.setFilters(filters);
		} else {
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter() {
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					return null;
				}
			};
			editText.setFilters(filters);
		}
	}

	public void setParent(SH_TradeTransferActivity activity) {
		mParent = activity;
	}

	/**
	 * Splits the screen width evenly over the headers. For example, 800 pixels with 4 heads gives
	 * each header 200 pixels. heads must be non-empty, since zero entries would divide by zero.
	 */
	public void proc_EVENT_ScreenChange() {
		int len = heads.length;
		int screenwidth = mMyApp.mScreenSize.widthPixels;
		int width = screenwidth / len;
		Log.d(TAG, "proc_EVENT_ScreenChange:=========screenwidth="
				+ screenwidth + ", width=" + width);

		TextView headText;
		ViewGroup.LayoutParams params;
		for (int i = 0; i < len; i++) {
			headText = (TextView) findViewById(headIDs[i]);
			headText.setText(heads[i]);
			params = headText.getLayoutParams();
			params.width = width;
			headText.setLayoutParams(params);
		}
	}

	/**
	 * Acts only on a dialog that is showing, and clearing the field means the next item click
	 * builds a fresh dialog.
	 */
	public void cancelDetailDialog() {
		if (mDetailDialog != null && mDetailDialog.isShowing()) {
			mDetailDialog.cancel();
			mDetailDialog.dismiss();
			mDetailDialog = null;
		}
	}
	

}
