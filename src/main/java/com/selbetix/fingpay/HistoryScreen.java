/*
 * Logs a merchant in, then shows their transaction history of three kinds (Aadhaar, UPI and AePS)
 * for today, yesterday or a picked date range. onCreate reads the credentials from the launching
 * intent and starts RegTask. RegTask posts the login, stores the token, session id and merchant id
 * in shared preferences, and on success selects the Aadhaar option. Each type or date choice runs
 * a get method that checks the range and starts UpiHistoryTask or AadhaarHistoryTask; these fill
 * the static lists in Globals. Their onPostExecute copies those lists into local lists, sorts them
 * newest first, totals the successful amounts and binds them to one shared list view. Errors
 * travel through Globals.lastErrMsg: each task clears it before starting, sets it in the
 * background, and the dialog methods show it and clear it again.
 */
package com.selbetix.fingpay;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selbetix.fingpay.custom.ADRadioGroup;
import com.selbetix.fingpay.custom.CustomDialog;
import com.selbetix.fingpay.custom.NonScrollableListView;
import com.selbetix.fingpay.data.FingPayUtils;
import com.selbetix.fingpay.data.HistoryResponse;
import com.selbetix.fingpay.data.MerchantLoginData;
import com.selbetix.fingpay.data.MerchantMasterData;
import com.selbetix.fingpay.data.MerchantRegistrationData;
import com.selbetix.fingpay.data.MerchantRegistrationResponse;
import com.selbetix.fingpay.data.TransactionInfoHistory;
import com.selbetix.fingpay.data.UPITransactionHistoryData;
import com.selbetix.fingpay.data.UpiHistoryResponse;
import com.selbetix.fingpay.datacache.DataSource;
import com.selbetix.fingpay.utils.Globals;
import com.selbetix.fingpay.utils.HttpRequest;
import com.selbetix.fingpay.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class HistoryScreen extends Activity {

	/**
	 * Built in onCreate. Its shardPreferences store holds the IMEI, token, session id and
	 * MERCHANT_ID, which the history tasks read back.
	 */
	private DataSource dataSource;
	private TextView screenTv, fromTv, toTv, amountTv, dateTimeTv;

	private TextView remarksTv, transIdTv, statusTv, totalTv, bankRrnTv;
	private TextView timeTv, vpaTv, rrnTv, upiAmountTv, upiStatusTv, idTv;
	private TextView transTypeTv;
	private Context context;
	private MyAdapter adapter;
	private UpiAdapter upiAdapter;
	private RadioGroup dateRg;
	private ADRadioGroup radioGroup;
	private ImageView goIv;
	private LinearLayout selectDateLayout;

	/**
	 * Orders Aadhaar and AePS rows newest first. Each comparator keeps its own formatter, whose
	 * pattern must match the server's timestamp text: day-month-year, then 24-hour time.
	 */
	static final Comparator<TransactionInfoHistory> aadhaarByDate = new Comparator<TransactionInfoHistory>() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

		@Override
		public int compare(TransactionInfoHistory ord1, TransactionInfoHistory ord2) {
			return newestFirst(sdf, ord1.getTransactionTimestamp(), ord2.getTransactionTimestamp());
		}
	};

	/**
	 * The same ordering for UPI rows, used by reloadUpiData.
	 */
	static final Comparator<UPITransactionHistoryData> upiByDate = new Comparator<UPITransactionHistoryData>() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

		@Override
		public int compare(UPITransactionHistoryData ord1, UPITransactionHistoryData ord2) {
			return newestFirst(sdf, ord1.getTransactionTimestamp(), ord2.getTransactionTimestamp());
		}
	};

	/**
	 * Sorts newest first. Equal timestamps compare as equal, and timestamps that fail to parse
	 * sort after all others.
	 */
	private static int newestFirst(SimpleDateFormat sdf, String timestamp1, String timestamp2) {
		// Each side is parsed in its own try, so one bad value does not stop the other from
		// parsing. For example, if d1 parses and d2 fails, the result is -1 and the first row
		// stays ahead.
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = sdf.parse(timestamp1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			d2 = sdf.parse(timestamp2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (d1 == null || d2 == null) {
			return d1 == null ? (d2 == null ? 0 : 1) : -1;
		}
		// The arguments are swapped so the later date compares as smaller and comes first: if d1
		// is an hour after d2, d2.compareTo(d1) is negative.
		return d2.compareTo(d1);
	}

	private NonScrollableListView listView, aadhaarListView;

	/**
	 * Local lists bound to the adapters. reloadAadhaarData and reloadUpiData clear them in place
	 * and refill them from the Globals results.
	 */
	private List<TransactionInfoHistory> aadhaarList = new ArrayList<>();
	private List<UPITransactionHistoryData> upiList = new ArrayList<>();
	private LinearLayout historyLayout, mainLayout;
	private RelativeLayout historyDetailsLayout, upiHistoryDetailsLayout;

	private View blurView, blurViewUpi;
	private Button okBtn, okUpiBtn;
	/**
	 * AePS counterpart of aadhaarList, filled only when the AePS option is drawn.
	 */
	private List<TransactionInfoHistory> aepsHistoryList = new ArrayList<>();

	private boolean isUpi = false;
	private String superMerchId, merchId, password, imei;
	private LinearLayout transTypeLayout;
	/**
	 * inProgress guards the UPI task, and isAdhInProgress guards the shared Aadhaar and AePS task.
	 * While a flag is set, no new task of that family is started, though the get methods still
	 * clear the lists.
	 */
	private boolean inProgress = false, isAdhInProgress = false;
	private Gson gson = new Gson();
	private CustomDialog errDlg;
	/**
	 * Ends of the picked range, as text from the date picker. They stay empty until the user picks
	 * a date, and the range checks reject empty values.
	 */
	private String fromDate = "";
	private String toDate = "";

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_screen);
		this.context = this;
		dataSource = new DataSource(context);
		screenTv = (TextView) findViewById(R.id.tv_screen_name);
		screenTv.setText(getString(R.string.transaction_history));
		// Credentials come only from the launching intent; without a merchant id and password no
		// login runs and mainLayout is never made visible here.
		Intent intent = getIntent();
		if (intent != null) {
			superMerchId = intent.getStringExtra("SUPER_MERCHANTID");
			merchId = intent.getStringExtra("MERCHANT_USERID");
			password = intent.getStringExtra("MERCHANT_PASSWORD");
			imei = intent.getStringExtra("IMEI");
		}
		mainLayout = (LinearLayout) findViewById(R.id.layout_main);
		radioGroup = (ADRadioGroup) findViewById(R.id.rg_history_options);
		// Switching the history type refetches at once for the current date choice; the get method
		// called does the range check.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				if (checkedId == R.id.rb_aadhaar) {
					getAadhaar();
				} else if (checkedId == R.id.rb_upi) {
					getUpi();
				} else if (checkedId == R.id.rb_aeps) {
					getAeps();
				}
			}
		});
		totalTv = (TextView) findViewById(R.id.tv_total);

		aadhaarListView = (NonScrollableListView) findViewById(R.id.lv_history);
		aadhaarListView.setOnItemClickListener(itemClickListener);

		dateRg = (ADRadioGroup) findViewById(R.id.rg_date_options);
		// Today and yesterday hide the range inputs and refetch the current type at once. Select
		// date only shows the inputs and hides the old list; the fetch then waits for the go
		// button.
		dateRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				if (checkedId == R.id.rb_today) {
					selectDateLayout.setVisibility(View.GONE);
					int rid = radioGroup.getCheckedRadioButtonId();
					if (rid == R.id.rb_aadhaar) {
						getAadhaar();
					} else if (rid == R.id.rb_upi) {
						getUpi();
					} else if (rid == R.id.rb_aeps) {
						getAeps();
					}
				} else if (checkedId == R.id.rb_yesterday) {
					selectDateLayout.setVisibility(View.GONE);
					int rdid = radioGroup.getCheckedRadioButtonId();
					if (rdid == R.id.rb_aadhaar) {
						getAadhaar();
					} else if (rdid == R.id.rb_upi) {
						getUpi();
					} else if (rdid == R.id.rb_aeps) {
						getAeps();
					}
				} else if (checkedId == R.id.rb_select_date) {
					selectDateLayout.setVisibility(View.VISIBLE);
					historyLayout.setVisibility(View.GONE);
				}
			}
		});
		// Looked up after the date listener is set, which works because the listener reads it only
		// when a choice changes, after onCreate has assigned it.
		selectDateLayout = (LinearLayout) findViewById(R.id.layout_select_date);
		fromTv = (TextView) findViewById(R.id.tv_from);
		fromTv.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				showDatePickerDialog(true);
			}
		});
		toTv = (TextView) findViewById(R.id.tv_to);
		toTv.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				showDatePickerDialog(false);
			}
		});
		goIv = (ImageView) findViewById(R.id.iv_go);
		// The go button is the only trigger for a picked range; getData checks both dates before
		// dispatching.
		goIv.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				getData();
			}
		});
		historyLayout = (LinearLayout) findViewById(R.id.layout_history);
		historyDetailsLayout = (RelativeLayout) findViewById(R.id.layout_history_popup);
		amountTv = (TextView) findViewById(R.id.tv_amount_details);
		transIdTv = (TextView) findViewById(R.id.tv_tr_id_details);
		statusTv = (TextView) findViewById(R.id.tv_status_details);
		dateTimeTv = (TextView) findViewById(R.id.tv_trans_time_details);
		remarksTv = (TextView) findViewById(R.id.tv_remarks_details);
		bankRrnTv = (TextView) findViewById(R.id.tv_bank_rrn);
		transTypeTv = (TextView) findViewById(R.id.tv_trans_type);
		transTypeLayout = (LinearLayout) findViewById(R.id.layout_trans_type);
		// Consumes every touch on the dim backdrop so taps cannot reach the list behind the
		// details popup; only the OK button closes it.
		blurView = findViewById(R.id.view_blur);
		blurView.setOnTouchListener(new View.OnTouchListener() {

			@Override public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		okBtn = (Button) findViewById(R.id.btn_ok_details);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				historyDetailsLayout.setVisibility(View.GONE);
			}
		});
		upiHistoryDetailsLayout = (RelativeLayout) findViewById(R.id.layout_history_popup_upi);
		vpaTv = (TextView) findViewById(R.id.tv_vpa);
		idTv = (TextView) findViewById(R.id.tv_tr_id);
		rrnTv = (TextView) findViewById(R.id.tv_rrn);
		upiAmountTv = (TextView) findViewById(R.id.tv_amount);
		upiStatusTv = (TextView) findViewById(R.id.tv_status);
		timeTv = (TextView) findViewById(R.id.tv_trans_time);
		// Same touch blocking for the UPI details popup.
		blurViewUpi = findViewById(R.id.view_upi_blur);
		blurViewUpi.setOnTouchListener(new View.OnTouchListener() {

			@Override public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		okUpiBtn = (Button) findViewById(R.id.btn_ok_upi_details);
		okUpiBtn.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				upiHistoryDetailsLayout.setVisibility(View.GONE);
			}
		});
		// The Globals lists are static and outlive this activity, so results from an earlier visit
		// are emptied before any fetch.
		if (Utils.isValidArrayList(Globals.aadhaarHistory)) {
			Globals.aadhaarHistory.clear();
		}
		if (Utils.isValidArrayList(Globals.upiHistory)) {
			Globals.upiHistory.clear();
		}
		if (Utils.isValidArrayList(Globals.aepsHistory)) {
			Globals.aepsHistory.clear();
		}
		// Without an IMEI the screen reports the problem and closes, since the login request sends
		// the IMEI.
		if (!Utils.isValidString(imei)) {
			Utils.showToast(context, "Invalid IMEI");
			finish();
		}
		// The PIN is sent as the hash from Utils.getMDHash, not as the typed text. The IMEI is
		// saved first so later requests can read it from preferences.
		if (Utils.isValidString(merchId) && Utils.isValidString(password)) {
			MerchantRegistrationData data = new MerchantRegistrationData();
			data.setMerchantId(merchId);
			data.setMerchantPin(Utils.getMDHash(password));
			dataSource.shardPreferences.set("IMEI", imei);
			// History fetches depend on this task finishing, because it stores the MERCHANT_ID
			// that the history URLs are built from.
			new RegTask().execute(data);
		}
	}

	/**
	 * Entry point for the go button. It checks that both picked dates exist and are in order, then
	 * runs the fetch for the checked history type, showing an alert for the first check that
	 * fails.
	 */
	private void getData() {
		if (Utils.isValidString(fromDate)) {
			if (Utils.isValidString(toDate)) {
				if (Utils.isBefore(fromDate, toDate)) {
					int rid = radioGroup.getCheckedRadioButtonId();
					if (rid == R.id.rb_aadhaar) {
						getAadhaar();
					} else if (rid == R.id.rb_upi) {
						getUpi();
					} else if (rid == R.id.rb_aeps) {
						getAeps();
					}
				} else {
					Utils.showSimpleAlert(this, getString(R.string.from_to));
				}
			} else {
				Utils.showSimpleAlert(this, getString(R.string.valid_to));
			}
		} else {
			Utils.showSimpleAlert(this, getString(R.string.valid_from));
		}
	}

	/**
	 * Opens a date picker starting on today. The chosen date goes to the from or to field
	 * depending on the flag, both as shown text and as the string the tasks send.
	 */
	private void showDatePickerDialog(final boolean from) {
		final Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog datePickerDialog =
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// The picker's month is zero-based, hence the +1, and nothing is zero-padded.
					// Day 5 of month index 2 gives "5-3-" followed by the year, while today and
					// yesterday use the padded dd-MM-yyyy form.
					String date = day + "-" + (month + 1) + "-" + year;
					if (from) {
						fromTv.setText(date);
						fromDate = date;
					} else {
						toTv.setText(date);
						toDate = date;
					}
				}
			}, mYear, mMonth, mDay);
		// Caps the picker at the current moment, so future days cannot be chosen.
		datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
		datePickerDialog.getDatePicker().setCalendarViewShown(false);
		datePickerDialog.show();
	}

	/**
	 * The range is checked only when select date is checked; today and yesterday need no check. On
	 * success it empties the global result, refreshes the adapter and starts the task with the
	 * date option id and the history type id, which the task uses to choose dates and URL.
	 */
	private void getAadhaar() {
		int rid = dateRg.getCheckedRadioButtonId();
		boolean valid = false;
		if (rid == R.id.rb_select_date) {
			if (Utils.isValidString(fromDate)) {
				if (Utils.isValidString(toDate)) {
					if (Utils.isBefore(fromDate, toDate)) {
						valid = true;
					} else {
						Utils.showSimpleAlert(this, getString(R.string.from_to));
					}
				} else {
					Utils.showSimpleAlert(this, getString(R.string.valid_to));
				}
			} else {
				Utils.showSimpleAlert(this, getString(R.string.valid_from));
			}
		} else {
			valid = true;
		}
		if (valid) {
			if (Utils.isValidArrayList(Globals.aadhaarHistory)) {
				Globals.aadhaarHistory.clear();
			}
			refreshAadhaar();
			// If a task is already running, none is started. The running task's result is what
			// gets drawn when it finishes.
			if (!isAdhInProgress) {
				new AadhaarHistoryTask()
					.execute(rid, radioGroup.getCheckedRadioButtonId());
			}
			historyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Same checks as getAadhaar. Only the date option id is passed, since UPI has a single history
	 * URL.
	 */
	private void getUpi() {
		int rid = dateRg.getCheckedRadioButtonId();
		boolean valid = false;
		if (rid == R.id.rb_select_date) {
			if (Utils.isValidString(fromDate)) {
				if (Utils.isValidString(toDate)) {
					if (Utils.isBefore(fromDate, toDate)) {
						valid = true;
					} else {
						Utils.showSimpleAlert(this, getString(R.string.from_to));
					}
				} else {
					Utils.showSimpleAlert(this, getString(R.string.valid_to));
				}
			} else {
				Utils.showSimpleAlert(this, getString(R.string.valid_from));
			}
		} else {
			valid = true;
		}
		if (valid) {
			if (Utils.isValidArrayList(Globals.upiHistory)) {
				Globals.upiHistory.clear();
			}
			refreshUpi();
			if (!inProgress) {
				new UpiHistoryTask().execute(rid);
			}
			historyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Like getAadhaar, but empties the AePS global list. It starts the same AadhaarHistoryTask,
	 * which reads the checked rb_aeps id to choose the AePS URL and list.
	 */
	private void getAeps() {
		int rid = dateRg.getCheckedRadioButtonId();
		boolean valid = false;
		if (rid == R.id.rb_select_date) {
			if (Utils.isValidString(fromDate)) {
				if (Utils.isValidString(toDate)) {
					if (Utils.isBefore(fromDate, toDate)) {
						valid = true;
					} else {
						Utils.showSimpleAlert(this, getString(R.string.from_to));
					}
				} else {
					Utils.showSimpleAlert(this, getString(R.string.valid_to));
				}
			} else {
				Utils.showSimpleAlert(this, getString(R.string.valid_from));
			}
		} else {
			valid = true;
		}
		if (valid) {
			if (Utils.isValidArrayList(Globals.aepsHistory)) {
				Globals.aepsHistory.clear();
			}
			refreshAadhaar();
			if (!isAdhInProgress) {
				new AadhaarHistoryTask()
					.execute(rid, radioGroup.getCheckedRadioButtonId());
			}
			historyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches UPI history for one date option in the background. It leaves the rows in
	 * Globals.upiHistory or a message in Globals.lastErrMsg for onPostExecute.
	 */
	public class UpiHistoryTask extends AsyncTask<Integer, Object, Object> {

		@Override protected void onPreExecute() {
			Globals.lastErrMsg = "";
			inProgress = true;
			// Any open progress dialog is dismissed before a new one is requested, so tasks
			// started back to back do not stack dialogs.
			Utils.dismissProgressDialog();
			Utils.getProgressDialog(context);
		}

		@Override protected Void doInBackground(Integer... params) {
			try {
				int rid = params[0];
				String from, to;
				// rb_today and rb_yesterday build the range from the device clock, with both ends
				// on the same day; any other id uses the picked strings.
				if (rid == R.id.rb_today) {
					String date = Utils.getDate(new Date(), "dd-MM-yyyy");
					from = date;
					to = date;
				} else if (rid == R.id.rb_yesterday) {
					// Calendar.add rolls over month and year, so on the first of a month this
					// yields the last day of the previous month.
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DATE, -1);
					Date d = cal.getTime();
					String date = Utils.getDate(d, "dd-MM-yyyy");
					from = date;
					to = date;
				} else {
					from = fromDate;
					to = toDate;
				}

				// Reads the MERCHANT_ID written by RegTask; the URL is built from whatever value
				// is stored.
				String id = dataSource.shardPreferences.getValue("MERCHANT_ID");
				String url = FingPayUtils.getUpiHistoryUrl(id, from, to);
				if (Utils.isValidString(url)) {
					HttpResponse httpResponse = HttpRequest
						.getInputStreamFromUrl(url, context, superMerchId);
					if (httpResponse != null) {
						// Only status 200 is parsed. Any other code sets no message, so
						// onPostExecute proceeds as if the fetch succeeded and draws whatever
						// Globals.upiHistory holds.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							UpiHistoryResponse response =
								(UpiHistoryResponse) Utils
									.parseResponse(httpResponse, UpiHistoryResponse.class);
							if (response != null) {
								if (response.isStatus()) {
									List<UPITransactionHistoryData> history =
										response.getData();
									if (Utils.isValidArrayList((ArrayList<UPITransactionHistoryData>) history)) {
										// The server's list itself becomes the global result.
										Globals.upiHistory = ((ArrayList<UPITransactionHistoryData>) history);
									} else {
										Globals.lastErrMsg =
											getString(R.string.no_history);
									}
								} else {
									Globals.lastErrMsg = response.getMessage();
								}
							} else {
								Globals.lastErrMsg = getString(R.string.response_null);
							}
						}
					} else {
						Globals.lastErrMsg = getString(R.string.response_null);
					}
				}
			} catch (Exception e) {
				// A message set earlier in the try is kept; otherwise the exception text is
				// reported.
				if (!Utils.isValidString(Globals.lastErrMsg)) {
					Globals.lastErrMsg = e.toString();
				}
			}
			return null;
		}

		@Override protected void onPostExecute(Object result) {
			inProgress = false;
			// showErrorDialog returns true only when no message is pending, and only then is the
			// list redrawn.
			if (showErrorDialog()) {
				reloadUpiData(Globals.upiHistory);
			}
			Utils.dismissProgressDialog();
			super.onPostExecute(result);
		}
	}

	/**
	 * Shared by Aadhaar and AePS. params[0] is the date option id and params[1] the history type
	 * id; the type id is returned so onPostExecute knows which list to draw.
	 */
	public class AadhaarHistoryTask extends AsyncTask<Integer, Integer, Integer> {

		@Override protected void onPreExecute() {
			isAdhInProgress = true;
			Globals.lastErrMsg = "";
			Utils.dismissProgressDialog();
			Utils.getProgressDialog(context);
		}

		@Override protected Integer doInBackground(Integer... params) {
			// Stays 0 if an exception occurs before params[1] is read, and onPostExecute then
			// draws nothing.
			int rbId = 0;
			try {
				int rid = params[0];
				String from, to;
				if (rid == R.id.rb_today) {
					String date = Utils.getDate(new Date(), "dd-MM-yyyy");
					from = date;
					to = date;
				} else if (rid == R.id.rb_yesterday) {
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DATE, -1);
					Date d = cal.getTime();
					String date = Utils.getDate(d, "dd-MM-yyyy");
					from = date;
					to = date;
				} else {
					from = fromDate;
					to = toDate;
				}

				boolean isAeps = false;
				rbId = params[1];
				if (rbId == R.id.rb_aadhaar) {
					isAeps = false;
				} else if (rbId == R.id.rb_aeps) {
					isAeps = true;
				}
				// Each fetch replaces the global list for its type with a new empty one before
				// rows are added.
				if (isAeps) {
					if (Utils.isValidArrayList(Globals.aepsHistory)) {
						Globals.aepsHistory.clear();
					}
					Globals.aepsHistory = new ArrayList<>();
				} else {
					if (Utils.isValidArrayList(Globals.aadhaarHistory)) {
						Globals.aadhaarHistory.clear();
					}
					Globals.aadhaarHistory = new ArrayList<>();
				}
				String id = dataSource.shardPreferences.getValue("MERCHANT_ID");
				// The Aadhaar URL is built first and replaced with the AePS URL when isAeps is
				// set.
				String url = FingPayUtils.getHistoryUrl(id, from, to);
				if (isAeps) {
					url = FingPayUtils.getAepsHistoryUrl(id, from, to);
				}
				if (Utils.isValidString(url)) {
					HttpResponse httpResponse = HttpRequest
						.getInputStreamFromUrl(url, context, superMerchId);
					if (httpResponse != null) {
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							HistoryResponse response =
								(HistoryResponse) Utils
									.parseResponse(httpResponse, HistoryResponse.class);
							if (response != null) {
								if (response.isStatus()) {
									Utils.logD(response.toString());
									List<TransactionInfoHistory> history =
										response.getData();
									if (Utils.isValidArrayList((ArrayList<TransactionInfoHistory>) history)) {
										// Rows are copied one by one into the global list for the
										// type chosen above.
										for (TransactionInfoHistory h : history) {
											if (isAeps) {
												Globals.aepsHistory.add(h);
											} else {
												Globals.aadhaarHistory.add(h);
											}
										}
									} else {
										Globals.lastErrMsg =
											getString(R.string.no_history);
									}
								} else {
									Globals.lastErrMsg = response.getMessage();
								}
							} else {
								Globals.lastErrMsg = getString(R.string.response_null);
							}
						}
					} else {
						Globals.lastErrMsg = getString(R.string.response_null);
					}
				}
			} catch (Exception e) {
				if (!Utils.isValidString(Globals.lastErrMsg)) {
					Globals.lastErrMsg = e.toString();
				}
			}
			return rbId;
		}

		@Override protected void onPostExecute(Integer result) {
			// The list is drawn only when no error is pending and the type id is known. The
			// progress flag is cleared afterwards, so get calls made while the task ran did not
			// start another one.
			if (showErrorDialog()) {
				if (result != 0) {
					if (result == R.id.rb_aadhaar) {
						reloadAadhaarData(Globals.aadhaarHistory, false);
					} else if (result == R.id.rb_aeps) {
						reloadAadhaarData(Globals.aepsHistory, true);
					}
				}
			}
			isAdhInProgress = false;
			Utils.dismissProgressDialog();
			super.onPostExecute(result);
		}
	}

	/**
	 * Row views of one UPI item, stored as the row's tag.
	 */
	public class UpiViewHolder {
		public TextView date, amount;
		public ImageView statusIv;
	}

	/**
	 * Binds UPI rows: the formatted amount, the timestamp when non-empty, and a tick for success
	 * or a pending icon otherwise. Each getView call inflates a new row from layoutId and does not
	 * reuse convertView.
	 */
	public class UpiAdapter extends ArrayAdapter<UPITransactionHistoryData> {

		private int layoutId;
		private LayoutInflater inflater;

		public UpiAdapter(Context context, int layoutId,
			List<UPITransactionHistoryData> list) {
			// Resource 0 is passed to ArrayAdapter because getView inflates layoutId itself.
			super(context, 0, list);

			this.layoutId = layoutId;
			this.inflater =
				(LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override public View getView(int position, View convertView,
			ViewGroup parent) {
			View view = inflater.inflate(layoutId, parent, false);
			UpiViewHolder holder = new UpiViewHolder();
			holder.date = (TextView) view.findViewById(R.id.tv_date);
			holder.amount = (TextView) view.findViewById(R.id.tv_am);
			holder.statusIv = (ImageView) view.findViewById(R.id.iv_status);
			view.setTag(holder);
			final UPITransactionHistoryData data = getItem(position);
			double am = data.getAmount();
			String da = data.getTransactionTimestamp();
			holder.amount.setText(Utils.getFormattedPrice(am));
			if (data.isSuccess()) {
				holder.statusIv.setImageResource(R.drawable.right_icon);
			} else {
				holder.statusIv.setImageResource(R.drawable.upi_pending);
			}
			if (Utils.isValidString(da)) {
				holder.date.setText(da);
			}
			return view;
		}
	}

	/**
	 * Row views of one Aadhaar or AePS item, stored as the row's tag.
	 */
	public class ViewHolder {
		public TextView date, amount;
		public ImageView statusIv;
	}

	/**
	 * Binds Aadhaar and AePS rows with the same row layout as UpiAdapter. A row that is not
	 * successful gets the cancel icon rather than the pending one.
	 */
	public class MyAdapter extends ArrayAdapter<TransactionInfoHistory> {

		private int layoutId;
		private LayoutInflater inflater;

		public MyAdapter(Context context, int layoutId, List<TransactionInfoHistory> list) {
			super(context, 0, list);

			this.layoutId = layoutId;
			this.inflater =
				(LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(layoutId, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.date = (TextView) view.findViewById(R.id.tv_date);
			holder.statusIv = (ImageView) view.findViewById(R.id.iv_status);
			holder.amount = (TextView) view.findViewById(R.id.tv_am);
			view.setTag(holder);
			final TransactionInfoHistory data = getItem(position);
			String da = data.getTransactionTimestamp();
			if (Utils.isValidString(da)) {
				holder.date.setText(da);
			}
			double am = data.getAmount();
			holder.amount.setText(Utils.getFormattedPrice(am));
			if (data.isSuccess()) {
				holder.statusIv.setImageResource(R.drawable.right_icon);
			} else {
				holder.statusIv.setImageResource(R.drawable.cancle_icon);
			}
			return view;
		}
	}

	/**
	 * Fills the matching details popup for the tapped row. The item's type is chosen from the
	 * checked history option, matching the adapter that reloadUpiData or reloadAadhaarData last
	 * bound for that option.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			if (radioGroup.getCheckedRadioButtonId() == R.id.rb_upi) {
				UPITransactionHistoryData historyData =
					(UPITransactionHistoryData) parent.getAdapter().getItem(position);
				if (historyData != null) {
					String time = historyData.getTransactionTimestamp();
					// Each field falls back to empty text, so values from a previously opened row
					// do not remain.
					if (Utils.isValidString(time)) {
						timeTv.setText(time);
					} else {
						timeTv.setText("");
					}
					String status = historyData.getTransactionStatus();
					if (Utils.isValidString(status)) {
						upiStatusTv.setText(status);
					} else {
						upiStatusTv.setText("");
					}
					String tId = historyData.getMerchantTranId();
					if (Utils.isValidString(tId)) {
						idTv.setText(tId);
					} else {
						idTv.setText("");
					}
					String vpa = historyData.getPayeeVA();
					if (Utils.isValidString(vpa)) {
						vpaTv.setText(vpa);
					} else {
						vpaTv.setText("");
					}
					String rrn = historyData.getBankRRN();
					if (Utils.isValidString(rrn)) {
						rrnTv.setText(rrn);
					} else {
						rrnTv.setText("");
					}
					double amount = historyData.getAmount();
					upiAmountTv.setText(Utils.getFormattedPrice(amount));
					upiHistoryDetailsLayout.setVisibility(View.VISIBLE);
				}
			} else {
				TransactionInfoHistory historyData =
					(TransactionInfoHistory) parent.getAdapter().getItem(position);
				if (historyData != null) {
					String transId = historyData.getTransactionId();
					double am = historyData.getAmount();
					String st = historyData.getTransactionStatus();
					String da = historyData.getTransactionTimestamp();
					String remarks = historyData.getRemarks();
					if (Utils.isValidString(transId)) {
						transIdTv.setText(transId);
					}

					amountTv.setText(Utils.getFormattedPrice(am));
					if (Utils.isValidString(st)) {
						statusTv.setText(st);
					} else {
						statusTv.setText("");
					}
					if (Utils.isValidString(da)) {
						dateTimeTv.setText(da);
					} else {
						dateTimeTv.setText("");
					}
					if (Utils.isValidString(remarks)) {
						remarksTv.setText(remarks);
					} else {
						remarksTv.setText("");
					}
					String rrn = historyData.getBankRrn();
					if (Utils.isValidString(rrn)) {
						bankRrnTv.setText(rrn);
					} else {
						bankRrnTv.setText("");
					}
					// The transaction type row appears only for AePS, and only for type 1, which
					// is labelled cash withdrawal; every other case hides it.
					if (radioGroup.getCheckedRadioButtonId() == R.id.rb_aeps) {
						if (historyData.getTransactionType() == 1) {
							transTypeTv.setText(getString(R.string.cash_withdrawal));
							transTypeLayout.setVisibility(View.VISIBLE);
						} else {
							transTypeLayout.setVisibility(View.GONE);
						}
					} else {
						transTypeLayout.setVisibility(View.GONE);
					}
					historyDetailsLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Like showErrorDialog, but skipped while the activity is finishing, and any exception from
	 * building or showing the dialog is logged. Returns true when no message was pending. The
	 * message is cleared before the dialog shows, so it appears once.
	 */
	private boolean showLoginErrorDialog() {
		boolean isNotErr = true;
		if (!isFinishing()) {
			try {
				if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
					errDlg = new CustomDialog(this, Globals.lastErrMsg, true, false);
					errDlg.setTitle(getString(R.string.alert_dialog_title));
					errDlg.setCancelable(false);
					Globals.lastErrMsg = "";
					Utils.dismissProgressDialog();
					isNotErr = false;
					errDlg.show();
				}
			} catch (Exception e) {
				Utils.logE(e.toString());
			}
		}
		return isNotErr;
	}

	/**
	 * Shows the pending message, clears it and returns false; returns true when no message is
	 * pending.
	 */
	private boolean showErrorDialog() {
		boolean isNotErr = true;
		if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
			errDlg = new CustomDialog(this, Globals.lastErrMsg, false, false);
			errDlg.setTitle(getString(R.string.alert_dialog_title));
			errDlg.setCancelable(false);
			Globals.lastErrMsg = "";
			Utils.dismissProgressDialog();
			isNotErr = false;
			errDlg.show();
		}
		return isNotErr;
	}

	/**
	 * Empties the local list for the given type in place, or creates it if null, then notifies the
	 * current adapter.
	 */
	private void clearAadhaarList(boolean isAeps) {
		if (isAeps) {
			if (aepsHistoryList != null) {
				aepsHistoryList.clear();
			} else {
				aepsHistoryList = new ArrayList<>();
			}
		} else {
			if (aadhaarList != null) {
				aadhaarList.clear();
			} else {
				aadhaarList = new ArrayList<>();
			}
		}
		refreshAadhaar();

	}

	private void refreshAadhaar() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Copies the non-null rows and sums the amounts of successful rows only. For example, amounts
	 * 100 (success), 50 (failed) and 25 (success) give a total of 125, while all three rows are
	 * listed. A new MyAdapter over the sorted local list then replaces the adapter on the shared
	 * list view.
	 */
	private void reloadAadhaarData(List<TransactionInfoHistory> data, boolean isAeps) {
		clearAadhaarList(isAeps);
		double total = 0;
		if (Utils.isValidArrayList((ArrayList<TransactionInfoHistory>) data)) {
			for (TransactionInfoHistory m : data) {
				if (m != null) {
					double a = m.getAmount();
					if (m.isSuccess()) {
						total += a;
					}
					if (isAeps) {
						aepsHistoryList.add(m);
					} else {
						aadhaarList.add(m);
					}
				}
			}
		}
		if (isAeps) {
			if (Utils.isValidArrayList((ArrayList<TransactionInfoHistory>) aepsHistoryList)) {
				Collections.sort(aepsHistoryList, aadhaarByDate);
				adapter =
					new MyAdapter(context, R.layout.history_child_new, aepsHistoryList);
				aadhaarListView.setAdapter(adapter);
				totalTv.setText(getString(R.string.total) + " "
					+ Utils.getFormattedPrice(total));
				refreshAadhaar();
			} else {
				// With no rows no new adapter is set, so the list view keeps its current adapter
				// and the total reads 0.00.
				totalTv.setText(getString(R.string.total) + " 0.00");
			}
		} else {
			if (Utils.isValidArrayList((ArrayList<TransactionInfoHistory>) aadhaarList)) {
				Collections.sort(aadhaarList, aadhaarByDate);
				adapter =
					new MyAdapter(context, R.layout.history_child_new, aadhaarList);
				aadhaarListView.setAdapter(adapter);
				totalTv.setText(getString(R.string.total) + " "
					+ Utils.getFormattedPrice(total));
				refreshAadhaar();
			} else {
				totalTv.setText(getString(R.string.total) + " 0.00");
			}
		}
		historyLayout.setVisibility(View.VISIBLE);
	}

	private void clearUpiList() {
		if (upiList != null) {
			upiList.clear();
		} else {
			upiList = new ArrayList<>();
		}
		refreshUpi();
	}

	private void refreshUpi() {
		if (upiAdapter != null) {
			upiAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same steps as reloadAadhaarData for UPI rows. It binds a UpiAdapter to the same list view,
	 * replacing any Aadhaar or AePS adapter shown before.
	 */
	private void reloadUpiData(List<UPITransactionHistoryData> data) {
		clearUpiList();
		double total = 0;
		if (Utils.isValidArrayList((ArrayList<UPITransactionHistoryData>) data)) {
			for (UPITransactionHistoryData m : data) {
				if (m != null) {
					double a = m.getAmount();
					if (m.isSuccess()) {
						total += a;
					}
					upiList.add(m);
				}
			}
		}
		if (Utils.isValidArrayList((ArrayList<UPITransactionHistoryData>) upiList)) {
			Collections.sort(upiList, upiByDate);
			upiAdapter = new UpiAdapter(context, R.layout.history_child_new, upiList);
			aadhaarListView.setAdapter(upiAdapter);
			totalTv.setText(getString(R.string.total) + " "
				+ Utils.getFormattedPrice(total));
			refreshUpi();
		} else {
			totalTv.setText(getString(R.string.total) + " 0.00");
		}
		historyLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Back is consumed on press so it is handled once, on release, in onKeyUp.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Back closes the Aadhaar or AePS details popup if it is open, and otherwise finishes the
	 * activity; the UPI popup is not checked here. Every key release is reported as handled.
	 */
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (historyDetailsLayout.getVisibility() == View.VISIBLE) {
				historyDetailsLayout.setVisibility(View.GONE);
			} else {
				finish();
			}
			return true;
		}
		return true;

	}

	/**
	 * Logs the merchant in with the hashed PIN and stores the session values that later history
	 * requests rely on.
	 */
	class RegTask extends AsyncTask<MerchantRegistrationData, Object, Object> {

		@Override protected void onPreExecute() {
			Globals.lastErrMsg = "";
			try {
				Utils.dismissProgressDialog();
				Utils.getProgressDialog(context);
			} catch (Exception e) {
				Utils.logE(e.toString());
			}
		}

		@Override protected Object doInBackground(MerchantRegistrationData... params) {
			try {
				String url = FingPayUtils.getLoginUrl();
				MerchantRegistrationData model = params[0];
				if (Utils.isValidString(url)) {
					if (model != null) {
						// Gson turns the id and hashed PIN into the JSON body of the post.
						String data = gson.toJson(model);
						if (Utils.isValidString(data)) {
							HttpResponse response =
								HttpRequest.postData(url, data, context, imei,
									superMerchId);
							if (response != null) {
								int statusCode =
									response.getStatusLine().getStatusCode();
								Utils.logD("Status Code : " + statusCode);
								if (statusCode == 200) {
									// A token header is stored whenever it is non-empty. Only the
									// first Set-Cookie header is used: its first attribute is
									// taken and the JSESSIONID= prefix removed, so
									// "JSESSIONID=abc; Path=/" stores abc.
									Header[] headers = response.getAllHeaders();
									if (headers != null) {
										boolean sessionIdSaved = false;
										for (Header header : headers) {
											if (header.getName().equalsIgnoreCase(
												"token")) {
												String val = header.getValue();
												if (Utils.isValidString(val)) {
													dataSource.shardPreferences.set(
														"TOKEN", val);
												}
											} else if (header.getName().equalsIgnoreCase(
												"Set-Cookie") && !sessionIdSaved) {
												String sessionId =
													header.getValue()
														.split(";")[0].replace(
														"JSESSIONID=", "");
												dataSource.shardPreferences.set(
													"SESSION_ID", sessionId);
												sessionIdSaved = true;
											}
										}
									}
									MerchantRegistrationResponse registrationResponse =
										(MerchantRegistrationResponse) Utils
											.parseResponse(response,
												MerchantRegistrationResponse.class);
									if (registrationResponse != null) {
										if (registrationResponse.isStatus()
											&& registrationResponse
												.getData() != null) {
											MerchantLoginData merchantLoginData =
												registrationResponse.getData();

											MerchantMasterData masterData =
												merchantLoginData
													.getMerchantMasterData();
											if (masterData != null) {
												// The master data is kept both in Globals and as
												// JSON in preferences under MERCHANT_DATA.
												Globals.merchantMasterData =
													masterData;
												String s =
													gson.toJson(
														Globals.merchantMasterData);
												dataSource.shardPreferences
													.set("MERCHANT_DATA",
														s);
											}
											if (merchantLoginData != null) {
												Utils.logD(merchantLoginData
													.toString());
												// USERNAME stores the id that was sent, not a value
												// from the response.
												dataSource.shardPreferences
													.set("USERNAME",
														model.getMerchantId());
												// The merchant id is taken from this response's master
												// data. A response without it is treated as an error.
												if (masterData != null) {
													int id =
														masterData
															.getId();
													dataSource.shardPreferences
														.set("MERCHANT_ID", String
															.valueOf(id));
												} else {
													Globals.lastErrMsg =
														getString(R.string.response_null);
												}
											}
										} else {
											Globals.lastErrMsg =
												registrationResponse
													.getMessage();
										}
									} else {
										Globals.lastErrMsg =
											getString(R.string.response_null);
									}
								} else {
									// A non-200 reply sets server_not_reachable, so a failed login
									// always reaches the error dialog.
									Globals.lastErrMsg =
										getString(R.string.server_not_reachable);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				if (!Utils.isValidString(Globals.lastErrMsg)) {
					Globals.lastErrMsg = e.toString();
				}
			}
			return null;
		}

		@Override protected void onPostExecute(Object result) {
			try {
				Utils.dismissProgressDialog();
			} catch (Exception e) {
				Utils.logE(e.toString());
			}
			// Only a login without error shows the main layout and selects Aadhaar, which through
			// the type listener starts the first history fetch.
			if (showLoginErrorDialog()) {
				mainLayout.setVisibility(View.VISIBLE);
				radioGroup.check(R.id.rb_aadhaar);
			}
			super.onPostExecute(result);
		}
	}
}
