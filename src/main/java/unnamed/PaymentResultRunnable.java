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
        ResponseCodeEnum responseCode = ResponseCodeEnum
          .valueOf("R" + processor.hostResponse.getResponseCode());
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
        
        transactionVO.setStatus(responseCode.toString());
        
        if (processor.hostResponse.getResponseCode().equalsIgnoreCase(
          "54")) {
          processor.showLcdMessage("Expired Card");
        }
        else if (processor.hostResponse.getResponseCode()
          .equalsIgnoreCase("55")) {
          processor.showLcdMessage("Incorrect PIN");
        }
        
        CardPaymentProcessor.disconnectDevice();
        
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
}
