/*
 * Lists the products of the stored cart quote and leads on to checkout. onCreate works out quoteId
 * and cusId, attaches a ListOfProductAdapter to the still empty cartlist and wires the checkout
 * button, then calls getCartProducts. getCartProducts posts the quote id and appends each returned
 * product to that same list, then notifies the adapter once. Because the adapter reads cartlist
 * itself, rows appear only after that notify. Errors and unreadable responses end in a toast after
 * the dialog is dismissed.
 */
package com.brinelia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brinelia.R;
import com.brinelia.adapter.ListOfProductAdapter;
import com.brinelia.model.HorizotalListViewModel;
import com.brinelia.util.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cart: lists the products of the stored quote and leads to Checkout.
 */
public class CartProduct extends AppCompatActivity {
    private String CART_URL = "cart/cartproduct";
    private ProgressDialog mProgressDialog;
    /**
     * Shared with listOfProductAdapter: change it only on the main thread, and notify the adapter
     * after each change.
     */
    private ArrayList<HorizotalListViewModel> cartlist = new ArrayList<>();
    private ListOfProductAdapter listOfProductAdapter;
    private String quoteId, cusId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_product);
        Toolbar toolbar = (Toolbar) findViewById(R.id.commontoolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_ico);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        SharedPreferences sharedpreferences = getSharedPreferences("YNGSharedPreference", MODE_PRIVATE);
        // A stored value wins; the intent extra is used only when no "quoteId" is stored. When
        // neither source has one, quoteId is null.
        quoteId = sharedpreferences.getString("quoteId", getIntent().getStringExtra("quoteId"));
        // Same order as for quoteId: the stored value first, then the extra, else null.
        cusId = sharedpreferences.getString("cusId", getIntent().getStringExtra("cusId"));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_cartproduct);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Built over the empty list here; getCartProducts fills it later, so the list shows no
        // rows until the response arrives.
        listOfProductAdapter = new ListOfProductAdapter(this, cartlist);
        recyclerView.setAdapter(listOfProductAdapter);
        findViewById(R.id.bt_checkout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CartProduct.this, Checkout.class);
                // Passes the value worked out in onCreate, which is null when neither source had
                // it.
                intent.putExtra("cusId", cusId);
                startActivity(intent);
            }
        });
        getCartProducts();
    }

    private void getCartProducts() {
        mProgressDialog = ProgressDialog.show(this, "Getting your cart", "Please wait...", true, true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MySingleton.url + CART_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    // The response must be a top-level JSON array; an object or an empty body
                    // throws JSONException and reaches the toast below.
                    JSONArray products = new JSONArray(response);
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject productsobj = products.getJSONObject(i);
                        HorizotalListViewModel h_product = new HorizotalListViewModel();
                        h_product.setDescription(productsobj.getString("name"));
                        h_product.setImage(productsobj.getString("image"));
                        h_product.setPrice(productsobj.getString("price"));
                        // Kept so HorizontalAdapter can send it to ProductDetails as "proId" when
                        // a row is tapped.
                        h_product.setId(productsobj.getString("id"));
                        cartlist.add(h_product);
                    }
                    // One notify after the whole loop. If a later entry throws, the products added
                    // before it are already in the list, but the adapter is not notified of them
                    // here.
                    listOfProductAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CartProduct.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
                Toast.makeText(CartProduct.this, "No internet connection", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // A missing quote id is sent as an empty string, so the request always carries a
                // "quoteId" value.
                params.put("quoteId", quoteId == null ? "" : quoteId);
                return params;
            }
        };
        // Same policy as the other screens: 30000 ms, then one retry at 30000 + 30000 × 1.0 =
        // 60000 ms.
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
