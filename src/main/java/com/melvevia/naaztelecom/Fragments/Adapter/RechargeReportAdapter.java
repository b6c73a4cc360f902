/*
 * Each RechargeStatus is bound to Android's built-in two-line row. onCreateViewHolder inflates
 * simple_list_item_2, MyViewHolder looks up its text1 and text2 views once, and onBindViewHolder
 * fills them from the entry at that position. The adapter keeps the caller's list itself, so after
 * changing that list the caller must call a RecyclerView notify method.
 */
package com.melvevia.naaztelecom.Fragments.Adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvevia.naaztelecom.Api.Object.RechargeStatus;
import com.melvevia.naaztelecom.R;

import java.util.ArrayList;

/**
 * Rows of the recharge report: account, operator and amount; status, time and transaction id.
 */
public class RechargeReportAdapter extends RecyclerView.Adapter<RechargeReportAdapter.MyViewHolder> {
    private ArrayList<RechargeStatus> transactions;
    private Activity context;

    public RechargeReportAdapter(ArrayList<RechargeStatus> transactions, Activity context) {
        this.transactions = transactions;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        RechargeStatus status = transactions.get(position);
        // Fields are joined with two spaces, and the rupee string from resources goes before the
        // amount.
        holder.title.setText(status.getAccount() + "  " + status.getOperator() + "  " + context.getString(R.string.rupiya) + status.getAmount());
        holder.detail.setText(status.getStatus() + "  " + status.getEntryDate() + "  " + status.getTransactionID());
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since size is called on it directly.
        return transactions.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, detail;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            detail = itemView.findViewById(android.R.id.text2);
        }
    }
}
