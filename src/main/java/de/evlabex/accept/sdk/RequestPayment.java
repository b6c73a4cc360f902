/*
 * Collects one payment's state (items, currency, a fixed or percentage tip, service charge, card
 * data, location, note) and turns it into a multipart form whose fields are all named
 * "payment[...]". Money is held as BigDecimal with two decimals and sent as integer minor units,
 * so 23.50 is sent as "2350". validate() should be called before getFormEntity(); both read static
 * settings from AcceptSDK as well as this object's fields. These settings include gratuity type,
 * discount, signature bytes, payment method and terminal info, so they must be set before the form
 * is built. The item-list mutators, getItems and getTotalAmount synchronize on paymentLock.
 */
package de.evlabex.accept.sdk;

import android.location.Location;
import android.text.TextUtils;

import de.evlabex.accept.sdk.model.CashBackItem;
import de.evlabex.accept.sdk.model.PaymentItem;
import de.evlabex.accept.sdk.model.TerminalInfo;
import de.evlabex.accept.sdk.swiper.Card;
import de.evlabex.accept.sdk.util.CardsUtils;
import de.evlabex.accept.sdk.util.TaxUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Package-private; one instance holds the data of a single payment request.
 */
class RequestPayment {

    /**
     * The signature is sent as a file part under this name and MIME type.
     */
    public static final String SIGNATURE_FILE_NAME = "signature.png";
    public static final String SIGNATURE_MIME_TYPE = "image/png";

    /**
     * Form keys; getFormEntity wraps each with payBracket, so "cnp_merchant_id" is sent as
     * "payment[cnp_merchant_id]".
     */
    private static final String MERCHANT_ID = "cnp_merchant_id";
    private static final String TERMINAL_ID_KEY = "cnp_terminal_id";
    private static final String APPLICATION_ID = "cnp_application_id";
    private static final String APPLICATION_LABEL = "cnp_application_label";
    private static final String TVR_KEY = "cnp_tvr";
    private static final String TSI_KEY = "cnp_tsi";
    private static final String PIN_INPUT_CAPABILITY = "cnp_pin_input_length_capability";
    private static final String POS_ENTRY_MODE = "cnp_entry_mode";
    private static final String CARD_ENCODED_DATA = "card_encoded_data";
    private static final String CARD_NUMBER = "card_number";
    private static final String AUTHORIZATION_METHOD = "authorization_method";
    private static final String COUNTRY_CODE = "country_code";
    private static final String NET_TAXATION = "net_taxation";
    private static final String CARD_HOLDER_FIRST_NAME = "card_holder_first_name";
    private static final String CARD_HOLDER_LAST_NAME = "card_holder_last_name";
    private static final String UNIQUE_ID = "unique_id";
    private static final String NOTE = "note";
    private static final String ALIPAY_CONSUMER_ID = "ali_consumerid";
    private static final String TIP = "tip";
    private static final String TIP_TAX_RATE = "tip_tax_rate";
    private static final String DISCOUNT = "discount";
    private static final String SERVICE_CHARGE = "service_charge_amount";
    private static final String SERVICE_CHARGE_HIDDEN = "service_charge_hidden";
    private static final String SERVICE_CHARGE_TAX_RATE = "service_charge_tax_rate";
    private static final String TAX_HIDDEN = "tax_hidden";
    private static final String LAT = "lat";
    private static final String LNG = "lng";
    public static final String AMOUNT = "amount";
    public static final String CURRENCY = "currency";
    public static final String TRANSACTION_TYPE = "transaction_type";
    private static final String CREDIT_CARD = "credit_card";
    private static final String DEVICE_TYPE = "device_type";
    public static final String SIGNATURE = "signature";
    static final String ONLINE_INDICATOR = "online_indicator";
    static final String EXPECTS_TC = "expects_tc";
    private static final String TERMINAL_SERIAL_NUMBER = "terminal_serial_number";
    private static final String ALIPAY = "alipay";
    private static final String EFT_CARD = "eft_card";
    private static final String CAPTURE_ACTION = "capture_action";
    /**
     * Sent as capture_action: "1" when the card is both online and Maestro, "0" for any other
     * card.
     */
    private static final String VALUE_CAPTURE_ACTION_CAPTURE = "0";
    private static final String VALUE_CAPTURE_ACTION_TRANSACTION_UPDATE = "1";

    private static final String ISSUER_RESPONSE_CODE = "cnp_issuer_response_code";
    private static final String TRANSACTION_CERTIFICATE = "cnp_transaction_certificate";

