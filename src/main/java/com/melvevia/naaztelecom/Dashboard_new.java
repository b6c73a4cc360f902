/*
 * The activity shows one of two states: a login form when UtilMethods has no stored login, or the
 * dashboard with balance text, a prepaid RechargeFragment and the bottom buttons. Clicks log in,
 * open ListScreen for a DTH or bill operator, or fetch the fund-request parents and open the bank
 * screen. ListScreen's result is forwarded to SecondRechargeActivity. Balance updates arrive as
 * ActivityActivityMessage events on GlobalBus.
 */
package com.melvevia.naaztelecom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvevia.naaztelecom.Activities.DetailedBankListScreen;
import com.melvevia.naaztelecom.Activities.RechargeFragment;
import com.melvevia.naaztelecom.Activities.SecondRechargeActivity;
import com.melvevia.naaztelecom.Util.ActivityActivityMessage;
import com.melvevia.naaztelecom.Util.GlobalBus;
import com.melvevia.naaztelecom.Util.ListScreen;
import com.melvevia.naaztelecom.Util.UtilMethods;
import com.melvevia.naaztelecom.usefull.CustomLoader;

import org.greenrobot.eventbus.Subscribe;

/**
 * The program's start: the login when none is stored; then the wallet balance, the mobile recharge form ({@link RechargeFragment}) and,
 * in the bottom layout, the way to DTH recharge, bill payment (operator picked in
 * {@link ListScreen}, then {@link SecondRechargeActivity}) and the parents' bank details.
 */
public class Dashboard_new extends AppCompatActivity implements View.OnClickListener {

    /**
     * These request codes tell onActivityResult which picker answered, and therefore which "from"
     * value to pass on.
     */
    private static final int REQUEST_DTH = 10, REQUEST_BILL = 11;
    public LinearLayout bottomlayout;
    TextView tvBalance;
    CustomLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity_dashboard);
        bottomlayout = findViewById(R.id.bottomlayout);
        tvBalance = findViewById(R.id.recharge_balance);
        // One full-screen loader serves both the login call and the fund-request call; it is shown
        // before each call and handed to UtilMethods with it.
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        findViewById(R.id.recharge_bt_dth).setOnClickListener(this);
        findViewById(R.id.recharge_bt_bill).setOnClickListener(this);
        findViewById(R.id.recharge_bt_banks).setOnClickListener(this);
        findViewById(R.id.recharge_bt_login).setOnClickListener(this);
        // Registration happens before the login check, so balance events reach tvBalance in both
        // states; onDestroy unregisters.
        GlobalBus.getBus().register(this);
        // The screens work on the stored login; without one, the user logs in first.
        if (UtilMethods.INSTANCE.getLoginPref(this) == null) {
            tvBalance.setText("Login");
            bottomlayout.setVisibility(View.GONE);
            findViewById(R.id.recharge_login).setVisibility(View.VISIBLE);
        } else {
            showDashboard();
        }
    }

    /**
     * This swaps the login form for the dashboard. It runs from onCreate when a login is stored
     * and again after a successful login, each time replacing the container's fragment rather than
     * adding another one.
     */
    private void showDashboard() {
        findViewById(R.id.recharge_login).setVisibility(View.GONE);
        bottomlayout.setVisibility(View.VISIBLE);
        tvBalance.setText("Balance: " + getString(R.string.rupiya) + UtilMethods.INSTANCE.getBalancePref(this));
        RechargeFragment fragment = new RechargeFragment();
        Bundle args = new Bundle();
        args.putString("Recharge", "Prepaid");
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.recharge_container, fragment).commit();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.recharge_bt_login) {
            // The login ID is trimmed but the password is not, so spaces in a password are sent as
            // typed.
            String loginID = ((EditText) findViewById(R.id.recharge_login_id)).getText().toString().trim();
            String password = ((EditText) findViewById(R.id.recharge_login_password)).getText().toString();
            if (loginID.isEmpty() || password.isEmpty()) {
                UtilMethods.INSTANCE.Error(this, "Please enter Login ID and Password");
            } else if (UtilMethods.INSTANCE.isNetworkAvialable(this)) {
                loader.show();
                // Only onSucess is overridden here, so the dashboard appears only after a
                // successful login; other outcomes are left to UtilMethods.
                UtilMethods.INSTANCE.Login(this, loginID, password, loader, new UtilMethods.ApiCallBack() {
                    @Override
                    public void onSucess(Object object) {
                        showDashboard();
                    }
                });
            } else {
                UtilMethods.INSTANCE.NetworkError(this, getString(R.string.err_msg_network_title), getString(R.string.err_msg_network));
            }
        } else if (view.getId() == R.id.recharge_bt_dth || view.getId() == R.id.recharge_bt_bill) {
            // One branch serves both buttons: DTH maps to opType "3" and REQUEST_DTH, and bill
            // maps to "4" and REQUEST_BILL, matching the types listed in OperatorList.
            boolean dth = view.getId() == R.id.recharge_bt_dth;
            Intent listIntent = new Intent(this, ListScreen.class);
            listIntent.putExtra("from", dth ? "dth" : "bill");
            listIntent.putExtra("opType", dth ? "3" : "4");
            startActivityForResult(listIntent, dth ? REQUEST_DTH : REQUEST_BILL);
        } else if (view.getId() == R.id.recharge_bt_banks) {
            loader.show();
            // The result reaches DetailedBankListScreen as JSON text under "parentList",
            // serialized by Gson from whatever object the callback passes.
            UtilMethods.INSTANCE.FundRequestTo(this, loader, new UtilMethods.ApiCallBack() {
                @Override
                public void onSucess(Object object) {
                    Intent intent = new Intent(Dashboard_new.this, DetailedBankListScreen.class);
                    intent.putExtra("parentList", new Gson().toJson(object));
                    startActivity(intent);
                }
            });
        }
    }

    /** The operator picked for DTH or bill payment opens its payment screen with the extras that it reads. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ListScreen answers with result code 1, not RESULT_OK; any other code, such as the one a
        // back press gives, opens nothing.
        if (resultCode == 1 && (requestCode == REQUEST_DTH || requestCode == REQUEST_BILL)) {
            Intent intent = new Intent(this, SecondRechargeActivity.class);
            // All of ListScreen's extras are copied first; then "startwith" and "length" are added
            // again under the keys StartWith and Length.
            intent.putExtras(data.getExtras());
            intent.putExtra("from", requestCode == REQUEST_DTH ? "dth" : "bill");
            intent.putExtra("StartWith", data.getStringExtra("startwith"));
            intent.putExtra("Length", data.getStringExtra("length"));
            startActivity(intent);
        }
    }

    @Subscribe
    public void onActivityActivityMessage(ActivityActivityMessage message) {
        // Only "balance" events change the text, and the new amount travels in the event's from
        // field.
        if (message.getMessage().equals("balance")) {
            tvBalance.setText("Balance: " + getString(R.string.rupiya) + message.getFrom());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalBus.getBus().unregister(this);
    }
}
