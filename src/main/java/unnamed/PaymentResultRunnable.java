/*
 * Sends the processor's current host request, then turns the reply in processor.hostResponse into
 * a result object for the handler. Code 00 yields an approved result posted with code 1003, and
 * any other code yields a declined one posted with 1032. Both paths set the PIN-verified flag on
 * the request, disconnect the device and clear sensitive data before posting. toResponseCode maps
 * a raw host code to its enum constant and is shared with PinEntryListener.
 */
package unnamed;

import android.os.Message;

import com.pnsol.sdk.enums.ResponseCodeEnum;
import com.pnsol.sdk.exception.ServiceCallException;
import com.pnsol.sdk.vo.TransactionVO;

final class PaymentResultRunnable implements Runnable {
  final CardPaymentProcessor processor;
  
  PaymentResultRunnable(CardPaymentProcessor processor)
  {
    this.processor = processor;
  }
  
  public final void run() {
    try {
      // The outcome is read from processor.hostResponse after this call, not from a return value.
      processor.sendHostRequest(processor.hostRequest);
      if ((processor.hostResponse != null) && (ResponseCodeEnum.R00
        .getCode().equals(processor.hostResponse.getResponseCode())))
      {
        processor.handler.sendMessage(Message.obtain(processor.handler, 1023, "Transaction Completed."));
        
        TransactionVO transactionVO = new TransactionVO();
        transactionVO.setHostResponse(processor.hostResponse);
        transactionVO.setPaymentId(processor.hostResponse
          .getPaymentId());
        transactionVO.setTransactionId(processor.hostResponse
          .getTransactionId());
        
        // Only the approved result carries the EMI details.
        transactionVO.setEmiDetailsVO(processor.emiDetails);
        
        processor.hostRequest.setPinVerifiedFlag(processor.pinVerified);
        transactionVO.setHostRequest(processor.hostRequest);
        transactionVO.setApproved(true);
        
        transactionVO.setMerchantRefInvoiceNo(processor.merchantRefNo);
        transactionVO.setPaymentType(processor.paymentType);
        
        CardPaymentProcessor.disconnectDevice();
        CardPaymentProcessor.clearSensitiveData(transactionVO);
        
        processor.handler.sendMessage(Message.obtain(processor.handler,1003, 
          transactionVO));
        return;
      }
      if (processor.hostResponse != null) {
        // Every non-00 code lands here. An unknown code leaves the status unset because
        // toResponseCode returns null.
        ResponseCodeEnum responseCode = toResponseCode(processor.hostResponse.getResponseCode());
        TransactionVO transactionVO = new TransactionVO();
        transactionVO.setHostResponse(processor.hostResponse);
        transactionVO.setPaymentId(processor.hostResponse
          .getPaymentId());
        transactionVO.setTransactionId(processor.hostResponse
          .getTransactionId());
        processor.hostRequest.setPinVerifiedFlag(processor.pinVerified);
        transactionVO.setHostRequest(processor.hostRequest);
        transactionVO.setMerchantRefInvoiceNo(processor.merchantRefNo);
        transactionVO.setApproved(false);
        transactionVO.setPaymentType(processor.paymentType);
        
        if (responseCode != null) {
          transactionVO.setStatus(responseCode.toString());
        }
        
        // The literal is the receiver of equalsIgnoreCase, so a null code fails the test instead
        // of throwing.
        if ("54".equalsIgnoreCase(
          processor.hostResponse.getResponseCode())) {
          processor.showLcdMessage("Expired Card");
        }
        else if ("55"
          .equalsIgnoreCase(processor.hostResponse.getResponseCode())) {
          processor.showLcdMessage("Incorrect PIN");
        }
        
        CardPaymentProcessor.disconnectDevice();
        CardPaymentProcessor.clearSensitiveData(transactionVO);
        
        processor.handler.sendMessage(Message.obtain(processor.handler, 1032, 
          transactionVO));
        return;
      }
    }
    catch (ServiceCallException serviceCallException) {
      CardPaymentProcessor.disconnectDevice();
      processor.handler.sendMessage(Message.obtain(processor.handler, 1034, serviceCallException
        .getMessage()));
    }
  }
  
  /**
   * Builds the constant name by prefixing R, so "51" looks up R51. A code with no constant returns
   * null instead of throwing, and a null code becomes "Rnull".
   */
  static ResponseCodeEnum toResponseCode(String code) {
    try {
      return ResponseCodeEnum.valueOf("R" + code);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }
}