    private static final String CALLBACK_URL = "callback_url";

    /**
     * Static, so a URL set once is shared by every instance and sent as callback_url in each form
     * built while it is non-null.
     */
    protected static String callbackURL = null;
    protected CashBackItem cashBackItem;

    /**
     * Guards replacement and mutation of the item list together with getTotalAmount.
     */
    protected Object paymentLock = new Object();
    protected String id = null;
    protected AcceptSDK.TransactionType transactionType = null;
    protected List<PaymentItem> items = null;
    protected Location location = null;

    protected String currency = null;
    /**
     * tip and tipPercent are mutually exclusive; each setter clears the other, and getTip prefers
     * tip if both are somehow set.
     */
    protected BigDecimal tip = null;
    protected Float tipPercent = null;
    protected String note = null;
    protected BigDecimal serviceCharge = null;

    protected Card cardDetails = null;

    /**
     * Sent as tip_tax_rate in Float.toString form, for example "19.0".
     */
    protected float tipTaxRate = 0;
    /**
     * When false, item totals are computed as gross amounts, since getAmount passes !netTaxation
     * to TaxUtils.
     */
    protected boolean netTaxation = false;
    protected String countryCode = null;
    protected boolean isAuthorize = false;
    /**
     * getFormEntity sends the consumer ID from AcceptSDK.getAlipayCustomerCode(), not this field.
     */
    protected String alipayCustomerCode = null;
    /**
     * getDiscountAmount uses this field, while getAmount and getFormEntity read the discount from
     * AcceptSDK.
     */
    protected Float discount = null;
    protected String usage = null;


    /**
     * Defaults to a card payment with an empty item list; a null or empty id means no unique_id
     * part is sent.
     */
    RequestPayment(String id) {
        this.id = id;
        this.transactionType = AcceptSDK.TransactionType.CARD_PAYMENT;
        this.items = new ArrayList<>();
    }

    @Override
    public String toString() {
        // Builds a multi-line debug dump, listing each item as "> note : totalPrice".
        String msg = "TransactionType: " + transactionType + "\n" +
                "GratuityType: " + AcceptSDK.getGratuityType() + "\n" +
                "items: (" + items.getClass().toString() + ")\n";
        if(items != null) {
            for(PaymentItem item : items) {
                msg += "> " + item.getNote() + " : " + item.getTotalPrice() + "\n";
            }
        }
        msg += "location: " + location + "\n" +
                "currency: " + currency + "\n" +
                "tip: " + tip + "\n" +
                "serviceCharge: " + serviceCharge + "\n" +
                "cardDetails: " + cardDetails;

        msg += "\ttipTaxRate: " + getTipTaxRate();

        return msg;
    }



    public CashBackItem getCashBackItem() {
        return cashBackItem;
    }

    public void setCashBackItem(CashBackItem cashBackItem) {
        this.cashBackItem = cashBackItem;
    }


