/*
 * Shows orders as list rows, each filled with the order id, quantity, amount, delivery address and
 * status read from its OrderListModel. Every getView call inflates a fresh row and ignores
 * convertView, and the adapter has no click handling.
 */
package com.brinelia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinelia.R;
import com.brinelia.model.OrderListModel;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {
LayoutInflater inflater;
    /**
     * The caller's list is kept by reference, not copied.
     */
    private ArrayList<OrderListModel> listoforders;
    Activity activity;

    public OrderListAdapter(ArrayList<OrderListModel> listoforders,Activity activity) {
        this.listoforders = listoforders;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return listoforders.size();
    }

    @Override
    public Object getItem(int position) {
        return listoforders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The lookup only throws for an out-of-range position; the id returned is the position.
        listoforders.get(position);
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // No view recycling: a new inflater lookup and a new row on every call.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.order_list, parent, false);

        TextView orderid = (TextView) view.findViewById(R.id.tv_orderidtext);
        TextView orderquantity = (TextView) view.findViewById(R.id.tv_orderquantitytext);
        TextView orderamt = (TextView) view.findViewById(R.id.tv_orderamttext);
        TextView orderaddress = (TextView) view.findViewById(R.id.tv_orderaddresstext);
        TextView orderstatus = (TextView) view.findViewById(R.id.tv_orderstatustext);

        orderid.setText(listoforders.get(position).getOrder_id());
        orderquantity.setText(listoforders.get(position).getQuantity());
        orderamt.setText(listoforders.get(position).getAmount());
        orderaddress.setText(listoforders.get(position).getDelivery_address());
        orderstatus.setText(listoforders.get(position).getOrder_status());
        return view;
    }
}
