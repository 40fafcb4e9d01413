/*
 * The launcher screen. onCreate binds the drawer toggle to the toolbar, makes this activity the
 * click listener of five buttons, and calls getCategories. getCategories fetches the category tree
 * and fills the drawer's expandable list through NavigationItemAdapter. Each group's name becomes
 * a header, and its children's names and ids go into two maps keyed by that name. onClick sends
 * the buttons to ProductList as a search, or to Faq, Feedback, AddressList and OrderList. The
 * static drawer is reassigned on every creation so NavigationItemAdapter can close it.
 */
package com.brinelia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brinelia.R;
import com.brinelia.adapter.NavigationItemAdapter;
import com.brinelia.util.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher screen: the category drawer, the product search and the ways to the FAQ, feedback,
 * saved addresses and order history.
 */
public class HomeScreen extends AppCompatActivity implements View.OnClickListener {

    /**
     * The drawer of the screen last created; NavigationItemAdapter closes it before opening a
     * category.
     */
    public static DrawerLayout drawer;
    /**
     * Relative paths. SEARCH_URL is not requested here; it is handed to ProductList as a full URL.
     */
    private String CATEGORIES_URL = "catpro/categories", SEARCH_URL = "catpro/search";
    private ProgressDialog mProgressDialog;
    private ExpandableListView expandableListView;
    private EditText et_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.commontoolbar);
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The two strings are the accessibility descriptions announced when the drawer opens and
        // closes.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        // Sets the toolbar icon to match the drawer's current open or closed state.
        toggle.syncState();

        expandableListView = (ExpandableListView) findViewById(R.id.elv_navigation);
        et_search = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.bt_search).setOnClickListener(this);
        findViewById(R.id.bt_faq).setOnClickListener(this);
        findViewById(R.id.bt_feedback).setOnClickListener(this);
        findViewById(R.id.bt_addresslist).setOnClickListener(this);
        findViewById(R.id.bt_orderlist).setOnClickListener(this);
        getCategories();
    }

    /**
     * Fills the drawer with the category groups and their children.
     */
    private void getCategories() {
        mProgressDialog = ProgressDialog.show(this, "Loading", "Please wait...", true, true);
        // No getParams override, so this POST carries no form fields.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MySingleton.url + CATEGORIES_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    JSONArray groups = new JSONArray(response);
                    List<String> header_names = new ArrayList<>();
                    // Keyed by group name: two groups with the same name both stay in
                    // header_names, but both map to the later group's children and ids.
                    HashMap<String, List<String>> subnamewithheader = new HashMap<>();
                    HashMap<String, List<String>> subidwithheader = new HashMap<>();
                    for (int i = 0; i < groups.length(); i++) {
                        JSONObject group = groups.getJSONObject(i);
                        String name = group.getString("name");
                        JSONArray children = group.getJSONArray("children");
                        List<String> names = new ArrayList<>();
                        List<String> ids = new ArrayList<>();
                        // Names and ids are added at the same index, so entry j of one list
                        // belongs to entry j of the other.
                        for (int j = 0; j < children.length(); j++) {
                            names.add(children.getJSONObject(j).getString("name"));
                            ids.add(children.getJSONObject(j).getString("id"));
                        }
                        // header_names keeps the response's group order, which the HashMaps do not
                        // keep.
                        header_names.add(name);
                        subnamewithheader.put(name, names);
                        subidwithheader.put(name, ids);
                    }
                    expandableListView.setAdapter(new NavigationItemAdapter(HomeScreen.this, header_names, subnamewithheader, subidwithheader));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(HomeScreen.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
                Toast.makeText(HomeScreen.this, "No internet connection", Toast.LENGTH_LONG).show();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_search:
                Intent intent = new Intent(this, ProductList.class);
                intent.putExtra("from", "search");
                // Trimmed, and an empty query is still sent on to ProductList.
                intent.putExtra("searchText", et_search.getText().toString().trim());
                // The complete URL, server base included, goes in the extra.
                intent.putExtra("searchurl", MySingleton.url + SEARCH_URL);
                startActivity(intent);
                break;
            case R.id.bt_faq:
                startActivity(new Intent(this, Faq.class));
                break;
            case R.id.bt_feedback:
                startActivity(new Intent(this, Feedback.class));
                break;
            case R.id.bt_addresslist:
                startActivity(new Intent(this, AddressList.class));
                break;
            case R.id.bt_orderlist:
                startActivity(new Intent(this, OrderList.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // A request still pending then finds its dialog already dismissed, not one whose window
        // went with this screen.
        mProgressDialog.dismiss();
        super.onDestroy();
    }
}
