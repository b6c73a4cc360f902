/*
 * Every API method follows the same path: it builds a BasicRequest from the stored login and the
 * device ids, sends it through Retrofit, and lets Reply dismiss the loader, handle a 401, and
 * reject a missing body. A result then reaches its caller in one of three ways: a callback, a
 * dialog, or an event on the bus. Shared state lives in two SharedPreferences files: the login
 * file holds the stored login, and the general file holds the balance, the number list and the
 * flags. Login has to succeed first, because request() takes its session fields from the stored
 * login, and fetchOperator and fetchShortCode read the number list that Login stores.
 */
package com.melvevia.naaztelecom.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvevia.naaztelecom.Activities.BrowsePlan.dto.BrowsPlanResponse;
import com.melvevia.naaztelecom.Activities.BrowsePlan.dto.RecordsNew;
import com.melvevia.naaztelecom.Activities.BrowsePlan.dto.Talktime;
import com.melvevia.naaztelecom.Api.Object.Bank;
import com.melvevia.naaztelecom.Api.Request.BasicRequest;
import com.melvevia.naaztelecom.Api.Response.BankListResponse;
import com.melvevia.naaztelecom.Api.Response.BasicResponse;
import com.melvevia.naaztelecom.Api.Response.FetchBillResponse;
import com.melvevia.naaztelecom.Api.Response.NumberListResponse;
import com.melvevia.naaztelecom.Api.Response.NumberSeries;
import com.melvevia.naaztelecom.Api.Response.RechargeReportResponse;
import com.melvevia.naaztelecom.Dashboard_new;
import com.melvevia.naaztelecom.Fragments.dto.OperatorList;
import com.melvevia.naaztelecom.Login.dto.LoginResponse;
import com.melvevia.naaztelecom.R;
import com.melvevia.naaztelecom.usefull.CustomLoader;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's shared work: the calls of the recharge API (results come back through the callbacks
 * and as {@link ActivityActivityMessage} events on {@link GlobalBus}), dialogs, the stored login
 * and number list, connectivity and device ids.
 */
public enum UtilMethods {
    /**
     * As the single enum constant, INSTANCE is the only object of this type, and it holds no
     * fields, so every call works only on the context it is given.
     */
    INSTANCE;

    /**
     * Only success is reported here, because methods that take this callback show failures
     * themselves as error dialogs.
     */
    public interface ApiCallBack {
        void onSucess(Object object);
    }

    /**
     * FetchBillApi uses this variant so that the caller, not this class, decides how to show a
     * failure.
     */
    public interface ApiCallBackTwoMethod {
        void onSucess(Object object);

        void onError(String errorMsg);
    }

    /** A callback of this app's calls: dismisses the loader, ends an ended session, and shows a failed call. */
    private abstract class Reply<T> implements Callback<T> {
        /**
         * Context used to show dialogs, read preferences and start the login screen on a 401.
         */
        final Context context;
        /**
         * May be null, as in the number-list call chained inside Login, and dismiss() allows for
         * that.
         */
        final CustomLoader loader;

        Reply(Context context, CustomLoader loader) {
            this.context = context;
            this.loader = loader;
        }

        /**
         * Called only with a non-null body, and only after the 401 check has passed.
         */
        abstract void onBody(T body);

        /**
         * The loader is dismissed first so it never stays on screen, even when the session ends.
         * The 401 check comes before the null-body check because Retrofit gives a null body for
         * non-2xx answers, so without that order an ended session would only show "something went
         * wrong".
         */
        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            dismiss(loader);
            if (sessionEnded(context, response)) return;
            if (response.body() == null) {
                Error(context, context.getString(R.string.err_something_went_wrong));
            } else {
                onBody(response.body());
            }
        }

