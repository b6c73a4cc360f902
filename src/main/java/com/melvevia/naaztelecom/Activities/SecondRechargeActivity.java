/*
 * Collects an account or subscriber number and an amount for one operator chosen on an earlier
 * screen, then sends either a DTH recharge or a bill payment. onCreate reads the operator's
 * settings from intent extras, and getId uses them to pick a mode. In fetch-bill mode the button
 * first asks UtilMethods.FetchBillApi for the bill, then switches itself to payment. Otherwise it
 * validates the input and goes straight to a confirmation dialog that calls UtilMethods.Recharge.
 * DTH customer info, plan lists and the BBPS optional fields come from Retrofit calls, and chosen
 * plan amounts return through onActivityResult or event-bus messages. Today's recent transactions
 * are loaded once at start and listed below the form.
 */
package com.melvevia.naaztelecom.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.melvevia.naaztelecom.Activities.BrowsePlan.DthCustomerInfo.DTHInfoRecords;
import com.melvevia.naaztelecom.Activities.BrowsePlan.DthCustomerInfo.DTHInfoResponse;
import com.melvevia.naaztelecom.Activities.BrowsePlan.dto.DthPlanResponse;
import com.melvevia.naaztelecom.Activities.BrowsePlan.ui.DthPlanInfoActivity;
import com.melvevia.naaztelecom.Api.Object.OperatorOptional;
import com.melvevia.naaztelecom.Api.Object.RechargeStatus;
import com.melvevia.naaztelecom.Api.Request.OptionalOperatorRequest;
import com.melvevia.naaztelecom.Api.Response.FetchBillResponse;
import com.melvevia.naaztelecom.Api.Response.OperatorOptionalResponse;
import com.melvevia.naaztelecom.Api.Response.RechargeReportResponse;
import com.melvevia.naaztelecom.Fragments.Adapter.RechargeReportAdapter;
import com.melvevia.naaztelecom.Login.dto.LoginResponse;
import com.melvevia.naaztelecom.R;
import com.melvevia.naaztelecom.Util.ActivityActivityMessage;
import com.melvevia.naaztelecom.Util.ApiClient;
import com.melvevia.naaztelecom.Util.ApplicationConstant;
import com.melvevia.naaztelecom.Util.EndPointInterface;
import com.melvevia.naaztelecom.Util.GetLocation;
import com.melvevia.naaztelecom.Util.GlobalBus;
import com.melvevia.naaztelecom.Util.ROfferRequest;
import com.melvevia.naaztelecom.Util.UtilMethods;
import com.melvevia.naaztelecom.usefull.CustomLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One onClick serves the pay button, viewbill, viewPlan and heavyRefresh; it tells them apart by
 * comparing the clicked view with the stored field references.
 */
public class SecondRechargeActivity extends AppCompatActivity implements View.OnClickListener {

    private static String LOG_TAG = "EXAMPLE";
    /**
     * The four option layouts are only ever made visible by hideShowOptionalParameter, and both
     * validators check a field only while its layout is visible.
     */
    TextInputLayout til_mobile, til_cust_mobile, til_option1, til_option2, til_option3, til_option4;
    TextView AcountRemark;
    TextView AmountError, heavyRefresh;
    private Button btRecharge;
    /**
     * Min and Max are parsed with Double.parseDouble in validateAmount, so they must hold numeric
     * text once getId has replaced them with the intent extras.
     */
    String MaxAmount = "0", MinAmount = "0", Length = "0";
    String AccountName = "", Account_Remark = "";
    /**
     * BBPS shows the customer-mobile row and loads the optional fields. isBilling together with
     * IsPartial decides whether the button starts in fetch-bill mode.
     */
    Boolean BBPS = false, IsPartial = false,isBilling=false;
    /**
     * When StartWith is non-empty, the entered number must begin with it. from is compared with
     * "dth"; any other value is treated as a bill payment screen.
     */
    String StartWith = "", operatorSelected = "", from, Icon;
    int operatorSelectedId = 0;
    ImageView iv_icon;
    ImageView bill_logo;
    EditText etNumber, et_cust_mobile, etOption1, etOption2, etOption3, etOption4;
    EditText etAmount;
    CustomLoader loader;
    View customerInfo, rl_etAmount, ll_customerNum;
    TextView custName, custStatus, custPlan, custBalance, custMonthlyRecharge, custNextRecharge,
            option1_remark, option2_remark, option3_remark, option4_remark;
    TextView noticePlan, dueDate;
    public String Page = "2";
    TextView viewbill, viewPlan;
    boolean flagElectricity = false;
    RecyclerView recyclerView;
    TextView recentRechargeTv, viewMore;
    TextView paybleAmt, consumerNum, consumerName;
    LinearLayout rl_billDetail;

    TextView errorMsgBilldetail;
    LinearLayout billDetailContent;
    /**
     * True while the button fetches a bill rather than paying. Both FetchBillApi callbacks clear
     * it, so the next click takes the payment path.
     */
    boolean isFetchBill;

