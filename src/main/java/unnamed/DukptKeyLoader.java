/*
 * Loads a DUKPT key from a digital envelope into the reader's PIN module and records SUCCESS or
 * FAIL under this terminal's serial in the credential store. On success it posts code -2 and
 * continues to the sale. Every failure path disconnects the device before it reports.
 */
package unnamed;

import android.os.Message;

import com.newland.mtype.module.common.pin.LoadDukptResultCode;
import com.newland.mtype.util.ISOUtils;

 final class DukptKeyLoader implements Runnable
 {
   private final String digitalEnvelope;
   final CardPaymentProcessor processor;
   
   DukptKeyLoader(CardPaymentProcessor processor, String digitalEnvelope)
   {
     this.processor = processor;
     this.digitalEnvelope = digitalEnvelope;
   }
   
   public final void run()
   {
     try {
       // The envelope string is packed into BCD bytes, two digits per byte, before it goes to the
       // PIN module.
       byte[] data = ISOUtils.str2bcd(digitalEnvelope, true);
       LoadDukptResultCode resultCode = processor.pinInput.loadDukptKey(
         (byte)1, (byte)2, (byte)3, data);
       
       if (resultCode == LoadDukptResultCode.SUCCESS) {
         // The result is committed before the sale starts, so it persists even if the sale later
         // fails.
         processor.credentialStore.putValue(processor.terminalSerial, "SUCCESS");
         processor.credentialStore.commit();
         
         processor.handler.sendMessage(Message.obtain(
           processor.handler, -2, "Software update successfully done."));
         
         processor.startSale();
       } else {
         CardPaymentProcessor.disconnectDevice();
         processor.credentialStore.putValue(processor.terminalSerial, "FAIL");
         processor.credentialStore.commit();
         processor.handler.sendMessage(Message.obtain(processor.handler, -1, "Software update failed. please contact support team."));
       }
     }
     catch (Exception e) {
       CardPaymentProcessor.disconnectDevice();
       processor.credentialStore.putValue(processor.terminalSerial, "FAIL");
       processor.credentialStore.commit();
       processor.handler.sendMessage(Message.obtain(processor.handler, -1, e.getMessage()));
     }
   }
 }
