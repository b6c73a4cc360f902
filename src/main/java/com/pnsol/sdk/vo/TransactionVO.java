/*
 * Gathers one whole transaction for JSON exchange. It holds BaseVO's session fields, the merchant
 * and ids, the HostRequest and HostResponse, approval and status, payment type, invoice reference,
 * EMI and customer details, and pedLog. Jackson serializes each nested object through that
 * object's own accessors, so their accessor names become nested keys. Unknown keys at this level
 * are ignored.
 */
package com.pnsol.sdk.vo;

import com.pnsol.sdk.miura.request.HostRequest;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TransactionVO extends BaseVO {

    private String merchantId;
    /**
     * Holds the caller's HostRequest object itself, not a copy, so edits made to it after
     * setHostRequest show here.
     */
    private HostRequest hostRequest;
    private HostResponse hostResponse;
    /**
     * HostResponse has its own paymentId and transactionId. Setting these here does not change the
     * ones in hostResponse, so the two can differ.
     */
    private long paymentId;
    private String transactionId;
    /**
     * approved is kept apart from HostRequest's transactionApproved and from the status text.
     * Nothing here keeps them in step.
     */
    private boolean approved;
    private String paymentType;
    private String merchantRefInvoiceNo;
    private String status;
    private AcquirerEmiDetailsVO emiDetailsVO;
    private CustomerDetailsVO customerDetails;
    /**
     * pedLog is plain text carried with the transaction, and the class adds nothing to it.
     */
    private String pedLog;

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public HostRequest getHostRequest() {
        return hostRequest;
    }

    public void setHostRequest(HostRequest hostRequest) {
        this.hostRequest = hostRequest;
    }

    public HostResponse getHostResponse() {
        return hostResponse;
    }

    public void setHostResponse(HostResponse hostResponse) {
        this.hostResponse = hostResponse;
    }

    public long getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(long paymentId) {
        this.paymentId = paymentId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getMerchantRefInvoiceNo() {
        return merchantRefInvoiceNo;
    }

    public void setMerchantRefInvoiceNo(String merchantRefInvoiceNo) {
        this.merchantRefInvoiceNo = merchantRefInvoiceNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public AcquirerEmiDetailsVO getEmiDetailsVO() {
        return emiDetailsVO;
    }

    public void setEmiDetailsVO(AcquirerEmiDetailsVO emiDetailsVO) {
        this.emiDetailsVO = emiDetailsVO;
    }

    public CustomerDetailsVO getCustomerDetails() {
        return customerDetails;
    }

    public void setCustomerDetails(CustomerDetailsVO customerDetails) {
        this.customerDetails = customerDetails;
    }

    public String getPedLog() {
        return pedLog;
    }

    public void setPedLog(String pedLog) {
        this.pedLog = pedLog;
    }
}
