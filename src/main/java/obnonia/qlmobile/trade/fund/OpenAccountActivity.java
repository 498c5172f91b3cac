/*
 * Runs a two-screen flow for opening a fund account: an intro panel, then a registration form,
 * swapped inside one container. On create it asks the trade network for fund companies and
 * inflates both panels, and on resume it shows the intro panel. Replies reach mHandler: what 200
 * with arg1 60 fills the company spinner, and arg1 61 stores a fund account number; both then send
 * an account query. The customer-type spinner decides which certificate list and code array apply.
 * The chosen certificate code, company code and account flag feed the open-account request when
 * the register button is pressed.
 */
package obnonia.qlmobile.trade.fund;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.model.Company;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.data.Fund_Trade_Request;

public class OpenAccountActivity extends TradeBaseActivity {

    /**
     * content_0 is the intro panel holding the commit and reset buttons; content_1 is the
     * registration form holding the register button and all the inputs.
     */
    private View content_0, content_1;
    private LinearLayout container;
    /**
     * Layout used when content_0 is added; onCreate sets its top margin to 6 before onResume first
     * uses it.
     */
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT);
    /**
     * Position chosen in the customer-type spinner (0 personal, 1 organisation); the certificate
     * spinner reads it to pick the code array.
     */
    private int mSp_Type = 0;
    /**
     * Display names for personal certificates, kept index-parallel with per_certIds; both hold 17
     * entries, so a spinner position indexes either array.
     */
    private final String[] per_certTypes = {"身份证", "护照", "营业执照", "军官证", "其他", "解放军文职干部证",
            "警官证", "解放军士兵证", "户口簿", "港澳回乡通行证", "台湾通行证及其他有效旅行证", "外国护照", "武警文职干部证",
            "武警士兵证", "全国组织机构代码", "海外客户编号", "其他有效证件"};
    private final String[] per_certIds = {"0", "1", "2", "3", "4", "5", "6",
            "7", "8", "9", "A", "B", "C", "D", "E", "F", "G"};
    /**
     * Organisation subset, parallel with org_certIds, so position 1 ("全国组织机构代码") yields code "D".
     */
    private final String[] org_certTypes = {"营业执照", "全国组织机构代码"};
    private final String[] org_certIds = {"2", "D"};
    private Spinner sp_Type, sp_certType, sp_sex, sp_jjgs, sp_openFlag;
    private EditText et_zjzh, et_name, et_certNO, et_jjzh, et_address,
            et_email, et_zip, et_phone, et_mobile, et_workPhone, et_homePhone,
            et_fax;
    private Button btn_register, btn_commit, btn_reset;
    /**
     * Certificate code sent with the open request, set only by the certificate spinner's listener.
     */
    private String mCertType;
    private ArrayAdapter<String> adapter_certType;

    /**
     * One listener is shared by the three buttons and dispatches on the view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_register:
                    doRegister();
                    break;
                case R.id.btn_commit:
                    L.i("btn_commit clicked");
                    doCommit();
                    break;
                case R.id.btn_reset:
                    doReset();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i("-----------onCreate------------------");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shiji_openaccount);
        // The subclass routes each message through doHandleMessage before the base handler's own
        // processing.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                doHandleMessage(msg);
                super.handleMessage(msg);
            }
        };
        // The company request is sent before initViews, but its reply is handled later through
        // mHandler, after adapter_sp_jjgs exists.
        Request_QueryCompany();// 开户之前先查询可购买的基金公司
        initViews();
        params.topMargin = 6;
    }

    /**
     * Only what == 200 is acted on; any other what, or arg1 other than 60 or 61, is ignored.
     */
    private void doHandleMessage(Message msg) {
        switch (msg.what) {
            case 200:// 能正常获取网络数据从这里进去
                switch (msg.arg1) {
                    // Fills the company list, then follows with an account query.
                    case 60:
                        doCommand60(msg);
                        Request_QueryAccount();
                        break;
                    case 61:
                        doCommand61(msg);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both panels are inflated once here and reused; later code only swaps them in and out of the
     * container.
     */
    public void initViews() {
        container = (LinearLayout) findViewById(R.id.container);
        content_0 = LayoutInflater.from(mContext).inflate(
                R.layout.shiji_openaccount_text, null);
        content_1 = LayoutInflater.from(mContext).inflate(
                R.layout.shiji_openaccount_register, null);
        btn_commit = (Button) content_0.findViewById(R.id.btn_commit);
        btn_reset = (Button) content_0.findViewById(R.id.btn_reset);
        btn_register = (Button) content_1.findViewById(R.id.btn_register);
        btn_commit.setOnClickListener(listener);
        btn_reset.setOnClickListener(listener);
        btn_register.setOnClickListener(listener);

        // 填写个人信息
        et_zjzh = (EditText) content_1.findViewById(R.id.simple_text_0);
        // Capital account, name, ID number and contact fields are prefilled from the logged-in
        // account info.
        et_zjzh.setText(mMyApp.m_AccountInfo.ZJZH);
        et_name = (EditText) content_1.findViewById(R.id.simple_text_1);
        et_name.setText(mMyApp.m_AccountInfo.NAME);

        // 客户类型：0表示个人客户，1表示机构客户
        String[] items = {"个人", "机构"};

        // 为下拉列表定义一个适配器
        sp_Type = (Spinner) content_1.findViewById(R.id.spinner_0);
        @SuppressWarnings({"unchecked", "rawtypes"})
        ArrayAdapter<String> adapter_0 = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, items);
        adapter_0
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_Type.setAdapter(adapter_0);
        sp_Type.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // Switching customer type replaces the certificate adapter with the matching list
                // and resets the selection. For example, choosing organisation leaves only two
                // certificate entries, coded "2" and "D".
                mSp_Type = position;
                if (position == 0) {
                    // 文件类别，见“证件类别”字典
                    adapter_certType = new ArrayAdapter<String>(mContext,
                            android.R.layout.simple_spinner_item, per_certTypes);
                    adapter_certType
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_certType.setAdapter(adapter_certType);
                } else {
                    adapter_certType = new ArrayAdapter<String>(mContext,
                            android.R.layout.simple_spinner_item, org_certTypes);
                    adapter_certType
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_certType.setAdapter(adapter_certType);
                }
                // Selecting 0 after the swap lets the certificate listener recompute mCertType
                // against the new array.
                sp_certType.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // 文件类别，见“证件类别”字典
        sp_certType = (Spinner) content_1.findViewById(R.id.spinner_1);
        adapter_certType = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, per_certTypes);
        adapter_certType
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_certType.setAdapter(adapter_certType);
        sp_certType.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // mSp_Type picks the code array, so a position is always read against the list
                // currently shown.
                if (mSp_Type == 0) {// 个人
                    mCertType = per_certIds[position];
                    // Only the first personal type (code "0") is prefilled with the stored ID card
                    // number; every other choice clears the number field.
                    if (position == 0) {
                        et_certNO.setText(mMyApp.m_AccountInfo.IDCARD);
                    } else
                        et_certNO.setText("");
                } else {// 机构
                    mCertType = org_certIds[position];
                    et_certNO.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Starting at position 0 makes the personal code "0" the default certificate type.
        sp_certType.setSelection(0);

        et_certNO = (EditText) content_1.findViewById(R.id.simple_text_3);

        // 基金公司
        sp_jjgs = (Spinner) content_1.findViewById(R.id.simple_text_4);
        // The adapter wraps companyList directly, so doCommand60 can add to that list and then
        // call notifyDataSetChanged to refresh the spinner.
        adapter_sp_jjgs = new ArrayAdapter<Company>(mContext,
                android.R.layout.simple_spinner_item, companyList);
        adapter_sp_jjgs
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_jjgs.setAdapter(adapter_sp_jjgs);
        sp_jjgs.setPrompt("请选择基金公司：");
        sp_jjgs.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // jjgsdm stays null until a company is selected; the position indexes companyList,
                // the list the adapter shows.
                jjgsdm = companyList.get(position).jjgsdm;
                L.i("jjgsdm=" + jjgsdm);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        et_jjzh = (EditText) content_1.findViewById(R.id.simple_text_6);

        // 账号使用标志, 0-首次开立基金账号,1-使用已有基金账户(需输入原账号)
        String[] items1 = {"首次开设基金账号", "使用已有基金账号(需输入原账号)"};
        sp_openFlag = (Spinner) content_1.findViewById(R.id.spinner_flag);
        ArrayAdapter<String> adapter_flag = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, items1);
        adapter_flag
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_openFlag.setAdapter(adapter_flag);
        sp_openFlag.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // Position 0 (first-time account) disables the account field because the request
                // then uses jjzh; position 1 enables it so an existing account number can be
                // typed.
                if (position == 0) {
                    et_jjzh.setEnabled(false);
                    et_jjzh.clearFocus();
                } else {
                    et_jjzh.setEnabled(true);
                    et_jjzh.requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // 填写联系信息
        et_address = (EditText) content_1.findViewById(R.id.simple_text_7);
        et_address.setText(mMyApp.m_AccountInfo.Address);
        et_email = (EditText) content_1.findViewById(R.id.simple_text_8);
        et_email.setText(mMyApp.m_AccountInfo.EMail);
        et_zip = (EditText) content_1.findViewById(R.id.simple_text_9);
        et_zip.setText(mMyApp.m_AccountInfo.PostCode);
        et_phone = (EditText) content_1.findViewById(R.id.simple_text_10);
        et_phone.setText(mMyApp.m_AccountInfo.Phone);
        et_mobile = (EditText) content_1.findViewById(R.id.simple_text_11);
        et_mobile.setText(mMyApp.m_AccountInfo.Mobile);
        et_workPhone = (EditText) content_1.findViewById(R.id.simple_text_12);
        // Work phone, home phone and fax start empty; they have no prefill.
        et_homePhone = (EditText) content_1.findViewById(R.id.simple_text_13);
        et_fax = (EditText) content_1.findViewById(R.id.simple_text_14);

        // The sex spinner's position, 0 or 1, is sent as is with the request.
        String[] items2 = {"男", "女"};
        sp_sex = (Spinner) content_1.findViewById(R.id.simple_text_15);
        ArrayAdapter<String> adapter_2 = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, items2);
        adapter_2
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_sex.setAdapter(adapter_2);

    }

    /**
     * Shows the intro panel and drops whatever panel was shown before.
     */
    private void initValues() {
        container.removeAllViews();
        container.addView(content_0, params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume resets the screen to the intro panel, even if the form was open.
        initValues();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Moves to the registration form; it is added without the margin params used for the intro
     * panel.
     */
    private void doCommit() {
        container.removeAllViews();
        container.addView(content_1);
    }

    /**
     * Reset leaves this screen by switching the parent fund activity to its first tab.
     */
    private void doReset() {
        mMyApp.mFundTradeActivity.setCurrentTab(0);
    }

    private void doRegister() {
        Request_OpenAccount();
    }

    /**
     * Positions on the first record and reads field 20 as the fund account number; this becomes
     * the value sent when "first-time account" is chosen.
     */
    private void doCommand61(Message msg) {
        MDBF mRecv = (MDBF) msg.obj;
        mRecv.GotoFirst();
        jjzh = mRecv.GetFieldValueString(20);
        L.i("基金账号jjzh=====" + jjzh);
        Request_QueryAccount();
    }

    /**
     * companyList is the live backing list of the company spinner, and only doCommand60 adds to
     * it.
     */
    private ArrayList<Company> companyList_default = new ArrayList<Company>();
    private ArrayList<Company> companyList = new ArrayList<Company>();

    private ArrayAdapter<Company> adapter_sp_jjgs;
    // 选中的基金公司代码
    private String jjgsdm;
    /**
     * Starts as an empty string, so a first-time open request sends "" as the account until a 61
     * reply sets it.
     */
    private String jjzh = "";

    /**
     * Builds one Company per record from fields 30 (code) and 31 (name). It skips any company
     * whose code matches, ignoring case, a TACode already in the account's OFAccountInfo. For
     * example, a record with code "abc" is dropped when a held account has TACode "ABC".
     */
    private void doCommand60(Message msg) {
        MDBF mRecv = (MDBF) msg.obj;
        int num = mRecv.GetRecNum();
        Log.i("tag", "doCommand60.num=======" + num);
        Log.i("tag", "mMyApp.m_AccountInfo.OFAccountInfo======="
                + mMyApp.m_AccountInfo.OFAccountInfo.size());
        for (int i = 0; i < num; i++) {
            mRecv.Goto(i);
            Company company = new Company();
            company.jjgsdm = mRecv.GetFieldValueString(30); // 基金公司代码
            company.jjgsmc = mRecv.GetFieldValueString(31);// 基金公司名称
            boolean bAdd = true;
            for (AccountInfo.OFAccountInfo info : mMyApp.m_AccountInfo.OFAccountInfo) {
                if (info.TACode.compareToIgnoreCase(company.jjgsdm) == 0) {// 如果资金账号中有这个基金公司就不添加
                    bAdd = false;
                    break;
                }
            }
            // New companies are appended to the existing list, so the spinner grows with each
            // reply.
            if (bAdd)
                companyList.add(company);
        }
        Log.i("tag", "doCommand60.num=======" + companyList.size());
        // Without this call the spinner would not show the companies added above.
        adapter_sp_jjgs.notifyDataSetChanged();
    }

    /**
     * Registers mHandler first so the reply is delivered to this activity.
     */
    private void Request_OpenAccount() {
        mMyApp.setTradeHandler(mHandler);
        // The account argument is the typed number when the flag spinner is at position 1,
        // otherwise jjzh. The name always comes from the stored account info, not from the
        // editable name field.
        Fund_Trade_Request.Request_OpenAccount(mMyApp.mTradeNet,
                mMyApp.m_AccountInfo, sp_openFlag.getSelectedItemPosition() == 1 ? et_jjzh
                        .getText().toString() : jjzh, jjgsdm, mMyApp.m_AccountInfo.NAME,
                mCertType, et_certNO.getText().toString(),
                sp_sex.getSelectedItemPosition(), et_address.getText()
                        .toString(), et_zip.getText().toString(), et_email
                        .getText().toString(), et_phone.getText().toString(),
                et_workPhone.getText().toString(), et_homePhone.getText()
                        .toString(), et_mobile.getText().toString(), et_fax
                        .getText().toString());
    }

    /**
     * Queries companies with the current jjzh and an empty final argument; replies come back as
     * arg1 60.
     */
    public void Request_QueryCompany() {
        mMyApp.setTradeHandler(mHandler);
        Fund_Trade_Request.Request_QueryCompany(mMyApp.mTradeNet,
                mMyApp.m_AccountInfo, jjzh, "");
    }

    /**
     * Sent after each 60 or 61 reply is handled, with mHandler again installed as the trade
     * handler.
     */
    private void Request_QueryAccount() {
        mMyApp.setTradeHandler(mHandler);
        Fund_Trade_Request.Request_QueryAccount(mMyApp.mTradeNet,
                mMyApp.m_AccountInfo);
    }
}
