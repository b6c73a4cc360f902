/*
 * Screen that shows each parent from a JSON string passed in the launching Intent, with that
 * parent's bank list nested under it. onCreate sets the layout, setToolbar sets up the back-arrow
 * toolbar and then calls getData_Id, which reads the extra and hands it to setData; setData parses
 * it with Gson and attaches a FundreqToResponseAdapter.
 */
package com.melvevia.naaztelecom.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.gson.Gson;
import com.melvevia.naaztelecom.R;
import com.melvevia.naaztelecom.Util.FundRequestToUsers;
import com.melvevia.naaztelecom.Util.FundreqToResponse;

import java.util.ArrayList;

public class DetailedBankListScreen extends AppCompatActivity {

    RecyclerView parentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_bank_list_screen);
        setToolbar();
    }

    private void setToolbar() {
        /* Toolbar initialization */
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle("Bank Details");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Loading the list starts here, so it must stay after setContentView, and any change to
        // setToolbar must keep this call.
        getData_Id();
    }

    private void getData_Id()
    {
        // Requires the launching Intent to carry extras; a missing parentList key yields an empty
        // string, for which Gson.fromJson returns null, and setData dereferences that result.
        String strParentList = getIntent().getExtras().getString("parentList","");
        parentList = findViewById(R.id.parentList);
        setData(strParentList);

    }

    private void setData(String strParentList)
    {
        Gson gson = new Gson();

        FundreqToResponse fundreqToResponse = gson.fromJson(strParentList,FundreqToResponse.class);

        ArrayList<FundRequestToUsers> fundRequestToUsers = fundreqToResponse.getFundRequestToUsers();

        // For a null or empty list no adapter or layout manager is set, so the RecyclerView shows
        // nothing.
        if (fundRequestToUsers != null && fundRequestToUsers.size() > 0)
        {
            FundreqToResponseAdapter mAdapter = new FundreqToResponseAdapter(fundRequestToUsers, this);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            parentList.setLayoutManager(mLayoutManager);
            parentList.setItemAnimator(new DefaultItemAnimator());
            parentList.setAdapter(mAdapter);
        }
    }
}
