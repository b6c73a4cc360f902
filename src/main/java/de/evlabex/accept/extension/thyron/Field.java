package de.evlabex.accept.extension.thyron;

import de.evlabex.accept.extension.thyron.fields.FieldConstant;

import java.util.Arrays;

/**
 * One tagged packet field with a typed value; subclasses encode it to bytes and parse it back.
 */
public abstract class Field<T> {

	private T value;

	public static final int VARIABLE_LENGTH = -1;

	private int length;

	private boolean optional = false;

	private boolean lrcCheck = true;

	private boolean variableLength = false;

	private final int TAG;

    /**
     * Field constructor, needed TAG and field length in bytes size
     */
	public Field(int TAG, int length) {
		this.length = length;
		this.TAG = TAG;
	}

    /**
     * Field constructor, needed TAG, field length in bytes and whether the field is part of the LRC
     */
	public Field(int TAG, int length, boolean LCR) {
		this.lrcCheck = LCR;
		this.length = length;
		this.TAG = TAG;
	}

	public int getLength() {
		return length;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	public boolean isOptional() {
		return optional;
	}

	public Field<T> setValue(T value) {
		this.value = value;
		return this;
	}

    @Override
	public String toString() {
		if (value == null) {
			return "_";
		}

		// Byte arrays are printed element by element, because their default toString shows only
		// the identity.
		if (value.getClass().isArray() && value instanceof byte[]) {
			return Arrays.toString((byte[]) value);
		} else {
			return value.toString();
		}

	}

	public T getValue() {
		return value;
	}

	abstract public byte[] getBytes();

	/**
	 * Creates Field from bytes
	 */
	abstract public int parseBytes(byte[] source, int offset);

	/**
	 * This method will allow us to create LRC of each field
	 * 
	 * @param curLrc
	 *            current value to make lrc on
	 * @return lrc value
	 */
	public byte lrc(byte curLrc) {
		// if LRC is not checked instantly return what was supplied as it is
		if (!lrcCheck) {
			return curLrc;
		}

		// getBytes is called again here, so encoding must give the same result for the build bytes
		// and the checksum.
		byte[] data = getBytes();

		for (int i = 0; i < data.length; ++i) {
			curLrc = (byte) (data[i] ^ curLrc);
		}
		return curLrc;
	}

	public int getTag() {
		return TAG;
	}

	protected boolean isControlValue(byte value) {
		// Check whether it is a control character
		return value == FieldConstant.FS.value()
				|| value == FieldConstant.US.value()
				|| value == FieldConstant.ENQ.value()
				|| value == FieldConstant.EOT.value()
				|| value == FieldConstant.ETX.value()
				|| value == FieldConstant.STX.value();
	}

	protected boolean isControlValueNonFS(byte value) {
		// Check whether it is a control character other than FS
		return value == FieldConstant.US.value()
				|| value == FieldConstant.ENQ.value()
				|| value == FieldConstant.EOT.value()
				|| value == FieldConstant.ETX.value()
				|| value == FieldConstant.STX.value();
	}

	/**
	 * Each exceptions entry is a bit mask; a control byte is ignored for an entry only if its
	 * value shares a bit with that entry.
	 */
	protected boolean isControlValueWithException(byte value, int[] exceptions) {
		boolean ret = false;

		for (int i = 0; i < exceptions.length; ++i) {
			// Check whether it is a control character not masked by the exception
			ret |= (value == FieldConstant.FS.value() && (FieldConstant.FS.value() & exceptions[i]) == 0)
					||
					(value == FieldConstant.US.value() && (FieldConstant.US.value() & exceptions[i]) == 0)
					||
					(value == FieldConstant.ENQ.value() && (FieldConstant.ENQ.value() & exceptions[i]) == 0)
					||
					(value == FieldConstant.EOT.value() && (FieldConstant.EOT.value() & exceptions[i]) == 0)
					||
					(value == FieldConstant.ETX.value() && (FieldConstant.ETX.value() & exceptions[i]) == 0)
					||
					(value == FieldConstant.STX.value() && (FieldConstant.STX.value() & exceptions[i]) == 0);
		}
		return ret;
	}

	protected boolean isVariableLength() {
		return variableLength;
	}

	public Field<T> setVariableLength(boolean variableLength) {
		this.variableLength = variableLength;
		return this;
	}
}
