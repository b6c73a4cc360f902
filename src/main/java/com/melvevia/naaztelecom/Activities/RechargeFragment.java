/*
 * Drives a mobile recharge or bill-payment screen hosted in Dashboard_new, where the user enters a
 * number and amount, and an operator and circle are either inferred from the number's first four
 * digits or picked in separate activities. Picks come back through onActivityResult, told apart by
 * result code, and bus messages fill the amount from plan and R-offer screens. validateMobile and
 * validateAmount check the number length and amount range against the operator's bounds before a
 * confirmation dialog sends the recharge through UtilMethods. The fragment's arguments must hold a
 * "Recharge" string before the view is created, since setListners reads it to choose the starting
 * mode.
 */
package com.melvevia.naaztelecom.Activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.melvevia.naaztelecom.Api.Response.CircleList;
import com.melvevia.naaztelecom.Api.Response.NumberListResponse;
import com.melvevia.naaztelecom.Dashboard_new;
import com.melvevia.naaztelecom.Fragments.dto.OperatorList;
import com.melvevia.naaztelecom.R;
import com.melvevia.naaztelecom.Util.ActivityActivityMessage;
import com.melvevia.naaztelecom.Util.ApplicationConstant;
import com.melvevia.naaztelecom.Util.FragmentActivityMessage;
import com.melvevia.naaztelecom.Util.GetLocation;
import com.melvevia.naaztelecom.Util.GlobalBus;
import com.melvevia.naaztelecom.Util.ListScreen;
import com.melvevia.naaztelecom.Util.UtilMethods;
import com.melvevia.naaztelecom.usefull.CustomLoader;
import com.melvevia.naaztelecom.usefull.Preferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * A single onClick serves every clickable view and dispatches by comparing the clicked view
 * against the stored fields.
 */
public class RechargeFragment extends Fragment implements View.OnClickListener {

