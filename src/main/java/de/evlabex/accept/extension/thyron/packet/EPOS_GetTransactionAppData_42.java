/*
 * Defines packet 42 of type EPOS_GetTransactionAppData, built with a response code the caller
 * chooses. Its data lists 21 fields: the date and amounts, then identifiers, TAC values, risk and
 * target parameters, limits, TDOL and DDOL, and finally two one-byte flag fields. Each tag is
 * 42000 plus the field's position in buildData, and getTagStringCode maps each tag to a label. Two
 * enums name the bits of the two flag bytes. The add and remove methods read the current byte
 * through getHexArray, change one bit and write a new single-byte array back.
 */
package de.evlabex.accept.extension.thyron.packet;

import de.evlabex.accept.extension.thyron.BasePacket;
import de.evlabex.accept.extension.thyron.EPOSPacket;
import de.evlabex.accept.extension.thyron.Field;
import de.evlabex.accept.extension.thyron.PacketType;
import de.evlabex.accept.extension.thyron.fields.AlphaField;
import de.evlabex.accept.extension.thyron.fields.BigDecimalField;
import de.evlabex.accept.extension.thyron.fields.DateField;
import de.evlabex.accept.extension.thyron.fields.HexField;
import de.evlabex.accept.extension.thyron.fields.LongField;
import de.evlabex.accept.sdk.L;

@SuppressWarnings("WeakerAccess")
public class EPOS_GetTransactionAppData_42 extends EPOSPacket {

    public static final int TAG_GETAPP_DATE = 42000;
    public static final int TAG_GETAPP_TRANSACTION_TYPE = 42001;
    public static final int TAG_GETAPP_AMOUNT = 42002;
    public static final int TAG_GETAPP_OTHER_AMOUNT = 42003;
    public static final int TAG_GETAPP_ACQUIRER_ID = 42004;
    public static final int TAG_GETAPP_TERMINAL_ID = 42005;
    public static final int TAG_GETAPP_MERCHANT_ID = 42006;
    public static final int TAG_GETAPP_APP_VERSION_NO = 42007;
    public static final int TAG_GETAPP_TAC_DEFAULT = 42008;
    public static final int TAG_GETAPP_TAC_DENIAL = 42009;
    public static final int TAG_GETAPP_TAC_ONLINE = 42010;
    public static final int TAG_GETAPP_RISK_MANAGMENT = 42011;
    public static final int TAG_GETAPP_FORCE_ONLINE = 42012;
    public static final int TAG_GETAPP_TARGET_PERCENTAGE = 42013;
    public static final int TAG_GETAPP_MAX_TARGET_PERCENTAGE = 42014;
    public static final int TAG_GETAPP_THRESHOLD_VALUE = 42015;
    public static final int TAG_GETAPP_FLOOR_LIMIT = 42016;
    public static final int TAG_GETAPP_TDOL = 42017;
    public static final int TAG_GETAPP_DDOL = 42018;
    public static final int TAG_GETAPP_CONSTRAINT_CHECKS = 42019;
    public static final int TAG_GETAPP_ADDITIONAL_CONSTRAINT = 42020;

    public EPOS_GetTransactionAppData_42(BasePacket.ResponseCode responseCode) {
        super(PacketType.EPOS_GetTransactionAppData, 42, true);
        setResponseCode(responseCode);
    }

    @Override
    public boolean hasResponse() {
        return false;
    }


