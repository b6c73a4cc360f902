/*
 * Collects UPI payment details (mobile, amount, remarks, payer VPA, bill number) and sends either
 * a collect request or a QR payment request, each on an AsyncTask. onCreate takes caller extras,
 * restores merchant data into Globals from shared preferences, and starts PTypeTask to refresh the
 * stored UPI constant data unless Utils.checkIfCalledTodayDatePType returns true. collect and
 * generateQr validate the fields, build a request model, add values from the stored UPI constants
 * and start TransactionTask or TransactionTaskQr. The background threads pass results to the UI
 * thread through Globals.lastErrMsg, Globals.upiResponse, Globals.upiResponseQr and the isLogout
 * field. Each onPostExecute either shows an error dialog or finishes: close() returns a result to
 * the caller, and goNextQr() opens UpiQrScreen.
 */
package com.selbetix.fingpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selbetix.fingpay.custom.CustomDialog;
import com.selbetix.fingpay.data.DeviceConstantDataModel;
import com.selbetix.fingpay.data.FingPayUtils;
import com.selbetix.fingpay.data.MerchantMasterData;
import com.selbetix.fingpay.data.PTypeResponse;
import com.selbetix.fingpay.data.UPICollectPayResponseData;
import com.selbetix.fingpay.data.UPIConstantData;
import com.selbetix.fingpay.data.UpiCollectPayDataModel;
import com.selbetix.fingpay.data.UpiCollectQrPayDataModel;
import com.selbetix.fingpay.data.UpiCollectQrResponse;
import com.selbetix.fingpay.data.UpiCollectResponse;
import com.selbetix.fingpay.datacache.DataSource;
import com.selbetix.fingpay.utils.Globals;
import com.selbetix.fingpay.utils.HttpRequest;
import com.selbetix.fingpay.utils.Utils;

import java.net.HttpURLConnection;
import java.util.Date;

import org.apache.http.HttpResponse;

public class UPIScreen extends Activity {

	private EditText mobileEt;
	private EditText amountEt;
	private EditText remarksEt;
	private EditText vpaEt;
	private EditText billEt;
	private Button collectBtn;
	private Button genQrBtn;
	private CustomDialog errDlg;
	private Context context;
	private TextView screenTv;
	/**
	 * Set by the transaction tasks when a response has status code 10006. The error dialogs read
	 * it to pick the CustomDialog flags and reset it once used.
	 */
	private boolean isLogout;
	private Gson gson = new Gson();


