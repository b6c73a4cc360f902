/*
 * RecyclerView adapter with one row per FundRequestToUsers: each row shows the parent name and
 * passes its parent ID and a nested RecyclerView to UtilMethods.GetBankAndPaymentModeMore to fill.
 */
package com.melvevia.naaztelecom.Activities;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvevia.naaztelecom.R;
import com.melvevia.naaztelecom.Util.FundRequestToUsers;
import com.melvevia.naaztelecom.Util.UtilMethods;

import java.util.ArrayList;

public class FundreqToResponseAdapter extends RecyclerView.Adapter<FundreqToResponseAdapter.MyViewHolder> {

    ArrayList<FundRequestToUsers> fundRequestToUsers;
    Context context;

    public FundreqToResponseAdapter(ArrayList<FundRequestToUsers> fundRequestToUsers, Context context) {
        this.fundRequestToUsers = fundRequestToUsers;
        this.context = context;
    }

    @NonNull
    @Override
    public FundreqToResponseAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.parent_list,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
        myViewHolder.parentName.setText(fundRequestToUsers.get(position).getParentName());

        // Runs on every bind, so a recycled row scrolled back into view repeats the call for that
        // parent; the helper receives the nested rvBank and is left to fill it.
        UtilMethods.INSTANCE.GetBankAndPaymentModeMore(context,fundRequestToUsers.get(position).getParentID(),myViewHolder.rvBank);
    }

    @Override
    public int getItemCount() {
        // The list must not be null; DetailedBankListScreen only creates this adapter with a
        // non-empty list.
        return fundRequestToUsers.size();
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter; it looks up the two
     * views once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView parentName;
        RecyclerView rvBank;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            parentName = itemView.findViewById(R.id.parentName);
            rvBank = itemView.findViewById(R.id.rvBank);

        }
    }
}
