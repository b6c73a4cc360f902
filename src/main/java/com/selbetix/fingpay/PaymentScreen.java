/*
 * Collects an Aadhaar number, a mobile number, an amount and remarks for one of four transaction
 * kinds chosen by the TYPE extra, checks them, and passes a filled request model to a scanner
 * screen. On creation it fills fields from intent extras, restores merchant data from preferences
 * and starts SessionTask. When that task succeeds, it either loads the bank list from the
 * DataSource cache or starts BanksTask, which then starts PTypeTask. The three tasks report errors
 * through Globals.lastErrMsg: each clears it first, sets it on failure, and the dialog helpers
 * show and clear it. The next button runs the checks for the current type, stores the model in a
 * Globals field and calls goNext, which opens the scanner and finishes this activity.
 */
package com.selbetix.fingpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selbetix.fingpay.custom.CustomDialog;
import com.selbetix.fingpay.data.AadhaarPayDataModel;
import com.selbetix.fingpay.data.AuthConstantData;
import com.selbetix.fingpay.data.BalanceInquiryDataModel;
import com.selbetix.fingpay.data.BankDetailsMasterDataModel;
import com.selbetix.fingpay.data.BanksResponse;
import com.selbetix.fingpay.data.CashDepositDataModel;
import com.selbetix.fingpay.data.CashWithdrawalDataModel;
import com.selbetix.fingpay.data.DeviceConstantDataModel;
import com.selbetix.fingpay.data.FingPayUtils;
import com.selbetix.fingpay.data.GeneralResponse;
import com.selbetix.fingpay.data.MerchantMasterData;
import com.selbetix.fingpay.data.P2CardnumberORUID;
import com.selbetix.fingpay.data.PTypeResponse;
import com.selbetix.fingpay.data.UPIConstantData;
import com.selbetix.fingpay.datacache.DataSource;
import com.selbetix.fingpay.utils.GatherLocation;
import com.selbetix.fingpay.utils.Globals;
import com.selbetix.fingpay.utils.HttpRequest;
import com.selbetix.fingpay.utils.Utils;
import com.selbetix.fingpay.utils.VerhoeffAlgorithm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;

/**
 * This activity is used to AadhaarPay, Cash Withdrawal, Cash Deposit, Balance
 * Enquiry
 */
public class PaymentScreen extends Activity {

