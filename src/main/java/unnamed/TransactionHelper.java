/*
 * Formats and combines payment amounts held as strings and produces random request IDs, next to
 * per-instance lists of Errors and LogEntry objects. Amounts move between two forms: a zero-padded
 * 12-character digit string built by padAmount, and a decimal string with two places built by
 * formatAmount. parseAmount reads a digit string back by treating its last two characters as the
 * fraction. logErrors expects the errors list to have been set first.
 */
package unnamed;

import android.util.Log;

import com.pnsol.sdk.enums.ErrorCodeEnum;
import com.pnsol.sdk.exception.DeviceException;
import com.pnsol.sdk.exception.MiuraException;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.pnsol.sdk.miura.errorHandling.Errors;
import com.pnsol.sdk.miura.logging.LogEntry;

import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class TransactionHelper implements PaymentTransactionConstants {
	/**
	 * Fully qualified class name, used as the log tag and as the source passed to MiuraException.
	 */
	private static final String TAG = TransactionHelper.class.getName();
	private List<Errors> errors;
	private List<LogEntry> logs;

	/**
	 * @return the errors
	 */
	private List<Errors> getErrors() {
		return errors;
	}

	/**
	 * @param errors
	 *            the errors to set
	 */
	private void setErrors(List<Errors> errors) {
		this.errors = errors;
	}

	/**
	 * @return the logs
	 */
	private List<LogEntry> getLogs() {
		return logs;
	}

	/**
	 * @param logs
	 *            the logs to set
	 */
	private void setLogs(List<LogEntry> logs) {
		this.logs = logs;
	}

	/**
	 * This function generates a random number from 100000 to 999999 having 6
	 * digits.
	 * 
	 * @return 6 digit random number.
	 */

	private static int generateRequestId() {
		final Random rand = new Random();
		// nextInt's bound is exclusive, so 0 to 899999 plus 100000 gives 100000 to 999999.
		return rand.nextInt(900000) + 100000;
	}

	/**
	 * This is the helper function used to print the errors log.
	 */
	private void logErrors() {
		// errors must have been set through setErrors; a null list makes this throw
		// NullPointerException.
		Iterator<Errors> iterator = errors.iterator();
		while (iterator.hasNext()) {
			Errors err = iterator.next();
			// getClass is Object.getClass, so the runtime class of each entry is logged; the parts
			// are joined with no spaces between them.
			Log.d(TAG, "Cause:" + err.getCause() + "Class:" + err.getClass() + "Message:" + err.getError().getMessage());
		}
	}

	/**
	 * @throws MiuraException
	 */
	private static String calculateTotalWithTip(final String remainingAmount, final String tippedAmount)
			throws MiuraException {
		try {
			// Worked example: "10.5" and "2" sum to 12.5, String.valueOf gives "12.5", and
			// padAmount strips the point to yield "000000000125".
			return padAmount(String.valueOf(Double.parseDouble(remainingAmount) + Double.parseDouble(tippedAmount)));
		} catch (NumberFormatException e) {
			throw new MiuraException(TAG, "tipCalculation",
					ErrorCodeEnum.TIP_CALCULATION_NUMBER_FORMAT_EXCEPTION.toString());
		} catch (NullPointerException e) {
			throw new MiuraException(TAG, "tipCalculation",
					ErrorCodeEnum.TIP_CALCULATION_NULL_POINTER_EXCEPTION.toString());
		}
	}

	public static String padAmount(String amount) {
		try {
			// Every non-alphanumeric character is removed, the decimal point included: "12.50"
			// becomes "1250" and then gets eight leading zeros, "000000001250". A value longer
			// than 12 characters gets no zeros and is not cut. A null amount is caught and null is
			// returned.
			amount = amount.replaceAll("[^a-zA-Z0-9]", "");
			return buildZeros(12 - amount.length()) + amount;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String addAmounts(String amount, String cashBackAmount) {
		try {
			// "10" plus "2.5" gives "12.50". A NumberFormatException yields null, and a null
			// argument is not caught here.
			return formatAmount(Double.parseDouble(amount) + Double.parseDouble(cashBackAmount));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String buildZeros(int count) {
		String zeros = "";
		// A count of zero or less gives an empty string.
		for (int index = 0; index < count; index++) {
			zeros += "0";
		}
		return zeros;
	}

	private static String formatAmount(double amount) {
		try {
			// Always a point as the decimal separator ("12.50"), whatever the device's locale.
			return String.format(Locale.US, "%.02f", amount);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return "0.0";
		} catch (IllegalFormatException e) {
			e.printStackTrace();
			return "0.0";
		}
	}

	private static double parseAmount(String amountStr) throws DeviceException {
		try {
			// Inserts a point before the last two characters: "1250" becomes "12.50" and parses as
			// 12.5, and "50" becomes ".50" and parses as 0.5. Strings shorter than two characters
			// make substring throw StringIndexOutOfBoundsException, which is not caught here.
			amountStr = amountStr.substring(0, amountStr.length() - 2) + "." + amountStr.substring(amountStr.length() - 2);
			return Double.parseDouble(amountStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new DeviceException("Invalid amount.".concat(String.valueOf(amountStr)));
		}
	}
}
