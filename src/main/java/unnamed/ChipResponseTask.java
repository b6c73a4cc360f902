/*
 * Sends the chip card's data and the stored session credentials to the host's
 * /payment/chipResponse endpoint, then reports the outcome through the processor's handler as
 * Android messages. All input and output go through fields shared with CardPaymentProcessor:
 * tlvData, hostRequest, hostResponse and response. An earlier host request must already have
 * filled hostResponse with the payment and transaction IDs. Every exit path disconnects the device
 * before it posts a message.
 */
package unnamed;

import android.os.Message;

import com.pnsol.sdk.enums.ResponseCodeEnum;
import com.pnsol.sdk.exception.ServiceCallException;
import com.pnsol.sdk.miura.emv.tlv.ISOUtil;
import com.pnsol.sdk.vo.HostResponse;
import com.pnsol.sdk.vo.TransactionVO;

import java.net.HttpURLConnection;

 final class ChipResponseTask
   implements Runnable
 {
   final CardPaymentProcessor processor;
   
   ChipResponseTask(CardPaymentProcessor processor)
   {
     this.processor = processor;
   }
   
   public final void run()
   {
     try
     {
       SessionPrefs prefs = new SessionPrefs(processor.context);
       TransactionVO transactionVO = new TransactionVO();
       if (processor.tlvData != null) {
         processor.hostRequest.setIccData(ISOUtil.hex2byte(processor.tlvData));
       }
       transactionVO.setHostRequest(processor.hostRequest);
       // If processor.hostResponse is null, this dereference throws. The generic catch then shows
       // the technical error text.
       transactionVO.setPaymentId(processor.hostResponse.getPaymentId());
       transactionVO.setTransactionId(processor.hostResponse.getTransactionId());
       // The user ID is stored encrypted, so it is decrypted here. The token is the decrypted user
       // ID with "token" appended, encrypted again, so a user ID of u1 yields the encryption of
       // "u1token".
       transactionVO.setUserId(prefs.decrypt(prefs.getStoredUserId()));
       transactionVO.setToken(prefs.encrypt(new StringBuilder(String.valueOf(prefs.decrypt(prefs.getStoredUserId()))).append("token").toString()));
       transactionVO.setMerchantId(prefs.getMerchantId());
       
       // The reply is stored on the processor rather than in a local, so the processor keeps the
       // last host reply.
       processor.response = HttpClientFactory.buildTransactionRequestForUrl(transactionVO, new StringBuilder(String.valueOf(CardPaymentProcessor.hostUrl())).append("/payment/chipResponse").toString());
       
       byte[] responseBodyAsBytes = processor.response.getResponseBody();
       
       // Failure means a null response, a null body or any status other than 200. When a body
       // exists, the host's error text is parsed from it; otherwise a fixed text is used.
       if ((processor.response == null) || (responseBodyAsBytes == null) || (processor.response.getStatusCode() != HttpURLConnection.HTTP_OK))
       {
         if ((processor.response != null) && (responseBodyAsBytes != null))
         {
           CardPaymentProcessor.disconnectDevice();
           processor.handler.sendMessage(Message.obtain(processor.handler, -1, ErrorMessageParser.parse(responseBodyAsBytes)));
         } else {
           CardPaymentProcessor.disconnectDevice();
           processor.handler.sendMessage(Message.obtain(processor.handler, -1, "Technical error. Please try again."));
         } return;
       }
       // Approval follows the flag already set on the request, not this reply. The reply is parsed
       // only for AID, AID name, TSI and TVR, which are copied into the existing host response so
       // its IDs and codes stay as they were.
       if (processor.hostRequest.isTransactionApproved()) {
         HostResponse hostResponse = new HostResponse();
         hostResponse = (HostResponse)JsonUtils.fromJson(responseBodyAsBytes, hostResponse);
         processor.hostResponse.setAID(hostResponse.getAID());
         processor.hostResponse.setAIDName(hostResponse.getAIDName());
         processor.hostResponse.setTSI(hostResponse.getTSI());
         processor.hostResponse.setTVR(hostResponse.getTVR());
         TransactionVO resultVO = new TransactionVO();
         resultVO.setPaymentId(processor.hostResponse.getPaymentId());
         resultVO.setTransactionId(processor.hostResponse.getTransactionId());
         processor.hostRequest.setPinVerifiedFlag(processor.pinVerified);
         resultVO.setHostRequest(processor.hostRequest);
         resultVO.setApproved(true);
         resultVO.setHostResponse(processor.hostResponse);
         resultVO.setPaymentType(processor.paymentType);
         resultVO.setMerchantRefInvoiceNo(processor.merchantRefNo);
         
         // The device is disconnected and sensitive fields are cleared before the result object
         // leaves through the handler. The completion text is queued ahead of it.
         CardPaymentProcessor.disconnectDevice();
         CardPaymentProcessor.clearSensitiveData(resultVO);
         processor.handler.sendMessage(Message.obtain(processor.handler, 1023, "Transaction Completed."));
         
         processor.handler.sendMessage(Message.obtain(processor.handler,1001, 
           resultVO));
       }
       else {
         // The host code gets an R prefix to name the enum constant, so code 05 looks up R05. A
         // code with no matching constant throws and ends in the generic catch.
         ResponseCodeEnum responseCodeEnum = ResponseCodeEnum
           .valueOf("R" + processor.hostResponse.getResponseCode());
         TransactionVO resultVO = new TransactionVO();
         resultVO.setPaymentId(processor.hostResponse.getPaymentId());
         resultVO.setTransactionId(processor.hostResponse.getTransactionId());
         processor.hostRequest.setPinVerifiedFlag(processor.pinVerified);
         resultVO.setHostRequest(processor.hostRequest);
         resultVO.setApproved(false);
         resultVO.setMerchantRefInvoiceNo(processor.merchantRefNo);
         resultVO.setHostResponse(processor.hostResponse);
         resultVO.setPaymentType(processor.paymentType);
         
         // Because approval follows the request flag, a reply with code 00 can reach this branch.
         // It gets a fixed decline text instead of the enum name.
         if (ResponseCodeEnum.R00
           .getCode().equals(processor.hostResponse.getResponseCode())) {
           resultVO.setStatus("Transaction declined by Customer bank.");
         }
         else {
           resultVO.setStatus(responseCodeEnum.toString());
         }
         // Only codes 54 and 55 put a message on the terminal screen.
         if (processor.hostResponse.getResponseCode().equalsIgnoreCase(
           "54")) {
           processor.showLcdMessage("Expired Card");
         }
         else if (processor.hostResponse.getResponseCode()
           .equalsIgnoreCase("55")) {
           processor.showLcdMessage("Incorrect PIN");
         }
         
         CardPaymentProcessor.disconnectDevice();
         CardPaymentProcessor.clearSensitiveData(resultVO);
         processor.handler.sendMessage(Message.obtain(processor.handler, 1032, 
           resultVO));
       }
     }
     catch (ServiceCallException serviceCallException) {
       // A service-call failure posts code 1034 with the exception's own text. Any other exception
       // posts -1 with the fixed technical error text.
       CardPaymentProcessor.disconnectDevice();
       processor.handler.sendMessage(Message.obtain(processor.handler, 1034, serviceCallException
         .getMessage()));
     }
     catch (Exception e) {
       CardPaymentProcessor.disconnectDevice();
       processor.handler.sendMessage(Message.obtain(processor.handler, -1, "Technical error. Please try again."));
     }
   }
 }
