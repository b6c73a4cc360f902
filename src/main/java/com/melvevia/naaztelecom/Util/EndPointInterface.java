/*
 * Retrofit turns each method into a POST to a path under the base URL, sending the request object
 * as a JSON body through the Gson converter that ApiClient installs. Each Call is typed with the
 * reply class Gson fills. Most methods take BasicRequest; ROffer, DTHCustomerInfo and
 * DTHSimplePlanInfo take ROfferRequest, and GetOperatorOptionals takes OptionalOperatorRequest.
 */
package com.melvevia.naaztelecom.Util;

import com.melvevia.naaztelecom.Activities.BrowsePlan.DthCustomerInfo.DTHInfoResponse;
import com.melvevia.naaztelecom.Activities.BrowsePlan.dto.BrowsPlanResponse;
import com.melvevia.naaztelecom.Activities.BrowsePlan.dto.DthPlanResponse;
import com.melvevia.naaztelecom.Api.Request.BasicRequest;
import com.melvevia.naaztelecom.Api.Request.OptionalOperatorRequest;
import com.melvevia.naaztelecom.Api.Response.BankListResponse;
import com.melvevia.naaztelecom.Api.Response.BasicResponse;
import com.melvevia.naaztelecom.Api.Response.FetchBillResponse;
import com.melvevia.naaztelecom.Api.Response.NumberListResponse;
import com.melvevia.naaztelecom.Api.Response.OperatorOptionalResponse;
import com.melvevia.naaztelecom.Api.Response.RechargeReportResponse;
import com.melvevia.naaztelecom.Login.dto.LoginResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The recharge API's endpoints.
 */
public interface EndPointInterface {

    @POST("App/Login")
    Call<LoginResponse> Login(@Body BasicRequest request);

    @POST("App/GetNumberList")
    Call<NumberListResponse> GetNumberList(@Body BasicRequest request);

    @POST("App/GetBalance")
    Call<BasicResponse> GetBalance(@Body BasicRequest request);

    /**
     * Recharge and HeavyRefresh share BasicResponse with GetBalance, so all three report
     * statuscode, transactionID and balance in the same shape.
     */
    @POST("App/Recharge")
    Call<BasicResponse> Recharge(@Body BasicRequest request);

    @POST("App/HeavyRefresh")
    Call<BasicResponse> HeavyRefresh(@Body BasicRequest request);

    @POST("App/ROffer")
    Call<BrowsPlanResponse> ROffer(@Body ROfferRequest request);

    @POST("App/SimplePlan")
    Call<BrowsPlanResponse> SimplePlan(@Body BasicRequest request);

    @POST("App/DTHCustomerInfo")
    Call<DTHInfoResponse> DTHCustomerInfo(@Body ROfferRequest request);

    @POST("App/DTHSimplePlanInfo")
    Call<DthPlanResponse> DTHSimplePlanInfo(@Body ROfferRequest request);

    @POST("App/GetOperatorOptionals")
    Call<OperatorOptionalResponse> GetOperatorOptionals(@Body OptionalOperatorRequest request);

    @POST("App/FetchBill")
    Call<FetchBillResponse> FetchBill(@Body BasicRequest request);

    @POST("App/RechargeReport")
    Call<RechargeReportResponse> RechargeReport(@Body BasicRequest request);

    /**
     * FundreqToResponse is in this package, unlike the other reply types, which is why it has no
     * import.
     */
    @POST("App/FundRequestTo")
    Call<FundreqToResponse> FundRequestTo(@Body BasicRequest request);

    @POST("App/GetBankAndPaymentMode")
    Call<BankListResponse> GetBankAndPaymentMode(@Body BasicRequest request);
}