    /**
     * Request codes that onActivityResult matches to decide which result extras to copy into the
     * form.
     */
    private int INTENT_DTH_INFO = 589, INTENT_VIEW_PLAN = 634;
    /**
     * Reference id saved from a successful bill fetch, sent with the bill payment.
     */
    private String fetchBillRefId = "";
    /**
     * Highest character count for etNumber, read as an extra with a default of "12". It goes
     * through Integer.parseInt, so it must be numeric text.
     */
    private String lengthMax = "";
    private String lengthMin = "";
    /**
     * Chooses between a numeric keyboard and a text keyboard for the account number.
     */
    private boolean isAccountNumeric = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_recharge);

        // If the extras bundle is missing, the exception is caught and printed, and from stays
        // null.
        try {
            if (getIntent() != null) {
                from = getIntent().getExtras().getString("from");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Defaults apply when the keys are absent: a 12-character maximum and a minimum of "0".
        lengthMax = getIntent().getExtras().getString("lengthMax", "12");
        lengthMin = getIntent().getExtras().getString("Length", "0");
        isAccountNumeric = getIntent().getExtras().getBoolean("isAccountNumeric", false);
        // getId reads lengthMax and isAccountNumeric when it sets up etNumber, so these fields
        // must be assigned before it runs.
        getId();

        // The same formatted day is passed as both start and end, so the report covers only the
        // current day. Locale.US keeps the month abbreviation in English whatever the device
        // language is.
        Calendar myCalendar = Calendar.getInstance();
        String myFormat = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        HitApi(sdf.format(myCalendar.getTime()), sdf.format(myCalendar.getTime()));
    }

    /**
     * Binds every view, reads the remaining operator extras, and sets up the toolbar. It then
     * chooses which links, labels and button mode the screen shows, and starts the BBPS
     * optional-field lookup when needed.
     */
    private void getId() {
        til_mobile = findViewById(R.id.til_mobile);
        til_cust_mobile = findViewById(R.id.til_cust_mobile);
        til_option1 = findViewById(R.id.til_option1);
        til_option2 = findViewById(R.id.til_option2);
        til_option3 = findViewById(R.id.til_option3);
        til_option4 = findViewById(R.id.til_option4);

        et_cust_mobile = findViewById(R.id.et_cust_number);
        ll_customerNum = findViewById(R.id.ll_customerNum);
        etOption1 = findViewById(R.id.et_option1);
        etOption2 = findViewById(R.id.et_option2);
        etOption3 = findViewById(R.id.et_option3);
        etOption4 = findViewById(R.id.et_option4);
        noticePlan = findViewById(R.id.noticePlan);
        // The plan notice stays hidden until a plan result or a "viewbill" message fills the
        // amount.
        noticePlan.setVisibility(View.GONE);

        customerInfo = findViewById(R.id.customerInfo);
        custName = findViewById(R.id.custName);
        custStatus = findViewById(R.id.custStatus);
        custPlan = findViewById(R.id.custPlan);
        custBalance = findViewById(R.id.custBalance);
        custMonthlyRecharge = findViewById(R.id.custMonthlyRecharge);
        custNextRecharge = findViewById(R.id.custNextRecharge);

        rl_etAmount = findViewById(R.id.rl_etAmount);

        rl_billDetail = findViewById(R.id.rl_billDetail);
        billDetailContent = findViewById(R.id.billDetailContent);
        consumerNum = findViewById(R.id.consumerNum);
        consumerName = findViewById(R.id.consumerName);
        paybleAmt = findViewById(R.id.paybleAmt);
        dueDate = findViewById(R.id.dueDate);
        errorMsgBilldetail = findViewById(R.id.errorMsgBilldetail);

        recentRechargeTv = findViewById(R.id.recentRechargeTv);
        viewMore = findViewById(R.id.viewMore);
        recyclerView = findViewById(R.id.recyclerView);
        // The list needs a layout manager before dataParse attaches an adapter; otherwise
        // RecyclerView lays out nothing.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        option1_remark = findViewById(R.id.option1_remark);
        option2_remark = findViewById(R.id.option2_remark);
        option3_remark = findViewById(R.id.option3_remark);
        option4_remark = findViewById(R.id.option4_remark);

        heavyRefresh = findViewById(R.id.heavyRefresh);
        AmountError=findViewById(R.id.AmountError);
        AcountRemark=findViewById(R.id.AcountRemark);
        bill_logo = findViewById(R.id.bill_logo);

        // getString returns null for a missing key, so the later equals calls on AccountName and
        // Account_Remark expect the caller to supply both extras.
        operatorSelected  = getIntent().getExtras().getString("selected");
        operatorSelectedId  = getIntent().getExtras().getInt("selectedId");
        MaxAmount  = getIntent().getExtras().getString("Max");
        MinAmount  = getIntent().getExtras().getString("Min");
        Length  = getIntent().getExtras().getString("Length");
        IsPartial  = getIntent().getExtras().getBoolean("IsPartial");
        BBPS  = getIntent().getExtras().getBoolean("BBPS");
        isBilling  = getIntent().getExtras().getBoolean("isBilling");
        AccountName  = getIntent().getExtras().getString("AccountName");
        Account_Remark  = getIntent().getExtras().getString("AccountRemark");
        StartWith  = getIntent().getExtras().getString("StartWith");
        Icon  = getIntent().getExtras().getString("Icon");
        Toolbar toolBar = findViewById(R.id.toolbar);
        toolBar.setTitle(operatorSelected);
        toolBar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.ic_arrow_back_icon);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        etNumber = findViewById(R.id.et_number);

        if (isAccountNumeric)
            etNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        else
            etNumber.setInputType(InputType.TYPE_CLASS_TEXT);

        // LengthFilter drops characters typed past the limit. With lengthMax "12", a thirteenth
        // digit is not accepted.
        etNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(Integer.parseInt(lengthMax))});
        etNumber.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_abc), null, null, null);

        // The operator's own account label replaces the layout's hint, and the remark line appears
        // only when a remark was passed.
        if (!AccountName.equals("")) {
            til_mobile.setHint(""+AccountName);
        }
        if (!Account_Remark.equals("")) {
            AcountRemark.setVisibility(View.VISIBLE);
            AcountRemark.setText(Account_Remark);
        }
        etAmount = findViewById(R.id.et_amount);
        etAmount.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this,R.drawable.ic_rupee_indian), null, null, null);

        // Partial payments may carry decimals, such as 10.5. Otherwise the keyboard accepts whole
        // numbers only, which also keeps parseDouble in validateAmount on plain digits.
        if (IsPartial) {
            etAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            etAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        iv_icon = findViewById(R.id.iv_icon);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        // The icon URL is baseIconUrl with the Icon extra appended. DiskCacheStrategy.ALL keeps
        // both the original and the resized image on disk for later screens.
        Glide.with(this).load(ApplicationConstant.INSTANCE.baseIconUrl + Icon).apply(requestOptions)
                .into(iv_icon);
        viewbill = findViewById(R.id.viewbill);
        viewPlan = findViewById(R.id.viewPlan);
        // There are three cases. Billing screens hide both links. DTH screens always show the plan
        // link and show DTH Info and heavy refresh according to flags in the stored login. Every
        // other screen hides all three views.
        if (isBilling) {
            viewbill.setVisibility(View.GONE);
            viewPlan.setVisibility(View.GONE);
        } else  if (from.equals("dth")) {
            // The login response is stored as JSON in private preferences and parsed here only for
            // its feature flags. With nothing stored, viewbill and heavyRefresh keep their layout
            // visibility.
            SharedPreferences prefs = getSharedPreferences(ApplicationConstant.INSTANCE.prefNameLoginPref, MODE_PRIVATE);
            String response = prefs.getString(ApplicationConstant.INSTANCE.LoginPref, null);
            if (response != null) {
                Gson gson = new Gson();
                LoginResponse loginResponse = gson.fromJson(response, LoginResponse.class);

                if (loginResponse.isDTHInfo()) {
                    viewbill.setVisibility(View.VISIBLE);
                    // The viewbill view is reused as the DTH Info link; its clicks go to DTHinfo.
                    viewbill.setText("DTH Info");
                } else {
                    viewbill.setVisibility(View.GONE);
                }

                if (loginResponse.isHeavyRefresh()) {
                    heavyRefresh.setVisibility(View.VISIBLE);
                } else {
                    heavyRefresh.setVisibility(View.GONE);
                }
            }
            viewPlan.setVisibility(View.VISIBLE);
        } else {
            viewPlan.setVisibility(View.GONE);
            viewbill.setVisibility(View.GONE);
            heavyRefresh.setVisibility(View.GONE);
        }

        if (from.equals("dth")) {
            recentRechargeTv.setText("Recent Recharges");
        } else {
            recentRechargeTv.setText("Recent Bill Payments");
        }

        btRecharge = findViewById(R.id.bt_recharge);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        // Only a billing operator without partial payment starts in fetch mode. For example,
        // isBilling true and IsPartial false gives "Fetch Bill" with the amount hidden; isBilling
        // true and IsPartial true gives "Bill Payment" with the amount shown.
        if (isBilling && !IsPartial) {
            isFetchBill = true;
            btRecharge.setText("Fetch Bill");
            rl_etAmount.setVisibility(View.GONE);
        } else {
            isFetchBill = false;
            if (from.equals("dth")) {
                btRecharge.setText("Recharge");
            } else {
                btRecharge.setText("Bill Payment");
            }
            rl_etAmount.setVisibility(View.VISIBLE);
        }
        // Listeners are attached only after btRecharge and the other clickable views are bound,
        // because setListners dereferences them.
        setListners();

        // A visible customer-mobile row makes validateNumber require exactly 10 characters there,
        // and BBPSApi may reveal up to four optional fields.
        if (BBPS) {
            bill_logo.setVisibility(View.VISIBLE);
            ll_customerNum.setVisibility(View.VISIBLE);
            BBPSApi();
        } else {
            ll_customerNum.setVisibility(View.GONE);
            bill_logo.setVisibility(View.GONE);

        }
    }

    private void setListners() {
        btRecharge.setOnClickListener(this);
        viewbill.setOnClickListener(this);
        viewPlan.setOnClickListener(this);
        heavyRefresh.setOnClickListener(this);
    }

    /**
     * Loads the transaction report for the given date range through UtilMethods, using the shared
     * loader, and passes the result to dataParse. Without a network it only shows the network
     * error dialog.
     */
    private void HitApi(String fromdate, String todate) {
        if (UtilMethods.INSTANCE.isNetworkAvialable(this)) {
            UtilMethods.INSTANCE.LastRechargeReport(this, "0", "0", fromdate, todate, "",
                    "", "false", loader, new UtilMethods.ApiCallBack() {
                @Override
                public void onSucess(Object object) {
                    dataParse((RechargeReportResponse) object);
                }
            });
        } else {
            UtilMethods.INSTANCE.NetworkError(this, getResources().getString(R.string.err_msg_network_title),
                    getResources().getString(R.string.err_msg_network));
        }
    }

    /**
     * An adapter is attached only when the report has entries; an empty report leaves the list as
     * it was.
     */
    public void dataParse(RechargeReportResponse response) {
        ArrayList<RechargeStatus> transactionsObjects = response.getRechargeReport();
        if (transactionsObjects.size() > 0) {
            RechargeReportAdapter mAdapter = new RechargeReportAdapter(transactionsObjects, this);
            recyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onClick(View view) {

        // The validator depends on the current mode. Fetch mode checks the number and visible
        // options only. Payment mode also checks the customer mobile and the amount range.
        if (view == btRecharge) {

            if (isFetchBill) {
                if (!validateFetchBillNumber()) {
                    return;
                }
            } else {
                if (!validateNumber()) {
                    return;
                }
                if (!validateAmount()) {
                    return;
                }

            }

            if (isFetchBill) {
                if (UtilMethods.INSTANCE.isNetworkAvialable(this)) {
                    loader.show();
                    loader.setCancelable(false);
                    loader.setCanceledOnTouchOutside(false);
                    // Location is read at click time and sent as "latitude,longitude"; for
                    // example, 12.5 and 77.1 become "12.5,77.1".
                    GetLocation gps = new GetLocation(this);
                    String latitude = String.valueOf(gps.getLatitude());
                    String longitude = String.valueOf(gps.getLongitude());
                    final String LAT_LNG = latitude + "," + longitude;
                    UtilMethods.INSTANCE.FetchBillApi(this,""+operatorSelectedId, etNumber.getText().toString().trim(),
                            etOption1.getText().toString(),etOption2.getText().toString(),etOption3.getText().toString(),etOption4.getText().toString(),
                            LAT_LNG, "10", loader, new UtilMethods.ApiCallBackTwoMethod() {

                        @Override
                        public void onSucess(Object object) {
                            FetchBillResponse response = (FetchBillResponse) object;
                            // A status code of 1 fills the bill panel, keeps the reference id for
                            // Recharge and copies the bill amount into etAmount. Hiding the amount
                            // field means the fetched amount is paid as it is, though
                            // validateAmount still checks it against Min and Max on the next
                            // click.
                            if (response.getbBPSResponse().getStatuscode() == 1) {
                                rl_billDetail.setVisibility(View.VISIBLE);
                                billDetailContent.setVisibility(View.VISIBLE);
                                errorMsgBilldetail.setVisibility(View.GONE);

                                isFetchBill = false;
                                fetchBillRefId = response.getbBPSResponse().getRefID();
                                etAmount.setText(response.getbBPSResponse().getAmount());
                                rl_etAmount.setVisibility(View.GONE);

                                // The next click on the same button runs validateNumber and
                                // validateAmount, then RechargeDialog.
                                btRecharge.setText("Bill Payment");

                                consumerName.setText("" + response.getbBPSResponse().getCustomerName());
                                consumerNum.setText("" + response.getbBPSResponse().getBillNumber());
                                paybleAmt.setText("" + response.getbBPSResponse().getPrice());
                                dueDate.setText("" + response.getbBPSResponse().getDueDate());
                            } else {
                                // On any other status, isFetchBill stays true so the user can
                                // fetch again. A message appears only when the server sent one.
                                if (response.getbBPSResponse().getMsg() != null) {
                                    UtilMethods.INSTANCE.Error(SecondRechargeActivity.this, response.getbBPSResponse().getMsg());
                                }
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {

                            // A failed fetch still moves to payment mode. The error shows inside
                            // the bill panel, and the amount field reopens for manual entry while
                            // fetchBillRefId keeps its earlier value.
                            rl_billDetail.setVisibility(View.VISIBLE);
                            billDetailContent.setVisibility(View.GONE);
                            errorMsgBilldetail.setVisibility(View.VISIBLE);
                            errorMsgBilldetail.setText(errorMsg);

                            isFetchBill = false;
                            rl_etAmount.setVisibility(View.VISIBLE);

                            btRecharge.setText("Bill Payment");
                        }
                    });

                } else {
                    UtilMethods.INSTANCE.NetworkError(this, getResources().getString(R.string.err_msg_network_title),
                            getResources().getString(R.string.err_msg_network));
                }

            } else {
                RechargeDialog();
            }

        }
        // DTH Info needs a number first. The error text names AccountName when it is longer than
        // one character, for example "Please enter your " followed by the label.
        if (view == viewbill && from.equals("dth")) {
            etNumber.setError(null);
            if (etNumber.getText().length() == 0) {
                if (AccountName != null && AccountName.length() > 1) {
                    etNumber.setError("Please enter your " + AccountName.trim());
                } else {
                    etNumber.setError("Please enter your number");
                }
                etNumber.requestFocus();
            } else {
                DTHinfo();
            }
        }

        // Heavy refresh needs a non-empty number and sends it with the operator id to
        // UtilMethods.HeavyRefresh, which receives the shown loader.
        if (view == heavyRefresh) {
            if (!etNumber.getText().toString().isEmpty()) {
                if (UtilMethods.INSTANCE.isNetworkAvialable(this)) {
                    loader.show();
                    loader.setCancelable(false);
                    loader.setCanceledOnTouchOutside(false);
                    new GetLocation(this);
                    UtilMethods.INSTANCE.HeavyRefresh(this, operatorSelectedId, etNumber.getText().toString().trim(), loader);
                } else {
                    UtilMethods.INSTANCE.NetworkError(this, getResources().getString(R.string.err_msg_network_title),
                            getResources().getString(R.string.err_msg_network));
                }
            } else {
                til_mobile.setError(getString(R.string.err_empty_field));
                etNumber.requestFocus();
            }
        }

        // The plan lookup runs without checking the number, so an empty number is sent as it is.
        if (view == viewPlan && from.equals("dth")) {
            ViewPlan();
        }
    }

    /**
     * The confirmation text lists the number, the amount with the rupee sign and the operator
     * name. RechargeAlert is told whether the double-factor preference is set, and onOkClick
     * receives whatever credential text the dialog collected.
     */
    private void RechargeDialog() {
        String msg = "Mobile No: " + etNumber.getText().toString() + "\nAmount   : " + getResources().getString(R.string.rupiya) + etAmount.getText().toString() +
                "\nOperator : " + operatorSelected;
        new RechargeAlertUtils(this).RechargeAlert(UtilMethods.INSTANCE.getDoubleFactorPref(this), msg, new RechargeAlertUtils.OkBtnClick() {
            @Override
            public void onOkClick(String enterCredentialText) {
                // The button is enabled again when the network is unavailable.
                btRecharge.setEnabled(false);
                if (UtilMethods.INSTANCE.isNetworkAvialable(SecondRechargeActivity.this)) {
                    loader.show();
                    loader.setCancelable(false);
                    loader.setCanceledOnTouchOutside(false);
                    GetLocation gps = new GetLocation(SecondRechargeActivity.this);
                    String latitude = String.valueOf(gps.getLatitude());
                    String longitude = String.valueOf(gps.getLongitude());
                    final String LAT_LNG = latitude + "," + longitude;
                    // etNumber and etAmount are trimmed before sending, but the option fields are
                    // not. fetchBillRefId is empty unless a bill fetch succeeded earlier.
                    UtilMethods.INSTANCE.Recharge(SecondRechargeActivity.this, operatorSelectedId, etNumber.getText().toString().trim(), etAmount.getText().toString().trim(), etOption1.getText().toString(),
                            etOption2.getText().toString(),etOption3.getText().toString(),etOption4.getText().toString(), et_cust_mobile.getText().toString().trim(), fetchBillRefId,
                            LAT_LNG,enterCredentialText, loader);
                } else {
                    btRecharge.setEnabled(true);
                    UtilMethods.INSTANCE.NetworkError(SecondRechargeActivity.this, getResources().getString(R.string.err_msg_network_title),
                            getResources().getString(R.string.err_msg_network));
                }
            }
        });

    }

    /**
     * Requests DTH customer details for the operator id and entered number, along with device
     * identifiers. Each callback dismisses the loader first. Only a status of "1" with at least
     * one record reaches setCustomerInfoDetail; every other outcome shows an error dialog.
     */
    public void DTHinfo() {
        try {
            loader.show();
            EndPointInterface api = ApiClient.getClient().create(EndPointInterface.class);
            ROfferRequest request = new ROfferRequest("" + operatorSelectedId, etNumber.getText().toString().trim(), ApplicationConstant.INSTANCE.APP_ID,
                    UtilMethods.INSTANCE.getIMEI(this), "", "1.1", UtilMethods.INSTANCE.getSerialNo(this));
            Call<DTHInfoResponse> call = api.DTHCustomerInfo(request);
            call.enqueue(new retrofit2.Callback<DTHInfoResponse>() {

                @Override
                public void onResponse(Call<DTHInfoResponse> call, Response<DTHInfoResponse> response) {
                    try {
                        if (loader != null && loader.isShowing()) {
                            loader.dismiss();
                        }
                        // This status code is text compared with equalsIgnoreCase, while the plan
                        // and optional-field responses compare theirs numerically.
                        if (response.body() != null && response.body().getStatuscode() != null) {

                            if (response.body().getStatuscode().equalsIgnoreCase("1")) {
                                if (response.body().getData().getRecords() != null &&
                                        response.body().getData().getRecords().size() > 0) {
                                    setCustomerInfoDetail(response.body().getData().getRecords());
                                } else {
                                    UtilMethods.INSTANCE.Error(SecondRechargeActivity.this, "Customer Info not found");
                                }
                            } else {
                                UtilMethods.INSTANCE.Error(SecondRechargeActivity.this, "" + response.body().getMsg());
                            }
                        } else {
                            UtilMethods.INSTANCE.Error(SecondRechargeActivity.this, "Something went wrong, try after some time.");
                        }
                    } catch (Exception e) {
                        if (loader != null && loader.isShowing()) {
                            loader.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<DTHInfoResponse> call, Throwable t) {
                    if (loader != null && loader.isShowing()) {
                        loader.dismiss();
                    }
                    UtilMethods.INSTANCE.Error(SecondRechargeActivity.this, getResources().getString(R.string.err_something_went_wrong) + " But recharge request Accepted");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first record is shown. DTHinfo calls this only after checking that the list is
     * non-empty.
     */
    void setCustomerInfoDetail(ArrayList<DTHInfoRecords> mDthInfoRecords) {
        customerInfo.setVisibility(View.VISIBLE);
        custName.setText(mDthInfoRecords.get(0).getCustomerName());
        custStatus.setText(mDthInfoRecords.get(0).getStatus());
        custPlan.setText(mDthInfoRecords.get(0).getPlanname());
        custBalance.setText(mDthInfoRecords.get(0).getBalance());
        custMonthlyRecharge.setText(mDthInfoRecords.get(0).getMonthlyRecharge());
        custNextRecharge.setText(mDthInfoRecords.get(0).getNextRechargeDate());
    }

    /**
     * Sends the same kind of request as DTHinfo to the plan endpoint. A status of 1 with data
     * opens DthPlanInfoActivity for result, passing the plan data as the "response" extra. The
     * chosen amount and detail come back through onActivityResult.
     */
    public void ViewPlan() {
        try {
            loader.show();
            EndPointInterface api = ApiClient.getClient().create(EndPointInterface.class);
            ROfferRequest request = new ROfferRequest("" + operatorSelectedId, etNumber.getText().toString().trim(), ApplicationConstant.INSTANCE.APP_ID,
                    UtilMethods.INSTANCE.getIMEI(this), "", "1.1", UtilMethods.INSTANCE.getSerialNo(this));

            Call<DthPlanResponse> call = api.DTHSimplePlanInfo(request);
            Log.e(operatorSelectedId + " " + etNumber.getText().toString().trim() + " " + ApplicationConstant.INSTANCE.APP_ID + " " + UtilMethods.INSTANCE.getIMEI(this) + "  ", "1.1 " + UtilMethods.INSTANCE.getSerialNo(this));
            call.enqueue(new retrofit2.Callback<DthPlanResponse>() {

                @Override
                public void onResponse(Call<DthPlanResponse> call, Response<DthPlanResponse> response) {
                    try {
                        if (loader != null && loader.isShowing()) {
                            loader.dismiss();
                        }
                        if (response.body() != null && response.body().getStatuscode() != null) {

                            if (response.body().getStatuscode() == 1 && response.body().getData() != null) {
                                try {
                                    Intent planIntent = new Intent(SecondRechargeActivity.this, DthPlanInfoActivity.class);
                                    planIntent.putExtra("response", response.body().getData());
                                    Log.e("Exception", "" + String.valueOf(response.body()));
                                    // INTENT_VIEW_PLAN lets onActivityResult fill both the amount
                                    // and the plan notice from the returned extras.
                                    startActivityForResult(planIntent, INTENT_VIEW_PLAN);
                                } catch (Exception e) {
                                    Log.e("Exception", "response  startActivity   " + e.getMessage());
                                }
                            } else {
                                UtilMethods.INSTANCE.Error(SecondRechargeActivity.this, "Plan not found");
                            }
                        } else {
                            UtilMethods.INSTANCE.Error(SecondRechargeActivity.this, "Something went wrong, try after some time.");
                        }
                    } catch (Exception e) {
                        if (loader != null && loader.isShowing()) {
                            loader.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<DthPlanResponse> call, Throwable t) {
                    if (loader != null && loader.isShowing()) {
                        loader.dismiss();
                    }
                    UtilMethods.INSTANCE.Error(SecondRechargeActivity.this, getResources().getString(R.string.err_something_went_wrong) + " But recharge request Accepted");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the operator id and the user id, login type and session values from the stored login,
     * and asks for the operator's optional input fields. A status of 1 with a non-empty list
     * reveals fields; a status of 1 with an empty list changes nothing.
     */
    public void BBPSApi() {
        try {
            loader.show();
            EndPointInterface api = ApiClient.getClient().create(EndPointInterface.class);
            String loginPref = UtilMethods.INSTANCE.getLoginPref(SecondRechargeActivity.this);
            Gson gson = new Gson();
            // An exception thrown before enqueue, such as from a login that did not parse, is
            // caught by the outer catch and only printed.
            LoginResponse loginResponse = gson.fromJson(loginPref, LoginResponse.class);
            Call<OperatorOptionalResponse> call = api.GetOperatorOptionals(new OptionalOperatorRequest(operatorSelectedId + "", loginResponse.getData().getUserID(), loginResponse.getData().getLoginTypeID(),
                    ApplicationConstant.INSTANCE.APP_ID, UtilMethods.INSTANCE.getIMEI(this), "", "1.1",
                    UtilMethods.INSTANCE.getSerialNo(this), loginResponse.getData().getSessionID(), loginResponse.getData().getSession()));
            call.enqueue(new retrofit2.Callback<OperatorOptionalResponse>() {

                @Override
                public void onResponse(Call<OperatorOptionalResponse> call, Response<OperatorOptionalResponse> response) {
                    try {
                        if (loader != null && loader.isShowing()) {
                            loader.dismiss();
                        }
                        OperatorOptionalResponse mOperatorOptionalResponse = response.body();
                        if (mOperatorOptionalResponse != null && mOperatorOptionalResponse.getStatuscode() != null) {

                            if (mOperatorOptionalResponse.getStatuscode() == 1) {
                                if (mOperatorOptionalResponse.getData() != null && mOperatorOptionalResponse.getData().getOperatorOptionals() != null
                                        && mOperatorOptionalResponse.getData().getOperatorOptionals().size() > 0) {
                                    hideShowOptionalParameter(mOperatorOptionalResponse.getData().getOperatorOptionals());
                                }
                            } else {
                                UtilMethods.INSTANCE.Error(SecondRechargeActivity.this, "" + mOperatorOptionalResponse.getMsg());
                            }
                        } else {
                            UtilMethods.INSTANCE.Error(SecondRechargeActivity.this, "Something went wrong, try after some time.");
                        }
                    } catch (Exception e) {
                        if (loader != null && loader.isShowing()) {
                            loader.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<OperatorOptionalResponse> call, Throwable t) {
                    if (loader != null && loader.isShowing()) {
                        loader.dismiss();
                    }
                    UtilMethods.INSTANCE.Error(SecondRechargeActivity.this, getResources().getString(R.string.err_something_went_wrong) + " But recharge request Accepted");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Optional types 1 to 4 each map to one input and remark pair; any other type is ignored. If
     * two entries share a type, the later entry's hint and remark win. For example, a list holding
     * only type 2 reveals just the second field.
     */
    void hideShowOptionalParameter(List<OperatorOptional> mOperatorOptionals) {
        for (int i = 0; i < mOperatorOptionals.size(); i++) {
            if (mOperatorOptionals.get(i).getOptionalType() == 1) {
                til_option1.setVisibility(View.VISIBLE);
                til_option1.setHint("" + mOperatorOptionals.get(i).getDisplayName());
                option1_remark.setVisibility(View.VISIBLE);
                option1_remark.setText("" + mOperatorOptionals.get(i).getRemark());
            }

            if (mOperatorOptionals.get(i).getOptionalType() == 2) {
                til_option2.setVisibility(View.VISIBLE);
                til_option2.setHint("" + mOperatorOptionals.get(i).getDisplayName());
                option2_remark.setVisibility(View.VISIBLE);
                option2_remark.setText("" + mOperatorOptionals.get(i).getRemark());
            }

            if (mOperatorOptionals.get(i).getOptionalType() == 3) {
                til_option3.setVisibility(View.VISIBLE);
                til_option3.setHint("" + mOperatorOptionals.get(i).getDisplayName());
                option3_remark.setVisibility(View.VISIBLE);
                option3_remark.setText("" + mOperatorOptionals.get(i).getRemark());
            }

            if (mOperatorOptionals.get(i).getOptionalType() == 4) {
                til_option4.setVisibility(View.VISIBLE);
                til_option4.setHint("" + mOperatorOptionals.get(i).getDisplayName());
                option4_remark.setVisibility(View.VISIBLE);
                option4_remark.setText("" + mOperatorOptionals.get(i).getRemark());
            }
        }
    }

    /**
     * Used for payment mode. Checks run in a fixed order and stop at the first failure, which gets
     * the error and the focus: number, prefix, visible options 1 to 4, then the customer mobile.
     */
    private boolean validateNumber() {
        // Earlier errors are cleared first so that only the current failure is shown.
        til_mobile.setErrorEnabled(false);
        til_option1.setErrorEnabled(false);
        til_option2.setErrorEnabled(false);
        til_option3.setErrorEnabled(false);
        til_option4.setErrorEnabled(false);
        til_cust_mobile.setErrorEnabled(false);

        if (etNumber.getText().toString().trim().isEmpty()) {
            til_mobile.setError(getString(R.string.err_empty_field));
            etNumber.requestFocus();
            return false;
        }
        // The prefix check uses the untrimmed text. With StartWith "0", the input "123" fails, and
        // so does " 0123" because of its leading space.
        if (StartWith != null && !StartWith.isEmpty() && !etNumber.getText().toString().startsWith(StartWith)) {
            til_mobile.setError("Number should start with " + StartWith);
            etNumber.requestFocus();
            return false;
        }

        if (til_option1.getVisibility() == View.VISIBLE && etOption1.getText().toString().trim().isEmpty()) {
            til_option1.setError(getString(R.string.err_empty_field));
            etOption1.requestFocus();
            return false;
        }

        if (til_option2.getVisibility() == View.VISIBLE && etOption2.getText().toString().trim().isEmpty()) {
            til_option2.setError(getString(R.string.err_empty_field));
            etOption2.requestFocus();
            return false;
        }

        if (til_option3.getVisibility() == View.VISIBLE && etOption3.getText().toString().trim().isEmpty()) {
            til_option3.setError(getString(R.string.err_empty_field));
            etOption3.requestFocus();
            return false;
        }
        if (til_option4.getVisibility() == View.VISIBLE && etOption4.getText().toString().trim().isEmpty()) {
            til_option4.setError(getString(R.string.err_empty_field));
            etOption4.requestFocus();
            return false;
        }

        if (ll_customerNum.getVisibility() == View.VISIBLE && et_cust_mobile.getText().toString().trim().isEmpty()) {
            til_cust_mobile.setError(getString(R.string.err_empty_field));
            et_cust_mobile.requestFocus();
            return false;
        }

        // The emptiness check trims, but the length check counts raw characters. "12345" fails
        // with 5, and a 10-digit number padded with a space fails with 11.
        if (ll_customerNum.getVisibility() == View.VISIBLE && et_cust_mobile.getText().toString().length() != 10) {
            til_cust_mobile.setError(getString(R.string.valid_mobile));
            et_cust_mobile.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Same order as validateNumber without the customer-mobile checks, because fetching a bill
     * does not send that number.
     */
    private boolean validateFetchBillNumber() {
        til_mobile.setErrorEnabled(false);
        til_option1.setErrorEnabled(false);
        til_option2.setErrorEnabled(false);
        til_option3.setErrorEnabled(false);
        til_option4.setErrorEnabled(false);

        if (etNumber.getText().toString().trim().isEmpty()) {
            til_mobile.setError(getString(R.string.err_empty_field));
            etNumber.requestFocus();
            return false;
        }
        if (StartWith != null && !StartWith.isEmpty() && !etNumber.getText().toString().startsWith(StartWith)) {
            til_mobile.setError("Number should start with " + StartWith);
            etNumber.requestFocus();
            return false;
        }

        if (til_option1.getVisibility() == View.VISIBLE && etOption1.getText().toString().trim().isEmpty()) {
            til_option1.setError(getString(R.string.err_empty_field));
            etOption1.requestFocus();
            return false;
        }

        if (til_option2.getVisibility() == View.VISIBLE && etOption2.getText().toString().trim().isEmpty()) {
            til_option2.setError(getString(R.string.err_empty_field));
            etOption2.requestFocus();
            return false;
        }

        if (til_option3.getVisibility() == View.VISIBLE && etOption3.getText().toString().trim().isEmpty()) {
            til_option3.setError(getString(R.string.err_empty_field));
            etOption3.requestFocus();
            return false;
        }
        if (til_option4.getVisibility() == View.VISIBLE && etOption4.getText().toString().trim().isEmpty()) {
            til_option4.setError(getString(R.string.err_empty_field));
            etOption4.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * The accepted range is inclusive at both ends. With Min "10" and Max "1000", 10 and 1000
     * pass, while 5 shows "Enter Amount between 10.0 to 1000.0"; doubles print with ".0". An empty
     * amount shows the same message.
     */
    private boolean validateAmount() {
        if (!etAmount.getText().toString().trim().isEmpty()) {
            double enter, max, min;
            enter = Double.parseDouble(etAmount.getText().toString().trim());
            max = Double.parseDouble(MaxAmount);
            min = Double.parseDouble(MinAmount);
            if (enter >= min && enter <= max) {
                AmountError.setVisibility(View.GONE);
            } else {
                AmountError.setText("Enter Amount between " + min + " to " + max);
                AmountError.setVisibility(View.VISIBLE);
                return false;
            }
        } else {
            double max, min;
            max = Double.parseDouble(MaxAmount);
            min = Double.parseDouble(MinAmount);
            AmountError.setText("Enter Amount between " + min + " to " + max);
            AmountError.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }



    /**
     * onStart can run many times on one instance while onDestroy runs once, so registration goes
     * through the isRegistered check before GlobalBus.getBus().register.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            GlobalBus.getBus().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalBus.getBus().unregister(this);
    }

    /**
     * The three checks are independent, so one message can match more than one. A
     * "refreshvalue_Sec" message closes the screen. A sender of "refreshvalue" clears the inputs
     * and refreshes the balance. A "viewbill" message carries the amount in its from field.
     */
    @Subscribe
    public void onActivityActivityMessage(ActivityActivityMessage message) {
        if (message.getMessage().equalsIgnoreCase("refreshvalue" + "_Sec")) {
            onBackPressed();
        }
        if (message.getFrom().equalsIgnoreCase("refreshvalue")) {
            etAmount.setText("");
            etNumber.setText("");
            etOption1.setText("");
            etOption2.setText("");
            etOption3.setText("");
            etOption4.setText("");
            if (UtilMethods.INSTANCE.isNetworkAvialable(this)) {
                UtilMethods.INSTANCE.Balancecheck(this, loader);
            }
        }
        if (message.getMessage().equalsIgnoreCase("viewbill")) {
            // For "viewbill", getFrom holds the amount text. The notice is emptied but made
            // visible.
            etAmount.setText(message.getFrom());
            noticePlan.setText("");
            noticePlan.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Results count only with RESULT_OK. Both request codes copy the "Amount" extra into etAmount,
     * and a plan result also shows its "Detail" text in the notice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == INTENT_DTH_INFO) {
            etAmount.setText(data.getStringExtra("Amount"));
        }
        if (resultCode == RESULT_OK && requestCode == INTENT_VIEW_PLAN) {
            etAmount.setText(data.getStringExtra("Amount"));
            noticePlan.setText(data.getStringExtra("Detail"));
            noticePlan.setVisibility(View.VISIBLE);

        }

    }


}
