/*
 * Fills a plain ListView with one row per circle name and keeps the circle list for the click
 * handler. Callers must look for result code 3, not RESULT_OK, to get the picked circle.
 */
package com.melvevia.naaztelecom.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvevia.naaztelecom.Api.Response.CircleList;
import com.melvevia.naaztelecom.Api.Response.NumberListResponse;
import com.melvevia.naaztelecom.R;
import com.melvevia.naaztelecom.Util.UtilMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * Circle picker: lists the circles of the stored number list and answers with result code 3 and
 * the picked circle's name and id.
 */
public class SelectZoneOption extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_list_screen);
        ((TextView) findViewById(R.id.recharge_list_title)).setText("Select Circle");
        NumberListResponse numberList = UtilMethods.INSTANCE.getNumberList(this);
        // With no stored number list the screen shows an empty list. A stored list must carry
        // data, or getData().getCircles() throws.
        final List<CircleList> circles = numberList == null ? new ArrayList<CircleList>() : numberList.getData().getCircles();
        List<String> names = new ArrayList<>();
        // Rows follow the order of the circle list, which is what lets the click handler index
        // circles by position.
        for (CircleList circle : circles) names.add(circle.getCircle());
        ListView list = findViewById(R.id.recharge_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("selectedCircleName", circles.get(position).getCircle());
                data.putExtra("selectedCircleId", circles.get(position).getId());
                // Result code 3 is used in place of RESULT_OK, so the caller's onActivityResult
                // has to test for 3.
                setResult(3, data);
                finish();
            }
        });
    }
}
