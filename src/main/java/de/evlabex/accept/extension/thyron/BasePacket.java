/*
 * Holds a packet as an ordered list of tagged fields and gives typed access to them by tag.
 * Subclasses fill the list through buildHeader, buildData, buildConditionalData and buildFooter,
 * so the list order is the order in which fields are serialized. The header adds an optional ENQ,
 * then STX, a two-byte ID, a one-byte sequence number and, when hasResponseField is set, a
 * one-byte response field; the footer adds ETX. Getters return the first field with a tag,
 * setValue updates all of them, and a tag exists only if the build step that adds it has run.
 */
package de.evlabex.accept.extension.thyron;

import de.evlabex.accept.extension.thyron.fields.FieldConstant;
import de.evlabex.accept.extension.thyron.fields.LongField;
import de.evlabex.accept.extension.thyron.fields.RawField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BasePacket {

	/**
	 * Framing tags; getTagStringCode gives these short names in toString, and any other tag prints
	 * as its number.
	 */
	public final static int TAG_BASE_STX = 1000;

	public final static int TAG_BASE_ID = 1001;

	public final static int TAG_BASE_SEQ = 1002;

	public final static int TAG_BASE_RESPONSE = 1003;

	public final static int TAG_BASE_FS = 1009;

	public final static int TAG_BASE_US = 1010;

	public final static int TAG_BASE_ENQ = 1020;

	public final static int TAG_BASE_ETX = 2000;

	/**
	 * Starts false and changes only through setSuccess.
	 */
	private boolean success = false;

	/**
	 * Starts at -1 and is copied into the ID field when buildHeader runs, so a later change
	 * reaches the field only after the header is rebuilt.
	 */
	protected long id = -1;

	/**
	 * Copied into the SEQ field at header build time; setSEQ keeps this member and the field in
	 * step.
	 */
	protected long SEQ = -1;

	protected ArrayList<Field<?>> fields = new ArrayList<Field<?>>();

	protected ResponseCode responseCode = ResponseCode.PROCESS_FAILURE;

	protected boolean isContactLessOrCashBack = false;

	protected boolean allowPromptingGratuity = false;

	protected final PacketType type;

	protected final boolean hasResponseField;

	public BasePacket(PacketType type, boolean hasResponseField) {
		this.type = type;
		this.hasResponseField = hasResponseField;
	}

    public BasePacket(PacketType type, boolean hasResponseField, boolean isContactLessOrCashBack, boolean allowPromptingGratuity) {
        this.type = type;
        this.hasResponseField = hasResponseField;
        this.isContactLessOrCashBack = isContactLessOrCashBack;
        this.allowPromptingGratuity = allowPromptingGratuity;
    }

    public PacketType getType() {
		return type;
	}

	abstract public void buildData();

	protected void addField(Field<?> f) {
		fields.add(f);
	}

	public void addFS() {
		addField(new RawField(TAG_BASE_FS, true).setValue(FieldConstant
				.getValue(FieldConstant.FS)));
	}

	public void addUS() {
		addField(new RawField(TAG_BASE_US, true).setValue(FieldConstant
				.getValue(FieldConstant.US)));
	}

	/**
	 * id and SEQ must be set before this runs, because their current values are copied into the
	 * new fields.
	 */
	protected void buildHeader() {
		if (hasEnq()) {
			addField(new RawField(TAG_BASE_ENQ, false).setValue(FieldConstant
					.getValue(FieldConstant.ENQ)));
		}

		addField(new RawField(TAG_BASE_STX, false).setValue(FieldConstant
				.getValue(FieldConstant.STX)));

		addField(new LongField(TAG_BASE_ID, 2).setValue(id));

		addField(new LongField(TAG_BASE_SEQ, 1).setValue(SEQ));

		if (hasResponseField) {
			// This field gets no value here; setResponseCode writes it later.
			addField(new LongField(TAG_BASE_RESPONSE, 1));
		}
	}

	protected void buildFooter() {
		addField(new RawField(TAG_BASE_ETX).setValue(FieldConstant
				.getValue(FieldConstant.ETX)));
	}

	public boolean isSEQValid() {
		if (!hasField(TAG_BASE_SEQ)) {
			return false;
		}

		// Valid only when the header was built and SEQ is between 1 and 9; the default of -1 is
		// invalid.
		return SEQ > 0 && SEQ < 10;
	}

	public void setSEQ(int seq) {
		// Before the header exists there is no field to update, so the SEQ member is also left
		// unchanged.
		if (!hasField(TAG_BASE_SEQ)) {
			return;
		}

		this.SEQ = seq;
		this.setValue(TAG_BASE_SEQ, SEQ);
	}

	/**
	 * Every field with the tag is updated. The unchecked cast lets a value of the wrong type
	 * through, and it fails only when the field later uses it. The Integer tag is unboxed for the
	 * comparison, so a null tag throws NullPointerException.
	 */
	public <T> void setValue(Integer TAG, T value) {

		for (Field<?> f : fields) {
			if (f.getTag() == TAG) {
				@SuppressWarnings("unchecked")
				Field<T> field = (Field<T>) f;
				field.setValue(value);
			}
		}
	}

	public void buildConditionalData() {
	}

	@Override
	public String toString() {
		String ret = this.getClass().getSimpleName();
		for (Field<?> f : fields) {
			String tag = getTagStringCode(f.getTag());
			// Each field is printed as "[name] value" plus whatever getValueDescriptionForTag adds
			// for that tag.
			ret += "\n [" + tag + "] " + f.toString() +
                    getValueDescriptionForTag(f.toString(), f.getTag());
		}
		return ret;
	}

    protected String getTagStringCode(int tag) {
        String strCode = "";
        switch (tag) {
            case BasePacket.TAG_BASE_STX:
                strCode = "STX";
                break;
            case BasePacket.TAG_BASE_SEQ:
                strCode = "SEQ";
                break;
            case BasePacket.TAG_BASE_ID:
                strCode = "ID";
                break;
            case BasePacket.TAG_BASE_RESPONSE:
                strCode = "RESPONSE";
                break;
            case BasePacket.TAG_BASE_ETX:
                strCode = "ETX";
                break;
            case BasePacket.TAG_BASE_ENQ:
                strCode = "ENG";
                break;
            case BasePacket.TAG_BASE_FS:
                strCode = "FS";
                break;
            case BasePacket.TAG_BASE_US:
                strCode = "US";
                break;
            default:
                strCode = "" + tag;
                break;
        }
        return strCode;
    }

    /**
     * Returns an empty string by default; overriding it adds text after each field in toString.
     */
    protected String getValueDescriptionForTag(String value, int tagCode) {
        return "";
    }

    /**
     * Like the typed getters below, this returns the first matching field's value cast to the
     * requested type. A field holding another type throws ClassCastException, and a missing tag
     * throws IllegalArgumentException naming the packet class.
     */
    public List<String> getTagList(int TAG) {
		for (Field<?> f : fields) {
			if (f.getTag() == TAG) {
				return (List<String>) f.getValue();
			}
		}

		throw new IllegalArgumentException("[" + TAG
				+ "] tag is not supported in " + this.getClass().getSimpleName()
				+ " packet");
	}

	public byte[] getByteArray(int TAG) {
		for (Field<?> f : fields) {
			if (f.getTag() == TAG) {
				return (byte[]) f.getValue();
			}
		}
		throw new IllegalArgumentException("[" + TAG
				+ "] tag is not supported in " + this.getClass().getSimpleName()
				+ " packet");
	}

	public byte[] getHexArray(int TAG) {
		for (Field<?> f : fields) {
			if (f.getTag() == TAG) {
				return (byte[]) f.getValue();
			}
		}
		throw new IllegalArgumentException("[" + TAG
				+ "] tag is not supported in " + this.getClass().getSimpleName()
				+ " packet");
	}

	public byte getByte(int TAG) {
		for (Field<?> f : fields) {
			if (f.getTag() == TAG) {
				return (Byte) f.getValue();
			}
		}
		throw new IllegalArgumentException("[" + TAG
				+ "] tag is not supported in " + this.getClass().getSimpleName()
				+ " packet");
	}

	public long getLong(int TAG) {
		for (Field<?> f : fields) {
			if (f.getTag() == TAG) {
				return (Long) f.getValue();
			}
		}
		throw new IllegalArgumentException("[" + TAG
				+ "] tag is not supported in " + getName() + " packet");
	}

	public Date getDate(int TAG) {
		for (Field<?> f : fields) {
			if (f.getTag() == TAG) {
				return (Date) f.getValue();
			}
		}
		throw new IllegalArgumentException("[" + TAG
				+ "] tag is not supported in " + getName() + " packet");
	}

	public BigDecimal getBigDecimal(int TAG) {
		for (Field<?> f : fields) {
			if (f.getTag() == TAG) {
				return (BigDecimal) f.getValue();
			}
		}
		throw new IllegalArgumentException("[" + TAG
				+ "] tag is not supported in " + getName() + " packet");
	}

	public String getString(int TAG) {
		for (Field<?> f : fields) {
			if (f.getTag() == TAG) {
				return (String) f.getValue();
			}
		}
		throw new IllegalArgumentException("[" + TAG
				+ "] tag is not supported in " + this.getClass().getSimpleName()
				+ " packet");
	}

	/**
	 * Returns false by default, so buildHeader adds ENQ only in packets that override this.
	 */
	public boolean hasEnq() {
		return false;
	}

	public int getMessageCode() {
		// The ID field's long value is narrowed to int.
		return (int) getLong(BasePacket.TAG_BASE_ID);
	}

	public ResponseCode getResponse() {
		// The raw response byte is mapped through ResponseCode.from, which may give null.
		int response = (int) getLong(BasePacket.TAG_BASE_RESPONSE);
		return ResponseCode.from(response);
	}

	public void setResponseCode(ResponseCode responseCode) {
		setValue(TAG_BASE_RESPONSE, responseCode.getValue());
	}

	public static enum ResponseCode {
		//@formatter:off
		SUCCESS(0x0), PROCESS_FAILURE(0x01), SUPPLEMENTATY_NEEDED(0x02), ABORT(
				0x03), SUPPLEMENTARY_MAC_GENERATION(0x04), SUPPLEMENTARY_MAC_VERIFICATION(
				0x05), ;
		//@formatter:on
		final int value;

		ResponseCode(int value) {
			this.value = value;
		}

		/**
		 * A linear search over the six constants; any value outside 0 to 5 returns null.
		 */
		public static ResponseCode from(int value) {
			ResponseCode[] values = ResponseCode.values();
			for (int i = 0; i < values.length; ++i) {
				if (values[i].value == value) {
					return values[i];
				}
			}
			return null;
		}

		public long getValue() {
			return value;
		}
	}

	public String getName() {
		return this.getClass().getSimpleName();
	}

	public boolean enforceProcessing() {
		return false;
	}

	public int getSEQ() {
		return (int) getLong(BasePacket.TAG_BASE_SEQ);
	}

	public boolean isSuccess() {
		return success;
	}

	protected void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * Empties the list before the fields are rebuilt, so tags from an earlier build do not remain
	 * as duplicates.
	 */
	protected void clearFields() {
		fields.clear();
	}

	/**
	 * A linear scan; setSEQ and isSEQValid use it to find out whether the header has been built.
	 */
	public boolean hasField(int TAG) {
		for (Field<?> f : fields) {
			if (f.getTag() == TAG) {
				return true;
			}
		}

		return false;
	}

}
