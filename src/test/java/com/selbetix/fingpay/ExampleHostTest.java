package com.selbetix.fingpay;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selbetix.fingpay.example.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExampleHostTest {

    @Test
    public void hostStartsHomeScreenWithItsFiveTiles() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.findViewById(R.id.btn_host_start).performClick();
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(HomeScreen.class.getName(), started.getComponent().getClassName());

        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, started).setup().get();
        int[] tiles = {R.id.tv_aadhaar_pay, R.id.tv_upi, R.id.tv_cash_withdrawal, R.id.tv_cash_deposit, R.id.tv_balance_enq};
        String[] names = {"Aadhaar Pay", "UPI", "Cash Withdrawal", "Cash Deposit", "Balance Enquiry"};
        for (int i = 0; i < tiles.length; i++) {
            TextView tile = (TextView) home.findViewById(tiles[i]);
            assertEquals(View.VISIBLE, tile.getVisibility());
            assertEquals(names[i], tile.getText().toString());
        }
        assertEquals(false, home.isFinishing());
    }
}