    @Override
    public void buildData() {
        // This order fixes the layout. Every VARIABLE_LENGTH field is followed by an addFS call,
        // while runs of fixed-size fields, such as date, type and amount or the version number and
        // three TAC fields, sit back to back.
        addField(new DateField(TAG_GETAPP_DATE, 12));
        addField(new LongField(TAG_GETAPP_TRANSACTION_TYPE, 2));
        addField(new LongField(TAG_GETAPP_AMOUNT, 12));
        addFS();
        addField(new LongField(TAG_GETAPP_OTHER_AMOUNT, 12));
        addFS();
        addField(new BigDecimalField(TAG_GETAPP_ACQUIRER_ID, Field.VARIABLE_LENGTH));
        addFS();
        addField(new AlphaField(TAG_GETAPP_TERMINAL_ID, 8));
        addField(new AlphaField(TAG_GETAPP_MERCHANT_ID, Field.VARIABLE_LENGTH));
        addFS();
        addField(new AlphaField(TAG_GETAPP_APP_VERSION_NO, 4));
        addField(new AlphaField(TAG_GETAPP_TAC_DEFAULT, 10));
        addField(new AlphaField(TAG_GETAPP_TAC_DENIAL, 10));
        addField(new AlphaField(TAG_GETAPP_TAC_ONLINE, 10));
        addField(new AlphaField(TAG_GETAPP_RISK_MANAGMENT, Field.VARIABLE_LENGTH));
        addFS();
        addField(new LongField(TAG_GETAPP_FORCE_ONLINE, 1));
        addFS();
        addField(new LongField(TAG_GETAPP_TARGET_PERCENTAGE, 2));
        addFS();
        addField(new LongField(TAG_GETAPP_MAX_TARGET_PERCENTAGE, 2));
        addFS();
        addField(new BigDecimalField(TAG_GETAPP_THRESHOLD_VALUE, Field.VARIABLE_LENGTH));
        addFS();
        addField(new BigDecimalField(TAG_GETAPP_FLOOR_LIMIT, Field.VARIABLE_LENGTH));
        addFS();
        addField(new AlphaField(TAG_GETAPP_TDOL, Field.VARIABLE_LENGTH));
        addFS();
        addField(new AlphaField(TAG_GETAPP_DDOL, Field.VARIABLE_LENGTH));
        addFS();
        addField(new HexField(TAG_GETAPP_CONSTRAINT_CHECKS,1,8));
        addFS();
        addField(new HexField(TAG_GETAPP_ADDITIONAL_CONSTRAINT,1,8));
    }

    @Override
    public String getTagStringCode(int tag) {
        switch (tag) {
            case TAG_GETAPP_DATE:
                return "DATE";
            case TAG_GETAPP_TRANSACTION_TYPE:
                return "TRANSACTION_TYPE";
            case TAG_GETAPP_AMOUNT:
                return "AMOUNT";
            case TAG_GETAPP_OTHER_AMOUNT:
                return "OTHER_AMOUNT";
            case TAG_GETAPP_ACQUIRER_ID:
                return "ACQUIRER_ID";
            case TAG_GETAPP_TERMINAL_ID:
                return "TERMINAL_ID";
            case TAG_GETAPP_MERCHANT_ID:
                return "MERCHANT_ID";
            case TAG_GETAPP_APP_VERSION_NO:
                return "APP_VERSION_NO";
            case TAG_GETAPP_TAC_DEFAULT:
                return "TAC_DEFAULT";
            case TAG_GETAPP_TAC_DENIAL:
                return "TAC_DENIAL";
            case TAG_GETAPP_TAC_ONLINE:
                return "TAC_ONLINE";
            case TAG_GETAPP_RISK_MANAGMENT:
                return "RISK_MANAGMENT";
            case TAG_GETAPP_FORCE_ONLINE:
                return "FORCE_ONLINE";
            case TAG_GETAPP_TARGET_PERCENTAGE:
                return "TARGET_PERCENTAGE";
            case TAG_GETAPP_MAX_TARGET_PERCENTAGE:
                return "MAX_TARGET_PERCENTAGE";
            case TAG_GETAPP_THRESHOLD_VALUE:
                return "THRESHOLD_VALUE";
            case TAG_GETAPP_FLOOR_LIMIT:
                return "FLOOR_LIMIT";
            case TAG_GETAPP_TDOL:
                return "TDOL";
            case TAG_GETAPP_DDOL:
                return "DDOL";
            case TAG_GETAPP_CONSTRAINT_CHECKS:
                return "CONSTRAINT_CHECKS";
            case TAG_GETAPP_ADDITIONAL_CONSTRAINT:
                return "ADDITIONAL_CONSTRAINT";
            default:
                return super.getTagStringCode(tag);
        }
    }