    /**
     * The operator list is also started with request code 1, so inside the PICK_CONTACT branch
     * only RESULT_OK (-1) marks a contact pick, while an operator pick is recognised by its result
     * code of 1.
     */
    static final int PICK_CONTACT = 1;
    /**
     * Static, so the value is shared by all instances of this fragment and outlives any one of
     * them; 0 means no operator, which validateAmount, the plan links and the circle picker all
     * test for.
     */
    public static int operatorSelectedId;
    /**
     * mobileType is "1" in prepaid mode and "2" in postpaid mode, and is sent to ListScreen as
     * opType.
     */
    public static String OpName = "", mobileType = "1", mobileFrom = "mobile";
    TextView AmountError, MobileNoError;
    /**
     * True only in prepaid mode; it lets SelectOperator look up the operator from the number
     * prefix.
     */
    boolean flagOperatorFetch = true;
    /**
     * OpRefOp holds the short code from fetchShortCode, and OpRefCircleID holds the circle id that
     * Browse Plan requires.
     */
    String OpCircleName = "", OpRefOp = "", OpRefCircleID = "", Number = "", operatorSelected = "", RoundPayId = "";
    View View1;
    public String Page = "1";
    ImageView opImg, ivPhoneBook;
    Preferences pref;
    RadioButton radioPrepaid, radioPostpaid;
    TextView tvBrowsePlan, tvOperator, tvCircle, tvName, desc;
    TextView tv_roffer_plan;
    /**
     * These strings are parsed as numbers during validation; a Length of "0" turns the
     * number-length check off.
     */
    String minAmount = "0", maxAmount = "0", Startwith, Length = "0", AccountName = "", AccountRemark = "",OpCircleCode = "";
    CustomLoader loader;
    SwipeRefreshLayout mSwipeRefreshLayout;
    View view;
    RecyclerView recycler_view;
    private EditText etAmount, etNumber;
    private Button btRecharge;
    private String opIcon;
    private boolean hlrLookup = false;
    public RechargeFragment() {
        // Required empty public constructor
    }
    String opid = "" ;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
         view = inflater.inflate(R.layout.activity_recharge, container, false);
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        UtilMethods.INSTANCE.setDashboardStatus(getActivity(), false);
        getIds();
        hlrLookup = UtilMethods.INSTANCE.getHlrLookup(getActivity());
        // When activityRoot is more than 200dp shorter than the window's root view, the host's
        // bottom layout is hidden, and it is shown again otherwise; the cast means the host
        // activity must be a Dashboard_new.
        final View activityRootView = view.findViewById(R.id.activityRoot);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once the fragment has no activity, the listener removes itself so that later
                // layout passes stop calling into it.
                if (getActivity() == null) {
                    activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (((Dashboard_new)getActivity()).bottomlayout != null) if (heightDiff > dpToPx(getActivity(), 200)) {
                    ((Dashboard_new)getActivity()).bottomlayout.setVisibility(View.GONE);
                } else {
                    ((Dashboard_new)getActivity()).bottomlayout.setVisibility(View.VISIBLE);
                }
            }
        });
        return view;
    }

    /**
     * Converts density-independent pixels to screen pixels for the current display, for example
     * 200dp becomes 600px at a density of 3.0; a null context gives 0.
     */
    public static float dpToPx(Context context, float valueInDp) {
        if(context!=null){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);}
        else {
            return 0f;
        }
    }

    /**
     * The text watchers are attached before setListners runs, so the performClick there clears
     * etNumber and already triggers the number watcher and validateMobile.
     */
    private void getIds() {

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);

        recycler_view = view.findViewById(R.id.recycler_view);

        pref = new Preferences(getActivity());
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        tvName = view.findViewById(R.id.tv_name);
        desc = view.findViewById(R.id.desc);
        tvOperator =  view.findViewById(R.id.tv_operator);
        tvOperator.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(getActivity(), R.drawable.ic_keyboard_arrow_down_black_24dp), null);
        tvCircle =  view.findViewById(R.id.tv_circle);
        tvCircle.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(getActivity(), R.drawable.ic_keyboard_arrow_down_black_24dp), null);
        tvBrowsePlan =  view.findViewById(R.id.tv_browse_plan);
        tvBrowsePlan.setVisibility(View.VISIBLE);
        tv_roffer_plan =  view.findViewById(R.id.tv_roffer_plan);
        AmountError =  view.findViewById(R.id.Amounterror);
        MobileNoError =  view.findViewById(R.id.MobileNoError);
        ivPhoneBook =  view.findViewById(R.id.iv_phone_book);
        opImg =  view.findViewById(R.id.opImg);
        radioPrepaid =  view.findViewById(R.id.radio_prepaid);
        radioPostpaid =  view.findViewById(R.id.radio_postpaid);
        btRecharge =  view.findViewById(R.id.bt_recharge);
        View1 = view.findViewById(R.id.view1);
        etNumber =  view.findViewById(R.id.et_number);
        etAmount =  view.findViewById(R.id.et_amount);



        etAmount.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_rupee_indian),null,null,null);

        etNumber.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {




                // The prefix lookup fires only when the text is exactly four characters long,
                // whether by typing or by deleting back to four. A pasted full number skips it,
                // which is why SetNumber calls SelectOperator itself, while validateMobile runs on
                // every change.
                if (s.length() == 4) {
                    SelectOperator(s.toString());
                    validateMobile();
                } else {
                    validateMobile();
                }
            }
        });

        etAmount.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Any edit to the amount hides the R-offer description, which only applies to the
                // amount filled in with it.
                desc.setVisibility(View.GONE);

                // Any non-empty amount enables the button; the range check waits for the click.
                if (s.length() == 0)
                    btRecharge.setEnabled(false);
                else
                    btRecharge.setEnabled(true);
            }
        });

        setListners();
        View1.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);


        if (reqCode == PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                // Reads the picked contact's row to get its id, its phone flag and its display
                // name.
                Cursor c = getActivity().managedQuery(contactData, null, null, null, null);
                if (c.moveToFirst()) {
                    String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                    String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                    // Only contacts flagged with a phone number are queried in Phone.CONTENT_URI
                    // by contact id, and only the first phone row is used.
                    if (hasPhone.equalsIgnoreCase("1")) {
                        Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                        phones.moveToFirst();
                        etNumber.setText("");
                        if (phones != null && phones.moveToFirst()) {
                            Number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phones.close();
                        }
                    }

                    String Name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // The contact's name and number are applied only when a phone number was read
                    // into the Number field.
                    if (!Number.equals("")) {

                        if (!Name.equals("")) {

                            tvName.setText(Name);
                            tvName.setVisibility(View.VISIBLE);
                        } else
                            tvName.setVisibility(View.VISIBLE);

                        // SetNumber strips formatting before filling etNumber and looking up the
                        // operator.
                        SetNumber(Number);

                    } else {
                        Toast.makeText(getActivity(), "Please select a valid number", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        // Result code 1 carries an operator choice. Its extras replace the bounds that
        // SelectOperator would otherwise take from the cached list, including Min, Max and length.
        if (resultCode == 1) {

            operatorSelected = data.getExtras().getString("selected");
            operatorSelectedId = data.getExtras().getInt("selectedId");
            Startwith = data.getExtras().getString("startwith");
            minAmount = data.getExtras().getString("Min");
            maxAmount = data.getExtras().getString("Max");
            Length = data.getExtras().getString("length");
            AccountName = data.getExtras().getString("AccountName");
            AccountRemark = data.getExtras().getString("AccountRemark");
            opIcon = data.getExtras().getString("Icon");

            tvOperator.setText(operatorSelected);

            // The short code is derived from the operator's display name, and the circle picker
            // accepts either it or a non-zero id.
            OpRefOp = UtilMethods.INSTANCE.fetchShortCode(getActivity(), operatorSelected);

            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

            opImg.setVisibility(View.VISIBLE);

            // The icon URL is baseIconUrl followed by the icon name; the icon is circle-cropped,
            // with the launcher icon shown while it loads.
            Glide.with(getActivity()).load(ApplicationConstant.INSTANCE.baseIconUrl + opIcon).apply(RequestOptions.circleCropTransform()).apply(RequestOptions.placeholderOf(R.mipmap.ic_launcher_round)).into(opImg);
        }

        // Result code 3 carries a circle choice, and the circle id it sets is what Browse Plan
        // needs.
        if (resultCode == 3) {

            String circle = data.getExtras().getString("selectedCircleName");
            OpRefCircleID = data.getExtras().getString("selectedCircleId");
            tvCircle.setText(circle);
        }
    }

    /**
     * Removes the +91 prefix, spaces, parentheses, underscores and dashes, so "+91 (987) 654-3210"
     * becomes "9876543210". Setting that text fires the number watcher, and the prefix "9876" is
     * then passed to SelectOperator.
     */
    public void SetNumber(String Number) {

        Number = Number.replace("+91", "");
        Number = Number.replace(" ", "");
        Number = Number.replace("(", "");
        Number = Number.replace(")", "");
        Number = Number.replace("_", "");
        Number = Number.replace("-", "");

        etNumber.setText(Number);

        String snum = etNumber.getText().toString();
        if (snum.length() > 0) {
            // Takes up to the first four characters; a shorter number is passed whole.
            String bar = snum.substring(0, Math.min(4, snum.length()));

            SelectOperator(bar);
        }
    }

    /**
     * Returns true without checking anything while Length is "0". Otherwise, with Length "10" and
     * "98765" typed, it disables the button and shows "Number should be 10 digit". Since it runs
     * on every keystroke, focus jumps to the amount field as soon as the length matches.
     */
    private boolean validateMobile() {

        if (Integer.parseInt(Length) == 0)
            return true;

        if (etNumber.getText().toString().trim().isEmpty() || etNumber.getText().toString().trim().length() != Integer.parseInt(Length)) {
            btRecharge.setEnabled(false);
            MobileNoError.setText("Number should be " + Length + " digit");
            MobileNoError.setVisibility(View.VISIBLE);
            etNumber.requestFocus();
            return false;
        } else {
            etAmount.requestFocus();
            btRecharge.setEnabled(true);
            MobileNoError.setVisibility(View.GONE);
        }

        return true;
    }

    /**
     * Requires an operator and an amount, then checks that the amount lies within minAmount and
     * maxAmount inclusive. All three strings must be numeric, or parseDouble throws.
     */
    private boolean validateAmount() {

        if (operatorSelectedId == 0 || etAmount.getText().toString().trim().equals("")) {
            if (operatorSelectedId == 0) {
                UtilMethods.INSTANCE.Error(getActivity(), "Please select Operator");
                return false;
            } else if (etAmount.getText().toString().trim().equals("")) {
                UtilMethods.INSTANCE.Error(getActivity(), "Please Enter Amount");
                return false;
            }
        } else {
            // With min "10", max "1000" and an amount of "5", the else branch shows "Enter Amount
            // between 10.0 to 1000.0", because the doubles are printed with a decimal part.
            double price = Double.parseDouble(etAmount.getText().toString().trim());
            double maxPrice = Double.parseDouble(maxAmount);
            double minPrice = Double.parseDouble(minAmount);

            if (price >= minPrice && price <= maxPrice) {
                // Here && binds tighter than ||, so the last clause means no short code and no
                // operator id. This branch still returns true even when it only disables the
                // button.
                if (etNumber.getText().toString().isEmpty() || etNumber.getText().toString().trim().length() != Integer.parseInt(Length) || OpRefOp.equals("") && operatorSelectedId == 0) {
                    btRecharge.setEnabled(false);
                } else {
                    btRecharge.setEnabled(true);
                    AmountError.setText("");
                }
            } else {
                btRecharge.setEnabled(false);
                AmountError.setText("Enter Amount between " + minPrice + " to " + maxPrice);
                return false;
            }
        }

        return true;
    }


    /**
     * A "Recharge" argument equal to "Prepaid" in any case starts the screen in prepaid mode, and
     * any other value starts bill payment. performClick runs the matching onClick branch so that
     * the fields are reset.
     */
    private void setListners() {
        tvOperator.setOnClickListener(this);
        tvCircle.setOnClickListener(this);
        tvBrowsePlan.setOnClickListener(this);
        ivPhoneBook.setOnClickListener(this);
        radioPrepaid.setOnClickListener(this);
        radioPostpaid.setOnClickListener(this);
        btRecharge.setOnClickListener(this);
        tv_roffer_plan.setOnClickListener(this);

        if(getArguments().getString("Recharge").equalsIgnoreCase("Prepaid")){
            btRecharge.setText("Recharge");
            radioPrepaid.performClick();
        }
        else{
            btRecharge.setText("Bill Payment");
            radioPostpaid.performClick();
        }

    }

    @Override
    public void onClick(View view) {
        if (view == tvOperator) {
            Intent listIntent = new Intent(getActivity(), ListScreen.class);
            listIntent.putExtra("from", "mobile");
            listIntent.putExtra("opType", "" + mobileType);
            // ListScreen lists operators filtered by the current mobileType.
            startActivityForResult(listIntent, 1);
        } else if (view == tvCircle) {
            // Choosing a circle needs an operator first, known either by its short code or by its
            // id.
            if (OpRefOp.equals("") && operatorSelectedId == 0) {
                UtilMethods.INSTANCE.Error(getActivity(), "Please Select the Operator.");
            } else {
                Intent planOptionIntent = new Intent(getActivity(), SelectZoneOption.class);
                planOptionIntent.putExtra("from", "zoneOp");
                planOptionIntent.putExtra("opList", 1);
                planOptionIntent.putExtra("opListName", operatorSelected);
                planOptionIntent.putExtra("operatorId", OpRefOp);
                // onActivityResult never checks request code 4; the returned choice is handled
                // only through its result code.
                startActivityForResult(planOptionIntent, 4);
            }
        } else if (view == ivPhoneBook) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, PICK_CONTACT);
        } else if (view == radioPrepaid) {

            // Switching to prepaid clears the number, amount, operator text and short code and
            // turns the prefix lookup back on. Clearing etNumber fires the number watcher.
            radioPrepaid.setChecked(true);
            radioPostpaid.setChecked(false);

            mobileType = "1";

            flagOperatorFetch = true;

            tvCircle.setVisibility(View.VISIBLE);
            View1.setVisibility(View.GONE);
            etNumber.setText("");
            tvOperator.setText("Select Operator");
            tvCircle.setText("Select Circle");
            etAmount.setText("");

            OpRefOp = "";
            tvBrowsePlan.setVisibility(View.VISIBLE);
            tv_roffer_plan.setVisibility(View.VISIBLE);

        } else if (view == radioPostpaid) {

            radioPrepaid.setChecked(false);
            radioPostpaid.setChecked(true);

            // Postpaid mode turns off the prefix lookup and hides the circle row, Browse Plan and
            // R-offer.
            mobileType = "2";
            flagOperatorFetch = false;

            tvCircle.setVisibility(View.GONE);
            View1.setVisibility(View.GONE);
            etNumber.setText("");
            tvOperator.setText("Select Operator");
            etAmount.setText("");
            OpRefOp = "";
            tvBrowsePlan.setVisibility(View.GONE);
            tv_roffer_plan.setVisibility(View.GONE);

        } else if (view == tv_roffer_plan) {

            // An R-offer request needs both an operator id and a number.
            if (operatorSelectedId == 0 || etNumber.getText().toString().trim().equals("")) {
                UtilMethods.INSTANCE.Error(getActivity(),"Please enter Number and select Operator both");
            } else {
                if (UtilMethods.INSTANCE.isNetworkAvialable(getActivity())) {
                    // The loader can't be dismissed by the user and is passed to UtilMethods along
                    // with the request.
                    loader.show();
                    loader.setCancelable(false);
                    loader.setCanceledOnTouchOutside(false);
                    UtilMethods.INSTANCE.ROffer(getActivity(), "" + operatorSelectedId, etNumber.getText().toString().trim(), loader);
                } else {
                    UtilMethods.INSTANCE.NetworkError(getActivity(), getResources().getString(R.string.err_msg_network_title), getResources().getString(R.string.err_msg_network));
                }
            }

        } else if (view == tvBrowsePlan) {

            // Browse Plan needs an operator id and a circle id, which come either from the prefix
            // lookup or from the circle picker.
            if (operatorSelectedId == 0 || OpRefCircleID.equals("")) {
                UtilMethods.INSTANCE.Error(getActivity(),"Please select Operator and Circle both");
            } else {
                if (UtilMethods.INSTANCE.isNetworkAvialable(getActivity())) {
                    loader.show();
                    loader.setCancelable(false);
                    loader.setCanceledOnTouchOutside(false);
                    UtilMethods.INSTANCE.ViewPlan(getActivity(), "" + operatorSelectedId, OpRefCircleID, loader);
                } else {
                    UtilMethods.INSTANCE.NetworkError(getActivity(), getResources().getString(R.string.err_msg_network_title), getResources().getString(R.string.err_msg_network));
                }
            }
        } else if (view == btRecharge) {
            // The checks run in this order: number length, then amount, then an active VPN, which
            // ends the tap with no further step here. Only when all three pass does the
            // confirmation dialog open.
            if (!validateMobile()) {
                return;
            } else if (!validateAmount()) {
                return;

            }else if (UtilMethods.INSTANCE.isVpnConnected(getActivity())) {
                return;
            } else {
                RechargeDialog();
            }
        }
    }

    private void RechargeDialog() {

        // Builds the confirmation text from the number, the rupee symbol with the amount, and the
        // operator name.
        String msg = "Mobile No: " + etNumber.getText().toString() + "\nAmount   : " + getResources().getString(R.string.rupiya) + etAmount.getText().toString() + "\nOperator : " + operatorSelected;

       new RechargeAlertUtils(getActivity()).RechargeAlert(UtilMethods.INSTANCE.getDoubleFactorPref(getActivity()), msg, new RechargeAlertUtils.OkBtnClick() {
            @Override
            public void onOkClick(String pinPass) {
                // The button is disabled before the request starts, so repeated taps on OK can't
                // send it again.
                btRecharge.setEnabled(false);

                if (UtilMethods.INSTANCE.isNetworkAvialable(getActivity())) {
                    loader.show();
                    loader.setCancelable(false);
                    loader.setCanceledOnTouchOutside(false);
                    GetLocation getLocation = new GetLocation(getActivity());
                    // Location goes as a single "latitude,longitude" string, six of the parameters
                    // are passed empty, and the PIN or password entered in the dialog is sent with
                    // the request.
                    UtilMethods.INSTANCE.Recharge(getActivity(), operatorSelectedId, etNumber.getText().toString().trim(), etAmount.getText().toString().trim(), "", "", "", "", "", "", getLocation.getLatitude() + "," + getLocation.getLongitude(), pinPass, loader);
                } else {
                    UtilMethods.INSTANCE.NetworkError(getActivity(), getResources().getString(R.string.err_msg_network_title), getResources().getString(R.string.err_msg_network));
                }
            }
        });
    }

    /**
     * In prepaid mode, the fetchOperator result is split on commas, and exactly two parts give the
     * operator id and circle code, for example "12,5" gives opid "12" and circle "5". The cached
     * number list JSON stored under numberListPref is then searched for that circle and operator.
     * A matching operator supplies the name, id, amount bounds, length and icon.
     */
    private void SelectOperator(String prefix) {
        if (flagOperatorFetch) {
            String hit = UtilMethods.INSTANCE.fetchOperator(getActivity(), prefix);

            String[] Result = hit.split(",");
            if (Result.length == 2) {
                opid = Result[0];
                OpCircleCode = Result[1];
                OpRefCircleID = Result[1];
            } else {
                opid = "";
                OpCircleCode = "";
            }


            final SharedPreferences pref_numberInfo= getActivity().getSharedPreferences(ApplicationConstant.INSTANCE.prefNamePref, Context.MODE_PRIVATE);

            String operatorListStr=pref_numberInfo.getString(ApplicationConstant.INSTANCE.numberListPref,null);

            Gson gson =new Gson();
            NumberListResponse response = gson.fromJson(operatorListStr,NumberListResponse.class);

            // A circle whose id equals the looked-up code sets the circle label, and OpRefCircleID
            // was already set from the same code.
            for (CircleList circle : response.getData().getCircles()) {
                if (circle.getId().equals(OpCircleCode)) {
                    tvCircle.setText(""+circle.getCircle());
                    tvCircle.setVisibility(View.VISIBLE);
                }
            }


            for (OperatorList op : response.getData().getOperators()) {
                if (op.getOid().equalsIgnoreCase(opid)) {
                    operatorSelected = op.getName();
                    operatorSelectedId = Integer.parseInt(op.getOid());
                    Startwith = op.getStartWith();
                    minAmount = op.getMin();
                    maxAmount = op.getMax();
                    Length = op.getLength();
                    AccountName = op.getAccountName();
                    AccountRemark = op.getAccountRemak();

                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

                    opImg.setVisibility(View.VISIBLE);
                    opIcon = op.getImage();
                    Glide.with(getActivity()).load(ApplicationConstant.INSTANCE.baseIconUrl + opIcon).apply(RequestOptions.circleCropTransform()).apply(RequestOptions.placeholderOf(R.mipmap.ic_launcher_round)).into(opImg);
                }
            }

            // If operatorSelectedId is still 0 after the search, no operator applies, so the name
            // fields are cleared and the hint returns.
            if (operatorSelectedId == 0) {
                tvOperator.setHint("Select Operator");
                operatorSelected = "";
                operatorSelectedId = 0;
                OpCircleName = "";
            } else
                tvOperator.setText("" + operatorSelected);


            View1.setVisibility(View.VISIBLE);
            tvBrowsePlan.setVisibility(View.VISIBLE);
        } else {
            // In postpaid mode no lookup is done; a prefix shorter than four characters clears the
            // operator and circle state.
            if (prefix.length()<4) {
                tvOperator.setHint("Select Operator");
                tvCircle.setHint("Select Circle");
                OpName = "";
                OpCircleName = "";
                OpRefOp = "";
                OpRefCircleID = "";
                operatorSelected = "";
                operatorSelectedId = 0;
            }
        }
    }

    /**
     * Applies an operator chosen from a list item, sets the short code from its name and posts
     * "setValue" on GlobalBus. The circle row is shown only when mobileType equals "prepaid" and a
     * short code was found.
     */
    public void ItemClick(String name, int id, String amount, String storeName, String storePercentage, String oper, String Roundpay,String icon) {
        tvOperator.setText(name);
        OpName = name;
        operatorSelectedId = id;
        RoundPayId = Roundpay;
        opIcon = icon;

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

        opImg.setVisibility(View.VISIBLE);

        Glide.with(RechargeFragment.this).load(ApplicationConstant.INSTANCE.baseIconUrl+opIcon).apply(requestOptions).into(opImg);

        OpRefOp = UtilMethods.INSTANCE.fetchShortCode(getActivity(), name);

        GlobalBus.getBus().post(new FragmentActivityMessage("ok", "setValue"));

        if (mobileType.equalsIgnoreCase("prepaid")) {
            if (OpRefOp.isEmpty()) {
                tvCircle.setVisibility(View.GONE);
                View1.setVisibility(View.GONE);
            } else {
                tvCircle.setVisibility(View.VISIBLE);
                View1.setVisibility(View.VISIBLE);
            }
        } else {
            tvCircle.setVisibility(View.GONE);
            View1.setVisibility(View.GONE);
        }
        tvOperator.setText("" + OpName);
    }

    /**
     * Stores a chosen circle's id for Browse Plan, shows the Browse Plan link and posts
     * "setCircle" on GlobalBus.
     */
    public void CircleClick(String CircleName, String CircleCode) {
        tvCircle.setText(CircleName);
        OpRefCircleID = CircleCode;

        tvBrowsePlan.setVisibility(View.VISIBLE);

        GlobalBus.getBus().post(new FragmentActivityMessage("ok", "setCircle"));
    }

    /**
     * The fragment is registered on the bus in onStart and unregistered in onDestroy, and it
     * receives messages in between.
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
     * "planSelected" puts the plan amount in the amount field. For "view_bill_post" the payload is
     * "balance,value", and only the balance goes into the amount field. "refreshvalue" is matched
     * against getFrom, not getMessage, and clears the inputs.
     */
    @Subscribe
    public void onActivityActivityMessage(ActivityActivityMessage message) {
        if (message.getMessage().equalsIgnoreCase("planSelected")) {
            etAmount.setText("" + message.getFrom());
        } else if (message.getMessage().equalsIgnoreCase("view_bill_post")) {
            String[] data = message.getFrom().split(",");
            String balance = data[0];
            String value = data[1];
            etAmount.setText(balance);
            etAmount.setEnabled(true);
        } else if (message.getFrom().equalsIgnoreCase("refreshvalue")) {
            etAmount.setText("");
            etNumber.setText("");
            tvName.setText("");
            tvOperator.setHint("Select Operator");
        }else if (message.getMessage().equalsIgnoreCase("rOffer_Amount")) {
            // A payload such as "149_Unlimited calls" puts "149" in the amount field, whose
            // watcher hides desc, and then shows "Unlimited calls" in desc. A payload with no
            // underscore throws on amountParts[1], and the exception is caught and printed.
            String[] amountParts = message.getFrom().split("_");
            etAmount.setText(""+amountParts[0]);
            try{
            desc.setVisibility(View.VISIBLE);
            desc.setText(""+amountParts[1]);}catch (Exception e){
                e.printStackTrace();}

        }
    }

}