	/**
	 * Set in onCreate and used by the tasks, the adapter and goNext to build dialogs, views and
	 * intents.
	 */
	private Context context;
	/**
	 * Read from the TYPE extra, with 1 as the default. It picks which layouts are shown, which
	 * method the next button calls and which branch goNext takes. Any other value matches no case,
	 * so the layouts keep their XML visibility and the next button does nothing.
	 */
	private int type;
	private String superMerchId;
	/**
	 * Copied unchanged into every request model as the merchant transaction id.
	 */
	private String txnId;
	private String merchId;
	private String mobileNumber;
	/**
	 * Comes from the LATITUDE extra and is 0.0 when the extra is absent. It is copied into each
	 * request model with longitude.
	 */
	private double latitude;
	private String imei;
	private double longitude;
	private String remarks;
	private String aadhaarNumber;
	/**
	 * Holds only the AMOUNT extra used to fill the field. The transaction methods read the amount
	 * again from amountEt into a local variable of the same name, so this field does not affect
	 * the request.
	 */
	private String amount;
	private TextView screenTv, bankTv;
	private Button nextBtn;
	private RadioGroup radioGroup;
	private CheckBox termsCb;
	private TextView termsTv;
	private EditText aadhaar1Et, aadhaar2Et, aadhaar3Et, mobileNumEt, amountEt,
			remarksEt, searchEt;
	private ListView banksLv;
	private LinearLayout amountLayout, authTypeLayout;
	private DataSource dataSource;
	private CustomDialog errDlg;
	/**
	 * Tick icon that doAadhaarCheck shows when the three typed groups pass the Verhoeff check and
	 * hides when they fail.
	 */
	private ImageView validatedAdhIv;
	private CustomDialog errDlgSession;
	private GatherLocation gatherLocation;
	private RelativeLayout spinnerPopup;
	/**
	 * Backing list for the bank adapter. reloadData refills this same instance rather than
	 * replacing it.
	 */
	private List<BankDetailsMasterDataModel> list = new ArrayList<>();
	private MyAdapter adapter;
	/**
	 * Stays null until a bank row is tapped. When it has a non-empty getIinno value, every request
	 * is built with payment type "B" and that value; otherwise the "LU" form is used.
	 */
	private BankDetailsMasterDataModel selectedModel;
	/**
	 * showTaskErrorDialog picks the dialog's flag pair from this value and resets it to false
	 * after use.
	 */
	private boolean isLogout = false;
	private Gson gson = new Gson();
	/**
	 * Controls whether a prefilled amount from the intent stays editable. It is ignored when no
	 * usable amount was passed, because the field is then always enabled.
	 */
	private boolean amountEditable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_screen);
		context = PaymentScreen.this;
		// The DataSource gives access to shared preferences and to the cached bank table used by
		// the tasks below.
		dataSource = new DataSource(context);
		Intent intent = getIntent();
		if (intent != null) {
			superMerchId = intent.getStringExtra("SUPER_MERCHANTID");
			merchId = intent.getStringExtra("MERCHANT_USERID");
			aadhaarNumber = intent.getStringExtra("AADHAAR_NUMBER");
			// Each missing or blank extra becomes an empty string, so the prefill checks at the
			// end of onCreate always get a non-null value.
			if (!Utils.isValidString(aadhaarNumber)) {
				aadhaarNumber = "";
			}
			mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
			if (!Utils.isValidString(mobileNumber)) {
				mobileNumber = "";
			}
			amount = intent.getStringExtra("AMOUNT");
			if (!Utils.isValidString(amount)) {
				amount = "";
			}
			remarks = intent.getStringExtra("REMARKS");
			if (!Utils.isValidString(remarks)) {
				remarks = "";
			}
			txnId = intent.getStringExtra("TXN_ID");
			// Only passed on to the scanner screens in goNext.
			imei = intent.getStringExtra("IMEI");
			amountEditable = intent.getBooleanExtra(
					"AMOUNT_EDITABLE", false);
			latitude = intent.getDoubleExtra("LATITUDE", 0.0);
			longitude = intent.getDoubleExtra("LONGITUDE", 0.0);
		}
		screenTv = (TextView) findViewById(R.id.tv_screen_name);
		aadhaar1Et = (EditText) findViewById(R.id.et_aadhaar_one);
		aadhaar1Et.addTextChangedListener(aadhaar1Watcher);
		aadhaar2Et = (EditText) findViewById(R.id.et_aadhaar_two);
		aadhaar2Et.addTextChangedListener(aadhaar2Watcher);
		aadhaar3Et = (EditText) findViewById(R.id.et_aadhaar_three);
		aadhaar3Et.addTextChangedListener(aadhaar3Watcher);
		validatedAdhIv = (ImageView) findViewById(R.id.iv_valid_adh);
		amountLayout = (LinearLayout) findViewById(R.id.layout_amount);
		authTypeLayout = (LinearLayout) findViewById(R.id.layout_auth_type);
		radioGroup = (RadioGroup) findViewById(R.id.rg_auth_type);
		mobileNumEt = (EditText) findViewById(R.id.et_mob_num);
		amountEt = (EditText) findViewById(R.id.et_amount);
		remarksEt = (EditText) findViewById(R.id.et_remarks);
		bankTv = (TextView) findViewById(R.id.tv_bank);
		termsTv = (TextView) findViewById(R.id.tv_pay_terms);
		termsCb = (CheckBox) findViewById(R.id.cb_pay);
		nextBtn = (Button) findViewById(R.id.btn_next);
		if (intent != null) {
			type = intent.getIntExtra("TYPE", 1);
			// 1 = Aadhaar Pay, 2 = cash withdrawal, 3 = cash deposit, 4 = balance enquiry
			switch (type) {
			case 1:
				showView(amountLayout);
				showView(authTypeLayout);
				screenTv.setText(getString(R.string.aadhaar_pay));
				break;
			case 2:
				showView(amountLayout);
				hideView(authTypeLayout);
				screenTv.setText(getString(R.string.cash_withdrawal));
				break;
			case 3:
				showView(amountLayout);
				hideView(authTypeLayout);
				screenTv.setText(getString(R.string.cash_deposit));
				break;
			case 4:
				hideView(amountLayout);
				hideView(authTypeLayout);
				screenTv.setText(getString(R.string.balance_enq));
				break;

			default:
				break;
			}
		}

		// An overlay inside this layout serves as the bank picker. Tapping bankTv shows it, and
		// choosing a row hides it again.
		spinnerPopup = (RelativeLayout) findViewById(R.id.layout_spinner_popup);
		searchEt = (EditText) findViewById(R.id.et_search);
		searchEt.addTextChangedListener(searchWatcher);

		banksLv = (ListView) findViewById(R.id.lv_banks);
		banksLv.setOnItemClickListener(itemClickListener);

		// Merchant data is reloaded from its stored JSON when Globals has none. BanksTask,
		// PTypeTask and the fallback merchant id in every transaction method all call
		// Globals.merchantMasterData.getId().
		if (Globals.merchantMasterData == null) {
			String mdata = dataSource.shardPreferences.getValue("MERCHANT_DATA");
			if (Utils.isValidString(mdata)) {
				MerchantMasterData merchantMasterData = gson.fromJson(mdata,
						MerchantMasterData.class);
				if (merchantMasterData != null) {
					Globals.merchantMasterData = merchantMasterData;
				}
			}
		}

		// Starts the task chain. The session check must pass before any bank or payment-type data
		// is loaded.
		new SessionTask().execute();

		bankTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search text is cleared before the picker opens. Through searchWatcher this
				// resets the adapter filter, so the full bank list is shown each time.
				searchEt.setText("");
				searchEt.requestFocus();
				spinnerPopup.setVisibility(View.VISIBLE);
			}
		});
		termsTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Lets a tap on the terms label toggle the checkbox, just like a tap on the box
				// itself.
				if (termsCb.isChecked()) {
					termsCb.setChecked(false);
				} else {
					termsCb.setChecked(true);
				}
			}
		});
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the tap to the check-and-build method that matches type. An unrecognised
				// type does nothing.
				switch (type) {
				case 1:
					aadhaarPay();
					break;
				case 2:
					cashWithdrawal();
					break;
				case 3:
					cashDeposit();
					break;
				case 4:
					balanceEnquiry();
					break;

				default:
					break;
				}

			}
		});

		if (Utils.isValidString(aadhaarNumber)) {
			// check if it is valid aadhaar number
			aadhaarNumber = aadhaarNumber.replaceAll(" ", "");
			boolean isValidAa = VerhoeffAlgorithm.validateVerhoeff(aadhaarNumber
					.trim());
			if (isValidAa) {
				// The checksum alone does not fix the length, so the length is checked on its own
				// before the value is split into three groups of four.
				if(aadhaarNumber.length()==12){
					// For a 12-character value, the groups are characters 0–3, 4–7 and 8–11. Each
					// setText fires that field's watcher, but doAadhaarCheck only acts once the
					// third group is filled, so the tick is set after the last call.
					List<String> l = splitStringEqually(aadhaarNumber, 4);
					// splitStringEqually builds an ArrayList, so this cast holds.
					if (Utils.isValidArrayList((ArrayList)l)) {
						String s1 = l.get(0);
						if (Utils.isValidString(s1)) {
							aadhaar1Et.setText(s1);
						}
						String s2 = l.get(1);
						if (Utils.isValidString(s2)) {
							aadhaar2Et.setText(s2);
						}
						String s3 = l.get(2);
						if (Utils.isValidString(s3)) {
							aadhaar3Et.setText(s3);
						}
					}
					// A valid number from the intent is locked so the user cannot change it.
					disableView(aadhaar1Et);
					disableView(aadhaar2Et);
					disableView(aadhaar3Et);
				}else{
					// A checksum-valid value of the wrong length is treated like no value: the
					// fields are cleared and left editable.
					aadhaar1Et.setText("");
					aadhaar2Et.setText("");
					aadhaar3Et.setText("");
					enableView(aadhaar1Et);
					enableView(aadhaar2Et);
					enableView(aadhaar3Et);
				}
				
			} else {
				// A number that fails the Verhoeff check is dropped, and the user types one in.
				aadhaar1Et.setText("");
				aadhaar2Et.setText("");
				aadhaar3Et.setText("");
				enableView(aadhaar1Et);
				enableView(aadhaar2Et);
				enableView(aadhaar3Et);
			}
		} else {
			aadhaar1Et.setText("");
			aadhaar2Et.setText("");
			aadhaar3Et.setText("");
			enableView(aadhaar1Et);
			enableView(aadhaar2Et);
			enableView(aadhaar3Et);
		}

		// The mobile number is used only when it is exactly 10 characters. Otherwise the field
		// keeps its layout default.
		if (Utils.isValidString(mobileNumber) && mobileNumber.length() == 10) {
			mobileNumEt.setText(mobileNumber);
		}
		// Only the exact strings "0" and "." are rejected here. For example "0.00" is still placed
		// in the field, and the range check at submit time handles it.
		if (Utils.isValidString(amount) && !(amount.equalsIgnoreCase("0")) && !amount.equalsIgnoreCase(".")) {
			amountEt.setText(amount);
			if(amountEditable){
				enableView(amountEt);
			}else{
				disableView(amountEt);
			}
			
		} else {
			amountEt.setText("");
			enableView(amountEt);
		}
		if (Utils.isValidString(remarks)) {
			remarksEt.setText(remarks);
		}

	}
	/**
	 * Alpha 1.0 and 0.5 give a visual sign to match the enabled state. disableView below is the
	 * reverse.
	 */
	private void enableView(View v){
		v.setEnabled(true);
		v.setAlpha(1.0f);
	}
	private void disableView(View v){
		v.setEnabled(false);
		v.setAlpha(0.5f);
	}

	/**
	 * Splits text into pieces of size characters; the last piece keeps any remainder. For
	 * "abcdefghij" with size 4, the capacity is (10+3)/4 = 3 and the result is "abcd", "efgh",
	 * "ij". Empty text gives an empty list, and a size of 0 throws ArithmeticException from the
	 * capacity division.
	 */
	public static List<String> splitStringEqually(String text, int size) {
	    List<String> ret = new ArrayList<String>((text.length() + size - 1) / size);

	    for (int start = 0; start < text.length(); start += size) {
	        ret.add(text.substring(start, Math.min(text.length(), start + size)));
	    }
	    return ret;
	}

	private void hideView(View v) {
		v.setVisibility(View.GONE);
	}

	private void showView(View v) {
		v.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing unless all three groups hold exactly four characters, so partial input leaves
	 * the tick as it was.
	 */
	private void doAadhaarCheck() {
		String s1 = aadhaar1Et.getText().toString().trim();
		String s2 = aadhaar2Et.getText().toString().trim();
		String s3 = aadhaar3Et.getText().toString().trim();
		if (Utils.isValidString(s1) && s1.length() == 4
				&& Utils.isValidString(s2) && s2.length() == 4
				&& Utils.isValidString(s3) && s3.length() == 4) {
			String aadhaar = s1 + s2 + s3;
			boolean isValidAa = VerhoeffAlgorithm.validateVerhoeff(aadhaar);
			if (!isValidAa) {
				validatedAdhIv.setVisibility(View.GONE);
				// A full but invalid number hides the tick and alerts at once, before submit.
				Utils.showSimpleAlert(PaymentScreen.this,
						getString(R.string.not_valid_adh));
			} else {
				validatedAdhIv.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Runs the checks in a fixed order, and the first one that fails shows an alert and stops:
	 * three 4-character groups, the Verhoeff checksum, a 10-character mobile number, a non-empty
	 * amount that is not "0" or ".", Utils.isAEPSAmountValid, then the terms checkbox. Only when
	 * all pass is the request built and goNext called.
	 */
	private void aadhaarPay() {
		String s1 = aadhaar1Et.getText().toString().trim();
		String s2 = aadhaar2Et.getText().toString().trim();
		String s3 = aadhaar3Et.getText().toString().trim();
		String mobNum = mobileNumEt.getText().toString().trim();
		String amount = amountEt.getText().toString().trim();
		String remarks = remarksEt.getText().toString().trim();

		if (Utils.isValidString(s1) && s1.length() == 4
				&& Utils.isValidString(s2) && s2.length() == 4
				&& Utils.isValidString(s3) && s3.length() == 4) {
			String adhaar = s1 + s2 + s3;
			boolean isValidAa = VerhoeffAlgorithm.validateVerhoeff(adhaar);
			if (isValidAa) {
				// adhar valid
				if (Utils.isValidString(mobNum) && mobNum.length() == 10) {
					if (Utils.isValidString(amount)&& !(amount.equalsIgnoreCase("0")) && !amount.equalsIgnoreCase(".")) {
						// Range check specific to this flow. Withdrawal and deposit use their own
						// Utils checks at the same point.
						if (Utils.isAEPSAmountValid(context, amount)) {
							if (termsCb.isChecked()) {
								// Any exception while building the model, such as a null merchant
								// record or a non-numeric amount, is printed here. The screen then
								// stays open with no alert.
								try {
									Utils.dissmissKeyboard(mobileNumEt);
									AadhaarPayDataModel transactionData = new AadhaarPayDataModel();
									Date date = new Date();
									// A stored MERCHANT_ID takes priority. If it is not a valid
									// integer, the exception is printed and setMarchantId is
									// skipped, and the Globals fallback is not tried.
									String merchId = dataSource.shardPreferences
											.getValue("MERCHANT_ID");
									if (Utils.isValidString(merchId)) {
										try {
											int mid = Integer.parseInt(merchId);
											transactionData.setMarchantId(mid);
										} catch (NumberFormatException e) {
											e.printStackTrace();
										}
									} else {
										// Used only when no merchant id is stored. If
										// Globals.merchantMasterData is null, the outer catch
										// absorbs the resulting exception.
										transactionData
												.setMarchantId(Globals.merchantMasterData
														.getId());
									}
									transactionData.setTimestamp(Utils.getDate(
											date, "dd/MM/yyyy HH:mm:ss"));
									if (Utils.isValidString(mobNum)) {
										transactionData.setMobileNumber(mobNum);
									}
									transactionData
											.setTransactionAmount(Double
													.valueOf(amount));
									// Each flow sets its own fixed transaction type code: "M"
									// here, then "CW", "CD" and "BE" in the other three methods.
									transactionData.setTransactionType("M");
									
									// A chosen bank adds its getIinno value as the identification
									// number, with indicator 0 and the Aadhaar number. Without
									// one, the model uses the three-argument constructor with an
									// empty string, 0 and the Aadhaar number, and payment type
									// "LU".
									if (selectedModel != null && Utils.isValidString(selectedModel.getIinno())) {
										transactionData.setPaymentType("B");
										if (selectedModel != null) {
											P2CardnumberORUID p2CardnumberORUID = new P2CardnumberORUID();
											p2CardnumberORUID
													.setNationalBankIdentificationNumber(selectedModel
															.getIinno());
											p2CardnumberORUID
													.setAdhaarNumber(adhaar);
											p2CardnumberORUID
													.setIndicatorforUID(0);
											transactionData
													.setCardnumberORUID(p2CardnumberORUID);
										}
									} else {
										P2CardnumberORUID p2CardnumberORUID = new P2CardnumberORUID(
												"", 0, adhaar);
										transactionData
												.setCardnumberORUID(p2CardnumberORUID);
										transactionData.setPaymentType("LU");
									}
									
									transactionData.setLatitude(latitude);
									transactionData.setLongitude(longitude);
									transactionData.setLanguageCode("en");
									if (Utils.isValidString(remarks)) {
										transactionData
												.setRequestRemarks(remarks);
									}
									transactionData
											.setMerchantTransactionId(txnId);
									// The model is handed over only through this Globals field.
									// goNext puts type, super merchant id, IMEI and the iris flag
									// in the intent, but no transaction data.
									Globals.adhaarPayTransactionData = transactionData;
									goNext();
								} catch (Throwable e) {
									e.printStackTrace();
								}

							} else {
								Utils.showSimpleAlert(PaymentScreen.this,
										getString(R.string.agree_terms));
							}
						} else {
							Utils.showSimpleAlert(PaymentScreen.this,
									getString(R.string.out_of_range));
						}
					} else {
						// amount blank or invalid
						Utils.showSimpleAlert(PaymentScreen.this,
								getString(R.string.valid_amount));
					}
				} else {
					// mobile blank or invalid
					Utils.showSimpleAlert(PaymentScreen.this,
							getString(R.string.valid_mobile));
				}
			} else {
				// not valid aadhaar
				Utils.showSimpleAlert(PaymentScreen.this,
						getString(R.string.not_valid_adh));
			}

		} else {
			// invalid aadhaar
			Utils.showSimpleAlert(PaymentScreen.this,
					getString(R.string.valid_aadhaar));
		}
	}

	/**
	 * Same check order and model building as aadhaarPay. Only the amount range check
	 * (Utils.isCwAmountValid), the model class, the "CW" code and the Globals field differ.
	 */
	private void cashWithdrawal() {
		String s1 = aadhaar1Et.getText().toString().trim();
		String s2 = aadhaar2Et.getText().toString().trim();
		String s3 = aadhaar3Et.getText().toString().trim();
		String mobNum = mobileNumEt.getText().toString().trim();
		String amount = amountEt.getText().toString().trim();
		String remarks = remarksEt.getText().toString().trim();

		if (Utils.isValidString(s1) && s1.length() == 4
				&& Utils.isValidString(s2) && s2.length() == 4
				&& Utils.isValidString(s3) && s3.length() == 4) {
			String adhaar = s1 + s2 + s3;
			boolean isValidAa = VerhoeffAlgorithm.validateVerhoeff(adhaar);
			if (isValidAa) {
				// adhar valid
				if (Utils.isValidString(mobNum) && mobNum.length() == 10) {
					if (Utils.isValidString(amount) && !(amount.equalsIgnoreCase("0")) && !amount.equalsIgnoreCase(".")) {
						if (Utils.isCwAmountValid(context, amount)) {
							if (termsCb.isChecked()) {
								try {
									Utils.dissmissKeyboard(mobileNumEt);
									CashWithdrawalDataModel cashWithdrawalDataModel = new CashWithdrawalDataModel();
									if (selectedModel != null && Utils.isValidString(selectedModel.getIinno())) {
										cashWithdrawalDataModel
												.setPaymentType("B");
										if (selectedModel != null) {
											P2CardnumberORUID p2CardnumberORUID = new P2CardnumberORUID();
											p2CardnumberORUID
													.setNationalBankIdentificationNumber(selectedModel
															.getIinno());
											p2CardnumberORUID
													.setAdhaarNumber(adhaar);
											p2CardnumberORUID
													.setIndicatorforUID(0);
											cashWithdrawalDataModel
													.setCardnumberORUID(p2CardnumberORUID);
										}
									} else {
										P2CardnumberORUID p2CardnumberORUID = new P2CardnumberORUID(
												"", 0, adhaar);
										cashWithdrawalDataModel
												.setCardnumberORUID(p2CardnumberORUID);
										cashWithdrawalDataModel
												.setPaymentType("LU");
									}
									// Merchant id resolution is the same as in aadhaarPay: a
									// numeric stored value first, then the Globals merchant
									// record.
									String merchId = dataSource.shardPreferences
											.getValue("MERCHANT_ID");
									if (Utils.isValidString(merchId)) {
										try {
											int mid = Integer.parseInt(merchId);
											cashWithdrawalDataModel
													.setMarchantId(mid);
										} catch (NumberFormatException e) {
											e.printStackTrace();
										}
									} else {
										cashWithdrawalDataModel
												.setMarchantId(Globals.merchantMasterData
														.getId());
									}
									if (Utils.isValidString(mobNum)) {
										cashWithdrawalDataModel
												.setMobileNumber(mobNum);
									}
									Date date = new Date();
									cashWithdrawalDataModel
											.setTimestamp(Utils.getDate(date,
													"dd/MM/yyyy HH:mm:ss"));
									cashWithdrawalDataModel
											.setTransactionType("CW");
									cashWithdrawalDataModel
											.setLatitude(latitude);
									cashWithdrawalDataModel
											.setLongitude(longitude);
									if (Utils.isValidString(remarks)) {
										cashWithdrawalDataModel
												.setRequestRemarks(remarks);
									}
									cashWithdrawalDataModel
											.setLanguageCode("en");
									cashWithdrawalDataModel
											.setTransactionAmount(Double
													.valueOf(amount));
									cashWithdrawalDataModel
											.setMerchantTransactionId(txnId);
									// Stored for the next screen before goNext finishes this
									// activity.
									Globals.cashWithdrawalDataModel = cashWithdrawalDataModel;
									goNext();
								} catch (Throwable e) {
									e.printStackTrace();
								}

							} else {
								Utils.showSimpleAlert(PaymentScreen.this,
										getString(R.string.agree_terms));
							}
						} else {
							Utils.showSimpleAlert(PaymentScreen.this,
									getString(R.string.out_of_range));
						}
					} else {
						// amount blank or invalid
						Utils.showSimpleAlert(PaymentScreen.this,
								getString(R.string.valid_amount));
					}
				} else {
					// mobile blank or invalid
					Utils.showSimpleAlert(PaymentScreen.this,
							getString(R.string.valid_mobile));
				}
			} else {
				// not valid aadhaar
				Utils.showSimpleAlert(PaymentScreen.this,
						getString(R.string.not_valid_adh));
			}

		} else {
			// invalid aadhaar
			Utils.showSimpleAlert(PaymentScreen.this,
					getString(R.string.valid_aadhaar));
		}
	}

	/**
	 * Same flow as cashWithdrawal, with Utils.isCdAmountValid as the range check, the "CD" code
	 * and Globals.cashDepositDataModel as the hand-over field.
	 */
	private void cashDeposit() {
		String s1 = aadhaar1Et.getText().toString().trim();
		String s2 = aadhaar2Et.getText().toString().trim();
		String s3 = aadhaar3Et.getText().toString().trim();
		String mobNum = mobileNumEt.getText().toString().trim();
		String amount = amountEt.getText().toString().trim();
		String remarks = remarksEt.getText().toString().trim();

		if (Utils.isValidString(s1) && s1.length() == 4
				&& Utils.isValidString(s2) && s2.length() == 4
				&& Utils.isValidString(s3) && s3.length() == 4) {
			String adhaar = s1 + s2 + s3;
			boolean isValidAa = VerhoeffAlgorithm.validateVerhoeff(adhaar);
			if (isValidAa) {
				// adhar valid
				if (Utils.isValidString(mobNum) && mobNum.length() == 10) {
					if (Utils.isValidString(amount)&& !(amount.equalsIgnoreCase("0")) && !amount.equalsIgnoreCase(".")) {
						if (Utils.isCdAmountValid(context, amount)) {
							if (termsCb.isChecked()) {
								try {
									Utils.dissmissKeyboard(mobileNumEt);
									CashDepositDataModel cashDepositDataModel = new CashDepositDataModel();
									if (selectedModel != null && Utils.isValidString(selectedModel.getIinno())) {
										cashDepositDataModel.setPaymentType("B");
										if (selectedModel != null) {
											P2CardnumberORUID p2CardnumberORUID = new P2CardnumberORUID();
											p2CardnumberORUID
													.setNationalBankIdentificationNumber(selectedModel
															.getIinno());
											p2CardnumberORUID
													.setAdhaarNumber(adhaar);
											p2CardnumberORUID
													.setIndicatorforUID(0);
											cashDepositDataModel
													.setCardnumberORUID(p2CardnumberORUID);
										}
									} else {
										P2CardnumberORUID p2CardnumberORUID = new P2CardnumberORUID(
												"", 0, adhaar);
										cashDepositDataModel
												.setCardnumberORUID(p2CardnumberORUID);
										cashDepositDataModel
												.setPaymentType("LU");
									}
									String merchId = dataSource.shardPreferences
											.getValue("MERCHANT_ID");
									if (Utils.isValidString(merchId)) {
										try {
											int mid = Integer.parseInt(merchId);
											cashDepositDataModel
													.setMarchantId(mid);
										} catch (NumberFormatException e) {
											e.printStackTrace();
										}
									} else {
										cashDepositDataModel
												.setMarchantId(Globals.merchantMasterData
														.getId());
									}
									if (Utils.isValidString(mobNum)) {
										cashDepositDataModel
												.setMobileNumber(mobNum);
									}
									Date date = new Date();
									cashDepositDataModel
											.setTimestamp(Utils.getDate(date,
													"dd/MM/yyyy HH:mm:ss"));
									cashDepositDataModel
											.setTransactionType("CD");
									cashDepositDataModel.setLatitude(latitude);
									cashDepositDataModel.setLongitude(longitude);
									if (Utils.isValidString(remarks)) {
										cashDepositDataModel
												.setRequestRemarks(remarks);
									}
									cashDepositDataModel.setLanguageCode("en");
									cashDepositDataModel
											.setTransactionAmount(Double
													.valueOf(amount));
									cashDepositDataModel
											.setMerchantTransactionId(txnId);
									// Stored for the next screen before goNext finishes this
									// activity.
									Globals.cashDepositDataModel = cashDepositDataModel;
									goNext();
								} catch (Throwable e) {
									e.printStackTrace();
								}
							} else {
								Utils.showSimpleAlert(PaymentScreen.this,
										getString(R.string.agree_terms));
							}
						} else {
							Utils.showSimpleAlert(PaymentScreen.this,
									getString(R.string.out_of_range));
						}
					} else {
						// amount blank or invalid
						Utils.showSimpleAlert(PaymentScreen.this,
								getString(R.string.valid_amount));
					}
				} else {
					// mobile blank or invalid
					Utils.showSimpleAlert(PaymentScreen.this,
							getString(R.string.valid_mobile));
				}
			} else {
				// not valid aadhaar
				Utils.showSimpleAlert(PaymentScreen.this,
						getString(R.string.not_valid_adh));
			}

		} else {
			// invalid aadhaar
			Utils.showSimpleAlert(PaymentScreen.this,
					getString(R.string.valid_aadhaar));
		}
	}

	/**
	 * Same checks as the other flows except for the amount: there is no amount field, range check
	 * or setTransactionAmount call, so the terms checkbox follows straight after the mobile number
	 * check.
	 */
	private void balanceEnquiry() {
		String s1 = aadhaar1Et.getText().toString().trim();
		String s2 = aadhaar2Et.getText().toString().trim();
		String s3 = aadhaar3Et.getText().toString().trim();
		String mobNum = mobileNumEt.getText().toString().trim();
		String remarks = remarksEt.getText().toString().trim();

		if (Utils.isValidString(s1) && s1.length() == 4
				&& Utils.isValidString(s2) && s2.length() == 4
				&& Utils.isValidString(s3) && s3.length() == 4) {
			String adhaar = s1 + s2 + s3;
			boolean isValidAa = VerhoeffAlgorithm.validateVerhoeff(adhaar);
			if (isValidAa) {
				// adhar valid
				if (Utils.isValidString(mobNum) && mobNum.length() == 10) {
					if (termsCb.isChecked()) {
						try {
							Utils.dissmissKeyboard(mobileNumEt);
							BalanceInquiryDataModel balanceInquiryDataModel = new BalanceInquiryDataModel();
							if (selectedModel != null && Utils.isValidString(selectedModel.getIinno())) {
								balanceInquiryDataModel.setPaymentType("B");
								if (selectedModel != null) {
									P2CardnumberORUID p2CardnumberORUID = new P2CardnumberORUID();
									p2CardnumberORUID
											.setNationalBankIdentificationNumber(selectedModel
													.getIinno());
									p2CardnumberORUID
											.setAdhaarNumber(adhaar);
									p2CardnumberORUID.setIndicatorforUID(0);
									balanceInquiryDataModel
											.setCardnumberORUID(p2CardnumberORUID);
								}
							} else {
								P2CardnumberORUID p2CardnumberORUID = new P2CardnumberORUID(
										"", 0, adhaar);
								balanceInquiryDataModel
										.setCardnumberORUID(p2CardnumberORUID);
								balanceInquiryDataModel.setPaymentType("LU");
							}

							String merchId = dataSource.shardPreferences
									.getValue("MERCHANT_ID");
							if (Utils.isValidString(merchId)) {
								try {
									int mid = Integer.parseInt(merchId);
									balanceInquiryDataModel.setMarchantId(mid);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							} else {
								balanceInquiryDataModel
										.setMarchantId(Globals.merchantMasterData
												.getId());
							}
							if (Utils.isValidString(mobNum)) {
								balanceInquiryDataModel
										.setMobileNumber(mobNum);
							}
							Date date = new Date();
							balanceInquiryDataModel.setTimestamp(Utils.getDate(
									date, "dd/MM/yyyy HH:mm:ss"));
							balanceInquiryDataModel.setTransactionType("BE");
							balanceInquiryDataModel.setLatitude(latitude);
							balanceInquiryDataModel.setLongitude(longitude);
							if (Utils.isValidString(remarks)) {
								balanceInquiryDataModel
										.setRequestRemarks(remarks);
							}
							balanceInquiryDataModel.setLanguageCode("en");
							balanceInquiryDataModel
									.setMerchantTransactionId(txnId);
							// Stored for the next screen before goNext finishes this activity.
							Globals.balanceInquiryDataModel = balanceInquiryDataModel;
							goNext();
						} catch (Throwable e) {
							e.printStackTrace();
						}

					} else {
						Utils.showSimpleAlert(PaymentScreen.this,
								getString(R.string.agree_terms));
					}

				} else {
					// mobile blank or invalid
					Utils.showSimpleAlert(PaymentScreen.this,
							getString(R.string.valid_mobile));
				}
			} else {
				// not valid aadhaar
				Utils.showSimpleAlert(PaymentScreen.this,
						getString(R.string.not_valid_adh));
			}

		} else {
			// invalid aadhaar
			Utils.showSimpleAlert(PaymentScreen.this,
					getString(R.string.valid_aadhaar));
		}
	}

	/**
	 * Returns true when no error is pending, which onPostExecute takes as permission to continue.
	 * A pending message is shown in a dialog that cannot be cancelled, with flags (true, true).
	 * The message is cleared so it is not shown twice, and false is returned. If the activity is
	 * finishing, no dialog is shown and true is returned.
	 */
	private boolean showErrorDialogSession() {
		boolean isNotErr = true;
		if (!isFinishing()) {
			try {
				if (Globals.lastErrMsg != null) {
					if (Globals.lastErrMsg.length() > 0) {
						errDlgSession = new CustomDialog(PaymentScreen.this,
								Globals.lastErrMsg, true, true);
						errDlgSession
								.setTitle(getString(R.string.alert_dialog_title));
						errDlgSession.setCancelable(false);
						// Cleared before show, so a later task starts from an empty message even
						// if the dialog is still open.
						Globals.lastErrMsg = "";
						Utils.dismissProgressDialog();
						isNotErr = false;
						errDlgSession.show();
					}

				}

			} catch (Exception e) {
				Utils.logE(e.toString());
			}
		}

		return isNotErr;

	}

	private TextWatcher aadhaar1Watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// When the first group reaches four characters, the whole number is checked and focus
			// moves to the second group, so typing flows across the fields.
			if (aadhaar1Et.getText().toString().trim().length() == 4) {
				doAadhaarCheck();
				aadhaar2Et.requestFocus();
			}
		}
	};
	private TextWatcher aadhaar2Watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Same as the first watcher, but focus moves on to the third group.
			if (aadhaar2Et.getText().toString().trim().length() == 4) {
				doAadhaarCheck();
				aadhaar3Et.requestFocus();
			}
		}
	};
	private TextWatcher aadhaar3Watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Last group: it only checks the number, since there is no next field to move focus
			// to.
			if (aadhaar3Et.getText().toString().trim().length() == 4) {
				doAadhaarCheck();
			}
		}
	};
	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// adapter is set only in reloadData; before the bank list has loaded there is nothing
			// to filter.
			if (adapter != null) {
				adapter.getFilter().filter(s);
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int pos,
				long id) {
			// The item is read from the AdapterView's own adapter, not from list. After filtering,
			// pos refers to the filtered rows, so the bank the user tapped is the one selected.
			BankDetailsMasterDataModel bankDetailsMasterDataModel = (BankDetailsMasterDataModel) adapter
					.getAdapter().getItem(pos);
			if (bankDetailsMasterDataModel != null) {
				selectedModel = bankDetailsMasterDataModel;
				bankTv.setText(selectedModel.getBankName());
				spinnerPopup.setVisibility(View.GONE);
			}

		}

	};

	/**
	 * Attached to each row as its tag. getView inflates a new row on every call and does not read
	 * the tag back.
	 */
	class ViewHolder {
		public TextView bank_tv;
	}

	public class MyAdapter extends ArrayAdapter<BankDetailsMasterDataModel> {

		private LayoutInflater inflater;
		private int layoutId;

		public MyAdapter(Context context, int layoutid,
				List<BankDetailsMasterDataModel> objects) {
			// Passes 0 as the resource because getView inflates layoutId itself. The given list
			// becomes the adapter's data, which is why reloadData passes the shared list field.
			super(context, 0, objects);
			layoutId = layoutid;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = inflater.inflate(layoutId, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.bank_tv = (TextView) rowView.findViewById(R.id.tv_bank);
			rowView.setTag(viewHolder);

			BankDetailsMasterDataModel data = getItem(position);

			// getItem follows the adapter's current, possibly filtered, contents. With a search
			// active, row positions therefore refer to matching banks only.
			viewHolder.bank_tv.setText(data.getBankName());
			return rowView;
		}
	}

	/**
	 * Empties the shared list in place so an existing adapter sees the change when notified. A new
	 * list is created only if the field is null.
	 */
	private void clearList() {
		if (list != null) {
			list.clear();
		} else {
			list = new ArrayList<>();
		}
		refresh();
	}

	private void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Copies the given banks into the shared list and then installs a new adapter. searchWatcher
	 * and the item listener always use whichever adapter was set last.
	 */
	private void reloadData(List<BankDetailsMasterDataModel> banks) {
		clearList();
		for (BankDetailsMasterDataModel bank : banks) {
			list.add(bank);
		}
		adapter = new MyAdapter(context, R.layout.bank_child, list);
		banksLv.setAdapter(adapter);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		refresh();
	}

	/**
	 * Works like showErrorDialogSession, but the dialog's flags depend on isLogout: (false, true)
	 * when set, (true, false) otherwise. It returns false when it shows a dialog, so the caller
	 * skips its success steps.
	 */
	private boolean showTaskErrorDialog() {
		boolean isNotErr = true;
		if (!isFinishing()) {
			try {
				if (Globals.lastErrMsg != null) {
					if (Globals.lastErrMsg.length() > 0) {
						if (isLogout) {
							isLogout = false;
							errDlg = new CustomDialog(PaymentScreen.this,
									Globals.lastErrMsg, false, true);
						} else {
							errDlg = new CustomDialog(PaymentScreen.this,
									Globals.lastErrMsg, true, false);
						}
						errDlg.setTitle(getString(R.string.alert_dialog_title));
						errDlg.setCancelable(false);
						Globals.lastErrMsg = "";
						Utils.dismissProgressDialog();
						isNotErr = false;
						errDlg.show();
					}

				}

			} catch (Exception e) {
				Utils.logE(e.toString());
			}
		}

		return isNotErr;

	}

	/**
	 * Loads the merchant's bank list, stores it in Globals.banks and the DataSource cache, then on
	 * success fills the picker and starts PTypeTask.
	 */
	public class BanksTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			// Clearing the shared message first means only errors from this run reach
			// showTaskErrorDialog.
			Globals.lastErrMsg = "";
			try {
				Utils.dismissProgressDialog();
				// Any open progress dialog is closed before a new one opens, so chained tasks do
				// not stack spinners.
				Utils.getProgressDialog(PaymentScreen.this.context);
			} catch (Exception e) {
				Utils.logE(e.toString());
			}
		}

		@Override
		protected Void doInBackground(Object... params) {
			try {
				int id = Globals.merchantMasterData.getId();
				String url = FingPayUtils.getBanksUrl(id);
				if (Utils.isValidString(url)) {
					HttpResponse httpResponse = HttpRequest
							.getInputStreamFromUrl(url, context, superMerchId);
					if (httpResponse != null) {
						int statusCode = httpResponse.getStatusLine()
								.getStatusCode();
						// Any status other than 200 sets no message. onPostExecute then takes the
						// success path with whatever Globals.banks already holds.
						switch (statusCode) {
						case 200:
							BanksResponse banksResponse = (BanksResponse) Utils.parseResponse(
									httpResponse, BanksResponse.class);
							if (banksResponse != null) {
								Utils.logD(banksResponse.toString());
								if (banksResponse.isStatus()) {
									List<BankDetailsMasterDataModel> m = banksResponse
											.getData();
									// Only a non-empty list is saved. An empty or null one becomes
									// the "No Banks" error, which stops the chain in
									// onPostExecute.
									if (Utils.isValidArrayList((ArrayList) m)) {
										Globals.banks = (ArrayList) m;
										dataSource.banks.cacheBanks(m);
									} else {
										Globals.lastErrMsg = "No Banks";
									}

								} else {
									Globals.lastErrMsg = banksResponse
											.getMessage();
								}
							} else {
								Globals.lastErrMsg = getString(R.string.response_null);
							}
							break;

						default:
							break;
						}
					} else {
						Globals.lastErrMsg = getString(R.string.response_null);
					}
				}

			} catch (Exception e) {
				// A message set earlier in this run is kept, so the exception text is used only
				// when nothing else explains the failure.
				if (!Utils.isValidString(Globals.lastErrMsg)) {
					Globals.lastErrMsg = e.toString();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (showTaskErrorDialog()) {
				try {
					Utils.dismissProgressDialog();
				} catch (Exception e) {
					Utils.logE(e.toString());
				}
				// Records the fetch time through Utils.updateTimeStamp before the list is shown.
				Utils.updateTimeStamp(PaymentScreen.this.context);
				reloadData(Globals.banks);
				// The first bank's name is shown as a default label, but selectedModel stays null
				// until a row is tapped. Requests sent without a tap use the "LU" form.
				bankTv.setText(Globals.banks.get(0).getBankName());
				new PTypeTask().execute();
			}
			// Called on both paths, so the spinner also closes after an error dialog.
			Utils.dismissProgressDialog();
			super.onPostExecute(result);
		}

	}

	/**
	 * Checks the session with the server. On success it chooses between a new bank download and
	 * the cached list, and it starts PTypeTask when no auth constants are stored.
	 */
	public class SessionTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			Globals.lastErrMsg = "";
			try {
				Utils.dismissProgressDialog();
				Utils.getProgressDialog(PaymentScreen.this.context);
			} catch (Exception e) {
				Utils.logE(e.toString());
			}
		}

		@Override
		protected Void doInBackground(Object... params) {
			try {
				String url = FingPayUtils.getSessionCheckUrl();
				if (Utils.isValidString(url)) {
					HttpResponse httpResponse = HttpRequest
							.getInputStreamFromUrl(url, context, superMerchId);
					if (httpResponse != null) {
						int statusCode = httpResponse.getStatusLine()
								.getStatusCode();
						// As in BanksTask, a status other than 200 leaves no message, so
						// onPostExecute goes ahead as if the session were valid.
						switch (statusCode) {
						case 200:
							GeneralResponse generalResponse = (GeneralResponse) Utils
									.parseResponse(httpResponse,
											GeneralResponse.class);
							if (generalResponse != null) {
								// A response with a false status passes its server message on as
								// the error, which blocks all further loading.
								if (!generalResponse.isStatus()) {
									Globals.lastErrMsg = generalResponse
											.getMessage();
								}
							} else {
								Globals.lastErrMsg = getString(R.string.response_null);
							}
							break;

						default:
							break;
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
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (showErrorDialogSession()) {
				try {
					Utils.dismissProgressDialog();
				} catch (Exception e) {
					Utils.logE(e.toString());
				}
				// The bank list is downloaded again unless Utils.checkIfCalledTodayDate reports an
				// earlier call today. An empty cache also forces a download.
				if (!Utils.checkIfCalledTodayDate(PaymentScreen.this.context)) {
					new BanksTask().execute();
				} else {
					List<BankDetailsMasterDataModel> l = dataSource.banks
							.getAllBankss();
					if (!Utils.isValidArrayList((ArrayList) l)) {
						new BanksTask().execute();
					} else {
						Globals.banks = (ArrayList) l;
						bankTv.setText(l.get(0).getBankName());
						// The cached list is used directly, and PTypeTask is skipped when
						// AUTH_CONSTANT_DATA is already stored, since that task is what writes it.
						reloadData(l);
						String con = dataSource.shardPreferences
								.getValue("AUTH_CONSTANT_DATA");
						if (!Utils.isValidString(con)) {
							new PTypeTask().execute();
						}
					}

				}
			}
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	/**
	 * Fetches the merchant's payment type constants and stores the UPI and auth parts as Gson JSON
	 * under UPI_CONSTANT_DATA and AUTH_CONSTANT_DATA. SessionTask checks the second key to decide
	 * whether to run this task again.
	 */
	public class PTypeTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			Globals.lastErrMsg = "";
			try {
				Utils.dismissProgressDialog();
				Utils.getProgressDialog(PaymentScreen.this.context);
			} catch (Exception e) {
				Utils.logE(e.toString());
			}
		}

		@Override
		protected Void doInBackground(Object... params) {
			try {
				int id = Globals.merchantMasterData.getId();
				String url = FingPayUtils.getPaymentTypeUrl(id);
				if (Utils.isValidString(url)) {
					HttpResponse httpResponse = HttpRequest
							.getInputStreamFromUrl(url, context, superMerchId);
					if (httpResponse != null) {
						int statusCode = httpResponse.getStatusLine()
								.getStatusCode();
						switch (statusCode) {
						case 200:
							PTypeResponse pTypeResponse = (PTypeResponse) Utils.parseResponse(
									httpResponse, PTypeResponse.class);
							if (pTypeResponse != null) {
								if (pTypeResponse.isStatus()) {
									DeviceConstantDataModel deviceConstantData = pTypeResponse
											.getData();
									// Each part is stored only when present and non-empty after
									// serialisation, so a missing part keeps any value saved
									// earlier.
									if (deviceConstantData != null) {
										UPIConstantData upiConstantData = deviceConstantData
												.getUpiConstantData();
										if (upiConstantData != null) {
											String json = gson
													.toJson(upiConstantData);
											if (Utils.isValidString(json)) {
												dataSource.shardPreferences
														.set("UPI_CONSTANT_DATA",
																json);
											}
										}
										AuthConstantData authConstantData = deviceConstantData
												.getAuth2_0ConstantData();
										if (authConstantData != null) {
											String json2 = gson
													.toJson(authConstantData);
											if (Utils.isValidString(json2)) {
												dataSource.shardPreferences
														.set("AUTH_CONSTANT_DATA",
																json2);
											}
										}
									}

								} else {
									// A response with a false status passes the server message on
									// to showTaskErrorDialog in onPostExecute.
									Globals.lastErrMsg = pTypeResponse
											.getMessage();
								}
							} else {
								Globals.lastErrMsg = getString(R.string.response_null);
							}
							break;

						default:
							break;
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
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (showTaskErrorDialog()) {
				try {
					Utils.dismissProgressDialog();
				} catch (Exception e) {
					Utils.logE(e.toString());
				}
				// The timestamp is updated only on success. After an error it keeps the value set
				// by BanksTask, if that task ran.
				Utils.updateTimeStamp(PaymentScreen.this.context);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Opens the capture screen for the current type and finishes this one.
	 * FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to the new screen, so its
	 * result goes back to whoever started this screen.
	 */
	private void goNext() {
		Intent intent;
		switch (type) {
		case 1:
			// For type 1 the radio group chooses fingerprint or iris capture. If neither button is
			// checked, no screen opens and this one stays, though the model is already in Globals.
			int id = radioGroup.getCheckedRadioButtonId();
			if (id == R.id.rb_fingerprint) {
				intent = new Intent(context,ScannerScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				intent.putExtra("TYPE", type);
				intent.putExtra("SUPER_MERCHANTID", superMerchId);
				intent.putExtra("IMEI", imei);
				intent.putExtra("IS_IRIS", false);
				startActivity(intent);
				finish();
			} else if (id == R.id.rb_iris) {
				intent = new Intent(context,IrisScannerScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				intent.putExtra("TYPE", type);
				intent.putExtra("SUPER_MERCHANTID", superMerchId);
				intent.putExtra("IMEI", imei);
				intent.putExtra("IS_IRIS", true);
				startActivity(intent);
				finish();
			}
			break;
		case 2:
			// Types 2, 3 and 4 always use fingerprint capture, with IS_IRIS set to false.
			intent = new Intent(context,ScannerScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			intent.putExtra("TYPE", type);
			intent.putExtra("SUPER_MERCHANTID", superMerchId);
			intent.putExtra("IMEI", imei);
			intent.putExtra("IS_IRIS", false);
			startActivity(intent);
			finish();
			break;
		case 3:
			intent = new Intent(context,ScannerScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			intent.putExtra("TYPE", type);
			intent.putExtra("SUPER_MERCHANTID", superMerchId);
			intent.putExtra("IMEI", imei);
			intent.putExtra("IS_IRIS", false);
			startActivity(intent);
			finish();
			break;
		case 4:
			intent = new Intent(context,ScannerScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			intent.putExtra("TYPE", type);
			intent.putExtra("SUPER_MERCHANTID", superMerchId);
			intent.putExtra("IMEI", imei);
			intent.putExtra("IS_IRIS", false);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key press is consumed here, so the activity closes only when the key is
		// released, in onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing back finishes the activity. Every other key release is also reported as
		// handled and never reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return true;
	}

}
