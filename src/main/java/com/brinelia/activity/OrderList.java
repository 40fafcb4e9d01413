/*
 * Shows the signed-in customer's orders. onCreate sets up the toolbar and calls getOrders once.
 * getOrders posts the stored customer id and turns the returned array into OrderListModel rows for
 * OrderListAdapter. Errors and unreadable JSON end in a toast, after the progress dialog is
 * dismissed.
 */
package com.brinelia.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brinelia.R;
import com.brinelia.adapter.OrderListAdapter;
import com.brinelia.model.OrderListModel;
import com.brinelia.util.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in customer's orders.
 */
public class OrderList extends AppCompatActivity {
    private String ORDERS_URL = "customer/orders";
    private ProgressDialog mProgressDialog;
    /**
     * Filled once from the response and handed as this same list to the adapter.
     */
    private ArrayList<OrderListModel> listoforders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.commontoolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_ico);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getOrders();
    }

    private void getOrders() {
        mProgressDialog = ProgressDialog.show(this, "Getting your orders", "Please wait...", true, true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MySingleton.url + ORDERS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    // Unlike the address screen, there is no empty-result marker: the response
                    // must be an array, and an empty one gives an empty list.
                    JSONArray orders = new JSONArray(response);
                    for (int i = 0; i < orders.length(); i++) {
                        JSONObject obj = orders.getJSONObject(i);
                        OrderListModel order = new OrderListModel();
                        order.setOrder_id(obj.getString("order_id"));
                        // Every field is kept as the server's string; nothing is parsed as a
                        // number, so quantity and amount display exactly as sent.
                        order.setQuantity(obj.getString("quantity"));
                        order.setAmount(obj.getString("amount"));
                        order.setDelivery_address(obj.getString("delivery_address"));
                        order.setOrder_status(obj.getString("order_status"));
                        listoforders.add(order);
                    }
                    ((ListView) findViewById(R.id.lv_orders)).setAdapter(new OrderListAdapter(listoforders, OrderList.this));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OrderList.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
                Toast.makeText(OrderList.this, "No internet connection", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Empty string when no customer id is stored, so the field is still sent.
                params.put("cusId", getSharedPreferences("YNGSharedPreference", MODE_PRIVATE).getString("cusId", ""));
                return params;
            }
        };
        // 30000 ms timeout and one retry, which Volley gives 30000 + 30000 × 1.0 = 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // A request still pending then finds its dialog already dismissed, not one whose window
        // went with this screen.
        mProgressDialog.dismiss();
        super.onDestroy();
    }
}
