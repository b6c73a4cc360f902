/*
 * Converts between Java objects and JSON with Jackson's ObjectMapper. toJson and toJsonBytes
 * serialize any object, fromJson reads bytes into the class of a sample object, and the two parse
 * methods read a JSON array into a typed list of payment or EMI detail objects. Every method
 * builds a fresh mapper, so no state is shared between calls. Each failure is caught, its stack
 * trace printed, and rethrown as a ServiceCallException whose message is the ErrorCodeEnum string
 * for that kind of failure, so checked and runtime exceptions alike reach callers as that one
 * type.
 */
package unnamed;

import android.util.Log;

import com.pnsol.sdk.enums.ErrorCodeEnum;
import com.pnsol.sdk.exception.ServiceCallException;
import com.pnsol.sdk.vo.AcquirerEmiDetailsVO;
import com.pnsol.sdk.vo.PaymentDetailsVO;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public final class JsonUtils {

	public static String toJson(final Object object) throws ServiceCallException {
		final ObjectMapper mapper = new ObjectMapper();
		String jsonString = null;
		try {
			// The object is serialized once, compact, for return. Only the length of the result
			// is written to the debug log.
			jsonString = mapper.writeValueAsString(object);
			Log.d("ME30's Request", "length " + jsonString.length());
		} catch (JsonGenerationException e) {
			// JsonGenerationException and JsonMappingException are IOException subclasses in this
			// Jackson line, so their catches must come before the IOException one. In the reverse
			// order the specific catches would be unreachable and the class would not compile.
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_GENERATION_EXCEPTION.toString());
		} catch (JsonMappingException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_MAPPING_EXCEPTION.toString());
		} catch (IOException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_IO_EXCEPTION.toString());
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_NULL_POINTER_EXCEPTION.toString());
		} catch (Exception e) {
			// The final catch turns any other runtime exception into JSON_UNKNOWN_EXCEPTION; only
			// Errors escape unwrapped.
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_UNKNOWN_EXCEPTION.toString());
		}
		// Reached only after length() succeeded on the result, so the string returned here is
		// non-null.
		return jsonString;
	}
	
	/**
	 * This method behaves the same as toJson but returns UTF-8 bytes from Jackson instead of a
	 * String. The log shows only the byte length.
	 */
	public static byte[] toJsonBytes(final Object object) throws ServiceCallException {
		final ObjectMapper mapper = new ObjectMapper();
		byte[] jsonBytes = null;
		try {
			jsonBytes = mapper.writeValueAsBytes(object);
			// The logged byte count can exceed the character count of the same JSON when it holds
			// non-ASCII characters, since those take several UTF-8 bytes.
			Log.d("ME30's Request", "length " + jsonBytes.length);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_GENERATION_EXCEPTION.toString());
		} catch (JsonMappingException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_MAPPING_EXCEPTION.toString());
		} catch (IOException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_IO_EXCEPTION.toString());
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_NULL_POINTER_EXCEPTION.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_UNKNOWN_EXCEPTION.toString());
		}
		return jsonBytes;
	}	

	public static Object fromJson(final byte[] json, final Object object) throws ServiceCallException {
		final ObjectMapper mapper = new ObjectMapper();
		Object result = null;
		try {
			// The sample object only supplies its runtime class and is not filled in. Jackson
			// creates a new instance that the caller casts back; for example, passing new
			// PaymentDetailsVO() yields a separate PaymentDetailsVO built from the bytes. A null
			// sample fails on getClass and is reported as JSON_NULL_POINTER_EXCEPTION.
			result = mapper.readValue(json, object.getClass());
		} catch (JsonParseException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_PARSE_EXCEPTION.toString());
		} catch (JsonMappingException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_MAPPING_EXCEPTION.toString());
		} catch (IOException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_IO_EXCEPTION.toString());
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_NULL_POINTER_EXCEPTION.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_UNKNOWN_EXCEPTION.toString());
		}
		return result;
	}

	public static ArrayList<PaymentDetailsVO> parsePaymentDetails(final byte[] json) throws ServiceCallException {
		final ObjectMapper mapper = new ObjectMapper();
		ArrayList<PaymentDetailsVO> details = null;
		try {
			// This empty list is replaced by Jackson's result on success, and on failure the
			// method throws, so callers never receive it.
			details = new ArrayList<PaymentDetailsVO>();
			// The anonymous TypeReference subclass keeps the element type at runtime. Given only
			// the ArrayList class, Jackson would fill the list with maps instead of
			// PaymentDetailsVO objects.
			details = mapper.readValue(json, new TypeReference<ArrayList<PaymentDetailsVO>>() {
			});
		} catch (JsonParseException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_PARSE_EXCEPTION.toString());
		} catch (JsonMappingException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_MAPPING_EXCEPTION.toString());
		} catch (IOException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_IO_EXCEPTION.toString());
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_NULL_POINTER_EXCEPTION.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_UNKNOWN_EXCEPTION.toString());
		}
		return details;
	}

	public static ArrayList<AcquirerEmiDetailsVO> parseEmiDetails(final byte[] json) throws ServiceCallException {
		final ObjectMapper mapper = new ObjectMapper();
		ArrayList<AcquirerEmiDetailsVO> details = null;
		try {
			details = new ArrayList<AcquirerEmiDetailsVO>();
			// Same as parsePaymentDetails, with AcquirerEmiDetailsVO as the element type.
			details = mapper.readValue(json, new TypeReference<ArrayList<AcquirerEmiDetailsVO>>() {
			});
		} catch (JsonParseException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_PARSE_EXCEPTION.toString());
		} catch (JsonMappingException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_MAPPING_EXCEPTION.toString());
		} catch (IOException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_IO_EXCEPTION.toString());
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_NULL_POINTER_EXCEPTION.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_UNKNOWN_EXCEPTION.toString());
		}
		return details;
	}
}