    /**
     * Bit values of the constraint-check byte. from matches one exact value only, so a combined
     * byte such as 0x06 returns null rather than the two checks it contains.
     */
    public enum ConstraintChecksICC
    {
        AllowPINEntryBypass(0x01),
        CheckTransactionLog(0x02),
        CheckExceptionFile(0x04),
        AllowDCC(0x08);
        final int value;

        ConstraintChecksICC(int value)
        {
            this.value = value;
        }

        public static ConstraintChecksICC from(int result)
        {
            ConstraintChecksICC[] values = ConstraintChecksICC.values();
            for (int i = 0; i < values.length; i++) {
                if(values[i].getValue()==result)
                    return values[i];
            }
            return null;
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * Bit values of the additional constraint byte. from uses the same exact-value lookup as
     * ConstraintChecksICC.from, so combined bytes return null.
     */
    public enum AdditionalConstraintChecksICC
    {
        PerformQuickRefunds(0x01),
        PromptForGratuity(0x02);
        final int value;

        AdditionalConstraintChecksICC(int value)
        {
            this.value = value;
        }

        public static AdditionalConstraintChecksICC from(int result)
        {
            AdditionalConstraintChecksICC[] values = AdditionalConstraintChecksICC.values();
            for (int i = 0; i < values.length; i++) {
                if(values[i].getValue()==result)
                    return values[i];
            }
            return null;
        }

        public int getValue()
        {
            return value;
        }
    }


    /**
     * ORs the bit into index 0 of the stored array, which must therefore hold at least one
     * element. A negative stored byte counts as 0, so after a remove has written 0xff, adding
     * CheckExceptionFile stores 0x04 rather than 0xff.
     */
    public void addConstraintCheck(ConstraintChecksICC checkICC)
    {
        int checks = checkICC.getValue();
        int oldChecks = getHexArray(TAG_GETAPP_CONSTRAINT_CHECKS)[0];
        if(oldChecks < 0) oldChecks=0;
        checks |= oldChecks;

        L.d(this,"flag: "+ checks);
        setValue(TAG_GETAPP_CONSTRAINT_CHECKS,new byte[]{((byte) checks)});
    }

    /**
     * Clears the bit, and does nothing if the stored byte is negative. If clearing leaves 0, 0xff
     * is written instead: removing CheckTransactionLog from 0x02 stores 0xff, which the add method
     * later reads as no flags.
     */
    public void removeConstraintCheck(ConstraintChecksICC checksICC)
    {
        int checks = checksICC.getValue();
        int oldChecks = getHexArray(TAG_GETAPP_CONSTRAINT_CHECKS)[0];
        if(oldChecks < 0) return;
        checks = oldChecks & (~checks);
        if(checks==0) checks=0xff;
        setValue(TAG_GETAPP_CONSTRAINT_CHECKS,new byte[]{((byte) checks)});
    }

    /**
     * Same merge as addConstraintCheck, applied to the additional constraint byte; a negative
     * stored byte such as 0xff is treated as 0.
     */
    public void addAdditionalConstraintCheck(AdditionalConstraintChecksICC checkICC)
    {
        int checks = checkICC.getValue();
        int oldChecks = getHexArray(TAG_GETAPP_ADDITIONAL_CONSTRAINT)[0];
        if(oldChecks < 0) oldChecks=0;
        checks |= oldChecks;
        setValue(TAG_GETAPP_ADDITIONAL_CONSTRAINT,new byte[]{((byte) checks)});
    }

    /**
     * Same rules as removeConstraintCheck for the additional byte: removing PromptForGratuity from
     * 0x02 leaves 0 and therefore stores 0xff.
     */
    public void removeAdditionalConstraintCheck(AdditionalConstraintChecksICC checksICC)
    {
        int checks = checksICC.getValue();
        int oldChecks = getHexArray(TAG_GETAPP_ADDITIONAL_CONSTRAINT)[0];
        if(oldChecks < 0) return;
        checks = oldChecks & (~checks);
        if(checks==0) checks=0xff;
        setValue(TAG_GETAPP_ADDITIONAL_CONSTRAINT,new byte[]{((byte) checks)});
    }
}