    protected String getID() {
        return id;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes made by the caller show up
     * here; null is allowed and is replaced lazily by an empty list.
     */
    protected void setPaymentItems(List<PaymentItem> borrowedItems) {
        synchronized (paymentLock) {
            this.items = borrowedItems;
        }
    }

    /**
     * Creates the list on first use, so adding works even after setPaymentItems(null).
     */
    protected void addPaymentItem(PaymentItem item) {
        synchronized (paymentLock) {
            if(this.items == null)
                this.items = new ArrayList<>();

            this.items.add(item);
        }
    }

    /**
     * List.remove(Object) drops the first element equal to the given item; removing an absent item
     * leaves the list unchanged.
     */
    protected void removePaymentItem(PaymentItem item) {
        synchronized (paymentLock) {
            if(this.items == null)
                this.items = new ArrayList<>();

            this.items.remove(item);
        }
    }

    /**
     * Returns the live list, never null, so callers mutating it bypass paymentLock.
     */
    protected List<PaymentItem> getItems() {
        synchronized (paymentLock) {
            if(items == null) {
                items = new ArrayList<>();
            }
            return items;
        }
    }

    protected void setCardDetails(Card swipedCard) {
        this.cardDetails = swipedCard;
    }

    protected Card getCardDetails() { return this.cardDetails; }

    protected String getNote() {
        return note;
    }

    protected void setNote(String note) {
        this.note = note;
    }

    protected void setLocation(Location location) {
        this.location = location;
    }

    protected Location getLocation() {
        return location;
    }

    /**
     * Static; affects every instance built afterwards.
     */
    protected static void setCallbackURL(String url) {
        callbackURL = url;
    }

    protected static String getCallbackURL(){
        return callbackURL;
    }

    protected void setCurrency(String currency) {
        this.currency = currency;
    }

    protected String getCurrency() {
        return currency;
    }

    protected void setTransactionType(AcceptSDK.TransactionType type) {
        this.transactionType = type;
    }

    protected AcceptSDK.TransactionType getTransactionType() {
        return this.transactionType;
    }

    protected void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    protected String getCountryCode() {
        return this.countryCode;
    }

    protected void setAuthorizeFlag(boolean isAuthorize) {
        this.isAuthorize = isAuthorize;
    }

    protected boolean getAuthorizeFlag() {
        return this.isAuthorize;
    }

    protected void setAlipayCustomerCode(String customerCode){
        this.alipayCustomerCode = customerCode;
    }

    protected String getAlipayCustomerCode(){
        return this.alipayCustomerCode;
    }
    public String getUsage() {
		return usage;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}

    /**
     * Clears any percentage and rounds half-even to cents: 1.005 becomes 1.00 and 1.015 becomes
     * 1.02. tip must not be null.
     */
    protected void setTip(BigDecimal tip) {
        this.tipPercent = null;
        this.tip = tip.setScale(2, RoundingMode.HALF_EVEN);
    }

    /**
     * The tip amount is then computed on every getTip call from the current item amount, so it
     * follows later item changes.
     */
    protected void setTipPercent(float tipPercent) {
        this.tip = null;
        this.tipPercent = tipPercent;
    }

    protected float getTipTaxRate() { return tipTaxRate;}
    protected void setTipTaxRate(float rate) { this.tipTaxRate = rate; }
    protected boolean getNetTaxation() { return netTaxation;}
    protected void setNetTaxation(boolean netTaxation) { this.netTaxation = netTaxation; }

    /**
     * Precedence: fixed tip, then tipPercent times getAmount (items only, without service charge),
     * then 0.00. The percentage is a fraction, so 0.1f on 20.00 items gives 2.0000000298... via
     * new BigDecimal(float), which rounds to 2.00.
     */
    protected BigDecimal getTip() {
        if(tip != null) {
            return tip.setScale(2, RoundingMode.HALF_EVEN);
        }
        else if (tipPercent != null) {
            BigDecimal totalAmount = this.getAmount();
            BigDecimal tipAmount = totalAmount.multiply(new BigDecimal(this.tipPercent));
            return tipAmount.setScale(2, RoundingMode.HALF_EVEN);
        }
        else {
            return new BigDecimal("0").setScale(2);
        }
    }

    /**
     * Truncates toward zero to cents, so 3.459 becomes 3.45; the value is logged first, and a null
     * argument fails at setScale.
     */
    protected void setServiceCharge(BigDecimal serviceCharge) {
        L.v(this, "serviceCharge: " + serviceCharge);
        this.serviceCharge = serviceCharge.setScale(2, RoundingMode.DOWN);
    }

    /**
     * An unset service charge reads as 0.00, so totals and form parts never see null.
     */
    protected BigDecimal getServiceCharge() {
        if(serviceCharge == null)
            return new BigDecimal("0").setScale(2);
        return serviceCharge;
    }

    public Float getDiscount() {
        return discount;
    }

    /**
     * Returns BigDecimal.ZERO (scale 0) when no discount is set; otherwise TaxUtils computes it
     * over the current items.
     */
    public BigDecimal getDiscountAmount(boolean taxIncluded) {
        if (discount == null) return BigDecimal.ZERO;

        return TaxUtils.getDiscountAmount(discount, taxIncluded, items);
    }

    public void setDiscount(Float discount) {
        this.discount = discount;
    }

    /**
     * Sums the items through TaxUtils as gross unless net taxation is on, applying AcceptSDK's
     * discount converted by discountToDecimal. A null list logs a warning and yields 0.00. Reads
     * items without taking paymentLock.
     */
    protected BigDecimal getAmount() {
        BigDecimal amount = new BigDecimal("0").setScale(2);
        if (items == null) {
            L.w(AcceptSDK.TAG, "called RequestPayment.getTotalAmount before setting items list");
        } else {
            Float discount = AcceptSDK.getDiscount();
            amount = TaxUtils.getTotalItemsAmount(
                    items,
                    !getNetTaxation(),
                    (discount != null) ? TaxUtils.discountToDecimal(discount) : null
            );
        }
        return amount;
    }

    /**
     * Adds gratuity according to AcceptSDK's gratuity type. With items 20.00, tip 2.00 and service
     * charge 1.50: TIP gives 22.00, SERVICE_CHARGE 21.50, TIP_AND_SERVICE_CHARGE 23.50, and any
     * other type 20.00. Tip and service charge are read in every case.
     */
    protected BigDecimal getTotalAmount() {
        synchronized (paymentLock) {
            BigDecimal amount = getAmount();

            BigDecimal tipAsMoney = getTip();
            BigDecimal serviceChargeAsMoney = getServiceCharge();

            if (AcceptSDK.getGratuityType() == AcceptSDK.GratuityType.TIP) {
                amount = amount.add(tipAsMoney);
            } else if (AcceptSDK.getGratuityType() == AcceptSDK.GratuityType.SERVICE_CHARGE) {
                amount = amount.add(serviceChargeAsMoney);
            } else if (AcceptSDK.getGratuityType() == AcceptSDK.GratuityType.TIP_AND_SERVICE_CHARGE) {
                amount = amount.add(tipAsMoney).add(serviceChargeAsMoney);
            }
            // The log shows both the decimal amount and its minor-unit integer, for example "23.50
            // : 2350".
            L.v(AcceptSDK.TAG, "amount: " + amount.toString() + " : " + Integer.toString(amount.scaleByPowerOfTen(2).intValue()));
            return amount;
        }
    }

    /**
     * Checks run in a fixed order and the first failure is returned; success is set first so that
     * a request passing all checks reports success.
     */
    public ApiResult validate() {
        ApiResult result = new ApiResult();
        result.success();

        // A null list and an empty list both report ItemsNotSet, but currency is checked between
        // them, so a null currency with an empty list reports CurrencyNotSet.
        if(items == null) {
            result.fail(ApiResult.Fail.ItemsNotSet);
            return result;
        } else if(currency == null) {
            result.fail(ApiResult.Fail.CurrencyNotSet);
            return result;
        }

        if(items != null && items.size() <= 0) {
            result.fail(ApiResult.Fail.ItemsNotSet);
            return result;
        }

        if(items != null && items.size() > 0) {
            for(PaymentItem pi : items) {
                // compareTo >= 0 means a price of exactly zero fails too; price, quantity and tax
                // rate failures all report ItemLessThanZero.
                if(BigDecimal.ZERO.compareTo(pi.getPrice()) >= 0) {
                    result.fail(ApiResult.Fail.ItemLessThanZero);
                    return result;
                }
                if(pi.getQuantity() <= 0) {
                    result.fail(ApiResult.Fail.ItemLessThanZero);
                    return result;
                }
                if(pi.getTaxRate() < 0) {
                    result.fail(ApiResult.Fail.ItemLessThanZero);
                    return result;
                }
            }
        }

        if(transactionType == null) {
            result.fail(ApiResult.Fail.TransactionTypeNotSet);
            return result;
        }

        // The signature is looked up in AcceptSDK, not in this object, and is required only for
        // CARD_PAYMENT.
        if(transactionType == AcceptSDK.TransactionType.CARD_PAYMENT && AcceptSDK.getSignatureBytes() == null) {
            result.fail(ApiResult.Fail.SignatureNotSet);
            return result;
        }

        if(transactionType == AcceptSDK.TransactionType.CARD_PAYMENT && cardDetails == null) {
            result.fail(ApiResult.Fail.CardDataNotSet);
            return result;
        }

        // fail if tip inputted but negative
        if(getTip().compareTo(BigDecimal.ZERO) < 0) {
            result.fail(ApiResult.Fail.TipLessThanZero);
            return result;
        }

        return result;
    }

    /**
     * Adds parts in a fixed order. An UnsupportedEncodingException is logged and the entity is
     * returned with only the parts added before it.
     */
    public MultipartEntity getFormEntity() {
        MultipartEntity entity =  new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        try {
            if(!TextUtils.isEmpty(getID()))
                entity.addPart(payBracket(UNIQUE_ID), new StringBody(getID()));

            // toBigInteger drops any fraction beyond cents, so 23.505 would be sent as "2350".
            entity.addPart(payBracket(AMOUNT), new StringBody(getTotalAmount().scaleByPowerOfTen(2).toBigInteger().toString()));

            // Falls back to AcceptSDK's currency when this request's currency is null or empty.
            String currencyCode = getCurrency();
            if (TextUtils.isEmpty(currencyCode))
                currencyCode = AcceptSDK.getCurrency();

            entity.addPart(payBracket(CURRENCY),
                    new StringBody(currencyCode));

            // Coordinates are sent only for a fix that reports accuracy.
            if(location != null && location.hasAccuracy()) {
                entity.addPart(payBracket(LAT), new StringBody(Double.toString(location.getLatitude())));
                entity.addPart(payBracket(LNG), new StringBody(Double.toString(location.getLongitude())));
            }

            if(callbackURL != null) {
                L.d(this,"adding callback url: "+callbackURL);
                entity.addPart(payBracket(CALLBACK_URL), new StringBody(callbackURL));
            }

            // The tip is always sent, even when the gratuity type leaves it out of the total, and
            // is "0" when no tip is set.
            entity.addPart(payBracket(TIP), new StringBody(Integer.toString((getTip().scaleByPowerOfTen(2).intValue()))));
            entity.addPart(payBracket(TIP_TAX_RATE), new StringBody(Float.toString(getTipTaxRate())));
            entity.addPart(payBracket(NET_TAXATION), new StringBody(getNetTaxation() ? "1" : "0"));

            if(this.note != null) {
                entity.addPart(payBracket(NOTE), new StringBody(this.note));
            }

            L.d("SC", "AcceptSDK.getGratuityType(): " + AcceptSDK.getGratuityType());

            // Service charge parts are added only when the gratuity type includes a service
            // charge.
            if (AcceptSDK.getGratuityType() == AcceptSDK.GratuityType.SERVICE_CHARGE || AcceptSDK.getGratuityType() == AcceptSDK.GratuityType.TIP_AND_SERVICE_CHARGE) {

                L.d("SC", "AcceptSDK.getPaymentNetTaxation(): " + AcceptSDK.getPaymentNetTaxation());

                // On this path the merchant's service charge tax rate is sent. With net taxation,
                // the stored gross charge is reduced by that rate through
                // TaxUtils.getPaymentItemNetto before being sent in minor units.
                if(AcceptSDK.shouldAddServiceChargeBecauseOfMerchantCategoryCode()) {
                    // add the service charge tax rate to the post
                    entity.addPart(payBracket(SERVICE_CHARGE_TAX_RATE),
                            new StringBody(String.valueOf(AcceptSDK.getMerchantServiceChargeTax())));

                    if (AcceptSDK.getPaymentNetTaxation()) {

                        //subtract service charge tax from service charge amount
                        BigDecimal serviceChargeNetAmount = TaxUtils.getPaymentItemNetto(
                                getServiceCharge(),
                                AcceptSDK.getMerchantServiceChargeTax(),
                                true
                        );
                        entity.addPart(payBracket(SERVICE_CHARGE),
                                new StringBody(
                                        Integer.toString(serviceChargeNetAmount.scaleByPowerOfTen(2).intValue())
                                )
                        );
                    } else {
                        entity.addPart(payBracket(SERVICE_CHARGE),
                                new StringBody(
                                        Integer.toString(getServiceCharge().scaleByPowerOfTen(2).intValue())
                                )
                        );
                    }
                } else {
                    // Without the merchant-category path, the gross charge is sent unless net
                    // taxation is on. In that case the net charge is computed again from
                    // AcceptSDK's service charge percent, items and tax preferences rather than
                    // from this.serviceCharge.
                    if (!AcceptSDK.getPaymentNetTaxation()) {
                        entity.addPart(payBracket(SERVICE_CHARGE),
                                new StringBody(
                                        Integer.toString(getServiceCharge().scaleByPowerOfTen(2).intValue())
                                )
                        );
                    } else {
                        entity.addPart(payBracket(SERVICE_CHARGE),
                                new StringBody(
                                        Integer.toString(TaxUtils.getServiceChargeNetAmount(
                                                AcceptSDK.getServiceChargePercent(),
                                                AcceptSDK.getPaymentItems(),
                                                !AcceptSDK.getPaymentNetTaxation(),
                                                AcceptSDK.getPrefTaxArray()).scaleByPowerOfTen(2).intValue())
                                )
                        );
                    }
                }

                if(AcceptSDK.getGratuityType() == AcceptSDK.GratuityType.NONE) {
                    entity.addPart(payBracket(SERVICE_CHARGE_HIDDEN), new StringBody("true"));
                } else if (AcceptSDK.getGratuityType() == AcceptSDK.GratuityType.TIP) {
                    entity.addPart(payBracket(SERVICE_CHARGE_HIDDEN), new StringBody("true"));
                } else if (AcceptSDK.getGratuityType() == AcceptSDK.GratuityType.SERVICE_CHARGE || AcceptSDK.getGratuityType() == AcceptSDK.GratuityType.TIP_AND_SERVICE_CHARGE) {
                    entity.addPart(payBracket(SERVICE_CHARGE_HIDDEN), new StringBody("false"));
                }

                L.d("SC", "SC amount: " + getServiceCharge() + ", AcceptSDK.getGratuityType(): " + AcceptSDK.getGratuityType());
            }

            // Swiper payments send the swiper info as device_type only when it contains "optima"
            // (case-sensitive); terminal payments send the CNP controller's device type when a
            // controller and type exist.
            if(AcceptSDK.getPaymentMethod() == AcceptSDK.PaymentMethod.SWIPER) {
                String deviceName = AcceptSDK.getSwiper().getSwiperInfo();
                if(deviceName != null && deviceName.contains("optima")) {
                    entity.addPart(payBracket(DEVICE_TYPE), new StringBody(deviceName));
                }
            } else if(AcceptSDK.getPaymentMethod() == AcceptSDK.PaymentMethod.TERMINAL) {
                String deviceType = (AcceptSDK.getCNPController() == null) ? null : AcceptSDK.getCNPController().getDeviceType();
                if(deviceType != null) {
                    entity.addPart(payBracket(DEVICE_TYPE), new StringBody(deviceType));
                }
            }

            // The serial number is sent only when terminal info exists and its serial number is
            // non-empty.
            TerminalInfo terminalInfo = AcceptSDK.getTerminalInfo();
            if (terminalInfo != null && !TextUtils.isEmpty(terminalInfo.serialNumber)) {
                entity.addPart(payBracket(TERMINAL_SERIAL_NUMBER), new StringBody(terminalInfo.serialNumber));
            }

            // tax_hidden is only ever sent as "true"; when tax is not included the part is left
            // out.
            if(AcceptSDK.isTaxIncluded()) {
                entity.addPart(payBracket(TAX_HIDDEN), new StringBody("true"));
            }

            // Every item adds four parts sharing the names payment[items][][...], so the receiver
            // must group them by order. gross_price is the unit price in truncated minor units,
            // and only note and tax rate get an explicit UTF-8 charset.
            if(items.size() > 0) {
                for(PaymentItem pi : items) {
                    entity.addPart(payBracket("items") + "[][gross_price]", new StringBody(pi.getPrice().scaleByPowerOfTen(2).toBigInteger().toString()));
                    entity.addPart(payBracket("items") + "[][quantity]", new StringBody(Integer.toString(pi.getQuantity())));

                    String itemNote = pi.getNote();
                    // For Alipay, an empty item note is replaced by a localized fallback string;
                    // if that string is empty too, the item's own note is kept.
                    if(transactionType != null && AcceptSDK.TransactionType.ALIPAY_PAYMENT.equals(transactionType) && TextUtils.isEmpty(itemNote)) {
                        itemNote = AcceptSDK.getContext().getString(R.string.acceptsdk_alipay_payment_note_fallback);
                        if(TextUtils.isEmpty(itemNote)) {
                            itemNote = pi.getNote();
                        }
                    }

                    entity.addPart(payBracket("items") + "[][note]", new StringBody(itemNote, Charset.forName("UTF-8")));
                    entity.addPart(payBracket("items") + "[][tax_rate]", new StringBody(Float.toString(pi.getTaxRate()), Charset.forName("UTF-8")));
                }
            }

            // Later checks override earlier ones: the default is the lower-cased enum name, an EFT
            // card or SEPA gives eft_card, and Alipay gives alipay. An Amex card gives credit_card
            // and wins over all of them, so CARD_PAYMENT with an EFT card sends "eft_card".
            if(transactionType != null) {
                StringBody tmp = new StringBody(transactionType.toString().toLowerCase());
                if(cardDetails != null && cardDetails.isEft()) {
                    tmp = new StringBody(EFT_CARD);
                }
                if(AcceptSDK.TransactionType.SEPA_PAYMENT.equals(transactionType)) {
                    tmp = new StringBody(EFT_CARD);
                }
                if(AcceptSDK.TransactionType.ALIPAY_PAYMENT.equals(transactionType)) {
                    tmp = new StringBody(ALIPAY);
                    // The consumer ID comes from AcceptSDK, not from this object's
                    // alipayCustomerCode.
                    entity.addPart(payBracket(ALIPAY_CONSUMER_ID), new StringBody(AcceptSDK.getAlipayCustomerCode()));
                }
                if(cardDetails != null && cardDetails.isAmex()) {
                    tmp = new StringBody(CREDIT_CARD);
                }
                entity.addPart(payBracket(TRANSACTION_TYPE), tmp);
            }

            // EMV fields from the card are sent only when non-empty; the application ID is
            // upper-cased first.
            if(cardDetails != null) {
                if (!TextUtils.isEmpty(cardDetails.getApplicationID())) {
                    entity.addPart(payBracket(APPLICATION_ID), new StringBody(cardDetails.getApplicationID().toUpperCase()));
                }

                if(!TextUtils.isEmpty(cardDetails.getApplicationLabel())) {
                    entity.addPart(payBracket(APPLICATION_LABEL), new StringBody(cardDetails.getApplicationLabel()));
                }

                if(!TextUtils.isEmpty(cardDetails.getMerchantID())) {
                    entity.addPart(payBracket(MERCHANT_ID), new StringBody(cardDetails.getMerchantID()));
                }

                if(!TextUtils.isEmpty(cardDetails.getTerminalVerificationResult())) {
                    entity.addPart(payBracket(TVR_KEY), new StringBody(cardDetails.getTerminalVerificationResult()));
                }

                if(!TextUtils.isEmpty(cardDetails.getTerminalID())) {
                    entity.addPart(payBracket(TERMINAL_ID_KEY), new StringBody(cardDetails.getTerminalID()));
                }

                if(!TextUtils.isEmpty(cardDetails.getTransactionStatusInfo())) {
                    entity.addPart(payBracket(TSI_KEY), new StringBody(cardDetails.getTransactionStatusInfo()));
                }

                if(!TextUtils.isEmpty(cardDetails.getPinInputCapability())) {
                    entity.addPart(payBracket(PIN_INPUT_CAPABILITY), new StringBody(cardDetails.getPinInputCapability()));
                }

                if(!TextUtils.isEmpty(cardDetails.getPOSEntryMode())) {
                    entity.addPart(payBracket(POS_ENTRY_MODE), new StringBody(cardDetails.getPOSEntryMode()));
                }

                // Whenever card details exist, this constant issuer response code is sent.
                entity.addPart(payBracket(ISSUER_RESPONSE_CODE), new StringBody("Y1"));

                if(cardDetails.isOnlineTransaction() && cardDetails.isMaestroCard()) {
                    entity.addPart(payBracket(CAPTURE_ACTION), new StringBody(VALUE_CAPTURE_ACTION_TRANSACTION_UPDATE));
                } else {
                    entity.addPart(payBracket(CAPTURE_ACTION), new StringBody(VALUE_CAPTURE_ACTION_CAPTURE));
                }

                if(!TextUtils.isEmpty(cardDetails.getTransactionCertificate())) {
                    entity.addPart(payBracket(TRANSACTION_CERTIFICATE), new StringBody(cardDetails.getTransactionCertificate()));
                }
            }


            // For an unencrypted EFT card, sends the five characters that start at index 3 of the
            // card number. The number must therefore have at least 8 characters, or substring
            // throws.
            if (transactionType != AcceptSDK.TransactionType.CASH_PAYMENT) {
                if (cardDetails != null && cardDetails.isEft() && !cardDetails.isEncrypted()) {
                    entity.addPart(payBracket("pan"), new StringBody(cardDetails.getCardNumber().substring(3).substring(0, 5)));
                }
            }

            // Every non-cash request sends holder names and card_number. The names default to "a."
            // and "n." when there is no card or its holder name is empty, and card_number is ""
            // when no number applies.
            if(transactionType != AcceptSDK.TransactionType.CASH_PAYMENT) {

                String cHFirstName = "a.";
                String cHLastName = "n.";
                String cardNumber = "";

                if (cardDetails != null) {
                    if (cardDetails.getCardHolderName() != null && cardDetails.getCardHolderName().length() > 0) {
                        cHFirstName = cardDetails.getCardHolderFirstName();
                        cHLastName = cardDetails.getCardHolderLastName();
                    }
                }

                entity.addPart(payBracket(CARD_HOLDER_FIRST_NAME), new StringBody(cHFirstName));
                entity.addPart(payBracket(CARD_HOLDER_LAST_NAME), new StringBody(cHLastName));

                if(cardDetails != null) {
                    if((cardDetails.getCardNumber() != null && !cardDetails.isEft()) ||
                       (cardDetails.getEftCardNumber() != null && cardDetails.isEft())) {

                        // EFT cards prefer the EFT number and fall back to the regular number when
                        // it is empty; other cards start from "" and so always take the regular
                        // number.
                        if(cardDetails.isEft()) {
                            cardNumber = cardDetails.getEftCardNumber();
                        }
                        if(cardNumber == null || cardNumber.length() == 0) {
                            cardNumber = cardDetails.getCardNumber();
                        }
                    }
                }
                entity.addPart(payBracket(CARD_NUMBER), new StringBody(cardNumber));
            }

            // The country code is added for every request, whatever the transaction type.
            entity.addPart(payBracket(COUNTRY_CODE), new StringBody(getCountryCode()));

            // Encrypted non-cash cards send the masked card string. A RuPay card, detected from
            // number and AID, also gets card_type "rupay" and a POS data code built from entry
            // mode, signature presence and PIN presence.
            if(transactionType != AcceptSDK.TransactionType.CASH_PAYMENT && cardDetails != null && cardDetails.isEncrypted()) {
                entity.addPart(payBracket(CARD_ENCODED_DATA), new StringBody(cardDetails.getMaskedString()));

                /* START TO ACCESS RUPAY PRIVATE DATA FIELD */

                String cardAID = cardDetails.getApplicationID();
                String cardNumber = cardDetails.getCardNumber();

                boolean isRuPay = CardsUtils.isRuPayCard(cardNumber, cardAID);

                if (isRuPay) {
                    entity.addPart(payBracket("card_type"), new StringBody("rupay"));

                    boolean isSignatureSet = (AcceptSDK.getSignatureBytes() != null);
                    boolean isPINEncrypted = (cardDetails != null && cardDetails.hasPIN());

                    String rupayPrivateDataCode = CardsUtils.getDE61ForRuPayCard(cardDetails.getPOSEntryMode(), isSignatureSet, isPINEncrypted);
                    entity.addPart(payBracket("custom_fields") + "[RuPayPosDataCode]", new StringBody(rupayPrivateDataCode));
                }

                /* END TO ACCESS RUPAY PRIVATE DATA FIELD */

            }

            // "1" when there is no card or the card reports an online transaction, so cash
            // payments without card details are marked online.
            entity.addPart(payBracket(ONLINE_INDICATOR), new StringBody(cardDetails == null || cardDetails.isOnlineTransaction() ? "1": "0"));

            // The signature from AcceptSDK is attached as a PNG file part whenever present,
            // whatever the transaction type.
            byte[] signatureBytes = AcceptSDK.getSignatureBytes();
            if (signatureBytes != null) {
                L.e(this, "SIGNATURE INCLUDED");
                ByteArrayBody signaturesBytesBody = new ByteArrayBody(signatureBytes, SIGNATURE_MIME_TYPE, SIGNATURE_FILE_NAME);
                entity.addPart(payBracket(SIGNATURE), signaturesBytesBody);
            }

            // authorization_method is sent only when the authorize flag is set; otherwise the part
            // is left out.
            if(getAuthorizeFlag()) {
                entity.addPart(payBracket(AUTHORIZATION_METHOD), new StringBody("authorize"));
            }

            // expects_tc is sent for every transaction type except cash and Alipay, including a
            // null type.
            if(transactionType != AcceptSDK.TransactionType.CASH_PAYMENT && transactionType != AcceptSDK.TransactionType.ALIPAY_PAYMENT) {
                entity.addPart(payBracket(EXPECTS_TC), new StringBody("1"));
            }

            // The discount is taken from AcceptSDK, not from this object's discount field, and
            // sent in Float.toString form.
            Float discount = AcceptSDK.getDiscount();
            if(discount != null) {
                entity.addPart(payBracket(DISCOUNT), new StringBody(String.valueOf(discount)));
            }

            if(!TextUtils.isEmpty(getUsage())) {
                // The key is written out literally and equals payBracket("usage").
                entity.addPart("payment[usage]", new StringBody(usage));
            }

        } catch (UnsupportedEncodingException ex) {
            L.e(AcceptSDK.TAG, "Unsupported encoding while uploading a payment", ex);
        }

        return entity;
    }



    /**
     * Wraps a field name in the payment namespace, so "amount" becomes "payment[amount]".
     */
    public static String payBracket(String string) {
        return "payment[" + string + "]";
    }

}
