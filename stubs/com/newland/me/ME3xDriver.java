/*
 * Stand-in for the ME3x/ME30 Bluetooth card reader that the vendor SDK (com.newland.*) drives: the reader and its SDK
 * cannot be had here. It simulates the paired readers and a customer at them, on its own threads as the SDK does.
 *
 * Paired readers (Bluetooth address): 00:0A:00:00:00:01 ready; 00:0A:00:00:00:02 new, with no DUKPT key yet;
 * 00:0A:00:00:00:03 with a low battery. Any other address is switched off or out of range.
 *
 * What the customer does at the card prompt is the setting (system property) "newland.card":
 *   chip (default)  inserts a chip card; the card asks for the PIN online
 *   swipe           swipes a magnetic-stripe card that needs no PIN
 *   swipe-pin       swipes a magnetic-stripe card whose service code asks for a PIN
 *   fallback        inserts a chip card whose chip cannot be read, then swipes it
 *   cancel          presses Cancel on the reader
 *   none            presents no card until the reader times out (time is simulated: at once)
 *   wait            presents no card: the reader waits until it is closed, which answers the request as cancelled
 * The PIN the customer enters is "newland.pin" (default 1234, the cards' PIN), "cancel" to press Cancel.
 *
 * The reader keeps its AIDs, CA keys (checksum checked), clock and initial DUKPT key (standin.mpos.Dukpt). A ready
 * reader's key follows from the base key that it shares with the hosts (setting "mpos.bdk") and its KSN; a new reader
 * takes its key from a digital envelope made for its RSA public key. Each PIN and each card read has its own KSN: PIN
 * blocks (ISO 9564 format 0) are enciphered with Triple DES under the PIN key of their KSN, the field 55 data under
 * its data key; track data are given in clear. A chip card here asks for its PIN online, so the host checks it.
 */
package com.newland.me;

import com.newland.mtype.BatteryInfo;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CardResultType;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.LoadDukptResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.PublicKey;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.AccountInfo;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.newland.mtypex.tlv.SimpleTLVPackage;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;

import standin.mpos.Dukpt;

public final class ME3xDriver implements Device, CardReader, Swiper, PinInput, EmvModule, EmvTransController, LCD {

    /** A paired reader's own state, kept while the program runs. */
    private static final class Reader {
        final String serial;
        final int battery;
        final Map<String, AIDConfig> aids = new HashMap<String, AIDConfig>();
        final Map<String, CAPublicKey> caKeys = new HashMap<String, CAPublicKey>();
        KeyPair rsa;
        byte[] dukptKey;
        long clockOffset;
        int counter;

        Reader(String serial, int battery, boolean keyed) {
            this.serial = serial;
            this.battery = battery;
            if (keyed) {
                dukptKey = Dukpt.initialKey(Dukpt.ksn(serial, 0));
            }
        }
    }

    /** A card: number, expiry YYMM, service code, name, whether it has a chip and whether the chip can be read. */
    private static final class Card {
        final String pan, expiry, serviceCode, name;
        final boolean chip, chipReadable;

        Card(String pan, String expiry, String serviceCode, String name, boolean chip, boolean chipReadable) {
            this.pan = pan;
            this.expiry = expiry;
            this.serviceCode = serviceCode;
            this.name = name;
            this.chip = chip;
            this.chipReadable = chipReadable;
        }
    }

    private static final Map<String, Reader> PAIRED = new HashMap<String, Reader>();

    static {
        PAIRED.put("00:0A:00:00:00:01", new Reader("N3000000001", 80, true));
        PAIRED.put("00:0A:00:00:00:02", new Reader("N3000000002", 80, false));
        PAIRED.put("00:0A:00:00:00:03", new Reader("N3000000003", 3, true));
    }

    private final Reader reader;
    private volatile boolean alive = true;
    private Object bundle;
    private String display = "";
    private Card card;
    private EmvControllerListener emvListener;
    private final AtomicReference<DeviceEventListener<OpenCardReaderEvent>> cardRequest =
            new AtomicReference<DeviceEventListener<OpenCardReaderEvent>>();
    private final LinkedBlockingQueue<SecondIssuanceRequest> issuance = new LinkedBlockingQueue<SecondIssuanceRequest>();

