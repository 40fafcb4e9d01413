/*
 * Shows the signed-in customer's saved addresses. onCreate sets up the toolbar and then calls
 * getAddresses once. getAddresses posts the customer id stored in shared preferences and shows a
 * progress dialog while it waits. The response either holds a marker for no addresses, which
 * reveals the no-address layout, or an array that is turned into AddressListModel rows and handed
 * to AddressListAdapter together with that layout. A network error or unreadable JSON ends in a
 * toast, and each listener dismisses the dialog before anything else.
 */
package com.brinelia.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brinelia.R;
import com.brinelia.adapter.AddressListAdapter;
import com.brinelia.model.AddressListModel;
import com.brinelia.util.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in customer's saved addresses, each with a delete link.
 */
public class AddressList extends AppCompatActivity {
    /**
     * Relative path; MySingleton.url is put in front of it when the request is built.
     */
    private String GETADDRESS_URL = "customer/getaddress";
    private ProgressDialog mProgressDialog;
    /**
     * Filled once from the response and then given as this same list to AddressListAdapter.
     */
    private ArrayList<AddressListModel> listofaddress = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.commontoolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_ico);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getAddresses();
    }

    private void getAddresses() {
        // Indeterminate and cancelable: back closes the dialog but the request goes on, and its
        // listeners still call dismiss on it later.
        mProgressDialog = ProgressDialog.show(this, "Getting your addresses", "Please wait...", true, true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MySingleton.url + GETADDRESS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                // Looked up before parsing because it is needed both for the empty case here and
                // by the adapter.
                LinearLayout ll = (LinearLayout) findViewById(R.id.ll_noaddress);
                try {
                    JSONObject mainjson = new JSONObject(response);
                    // The server sends the string "0-result" in place of the array when there are
                    // no addresses. For an array, getString returns the array's JSON text, which
                    // starts with "[" and so cannot equal the marker, and parsing goes on below.
                    if (mainjson.getString("address").equals("0-result")) {
                        ll.setVisibility(View.VISIBLE);
                        return;
                    }
                    JSONArray addressarray = mainjson.getJSONArray("address");
                    // getString throws when a key is missing, so one incomplete address sends
                    // control to the catch. The addresses added before it stay in the list, but no
                    // adapter is set and nothing is shown.
                    for (int i = 0; i < addressarray.length(); i++) {
                        JSONObject obj = addressarray.getJSONObject(i);
                        AddressListModel address = new AddressListModel();
                        address.setFirstname(obj.getString("firstname"));
                        address.setLastname(obj.getString("lastname"));
                        address.setCompany(obj.getString("company"));
                        address.setStreet(obj.getString("street"));
                        address.setCity(obj.getString("city"));
                        address.setRegion(obj.getString("region"));
                        address.setCountry_id(obj.getString("country_id"));
                        address.setPostcode(obj.getString("postcode"));
                        address.setTelephone(obj.getString("telephone"));
                        address.setFax(obj.getString("fax"));
                        address.setAddressId(obj.getString("addressId"));
                        listofaddress.add(address);
                    }
                    ((ListView) findViewById(R.id.lv_address)).setAdapter(new AddressListAdapter(listofaddress, ll, AddressList.this));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AddressList.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
                Toast.makeText(AddressList.this, "No internet connection", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Empty string when no customer id is stored, so the request still carries a
                // "cusId" field, with an empty value.
                params.put("cusId", getSharedPreferences("YNGSharedPreference", MODE_PRIVATE).getString("cusId", ""));
                return params;
            }
        };
        // A 30000 ms timeout, one retry and backoff 1.0. Volley grows the timeout by timeout ×
        // multiplier per retry, so the retry waits 30000 + 30000 × 1.0 = 60000 ms before the error
        // listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // Goes on the request queue held by MySingleton. Volley delivers both listeners on the
        // main thread, so they may touch views directly.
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
