package com.melvevia.naaztelecom;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void launcherShowsRechargeForm() {
        Dashboard_new dashboard = Robolectric.buildActivity(Dashboard_new.class).setup().get();
        assertEquals("Recharge", ((Button) dashboard.findViewById(R.id.bt_recharge)).getText().toString());
        assertEquals("Select Operator", ((TextView) dashboard.findViewById(R.id.tv_operator)).getText().toString());
        assertTrue(((android.widget.RadioButton) dashboard.findViewById(R.id.radio_prepaid)).isChecked());
        assertNotNull(dashboard.findViewById(R.id.et_number));
        assertEquals(View.VISIBLE, dashboard.bottomlayout.getVisibility());
    }
}