    public ME3xDriver(DeviceConnParams params) {
        Reader r = PAIRED.get(((BlueToothV100ConnParams) params).getBtAddr());
        if (r == null) {
            throw new DeviceOutofLineException("Bluetooth device not found: switched off or out of range");
        }
        reader = r;
    }

    /** Ends the connection; a card request still waiting is answered as cancelled. */
    void close() {
        alive = false;
        DeviceEventListener<OpenCardReaderEvent> waiting = cardRequest.getAndSet(null);
        if (waiting != null) {
            waiting.onEvent(new OpenCardReaderEvent(false, true, null, null, null), null);
        }
    }

    /** Runs a step of the reader on its own thread, as long as the reader is connected. */
    private void later(final Runnable step) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                if (alive) {
                    step.run();
                }
            }
        }, "ME3x reader").start();
    }

    // Device

    @Override
    public void setBundle(Object bundle) {
        this.bundle = bundle;
    }

    @Override
    public Object getBundle() {
        return bundle;
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo(reader.serial, reader.dukptKey != null);
    }

    @Override
    public BatteryInfo getBatteryInfo() {
        return new BatteryInfo(String.valueOf(reader.battery));
    }

    @Override
    public void setDeviceDate(Date date) {
        reader.clockOffset = date.getTime() - System.currentTimeMillis();
    }

    @Override
    public Object getStandardModule(ModuleType type) {
        return this;
    }

    // LCD

    @Override
    public void clearScreen() {
        display = "";
    }

    @Override
    public void drawWithinTime(String msg, int seconds) {
        // The seconds argument is ignored, so the message stays until it is replaced, whereas a
        // reader shows it only for that long.
        display = msg;
    }

    // Card reader

    @Override
    public void openCardReader(final OpenCardType[] types, long timeout, TimeUnit unit, String msg, CardRule rule,
                               final DeviceEventListener<OpenCardReaderEvent> listener) {
        // The timeout and unit are ignored: the outcome comes after the short delay in later(),
        // while a reader waits up to that timeout for a card.
        display = msg;
        final String action = System.getProperty("newland.card", "chip");
        cardRequest.set(listener);
        later(new Runnable() {
            public void run() {
                if (action.equals("wait") || cardRequest.getAndSet(null) == null) {
                    return;
                }
                if (action.equals("cancel")) {
                    listener.onEvent(new OpenCardReaderEvent(false, true, null, null, null), null);
                    return;
                }
                if (action.equals("none")) {
                    listener.onEvent(new OpenCardReaderEvent(false, false,
                            new ProcessTimeoutException("open card reader timeout"), null, null), null);
                    return;
                }
                card = action.equals("swipe") ? new Card("5200001234560011", "2912", "101", "CUSTOMER/SWIPE", false, false)
                        : action.equals("swipe-pin") ? new Card("6070001234560012", "2912", "120", "CUSTOMER/PIN", false, false)
                        : action.equals("fallback") ? new Card("4000001234560025", "2912", "201", "CUSTOMER/FALLBACK", true, false)
                        : new Card("4000001234560017", "2912", "201", "CUSTOMER/CHIP", true, true);
                boolean insert = card.chip && Arrays.asList(types).contains(OpenCardType.ICCARD);
                listener.onEvent(new OpenCardReaderEvent(true, false, null, new ModuleType[]{
                        insert ? ModuleType.COMMON_ICCARD : ModuleType.COMMON_SWIPER},
                        insert ? CardResultType.ICCARD_INSERTED : CardResultType.SWIPE_CARD_SUCCESS), null);
            }
        });
    }

    @Override
    public void cancelCardRead() {
        display = "";
    }

    // Swiper

    @Override
    public SwipResult readEncryptResult(SwiperReadModel[] models, WorkingKey key, String algorithm) {
        if (card == null) {
            return new SwipResult(SwipResultType.FAILED, null, null, null, null, null, null);
        }
        byte[] track1 = ("B" + card.pan + "^" + card.name + "^" + card.expiry + card.serviceCode).getBytes();
        return new SwipResult(SwipResultType.SUCCESS, nextKsn(), track1, track2(), card.serviceCode, card.expiry,
                new AccountInfo(maskedPan(), ISOUtils.hexString(sha1(card.pan.getBytes()))));
    }

    private byte[] track2() {
        String t2 = card.pan + "D" + card.expiry + card.serviceCode + "00000";
        return ISOUtils.hex2byte(t2.length() % 2 == 1 ? t2 + "F" : t2);
    }

    private String maskedPan() {
        return card.pan.substring(0, 6) + "******" + card.pan.substring(card.pan.length() - 4);
    }

    // PIN

    @Override
    public void startStandardPinInput(WorkingKey key, PinManageType manageType, AccountInputType inputType,
                                      String acctHash, int maxLen, byte[] padding, boolean enterEnabled, String msg,
                                      long timeout, TimeUnit unit, final DeviceEventListener<PinInputEvent> listener) {
        display = msg;
        later(new Runnable() {
            public void run() {
                String pin = System.getProperty("newland.pin", "1234");
                if (pin.equals("cancel")) {
                    listener.onEvent(new PinInputEvent(false, true, null, null, null), null);
                } else {
                    byte[] ksn = nextKsn();
                    listener.onEvent(new PinInputEvent(true, false, null, pinBlock(pin, ksn), ksn), null);
                }
            }
        });
    }

    /** ISO 9564 format 0 PIN block, enciphered under the DUKPT PIN key of the KSN. */
    private byte[] pinBlock(String pin, byte[] ksn) {
        String pinField = String.format("0%d%s", pin.length(), pin);
        while (pinField.length() < 16) {
            pinField += "F";
        }
        String pan = card.pan.substring(card.pan.length() - 13, card.pan.length() - 1);
        byte[] block = Dukpt.xor(ISOUtils.hex2byte(pinField), ISOUtils.hex2byte("0000" + pan));
        return Dukpt.cipher(true, Dukpt.key(reader.dukptKey, ksn, Dukpt.PIN), block);
    }

    private synchronized byte[] nextKsn() {
        reader.counter++;
        return Dukpt.ksn(reader.serial, reader.counter);
    }

    @Override
    public PublicKey getPublicKey(LoadPKType type, int index) {
        try {
            if (reader.rsa == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                reader.rsa = generator.generateKeyPair();
            }
        } catch (Exception e) {
            return null;
        }
        byte[] modulus = ((RSAPublicKey) reader.rsa.getPublic()).getModulus().toByteArray();
        return new PublicKey(modulus[0] == 0 ? Arrays.copyOfRange(modulus, 1, modulus.length) : modulus);
    }

    /** Opens the envelope (RSA): the 16-byte key and its 3-byte check value (the key's encryption of zeros). */
    @Override
    public LoadDukptResultCode loadDukptKey(byte keyIndex, byte ksnIndex, byte type, byte[] envelope) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, reader.rsa.getPrivate());
            byte[] plain = rsa.doFinal(envelope);
            byte[] old = reader.dukptKey;
            reader.dukptKey = Arrays.copyOf(plain, 16);
            if (plain.length == 19 && Arrays.equals(Arrays.copyOf(Dukpt.cipher(true, reader.dukptKey, new byte[8]), 3),
                    Arrays.copyOfRange(plain, 16, 19))) {
                return LoadDukptResultCode.SUCCESS;
            }
            reader.dukptKey = old;
        } catch (Exception e) {
            // a reader without an RSA key, or an envelope not made for it
        }
        return LoadDukptResultCode.FAILED;
    }

    // EMV

    @Override
    public void setOnlinePinConfig(OnlinePinConfig config) {
    }

    @Override
    public void setPBOCEncryConfig(PBOCEncryConfig config) {
    }

    @Override
    public EmvTransController getEmvTransController(EmvControllerListener listener) {
        emvListener = listener;
        return this;
    }

    @Override
    public boolean addAID(AIDConfig config) {
        if (config.getAid() == null || config.getAid().length < 5) {
            return false;
        }
        reader.aids.put(ISOUtils.hexString(config.getAid()), config);
        return true;
    }

    /** Keeps a CA key whose checksum (SHA-1 of RID, index, modulus and exponent) is right. */
    @Override
    public boolean addCAPublicKey(byte[] rid, CAPublicKey key) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(rid, 0, rid.length);
        data.write(key.getIndex());
        data.write(key.getModulus(), 0, key.getModulus().length);
        data.write(key.getExponent(), 0, key.getExponent().length);
        if (rid.length != 5 || !Arrays.equals(sha1(data.toByteArray()), key.getChecksum())) {
            return false;
        }
        reader.caKeys.put(ISOUtils.hexString(rid) + key.getIndex(), key);
        return true;
    }

    @Override
    public void startEmv(int processType, int transactionType, BigDecimal amount, boolean forceOnline) {
        startEmv(processType, transactionType, amount, BigDecimal.ZERO, forceOnline);
    }

    /** Runs the card: application, online PIN, first GENERATE AC (online), then waits for the host's answer. */
    @Override
    public void startEmv(int processType, final int transactionType, final BigDecimal amount,
                         final BigDecimal otherAmount, boolean forceOnline) {
        later(new Runnable() {
            public void run() {
                try {
                    runCard(transactionType, amount, otherAmount);
                } catch (Exception e) {
                    if (alive) {
                        emvListener.onError(ME3xDriver.this, e);
                    }
                }
            }
        });
    }

    private void runCard(int transactionType, BigDecimal amount, BigDecimal otherAmount) throws Exception {
        EmvTransInfo info = new EmvTransInfo();
        info.setErrorcode(new byte[4]);
        if (!card.chipReadable) {
            emvListener.onFallback(info);
            return;
        }
        String pin = System.getProperty("newland.pin", "1234");
        if (pin.equals("cancel")) {
            info.setExecuteRslt(252);
            emvListener.onEmvFinished(false, info);
            return;
        }
        Date now = new Date(System.currentTimeMillis() + reader.clockOffset);
        byte[] aid = ISOUtils.hex2byte("A0000000031010");
        TLVPackage tlv = new SimpleTLVPackage();
        tlv.append(0x5f20, card.name.getBytes());
        tlv.append(0x4f, aid);
        tlv.append(0x5f24, card.expiry + "31");
        tlv.append(0x9f16, ISOUtils.hexString(String.format("%15s", reader.serial).getBytes()));
        tlv.append(0x9f21, new SimpleDateFormat("HHmmss").format(now));
        tlv.append(0x9a, new SimpleDateFormat("yyMMdd").format(now));
        tlv.append(0x9f02, n12(amount));
        tlv.append(0x9f03, n12(otherAmount));
        tlv.append(0x9f34, "420300");
        tlv.append(0x9f12, "CHIP CARD".getBytes());
        tlv.append(0x9f06, aid);
        tlv.append(0x5f30, "0" + card.serviceCode);
        tlv.append(0x9f4e, "MPOS MERCHANT".getBytes());
        tlv.append(0x5a, card.pan);
        tlv.append(0x57, track2());
        tlv.append(0x9c, String.format("%02d", transactionType % 100));
        tlv.append(0x9f26, sha1((reader.serial + now.getTime()).getBytes()));
        info.setExternalPackage(tlv);
        info.setCardNo(card.pan);
        info.setTrack_2_eqv_data(track2());
        byte[] ksn = nextKsn();
        info.setKsn(Dukpt.concat(ksn, ksn));
        info.setOnLinePin(pinBlock(pin, ksn));
        info.setPboc_55_DATA(Dukpt.cipher(true, Dukpt.key(reader.dukptKey, ksn, Dukpt.DATA), tlv.pack()));
        emvListener.onRequestOnline(this, info);
        SecondIssuanceRequest answer = issuance.poll(60, TimeUnit.SECONDS);
        if (!alive) {
            return;
        }
        if (answer == null) {
            throw new DeviceRTException(-1, "EMV process timeout");
        }
        boolean approved = "00".equals(answer.getAuthorisationResponseCode())
                && answer.getIssuerAuthenticationData() != null;
        if (answer.getIssuerScriptTemplate1() != null || answer.getIssuerScriptTemplate2() != null) {
            info.setScriptExecuteRslt(ISOUtils.hex2byte("2000000000"));
        }
        info.setExecuteRslt(approved ? 0 : 2);
        emvListener.onEmvFinished(approved, info);
    }

    @Override
    public void secondIssuance(SecondIssuanceRequest request) {
        issuance.offer(request);
    }

    private static String n12(BigDecimal amount) {
        return String.format("%012d", amount.movePointRight(2).longValue());
    }

    private static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
