/*
 * Reads a Serializable DthPlanData from the starting Intent and turns each plan into one text row
 * for a simple ListView. Tapping a row returns RESULT_OK with that plan's amount and details and
 * closes the screen. The plans list is kept final so the click handler can index it by the tapped
 * position.
 */
package com.melvevia.naaztelecom.Activities.BrowsePlan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvevia.naaztelecom.Activities.BrowsePlan.dto.DthPlanData;
import com.melvevia.naaztelecom.Activities.BrowsePlan.dto.DthPlans;
import com.melvevia.naaztelecom.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the DTH plans of extra "response" and answers with the picked plan's "Amount" and "Detail".
 */
public class DthPlanInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_list_screen);
        ((TextView) findViewById(R.id.recharge_list_title)).setText("DTH Plans");
        // The extra must be present: a null DthPlanData here makes getResponse throw. Only a null
        // list inside it is tolerated, and it shows as an empty screen.
        DthPlanData data = (DthPlanData) getIntent().getSerializableExtra("response");
        final List<DthPlans> plans = data.getResponse() == null ? new ArrayList<DthPlans>() : data.getResponse();
        List<String> rows = new ArrayList<>();
        for (DthPlans plan : plans) {
            // Each row is the rupiya string, the amount, the validity and the type on one line,
            // with the details on the next.
            rows.add(getString(R.string.rupiya) + plan.getRechargeAmount() + "  " + plan.getRechargeValidity() + "  " + plan.getRechargeType() + "\n" + plan.getDetails());
        }
        ListView list = findViewById(R.id.recharge_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // Concatenating with an empty string makes the extra a String whatever type
                // getRechargeAmount returns.
                result.putExtra("Amount", "" + plans.get(position).getRechargeAmount());
                result.putExtra("Detail", plans.get(position).getDetails());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
