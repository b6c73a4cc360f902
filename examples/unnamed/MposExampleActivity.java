/*
 * Stores a merchant session through SessionPrefs when the screen is created. Each tap of the pay
 * button then reads the form and constructs a CardPaymentProcessor with those values and a
 * main-looper Handler. Every widget is found by its resource name at run time through view() and
 * text(), not through R. The Handler is the only way results come back: each message is appended
 * to the log as its what code followed by its payload, with Strings kept as they are and other
 * objects turned to JSON.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pnsol.sdk.exception.ServiceCallException;
import com.pnsol.sdk.vo.AcquirerEmiDetailsVO;

/**
 * Example host app of the mPOS engine: the merchant's session, then a card payment with the amount typed in and the
 * transaction type chosen; it shows the engine's Handler messages and the final TransactionVO. The reader is the one paired at the
 * Bluetooth address typed in, and an EMI payment option code, when typed in, chooses that EMI plan.
 */
public class MposExampleActivity extends Activity {

    private TextView log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIdentifier returns 0 when no resource has this name, so the layout name must match
        // exactly.
        setContentView(getResources().getIdentifier("mpos_example", "layout", getPackageName()));
        log = (TextView) view("mpos_log");

        // the merchant's session, as the SDK's sign-in leaves it
        SessionPrefs session = new SessionPrefs(this);
        // The user id goes through session.encrypt before it is stored; the merchant id is stored
        // as typed. commit is called only after both are put.
        session.putValue(SessionPrefs.USER_ID, session.encrypt("mpos-demo"));
        session.putValue(SessionPrefs.MERCHANT_ID, "M0001");
        session.commit();

        view("mpos_pay").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    /**
     * Finds a view by its resource name, so renaming an id in the layout shows up only at run
     * time.
     */
    private View view(String id) {
        return findViewById(getResources().getIdentifier(id, "id", getPackageName()));
    }

    /**
     * Reads an EditText by name and trims it, so a field holding only spaces counts as empty in
     * the checks that use it.
     */
    private String text(String id) {
        return ((EditText) view(id)).getText().toString().trim();
    }

    private void pay() {
        if (!text("mpos_card").isEmpty()) {
            // what the customer does at the simulated reader (stand-in setting)
            System.setProperty("newland.card", text("mpos_card"));
        }
        if (!text("mpos_pin").isEmpty()) {
            // the PIN the customer enters there (stand-in setting)
            System.setProperty("newland.pin", text("mpos_pin"));
        }
        // A new Handler for each tap. Its messages are handled on the main thread, so it can write
        // to the log view directly.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String shown;
                try {
                    // Strings are shown as they are. Any other payload, null included, is turned
                    // to JSON, and if that throws a ServiceCallException its message is shown
                    // instead.
                    shown = msg.obj instanceof String ? (String) msg.obj : JsonUtils.toJson(msg.obj);
                } catch (ServiceCallException e) {
                    shown = e.getMessage();
                }
                log.append(msg.what + ": " + shown + "\n");
            }
        };
        RadioGroup types = (RadioGroup) view("mpos_type");
        // One button of the group must be checked; its label text is the transaction type passed
        // on.
        String type = ((RadioButton) findViewById(types.getCheckedRadioButtonId())).getText().toString();
        String option = text("mpos_option");
        // The log is cleared before the processor is constructed, so only this payment's messages
        // remain.
        log.setText("");
        // A typed EMI option code selects the constructor that takes the option and a trailing
        // true. Without a code, an EMI type passes an empty AcquirerEmiDetailsVO and any other
        // type passes null.
        if (!option.isEmpty()) {
            new CardPaymentProcessor(this, 1, text("mpos_reader"), handler, text("mpos_amount"), type, "CARD", null,
                    "INV-0001", text("mpos_cashback"), option, true);
        } else {
            new CardPaymentProcessor(this, 1, text("mpos_reader"), handler, text("mpos_amount"), type, "CARD", null,
                    "INV-0001", text("mpos_cashback"), "EMI".equalsIgnoreCase(type) ? new AcquirerEmiDetailsVO() : null);
        }
    }
}
