/*
 * Static fields that carry data between screens for the life of the process: merchant master data
 * and permissions, the bank list, the request model of each AEPS-type transaction, the latest
 * response of each kind, three history lists and the screen size. Object fields start null, while
 * the lists start empty, so callers can add to them without a null check.
 */
package com.selbetix.fingpay.utils;

import com.selbetix.fingpay.data.AadhaarPayDataModel;
import com.selbetix.fingpay.data.BalanceEnquiryResponse;
import com.selbetix.fingpay.data.BalanceInquiryDataModel;
import com.selbetix.fingpay.data.BankDetailsMasterDataModel;
import com.selbetix.fingpay.data.CashDepositDataModel;
import com.selbetix.fingpay.data.CashWithdrawalDataModel;
import com.selbetix.fingpay.data.MerchantMasterData;
import com.selbetix.fingpay.data.MerchantPermissionData;
import com.selbetix.fingpay.data.TransactionInfoHistory;
import com.selbetix.fingpay.data.TransactionResponse;
import com.selbetix.fingpay.data.UPITransactionHistoryData;
import com.selbetix.fingpay.data.UpiCollectQrResponse;
import com.selbetix.fingpay.data.UpiCollectResponse;

import java.util.ArrayList;

/** State shared by the screens of one run. */
public class Globals {

    /**
     * Starts as an empty string rather than null, so it can be shown or compared before any error
     * is recorded.
     */
    public static String lastErrMsg = "";
    public static MerchantMasterData merchantMasterData;
    public static MerchantPermissionData merchantPermissionData;
    public static ArrayList<BankDetailsMasterDataModel> banks;
    public static AadhaarPayDataModel adhaarPayTransactionData;
    public static CashWithdrawalDataModel cashWithdrawalDataModel;
    public static CashDepositDataModel cashDepositDataModel;
    public static BalanceInquiryDataModel balanceInquiryDataModel;
    public static BalanceEnquiryResponse balanceEnquiryResponse;
    public static TransactionResponse transactionResponseAeps;
    public static UpiCollectResponse upiResponse;
    public static UpiCollectQrResponse upiResponseQr;
    public static ArrayList<TransactionInfoHistory> aadhaarHistory = new ArrayList<>();
    public static ArrayList<TransactionInfoHistory> aepsHistory = new ArrayList<>();
    public static ArrayList<UPITransactionHistoryData> upiHistory = new ArrayList<>();
    /**
     * Diagonal of the display in inches; it stays 0.0 until Utils.checkScreenSize has run.
     */
    public static double screenInches;
}