        /**
         * Covers calls that never produced an HTTP answer, such as no network or a body that could
         * not be converted.
         */
        @Override
        public void onFailure(Call<T> call, Throwable t) {
            dismiss(loader);
            Error(context, context.getString(R.string.err_something_went_wrong));
        }
    }

    /**
     * On the answer that the session has ended (the login was used elsewhere): the stored login goes, and the
     * launcher asks for a new one.
     */
    private boolean sessionEnded(Context context, Response<?> response) {
        // Only status 401 counts as an ended session; any other error status falls through to the
        // null-body dialog in Reply.
        if (response.code() != 401) return false;
        // Only the login file is cleared, so the balance and number list in the general file stay.
        // commit() writes synchronously, so the login is already gone when the next screen reads
        // it.
        context.getSharedPreferences(ApplicationConstant.INSTANCE.prefNameLoginPref, Context.MODE_PRIVATE).edit().clear().commit();
        // NEW_TASK allows the start from a context that is not an Activity, and CLEAR_TASK
        // together with it empties the back stack, so Back cannot return to a logged-in screen.
        context.startActivity(new Intent(context, Dashboard_new.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        return true;
    }

    /**
     * The isShowing check makes a second call harmless, and a null loader is skipped.
     */
    private void dismiss(CustomLoader loader) {
        if (loader != null && loader.isShowing()) {
            loader.dismiss();
        }
    }

    /**
     * Each call asks ApiClient for its client and creates a new EndPointInterface proxy from it.
     */
    private EndPointInterface api() {
        return ApiClient.getClient().create(EndPointInterface.class);
    }

    /**
     * The general file; the login is kept apart in prefNameLoginPref so that a 401 can clear it
     * alone.
     */
    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(ApplicationConstant.INSTANCE.prefNamePref, Context.MODE_PRIVATE);
    }

    /** A request with the session of the stored login and this device. */
    private BasicRequest request(Context context) {
        // With no stored login, the user and session fields keep their defaults. This is the case
        // for the Login call itself on first use.
        BasicRequest request = new BasicRequest();
        String login = getLoginPref(context);
        if (login != null) {
            // The stored login JSON is parsed again on every request, so a new login stored by
            // Login is picked up at once.
            LoginResponse loginResponse = new Gson().fromJson(login, LoginResponse.class);
            request.userID = loginResponse.getData().getUserID();
            request.loginTypeID = loginResponse.getData().getLoginTypeID();
            request.sessionID = loginResponse.getData().getSessionID();
            request.session = loginResponse.getData().getSession();
        }
        request.appid = ApplicationConstant.INSTANCE.APP_ID;
        request.imei = getIMEI(context);
        request.serialNo = getSerialNo(context);
        request.version = "1.1";
        return request;
    }

    public void setDashboardStatus(Context context, boolean status) {
        prefs(context).edit().putBoolean("dashboardStatus", status).apply();
    }

    /**
     * Returns false when the flag was never stored.
     */
    public boolean getHlrLookup(Context context) {
        return prefs(context).getBoolean("hlrLookup", false);
    }

    public NumberListResponse getNumberList(Context context) {
        // Gson returns null for a null string, so this gives null before the first successful
        // Login.
        return new Gson().fromJson(prefs(context).getString(ApplicationConstant.INSTANCE.numberListPref, null), NumberListResponse.class);
    }

    /** "operatorId,circleId" of the number series that the 4-digit prefix belongs to, else "". */
    public String fetchOperator(Context context, String prefix) {
        // Scans the series in stored order and returns the first exact match; for example, prefix
        // "9876" in a series with oid 11 and circle 5 gives "11,5".
        NumberListResponse numberList = getNumberList(context);
        if (numberList != null && numberList.getData().getNumSeries() != null) {
            for (NumberSeries series : numberList.getData().getNumSeries()) {
                if (series.getNumber().equals(prefix)) {
                    return series.getOid() + "," + series.getCircleID();
                }
            }
        }
        // Callers get an empty string rather than null when no list is stored or nothing matches.
        return "";
    }

    /** The short code of the operator of that name, else "". */
    public String fetchShortCode(Context context, String operatorName) {
        NumberListResponse numberList = getNumberList(context);
        if (numberList != null) {
            // The match ignores case and the first operator found wins.
            for (OperatorList op : numberList.getData().getOperators()) {
                if (op.getName().equalsIgnoreCase(operatorName)) {
                    return op.getShortCode();
                }
            }
        }
        return "";
    }

    public void Error(Context context, String message) {
        dialog(context, "Error", message);
    }

    public void NetworkError(Context context, String title, String message) {
        dialog(context, title, message);
    }

    /**
     * The OK button has no listener and only closes the dialog. The context must be able to show a
     * window.
     */
    private void dialog(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    public boolean isNetworkAvialable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isVpnConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every known network is checked, so any VPN transport makes this true, even when it is
        // not the default network.
        for (Network network : manager.getAllNetworks()) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the user confirms each payment with a PIN (from the stored login). */
    public boolean getDoubleFactorPref(Context context) {
        String login = getLoginPref(context);
        // Gives false when no login is stored, so a logged-out user is never asked for a PIN.
        return login != null && new Gson().fromJson(login, LoginResponse.class).getData().isDoubleFactor();
    }

    public String getLoginPref(Context context) {
        // Null here means logged out to request() and getDoubleFactorPref().
        return context.getSharedPreferences(ApplicationConstant.INSTANCE.prefNameLoginPref, Context.MODE_PRIVATE)
                .getString(ApplicationConstant.INSTANCE.LoginPref, null);
    }

    public String getBalancePref(Context context) {
        return prefs(context).getString(ApplicationConstant.INSTANCE.balancePref, "");
    }

    private void setBalance(Context context, String balance) {
        // A response without a balance is ignored, so the stored value is not wiped. Screens learn
        // of a new value from the "balance" bus event that follows the save.
        if (balance != null) {
            prefs(context).edit().putString(ApplicationConstant.INSTANCE.balancePref, balance).apply();
            GlobalBus.getBus().post(new ActivityActivityMessage("balance", balance));
        }
    }

    public String getIMEI(Context context) {
        try {
            // getDeviceId throws SecurityException without the phone-state permission; both that
            // case and a null result fall back to ANDROID_ID.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (imei != null) return imei;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The result is never null, because "" stands in when ANDROID_ID is missing too.
        return id == null ? "" : id;
    }

    public String getSerialNo(Context context) {
        try {
            // Build.getSerial needs a permission; on SecurityException the static Build.SERIAL
            // field is used instead.
            return Build.getSerial();
        } catch (SecurityException e) {
            return Build.SERIAL;
        }
    }

    /** Logs in, keeps the login and the number list, then calls back. */
    public void Login(final Activity context, String loginID, String password, final CustomLoader loader, final ApiCallBack callBack) {
        // The request is built before any new login exists, so its session fields come from an
        // earlier stored login or stay unset.
        BasicRequest request = request(context);
        request.loginID = loginID;
        request.password = password;
        api().Login(request).enqueue(new Reply<LoginResponse>(context, loader) {
            @Override
            void onBody(LoginResponse body) {
                // The status code is an Integer, so it is null-checked before the comparison with
                // 1.
                if (body.getStatuscode() != null && body.getStatuscode() == 1) {
                    // commit() is used instead of apply() so the new login is on disk before
                    // request(context) in the chained number-list call reads it.
                    context.getSharedPreferences(ApplicationConstant.INSTANCE.prefNameLoginPref, Context.MODE_PRIVATE).edit()
                            .putString(ApplicationConstant.INSTANCE.LoginPref, new Gson().toJson(body)).commit();
                    setBalance(context, body.getData().getBalance());
                    // A null loader is passed because Reply has already dismissed the outer one.
                    // callBack runs only after both the login and the number list succeed; if the
                    // list fails, the login stays stored and only an error dialog appears.
                    api().GetNumberList(request(context)).enqueue(new Reply<NumberListResponse>(context, null) {
                        @Override
                        void onBody(NumberListResponse list) {
                            if (list.getStatuscode() != null && list.getStatuscode() == 1) {
                                prefs(context).edit().putString(ApplicationConstant.INSTANCE.numberListPref, new Gson().toJson(list)).commit();
                                callBack.onSucess(list);
                            } else {
                                Error(context, "" + list.getMsg());
                            }
                        }
                    });
                } else {
                    Error(context, "" + body.getMsg());
                }
            }
        });
    }

    public void Balancecheck(final Activity context, CustomLoader loader) {
        // A successful check reports nothing directly; the new value only reaches screens through
        // setBalance's "balance" event.
        api().GetBalance(request(context)).enqueue(new Reply<BasicResponse>(context, loader) {
            @Override
            void onBody(BasicResponse body) {
                if (body.getStatuscode() != null && body.getStatuscode() == 1) {
                    setBalance(context, body.getBalance());
                } else {
                    Error(context, "" + body.getMsg());
                }
            }
        });
    }

    /** Sends a recharge or bill payment; on success the screens clear their forms and the balance is updated. */
    public void Recharge(final Activity context, int operatorId, String accountNo, String amount, String optional1, String optional2,
                         String optional3, String optional4, String customerNo, String refID, String latLong, String pin, CustomLoader loader) {
        BasicRequest request = request(context);
        // The int operator id is sent as a string, for example 11 becomes "11".
        request.oid = "" + operatorId;
        request.accountNo = accountNo;
        request.amount = amount;
        request.optional1 = optional1;
        request.optional2 = optional2;
        request.optional3 = optional3;
        request.optional4 = optional4;
        request.customerNo = customerNo;
        request.refID = refID;
        request.latLong = latLong;
        request.pin = pin;
        api().Recharge(request).enqueue(new Reply<BasicResponse>(context, loader) {
            @Override
            void onBody(BasicResponse body) {
                if (body.getStatuscode() != null && body.getStatuscode() == 1) {
                    // The title joins the server's status word, for example a status "Success"
                    // gives "Recharge Success", and the transaction id goes on its own line.
                    dialog(context, "Recharge " + body.getStatus(), body.getMsg() + "\nTransaction ID: " + body.getTransactionID());
                    setBalance(context, body.getBalance());
                    // Posted after the balance event; "refreshvalue" is the signal screens use to
                    // clear their forms.
                    GlobalBus.getBus().post(new ActivityActivityMessage("recharge", "refreshvalue"));
                } else {
                    Error(context, "" + body.getMsg());
                }
            }
        });
    }

    public void HeavyRefresh(final Activity context, int operatorId, String accountNo, CustomLoader loader) {
        BasicRequest request = request(context);
        request.oid = "" + operatorId;
        request.accountNo = accountNo;
        api().HeavyRefresh(request).enqueue(new Reply<BasicResponse>(context, loader) {
            @Override
            void onBody(BasicResponse body) {
                if (body.getStatuscode() != null && body.getStatuscode() == 1) {
                    // A successful refresh also answers only with the server's message, in a
                    // dialog of its own.
                    dialog(context, "Heavy Refresh", "" + body.getMsg());
                } else {
                    Error(context, "" + body.getMsg());
                }
            }
        });
    }

    /** Shows the plans of the operator and circle; the picked plan's amount goes out as "planSelected". */
    public void ViewPlan(final Activity context, String operatorId, String circleId, CustomLoader loader) {
        BasicRequest request = request(context);
        request.oid = operatorId;
        request.circleID = circleId;
        api().SimplePlan(request).enqueue(new Reply<BrowsPlanResponse>(context, loader) {
            @Override
            void onBody(BrowsPlanResponse body) {
                // BrowsPlanResponse's status code is compared as the string "1", unlike the
                // Integer checks elsewhere.
                if ("1".equals(body.getStatuscode()) && body.getData() != null && body.getData().getRecords() != null) {
                    RecordsNew records = body.getData().getRecords();
                    // plans and rows are parallel lists: row i describes plan i, and the dialog's
                    // tapped index depends on that.
                    final List<Talktime> plans = new ArrayList<>();
                    List<String> rows = new ArrayList<>();
                    // The order of these calls sets the order of the list. For example, two Topup
                    // plans and one Data plan give rows 0 and 1 for Topup and row 2 for Data, and
                    // tapping row 2 picks plans.get(2).
                    addPlans(context, "Topup", records.getTopup(), plans, rows);
                    addPlans(context, "Talktime", records.getTalktime(), plans, rows);
                    addPlans(context, "Data", records.get_3G4G(), plans, rows);
                    addPlans(context, "2G", records.get_2G(), plans, rows);
                    addPlans(context, "Combo", records.getCombo(), plans, rows);
                    addPlans(context, "Rate Cutter", records.getrATECUTTER(), plans, rows);
                    addPlans(context, "SMS", records.getSms(), plans, rows);
                    addPlans(context, "Roaming", records.getRoaming(), plans, rows);
                    addPlans(context, "FRC", records.getFrc(), plans, rows);
                    showPlans(context, "Browse Plan", plans, rows, new ApiCallBack() {
                        @Override
                        public void onSucess(Object object) {
                            // Only the plan's amount string is sent on.
                            GlobalBus.getBus().post(new ActivityActivityMessage("planSelected", ((Talktime) object).getRs()));
                        }
                    });
                } else {
                    // Falls back to "Plan not found" when the server sends no message.
                    Error(context, body.getMsg() == null ? "Plan not found" : body.getMsg());
                }
            }
        });
    }

    private void addPlans(Context context, String category, List<Talktime> list, List<Talktime> plans, List<String> rows) {
        // A category the server left out adds nothing.
        if (list == null) return;
        for (Talktime plan : list) {
            plans.add(plan);
            // Each plan and its row are added together, so both lists always have the same length
            // and the indices stay aligned.
            rows.add(category + "  " + planText(context, plan));
        }
    }

    private String planText(Context context, Talktime plan) {
        // For example, amount 199 with validity "28 Days" gives the rupee sign, then "199  28
        // Days", then the description on the next line; a null validity drops the gap and the
        // validity.
        return context.getString(R.string.rupiya) + plan.getRs() + (plan.getValidity() == null ? "" : "  " + plan.getValidity()) + "\n" + plan.getDesc();
    }

    private void showPlans(Context context, String title, final List<Talktime> plans, List<String> rows, final ApiCallBack onPick) {
        // An empty list shows "Plan not found" instead of an empty dialog, and this holds for
        // R-Offer too.
        if (plans.isEmpty()) {
            Error(context, "Plan not found");
            return;
        }
        new AlertDialog.Builder(context).setTitle(title).setItems(rows.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped row, and thanks to the parallel lists it is
                // also the plan's index.
                onPick.onSucess(plans.get(which));
            }
        }).show();
    }

    /** Shows the operator's special offers for the number; the pick goes out as "rOffer_Amount" "amount_description". */
    public void ROffer(final Activity context, String operatorId, String mobile, CustomLoader loader) {
        // This call sends an ROfferRequest, not a BasicRequest, so it carries device ids but no
        // session fields from the stored login.
        api().ROffer(new ROfferRequest(operatorId, mobile, ApplicationConstant.INSTANCE.APP_ID, getIMEI(context), "", "1.1", getSerialNo(context)))
                .enqueue(new Reply<BrowsPlanResponse>(context, loader) {
                    @Override
                    void onBody(BrowsPlanResponse body) {
                        if ("1".equals(body.getStatuscode()) && body.getData() != null && body.getData().getOffers() != null) {
                            List<String> rows = new ArrayList<>();
                            // Rows are built from the offers list in its own order, so a row's
                            // index is the offer's index.
                            for (Talktime offer : body.getData().getOffers()) rows.add(planText(context, offer));
                            showPlans(context, "R-Offer", body.getData().getOffers(), rows, new ApiCallBack() {
                                @Override
                                public void onSucess(Object object) {
                                    Talktime offer = (Talktime) object;
                                    // For example, amount "49" with description "1GB" is sent as
                                    // "49_1GB", with the amount before the first underscore.
                                    GlobalBus.getBus().post(new ActivityActivityMessage("rOffer_Amount", offer.getRs() + "_" + offer.getDesc()));
                                }
                            });
                        } else {
                            Error(context, body.getMsg() == null ? "Offer not found" : body.getMsg());
                        }
                    }
                });
    }

    public void LastRechargeReport(final Activity context, String topRows, String status, String fromDate, String toDate, String transactionID,
                                   String accountNo, String isExport, CustomLoader loader, final ApiCallBack callBack) {
        // The filters are sent exactly as given, as strings, with no parsing here.
        BasicRequest request = request(context);
        request.topRows = topRows;
        request.status = status;
        request.fromDate = fromDate;
        request.toDate = toDate;
        request.transactionID = transactionID;
        request.accountNo = accountNo;
        request.isExport = isExport;
        api().RechargeReport(request).enqueue(new Reply<RechargeReportResponse>(context, loader) {
            @Override
            void onBody(RechargeReportResponse body) {
                if (body.getStatuscode() != null && body.getStatuscode() == 1) {
                    // The whole response goes to the caller, which reads the report rows from it.
                    callBack.onSucess(body);
                } else {
                    Error(context, "" + body.getMsg());
                }
            }
        });
    }

    public void FetchBillApi(final Activity context, String operatorId, String accountNo, String optional1, String optional2, String optional3,
                             String optional4, String latLong, String mode, final CustomLoader loader, final ApiCallBackTwoMethod callBack) {
        BasicRequest request = request(context);
        request.oid = operatorId;
        request.accountNo = accountNo;
        request.optional1 = optional1;
        request.optional2 = optional2;
        request.optional3 = optional3;
        request.optional4 = optional4;
        request.latLong = latLong;
        request.mode = mode;
        // Reply is not used here, so failures go to callBack.onError instead of a dialog; a 401
        // still ends the session.
        api().FetchBill(request).enqueue(new Callback<FetchBillResponse>() {
            @Override
            public void onResponse(Call<FetchBillResponse> call, Response<FetchBillResponse> response) {
                dismiss(loader);
                FetchBillResponse body = response.body();
                // When the session has ended, neither callback runs, and the login screen takes
                // over.
                if (sessionEnded(context, response)) return;
                // Success needs status 1 and a present bBPSResponse; a success status without bill
                // data is treated as an error.
                if (body != null && body.getStatuscode() != null && body.getStatuscode() == 1 && body.getbBPSResponse() != null) {
                    callBack.onSucess(body);
                } else {
                    // The server's message is used when there is one, and otherwise the generic
                    // text.
                    callBack.onError(body == null || body.getMsg() == null ? context.getString(R.string.err_something_went_wrong) : body.getMsg());
                }
            }

            @Override
            public void onFailure(Call<FetchBillResponse> call, Throwable t) {
                dismiss(loader);
                // A call that fails without any answer also reaches the caller through onError,
                // with the generic text.
                callBack.onError(context.getString(R.string.err_something_went_wrong));
            }
        });
    }

    /** The parents that the user can ask for funds. */
    public void FundRequestTo(final Activity context, CustomLoader loader, final ApiCallBack callBack) {
        api().FundRequestTo(request(context)).enqueue(new Reply<FundreqToResponse>(context, loader) {
            @Override
            void onBody(FundreqToResponse body) {
                if (body.getStatuscode() != null && body.getStatuscode() == 1) {
                    callBack.onSucess(body);
                } else {
                    Error(context, "" + body.getMsg());
                }
            }
        });
    }

    /** Fills the given list with the banks of one parent. */
    public void GetBankAndPaymentModeMore(final Context context, String parentID, final RecyclerView rvBank) {
        BasicRequest request = request(context);
        request.parentID = parentID;
        // There is no loader and no status-code check; any non-null body fills the list.
        api().GetBankAndPaymentMode(request).enqueue(new Reply<BankListResponse>(context, null) {
            @Override
            void onBody(BankListResponse body) {
                // A missing bank list becomes an empty one, so the adapter shows no rows instead
                // of failing.
                final List<Bank> banks = body.getBanks() == null ? new ArrayList<Bank>() : body.getBanks();
                // The layout manager and a new adapter are set on every call, which replaces
                // whatever the list showed before.
                rvBank.setLayoutManager(new LinearLayoutManager(context));
                rvBank.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    @NonNull
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                        // The ViewHolder is an anonymous subclass because RecyclerView.ViewHolder
                        // is abstract; the platform's two-line row supplies text1 and text2.
                        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)) {
                        };
                    }

                    @Override
                    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                        // text1 gets the bank name, and text2 gets the holder name followed by
                        // "A/C <account>  IFSC <code>" on a second line.
                        Bank bank = banks.get(position);
                        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(bank.getBankName());
                        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(bank.getAccountHolder()
                                + "\nA/C " + bank.getAccountNo() + "  IFSC " + bank.getIfsc());
                    }

                    @Override
                    public int getItemCount() {
                        return banks.size();
                    }
                });
            }
        });
    }
}
