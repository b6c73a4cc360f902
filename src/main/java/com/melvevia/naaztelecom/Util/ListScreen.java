/*
 * The screen filters the stored number list by the "opType" extra, shows the matching names in a
 * ListView, and returns the operator at the tapped position. operators and names are filled in the
 * same loop, so one index picks the same operator in both. With no stored list the screen shows an
 * empty list.
 */
package com.melvevia.naaztelecom.Util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvevia.naaztelecom.Api.Response.NumberListResponse;
import com.melvevia.naaztelecom.Fragments.dto.OperatorList;
import com.melvevia.naaztelecom.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Operator picker: lists the operators of the stored number list of type "opType" and answers
 * with result code 1 and the picked operator's extras.
 */
public class ListScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_list_screen);
        ((TextView) findViewById(R.id.recharge_list_title)).setText("Select Operator");
        // Dashboard_new sends "3" for DTH and "4" for bill payment; if the extra is missing, every
        // equals call returns false and nothing is listed.
        String opType = getIntent().getStringExtra("opType");
        NumberListResponse numberList = UtilMethods.INSTANCE.getNumberList(this);
        final List<OperatorList> operators = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (numberList != null) {
            for (OperatorList op : numberList.getData().getOperators()) {
                if (op.getOpType().equals(opType)) {
                    operators.add(op);
                    names.add(op.getName());
                }
            }
        }
        ListView list = findViewById(R.id.recharge_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OperatorList op = operators.get(position);
                Intent data = new Intent();
                data.putExtra("selected", op.getName());
                // oid is sent as an int, so an oid that is not a whole number throws
                // NumberFormatException here and no result is returned.
                data.putExtra("selectedId", Integer.parseInt(op.getOid()));
                data.putExtra("startwith", op.getStartWith());
                data.putExtra("Min", op.getMin());
                data.putExtra("Max", op.getMax());
                data.putExtra("length", op.getLength());
                data.putExtra("lengthMax", op.getLengthMax());
                data.putExtra("AccountName", op.getAccountName());
                data.putExtra("AccountRemark", op.getAccountRemak());
                data.putExtra("Icon", op.getImage());
                data.putExtra("isAccountNumeric", op.isAccountNumeric());
                data.putExtra("IsPartial", op.isPartial());
                data.putExtra("BBPS", op.isBBPS());
                data.putExtra("isBilling", op.isBilling());
                // Result code 1 is what Dashboard_new.onActivityResult tests for, and finish
                // returns control to it with these extras.
                setResult(1, data);
                finish();
            }
        });
    }
}
