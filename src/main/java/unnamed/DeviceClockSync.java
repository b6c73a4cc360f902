/*
 * Fetches the server's time through the processor, sets the card reader's clock to it at
 * whole-second precision, and then starts the sale. A zero time or any exception disconnects the
 * device and posts an error with code -1.
 */
package unnamed;

import android.os.Message;

import com.pnsol.sdk.exception.ServiceCallException;

import java.text.SimpleDateFormat;
import java.util.Date;

 final class DeviceClockSync implements Runnable
 {
   final CardPaymentProcessor processor;
   
   DeviceClockSync(CardPaymentProcessor processor)
   {
     this.processor = processor;
   }
   
   public final void run() {
     try { processor.fetchServerTime();
     // A serverTime of 0 is treated as no time received, so the sale never starts without a clock
     // update.
     if (processor.serverTime != 0L) {
       Date date = new Date(processor.serverTime);
       SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
       // Round-trip through the format drops the milliseconds
       String serverDateAndTime = format.format(date);
       Date serviceDate = format.parse(serverDateAndTime);
       CardPaymentProcessor.deviceManager.getDevice().setDeviceDate(serviceDate);
       processor.startSale();
     } else {
       CardPaymentProcessor.disconnectDevice();
       processor.handler.sendMessage(Message.obtain(processor.handler, -1, "Technical error. Please try again."));
     }
   }
   catch (ServiceCallException serviceCallException) {
     CardPaymentProcessor.disconnectDevice();
     processor.handler.sendMessage(Message.obtain(processor.handler, -1, serviceCallException.getMessage()));
   } catch (Exception e) {
     CardPaymentProcessor.disconnectDevice();
     processor.handler.sendMessage(Message.obtain(processor.handler, -1, e.getMessage()));
   }
 }
}
