/*
 * Handles the reader's PIN-entry result. A cancel, a timeout or any other failure disconnects the
 * device and posts a fixed text with code -1. A success attaches the encrypted PIN block and KSN
 * to the host request and sends it. The host reply then becomes an approved result (1003) or a
 * declined one (1032), built as in PaymentResultRunnable and using its toResponseCode mapping. All
 * state lives on the shared processor.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.util.ISOUtils;
import com.pnsol.sdk.enums.ResponseCodeEnum;
import com.pnsol.sdk.exception.ServiceCallException;
import com.pnsol.sdk.vo.TransactionVO;

 final class PinEntryListener implements DeviceEventListener<PinInputEvent>
 {
   final CardPaymentProcessor processor;
   
   PinEntryListener(CardPaymentProcessor processor)
   {
     this.processor = processor;
   }
   
   /**
    * Returns null. Results go out through processor.handler, and the handler passed to onEvent is
    * not used.
    */
   public final Handler getUIHandler()
   {
     return null;
   }
   
   public final void onEvent(PinInputEvent pinInputEvent, Handler handler)
   {
     // Cancel is checked before success, so a cancelled entry never reaches the host.
     if (pinInputEvent.isUserCanceled()) {
       CardPaymentProcessor.disconnectDevice();
       processor.handler.sendMessage(Message.obtain(processor.handler, -1, "Transaction cancelled by Merchant/Customer."));
     }
     else if (pinInputEvent.isSuccess())
     {
       // The PIN block and KSN are stored as hex strings, two characters per byte. Each is left
       // null when the reader supplies none.
       processor.hostRequest.setPinData(pinInputEvent.getEncrypPin() == null ? null : ISOUtils.hexString(pinInputEvent.getEncrypPin()));
       processor.hostRequest.setPinKsn(pinInputEvent.getKsn() == null ? null : ISOUtils.hexString(pinInputEvent.getKsn()));
       try
       {
         processor.sendHostRequest(processor.hostRequest);
         // Only code 00 counts as approval. Since the constant's code is the receiver of equals, a
         // null reply code does not match.
         if ((processor.hostResponse != null) && (ResponseCodeEnum.R00.getCode().equals(processor.hostResponse.getResponseCode())))
         {
           processor.handler.sendMessage(Message.obtain(processor.handler, 1023, "Transaction Completed."));
           TransactionVO transactionVO = new TransactionVO();
           transactionVO.setHostResponse(processor.hostResponse);
           transactionVO.setPaymentId(processor.hostResponse.getPaymentId());
           transactionVO.setTransactionId(processor.hostResponse.getTransactionId());
           
           transactionVO.setEmiDetailsVO(processor.emiDetails);
           
           processor.hostRequest.setPinVerifiedFlag(processor.pinVerified);
           transactionVO.setHostRequest(processor.hostRequest);
           transactionVO.setMerchantRefInvoiceNo(processor.merchantRefNo);
           transactionVO.setApproved(true);
           transactionVO.setPaymentType(processor.paymentType);
           transactionVO.setMerchantRefInvoiceNo(processor.merchantRefNo);
           
           CardPaymentProcessor.disconnectDevice();
           CardPaymentProcessor.clearSensitiveData(transactionVO);
           
           processor.handler.sendMessage(Message.obtain(processor.handler, 1003, transactionVO));
         }
         else if (processor.hostResponse != null) {
           ResponseCodeEnum responseCode = PaymentResultRunnable.toResponseCode(processor.hostResponse.getResponseCode());
           TransactionVO transactionVO = new TransactionVO();
           transactionVO.setHostResponse(processor.hostResponse);
           transactionVO.setPaymentId(processor.hostResponse.getPaymentId());
           transactionVO.setTransactionId(processor.hostResponse.getTransactionId());
           processor.hostRequest.setPinVerifiedFlag(processor.pinVerified);
           transactionVO.setHostRequest(processor.hostRequest);
           transactionVO.setMerchantRefInvoiceNo(processor.merchantRefNo);
           transactionVO.setApproved(false);
           transactionVO.setPaymentType(processor.paymentType);
           transactionVO.setMerchantRefInvoiceNo(processor.merchantRefNo);
           // An unknown code still gets a status: the raw code with R prefixed, so "Q1" becomes
           // "RQ1".
           transactionVO.setStatus(responseCode == null ? "R" + processor.hostResponse.getResponseCode() : responseCode.toString());
           
           if (processor.hostResponse.getResponseCode().equalsIgnoreCase("54")) {
             processor.showLcdMessage("Expired Card");
           }
           else if (processor.hostResponse.getResponseCode().equalsIgnoreCase("55")) {
             processor.showLcdMessage("Incorrect PIN");
           }
           
           CardPaymentProcessor.disconnectDevice();
           CardPaymentProcessor.clearSensitiveData(transactionVO);
           
           processor.handler.sendMessage(Message.obtain(processor.handler, 1032, transactionVO));
         }
       } catch (ServiceCallException serviceCallException) {
         CardPaymentProcessor.disconnectDevice();
         // Only ServiceCallException is caught in this block. It posts code 1034 with the
         // exception's message.
         processor.handler.sendMessage(Message.obtain(processor.handler, 1034, serviceCallException.getMessage()));
       }
     } else if (pinInputEvent.getException().toString().contains("timeout")) {
       CardPaymentProcessor.disconnectDevice();
       processor.handler.sendMessage(Message.obtain(processor.handler, -1, "Transaction time out!"));
     } else {
       CardPaymentProcessor.disconnectDevice();
       processor.handler.sendMessage(Message.obtain(processor.handler, -1, "Oops! Something went wrong. Please try again."));
     }
   }
 }