	private String imei;
	private String superMerchId;
	private String merchId;
	private String  mobileNumber;
	private String amount;
	private String remarks;
	/**
	 * Copied unchanged into merchantTranId of both request models. It is null when the caller
	 * sends no TXN_ID extra.
	 */
	private String  txnId;
	private DataSource dataSource;
	/**
	 * Used only when the caller supplies a usable amount. The default false locks the prefilled
	 * amount field.
	 */
	private boolean amountEditable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upi_screen);
		context = this;
		dataSource = new DataSource(context);
		Intent intent = getIntent();
		if (intent != null) {
			superMerchId = intent.getStringExtra("SUPER_MERCHANTID");
			merchId = intent.getStringExtra("MERCHANT_USERID");
			mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
			// Missing extras become empty strings, so the equalsIgnoreCase checks further down
			// never run on null.
			if(!Utils.isValidString(mobileNumber)){
				mobileNumber = "";
			}
			amount = intent.getStringExtra("AMOUNT");
			if(!Utils.isValidString(amount)){
				amount = "";
			}
			remarks = intent.getStringExtra("REMARKS");
			if(!Utils.isValidString(remarks)){
				remarks = "";
			}
			txnId = intent.getStringExtra("TXN_ID");
			imei = intent.getStringExtra("IMEI");
			amountEditable  = intent.getBooleanExtra("AMOUNT_EDITABLE", false);
		}
		screenTv = (TextView) findViewById(R.id.tv_screen_name);
		screenTv.setText(getString(R.string.upi));
		mobileEt = (EditText) findViewById(R.id.et_mob_num);
		amountEt = (EditText) findViewById(R.id.et_amount);
		remarksEt = (EditText) findViewById(R.id.et_remarks);
		vpaEt = (EditText) findViewById(R.id.et_vpa);
		billEt = (EditText) findViewById(R.id.et_bill_num);
		collectBtn = (Button) findViewById(R.id.btn_collect);
		genQrBtn = (Button) findViewById(R.id.btn_gen_qr);
		// collect, generateQr and PTypeTask read Globals.merchantMasterData without a null check,
		// so it is rebuilt here from the cached MERCHANT_DATA JSON when empty.
		if(Globals.merchantMasterData == null){
			String merchantJson = dataSource.shardPreferences.getValue("MERCHANT_DATA");
			if (Utils.isValidString(merchantJson)) {
				MerchantMasterData mdata = gson.fromJson(merchantJson,MerchantMasterData.class);
				if (mdata != null) {
					Globals.merchantMasterData = mdata;
				}
			}
		}
		// When the check returns true, no request is made and the user is only warned if no
		// constant data is stored. Otherwise PTypeTask fetches and stores the data.
		if (Utils.checkIfCalledTodayDatePType(context)) {
			String upiConstantData = dataSource.shardPreferences.getValue("UPI_CONSTANT_DATA");
			if(!Utils.isValidString(upiConstantData)){
				Utils.showUpiAlert(UPIScreen.this, getString(R.string.upi_alert));
		    }
		}else{
			new PTypeTask().execute();
		}
		collectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collect();
			}
		});
		genQrBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				generateQr();
			}
		});
		// The mobile extra is prefilled only when it is exactly 10 characters. Any other length
		// leaves the field blank.
		if(Utils.isValidString(mobileNumber) && mobileNumber.length() == 10){
			mobileEt.setText(mobileNumber);
		}
		// An amount of "0" or "." counts as absent and leaves the field editable. For example,
		// AMOUNT "250" with AMOUNT_EDITABLE false shows 250 in a disabled, half-transparent field.
		if(Utils.isValidString(amount) && !amount.equalsIgnoreCase("0") && !amount.equalsIgnoreCase(".")){
			amountEt.setText(amount);
			if(amountEditable){
				enableView(amountEt);
			}else{
				disableView(amountEt);
			}
		}else{
			enableView(amountEt);
		}
		if(Utils.isValidString(remarks)){
			remarksEt.setText(remarks);
		}
	}

	private void enableView(View v){
		v.setEnabled(true);
		v.setAlpha(1.0f);
	}

	/**
	 * A disabled view is dimmed to 0.5 alpha so the user can see the field is locked.
	 */
	private void disableView(View v){
		v.setEnabled(false);
		v.setAlpha(0.5f);
	}

	/**
	 * The checks run in a fixed order: mobile, amount, range, VPA, bill number. The first one that
	 * fails shows an alert and returns before any request is built.
	 */
	private void collect(){
		String mobile = mobileEt.getText().toString().trim();
		String amount = amountEt.getText().toString().trim();
		String remarks = remarksEt.getText().toString().trim();
		String billNum = billEt.getText().toString().trim();
		String vpa = vpaEt.getText().toString().trim();
		// The condition comes down to this: a mobile number that is entered must have 10
		// characters. An empty mobile passes, so the mobile is optional.
		if(Utils.isValidString(mobile) && (!Utils.isValidString(mobile)  || mobile.length() != 10)){
			Utils.showSimpleAlert(UPIScreen.this, getString(R.string.valid_mobile));
			return;
		}
		// Only the exact strings "0" and "." are rejected here. Every other amount text is left to
		// Utils.isUPIAmountValid.
		if(!Utils.isValidString(amount) || amount.equalsIgnoreCase("0") || amount.equalsIgnoreCase(".")){
			Utils.showSimpleAlert(UPIScreen.this, getString(R.string.valid_amount));
			return;
		}else{
			if(!Utils.isUPIAmountValid(context, amount)){
				Utils.showSimpleAlert(UPIScreen.this, getString(R.string.out_of_range));
				return;
			}
		}
		if(!Utils.isValidString(vpa)){
			Utils.showSimpleAlert(UPIScreen.this, getString(R.string.vpa_err));
			return;
		}
		if(!Utils.isValidString(billNum)){
			Utils.showSimpleAlert(UPIScreen.this, getString(R.string.bill_no_err));
			return;
		}
		collectBtn.setEnabled(true);
		Utils.dissmissKeyboard(vpaEt);
		//upi transaction code
		Date d = new Date();
		UpiCollectPayDataModel model = new UpiCollectPayDataModel();
		model.setAmount(Double.valueOf(amount));
		if(Utils.isValidString(remarks)){
			model.setRequestedRemarks(remarks);
		}
		model.setPayerVa(vpa);
		model.setBillNumber(billNum);
		// The current time is formatted as the collect-by date and is set only when formatting
		// gives a usable string.
		String date = Utils.getDate(d, "dd/MM/yyyy h:mm aaa");
		if(Utils.isValidString(date)){
			model.setCollectByDate(date);
		}
		// The merchant name defaults to the one in the merchant master data. It is replaced below
		// if the UPI constants carry their own name.
		model.setMerchantName(Globals.merchantMasterData.getMerchantName());
		model.setLanguageCode("en");
		model.setMerchantTranId(txnId);
		if(Utils.isValidString(mobile)){
			model.setMobileNumber(mobile);
		}
		//set UPI Constants
		String upiConstantData = dataSource.shardPreferences.getValue("UPI_CONSTANT_DATA");
		if(Utils.isValidString(upiConstantData)){
			UPIConstantData constantData = gson.fromJson(upiConstantData,UPIConstantData.class);
		    if(constantData != null){
			    String upiMerchantIdStr = constantData.getUpiMerchantId();
			    if(Utils.isValidString(upiMerchantIdStr)){
			    	model.setMerchantId(Integer.parseInt(upiMerchantIdStr));
			    }
			    String upiMerchantNameStr = constantData.getUpiMerchantName();
			    if(Utils.isValidString(upiMerchantNameStr)){
			    	model.setMerchantName(upiMerchantNameStr);
			    }
			    String upiNoteStr = constantData.getUpiNote();
			    if(Utils.isValidString(upiNoteStr)){
			    	model.setNote(upiNoteStr);
			    }
			    String upiSubMerchantIdStr = constantData.getUpiSubMerchantId();
			    if(Utils.isValidString(upiSubMerchantIdStr)){
			    	model.setSubMerchantId(Integer.parseInt(upiSubMerchantIdStr));
			    }
			    String upiSubMerchantNameStr = constantData.getUpiSubMerchantName();
			    if(Utils.isValidString(upiSubMerchantNameStr)){
			    	model.setSubMerchantName(upiSubMerchantNameStr);
			    }
			    String upiTerminalIdStr = constantData.getUpiTerminalId();
			    if(Utils.isValidString(upiTerminalIdStr)){
			    	model.setTerminalId(Integer.parseInt(upiTerminalIdStr));
			    }
		    }
		}
		// The network call runs off the UI thread. Its result comes back through Globals and
		// onPostExecute.
		new TransactionTask().execute(model);
	}

	/**
	 * Uses the same mobile, amount and bill-number checks as collect, but asks for no VPA. It
	 * sends the FingPay merchant id instead of a merchant name and takes only the merchant and
	 * terminal ids from the constants.
	 */
	private void generateQr(){
		String mobile = mobileEt.getText().toString().trim();
		String amount = amountEt.getText().toString().trim();
		String remarks = remarksEt.getText().toString().trim();
		String billNum = billEt.getText().toString().trim();
		if(Utils.isValidString(mobile) && (!Utils.isValidString(mobile) || mobile.length() != 10)){
			Utils.showSimpleAlert(UPIScreen.this, getString(R.string.valid_mobile));
			return;
		}
		if(!Utils.isValidString(amount) || amount.equalsIgnoreCase("0") || amount.equalsIgnoreCase(".")){
			Utils.showSimpleAlert(UPIScreen.this, getString(R.string.valid_amount));
			return;
		}else{
			if(!Utils.isUPIAmountValid(context, amount)){
				Utils.showSimpleAlert(UPIScreen.this, getString(R.string.out_of_range));
				return;
			}
		}
		if(!Utils.isValidString(billNum)){
			Utils.showSimpleAlert(UPIScreen.this, getString(R.string.bill_no_err));
			return;
		}
		Utils.dissmissKeyboard(billEt);
		//upi transaction code
				Date d = new Date();
				UpiCollectQrPayDataModel model = new UpiCollectQrPayDataModel();
				model.setAmount(Double.valueOf(amount));
				if(Utils.isValidString(remarks)){
					model.setRequestedRemarks(remarks);
				}
				model.setBillNumber(billNum);
				model.setFingpayMerchantId(Globals.merchantMasterData.getId());
				model.setLanguageCode("en");
				model.setMerchantTranId(txnId);
			    String date = Utils.getDate(d, "dd/MM/yyyy h:mm aaa");
				if(Utils.isValidString(date)){
					model.setRequestedTimestamp(date);
				}
				if(Utils.isValidString(mobile)){
					model.setMobileNumber(mobile);
				}
				//set UPI Constants
				String upiConstantData = dataSource.shardPreferences.getValue("UPI_CONSTANT_DATA");
				if(Utils.isValidString(upiConstantData)){
					UPIConstantData constantData = gson.fromJson(upiConstantData,UPIConstantData.class);
				    if(constantData != null){
					    String upiMerchantIdStr = constantData.getUpiMerchantId();
					    if(Utils.isValidString(upiMerchantIdStr)){
					    	model.setMerchantId(Integer.parseInt(upiMerchantIdStr));
					    }
					    String upiTerminalIdStr = constantData.getUpiTerminalId();
					    if(Utils.isValidString(upiTerminalIdStr)){
					    	model.setTerminalId(Integer.parseInt(upiTerminalIdStr));
					    }
				    }
				}
				new TransactionTaskQr().execute(model);
	}
	//---- Payment Type Task.

	public class PTypeTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onPreExecute() {
			Globals.lastErrMsg = "";
			Utils.dismissProgressDialog();
			Utils.getProgressDialog(context);
		}
		@Override
		protected Void doInBackground(Object... params) {
			try {
				// If merchantMasterData is null, the exception is caught below and its text
				// becomes the error message.
				int id =  Globals.merchantMasterData.getId();
				String url = FingPayUtils.getPaymentTypeUrl(id);
				if(Utils.isValidString(url)){
					HttpResponse httpResponse = HttpRequest.getInputStreamFromUrl(url, context, superMerchId);
					if(httpResponse != null){
						int statusCode  = httpResponse.getStatusLine().getStatusCode();
						// A status other than 200 sets no error message, so onPostExecute follows
						// the success path and just warns if no constants are stored.
						if(statusCode == HttpURLConnection.HTTP_OK){
							PTypeResponse response = (PTypeResponse) Utils.parseResponse(httpResponse, PTypeResponse.class);
							if(response != null){
								if(response.isStatus()){
									Utils.logD(response.toString());
									DeviceConstantDataModel m = response.getData();
									if(m != null){
										UPIConstantData constantData = m.getUpiConstantData();
										if(constantData != null){
											String upiData = gson.toJson(constantData);
											if(Utils.isValidString(upiData)){
												// This JSON is what collect and generateQr read
												// later under the same UPI_CONSTANT_DATA key.
												dataSource.shardPreferences.set("UPI_CONSTANT_DATA", upiData);
											}
										}
									}
								}else{
									Globals.lastErrMsg = response.getMessage();
								}
							}else{
								Globals.lastErrMsg = getString(R.string.response_null);
							}
						}
					}else{
						Globals.lastErrMsg = getString(R.string.response_null);
					}
				}
			} catch (Exception e) {
				// A message that is already set takes priority over the exception text.
				if(!Utils.isValidString(Globals.lastErrMsg)){
					Globals.lastErrMsg = e.toString();
				}
			}
			return null;
		}

		/**
		 * The timestamp is updated only when no error dialog was shown. After an error the next
		 * onCreate checks again and may fetch again.
		 */
		protected void onPostExecute(Object result) {
			if(showPTypeErrorDialog()){
				//dismiss progress dailog
				try {
					Utils.dismissProgressDialog();
				} catch (Exception e) {
					Utils.logE(e.toString());
				}
				Utils.updateTimeStampPType(context);
				String upiData = dataSource.shardPreferences.getValue("UPI_CONSTANT_DATA");
				if(!Utils.isValidString(upiData)){
					Utils.showUpiAlert(UPIScreen.this, getString(R.string.upi_alert));
			    }
			 }
			super.onPostExecute(result);
		}
	}

	/**
	 * Returns true when there is no pending message. Otherwise it shows a non-cancelable dialog,
	 * clears the message and returns false. It differs from showErrorDialog only in the second
	 * CustomDialog flag on the non-logout branch.
	 */
	private boolean showPTypeErrorDialog(){
		boolean isNotErr  =  true;
		// While the activity is finishing, no dialog is shown and true is returned, so the caller
		// continues as if nothing failed.
		if (!isFinishing()) {
			try {
				if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
					if (isLogout) {
						isLogout = false;
						errDlg = new CustomDialog(this, Globals.lastErrMsg, false, true);
					}else{
						errDlg = new CustomDialog(this, Globals.lastErrMsg, true, false);
					}
					errDlg.setTitle(getString(R.string.alert_dialog_title));
					errDlg.setCancelable(false);
					Globals.lastErrMsg = "";
					Utils.dismissProgressDialog();
					isNotErr  =  false;
					errDlg.show();
				}
			} catch (Exception e) {
				Utils.logE(e.toString());
			}
		}
		return isNotErr;
	}



	/**
	 * The transaction tasks use this to choose between the error dialog and finishing. A message
	 * still pending blocks close() and goNextQr().
	 */
	private boolean showErrorDialog(){
		boolean isNotErr  =  true;
		if (!isFinishing()) {
			try {
				if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
					if (isLogout) {
						isLogout = false;
						errDlg = new CustomDialog(this, Globals.lastErrMsg, false, true);
					}else{
						errDlg = new CustomDialog(this, Globals.lastErrMsg, false, false);
					}
					errDlg.setTitle(getString(R.string.alert_dialog_title));
					errDlg.setCancelable(false);
					Globals.lastErrMsg = "";
					Utils.dismissProgressDialog();
					isNotErr  =  false;
					errDlg.show();
				}
			} catch (Exception e) {
				Utils.logE(e.toString());
			}
		}
		return isNotErr;
	}


	//---- Transaction Task

	class TransactionTask extends AsyncTask<UpiCollectPayDataModel, Object, Object> {
		/**
		 * Clearing isLogout and the last message makes sure a leftover error from an earlier
		 * attempt is not shown for this one.
		 */
		@Override
		protected void onPreExecute() {
			isLogout = false;
			Utils.dismissProgressDialog();
			Globals.lastErrMsg = "";
			Utils.getProgressDialog(context);
		}
		@Override
		protected Object doInBackground(UpiCollectPayDataModel... params) {
			try {
				String url = FingPayUtils.getCollectPayUrl();
				UpiCollectPayDataModel model = params[0];
				if(Utils.isValidString(url) && model != null){
					String data = gson.toJson(model);
					if(Utils.isValidString(data)){
						UpiCollectResponse transactionResponse = (UpiCollectResponse) HttpRequest.postUpiData(url, data, context, UpiCollectResponse.class, superMerchId);
						if (transactionResponse != null) {
							Utils.logD(transactionResponse.toString());
						    // Code 10006 marks the logout case, and its message is shown with the
						    // logout dialog flags. Every other response, failed or not, is stored
						    // for close() to report.
						    if (transactionResponse.getStatusCode() == 10006){
								isLogout = true;
								Globals.lastErrMsg = transactionResponse.getMessage();
							}else{
								isLogout = false;
								Globals.upiResponse = transactionResponse;
							}
						}else{
							Globals.lastErrMsg = getString(R.string.response_null);
						}
					  }
					}
			  }catch (Exception e) {
				if(!Utils.isValidString(Globals.lastErrMsg)){
					Globals.lastErrMsg = e.toString();
				}
			}
			return null;
		}

		/**
		 * Runs close() only when no error dialog was shown, so a returned result always means a
		 * response or a blank outcome, never a pending error.
		 */
		protected void onPostExecute(Object result) {
			if (showErrorDialog()) {
				//dismiss progress dailog
				try {
					Utils.dismissProgressDialog();
				} catch (Exception e) {
					Utils.logE(e.toString());
				}
				close();
			}
			super.onPostExecute(result);
		}
	}

	class TransactionTaskQr extends AsyncTask<UpiCollectQrPayDataModel, Object, Object> {
		@Override
		protected void onPreExecute() {
			isLogout = false;
			Utils.dismissProgressDialog();
			Globals.lastErrMsg = "";
			Utils.getProgressDialog(context);
		}
		@Override
		protected Object doInBackground(UpiCollectQrPayDataModel... params) {
			try {
				String url = FingPayUtils.getQrPayServiceUrl();
				UpiCollectQrPayDataModel model = params[0];
				if(Utils.isValidString(url) && model != null){
					String data = gson.toJson(model);
					if(Utils.isValidString(data)){
						UpiCollectQrResponse transactionResponse = (UpiCollectQrResponse) HttpRequest.postUpiData(url, data, context, UpiCollectQrResponse.class, superMerchId);
						if (transactionResponse != null) {
							Utils.logD(transactionResponse.toString());
						    // Unlike the collect task, a response with a false status becomes an
						    // error message here, so the QR screen opens only for successful
						    // responses.
						    if (transactionResponse.getStatusCode() == 10006){
								isLogout = true;
								Globals.lastErrMsg = transactionResponse.getMessage();
							}else{
								isLogout = false;
								if(transactionResponse.isStatus()){
									Globals.upiResponseQr = transactionResponse;
								}else{
									Globals.lastErrMsg = transactionResponse.getMessage();
								}
							}
						}else{
							Globals.lastErrMsg = getString(R.string.response_null);
						}
					  }
					}
			  }catch (Exception e) {
				if(!Utils.isValidString(Globals.lastErrMsg)){
					Globals.lastErrMsg = e.toString();
				}
			}
			return null;
		}

		protected void onPostExecute(Object result) {
			if (showErrorDialog()) {
				//dismiss progress dailog
				try {
					Utils.dismissProgressDialog();
				} catch (Exception e) {
					Utils.logE(e.toString());
				}
			   goNextQr();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * The amount is parsed again from the field and formatted for display.
	 * FLAG_ACTIVITY_FORWARD_RESULT makes UpiQrScreen's result go to this activity's caller, and
	 * finish removes this screen from the stack.
	 */
	private void goNextQr(){
		String amount = amountEt.getText().toString().trim();
		Double amountValue = Double.valueOf(amount);
		Intent intent = new Intent(context, UpiQrScreen.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		intent.putExtra("AMOUNT", Utils.getFormattedPrice(amountValue));
		startActivity(intent);
		finish();
	}

	/**
	 * Builds the result Intent from Globals.upiResponse. Status and message come from the
	 * response, and the bank RRN is read only when the status is true.
	 */
	private void close(){
		String message = "";
		String rrn = "";
		boolean status = false;
		String am = amountEt.getText().toString().trim();
		double transactionAmount = 0;
		// An empty amount field leaves the reported amount at 0 instead of calling Double.valueOf
		// on an empty string.
		if(Utils.isValidString(am)){
		    transactionAmount = Double.valueOf(am);
		}
		Intent intent = new Intent();
		UpiCollectResponse model = Globals.upiResponse;
		if(model != null){
			status = model.isStatus();
			message = model.getMessage();
			if(Globals.upiResponse != null){
				if(status){
					UPICollectPayResponseData m = model.getData();
				   if(m != null){
					   rrn = m.getBankRrn();
				   }
				}
			}
		}
		intent.putExtra("TRANS_TYPE",8);
		intent.putExtra("TRANS_AMOUNT",transactionAmount);
		intent.putExtra("MESSAGE", message);
		intent.putExtra("TRANS_STATUS",status);
		intent.putExtra("RRN", rrn);
		// RESULT_OK depends only on having a message, not on the status. A failed response with a
		// message returns RESULT_OK with TRANS_STATUS false, while no stored response returns
		// RESULT_CANCELED.
		if (Utils.isValidString(message)) {
			setResult(Activity.RESULT_OK,intent);
		}else{
			setResult(Activity.RESULT_CANCELED,intent);
		}
		finish();
	}

}
