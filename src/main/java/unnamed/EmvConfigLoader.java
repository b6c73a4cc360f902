/*
 * Installs a fixed set of CA public keys into the reader's EMV module and then calls the
 * processor's performRkiCheck to continue setup. For each key, the index is passed together with
 * the RID, modulus, exponent, expiry date and checksum constants carrying the same number in
 * EmvTagConstants. An exception from any single key stops the remaining loads, disconnects the
 * device, records FAIL for this terminal serial and posts the exception text with code -1.
 */
package unnamed;

import android.os.Message;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvModule;

 final class EmvConfigLoader implements Runnable
 {
   final CardPaymentProcessor processor;
   
   EmvConfigLoader(CardPaymentProcessor processor)
   {
     this.processor = processor;
   }
   
   public final void run()
   {
     try {
       // The EMV module comes from the device held by deviceManager, so a device must already be
       // connected when this runs.
       EmvModule emvModule = (EmvModule)CardPaymentProcessor.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_EMV);
       
       // One CA public key per key index
       CardPaymentProcessor.addCaPublicKey(emvModule, 7, EmvTagConstants.capk7Rid, EmvTagConstants.capk7Modulus, EmvTagConstants.capk7Exponent, EmvTagConstants.capk7ExpiryDate, EmvTagConstants.capk7Checksum);
       
       // Keys are added in the order shown, not by index. Order only matters in that an exception
       // leaves every later key unloaded.
       CardPaymentProcessor.addCaPublicKey(emvModule, 8, EmvTagConstants.capk8Rid, EmvTagConstants.capk8Modulus, EmvTagConstants.capk8Exponent, EmvTagConstants.capk8ExpiryDate, EmvTagConstants.capk8Checksum);
       
       CardPaymentProcessor.addCaPublicKey(emvModule, 9, EmvTagConstants.capk9Rid, EmvTagConstants.capk9Modulus, EmvTagConstants.capk9Exponent, EmvTagConstants.capk9ExpiryDate, EmvTagConstants.capk9Checksum);
       
       CardPaymentProcessor.addCaPublicKey(emvModule, 1, EmvTagConstants.capk1Rid, EmvTagConstants.capk1Modulus, EmvTagConstants.capk1Exponent, EmvTagConstants.capk1ExpiryDate, EmvTagConstants.capk1Checksum);
       
       CardPaymentProcessor.addCaPublicKey(emvModule, 4, EmvTagConstants.capk4Rid, EmvTagConstants.capk4Modulus, EmvTagConstants.capk4Exponent, EmvTagConstants.capk4ExpiryDate, EmvTagConstants.capk4Checksum);
       
       CardPaymentProcessor.addCaPublicKey(emvModule, 5, EmvTagConstants.capk5Rid, EmvTagConstants.capk5Modulus, EmvTagConstants.capk5Exponent, EmvTagConstants.capk5ExpiryDate, EmvTagConstants.capk5Checksum);
       
       CardPaymentProcessor.addCaPublicKey(emvModule, 6, EmvTagConstants.capk6Rid, EmvTagConstants.capk6Modulus, EmvTagConstants.capk6Exponent, EmvTagConstants.capk6ExpiryDate, EmvTagConstants.capk6Checksum);
       
       CardPaymentProcessor.addCaPublicKey(emvModule, 3, EmvTagConstants.capk3Rid, EmvTagConstants.capk3Modulus, EmvTagConstants.capk3Exponent, EmvTagConstants.capk3ExpiryDate, EmvTagConstants.capk3Checksum);
       
       CardPaymentProcessor.addCaPublicKey(emvModule, 14, EmvTagConstants.capk14Rid, EmvTagConstants.capk14Modulus, EmvTagConstants.capk14Exponent, EmvTagConstants.capk14ExpiryDate, EmvTagConstants.capk14Checksum);
       
       CardPaymentProcessor.addCaPublicKey(emvModule, 15, EmvTagConstants.capk15Rid, EmvTagConstants.capk15Modulus, EmvTagConstants.capk15Exponent, EmvTagConstants.capk15ExpiryDate, EmvTagConstants.capk15Checksum);
       
       CardPaymentProcessor.addCaPublicKey(emvModule, 16, EmvTagConstants.capk16Rid, EmvTagConstants.capk16Modulus, EmvTagConstants.capk16Exponent, EmvTagConstants.capk16ExpiryDate, EmvTagConstants.capk16Checksum);
       
       // Indexes 90 to 93 follow the same pattern. Each index must be paired with the constants of
       // the same number, because the call has no other link between them.
       CardPaymentProcessor.addCaPublicKey(emvModule, 90, EmvTagConstants.capk90Rid, EmvTagConstants.capk90Modulus, EmvTagConstants.capk90Exponent, EmvTagConstants.capk90ExpiryDate, EmvTagConstants.capk90Checksum);
       
       CardPaymentProcessor.addCaPublicKey(emvModule, 91, EmvTagConstants.capk91Rid, EmvTagConstants.capk91Modulus, EmvTagConstants.capk91Exponent, EmvTagConstants.capk91ExpiryDate, EmvTagConstants.capk91Checksum);
       
       CardPaymentProcessor.addCaPublicKey(emvModule, 92, EmvTagConstants.capk92Rid, EmvTagConstants.capk92Modulus, EmvTagConstants.capk92Exponent, EmvTagConstants.capk92ExpiryDate, EmvTagConstants.capk92Checksum);
       
       CardPaymentProcessor.addCaPublicKey(emvModule, 93, EmvTagConstants.capk93Rid, EmvTagConstants.capk93Modulus, EmvTagConstants.capk93Exponent, EmvTagConstants.capk93ExpiryDate, EmvTagConstants.capk93Checksum);
       
       // Reached only when all fifteen keys were added without an exception.
       processor.performRkiCheck();
     } catch (Exception e) {
       // This writes the same store entry, keyed by terminal serial, that DukptKeyLoader writes,
       // and commits it before posting the message.
       CardPaymentProcessor.disconnectDevice();
       processor.credentialStore.putValue(processor.terminalSerial, "FAIL");
       processor.credentialStore.commit();
       processor.handler.sendMessage(Message.obtain(processor.handler, -1, e.getMessage()));
     }
   }
 }
