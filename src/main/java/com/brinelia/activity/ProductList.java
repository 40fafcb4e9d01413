/*
 * Shows the products of one category, or of a search, in a two-column grid or a one-column list,
 * and lets the user filter and sort category results. Both views read one shared list. onCreate
 * picks the path from the "from" extra. A search posts searchText to the URL passed in the intent.
 * A category posts catId to catpro/category, and that reply also carries the filter groups and
 * sort keys, which are kept in fields. The filter dialog and the sort popup then post to
 * catpro/filter through getFilterList, which replaces the list with the reply, and Volley failures
 * go to errorMessage, which offers a retry that restarts the activity with the same intent.
 */
package com.brinelia.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.juanlabrador.badgecounter.BadgeCounter;
import com.brinelia.R;
import com.brinelia.adapter.HorizontalAdapter;
import com.brinelia.adapter.ListOfProductAdapter;
import com.brinelia.model.HorizotalListViewModel;
import com.brinelia.util.MySingleton;
import com.brinelia.util.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductList extends AppCompatActivity implements View.OnClickListener {

    /**
     * Cart item count for the menu badge. onCreate reads it from the cartCount preference, but
     * forces it to 0 when no quoteId is stored or passed in the intent.
     */
    private int mNotificationCounter;
    /**
     * Index of the last chosen sort option, 0 to 5, in the order position, name, price, each
     * ascending and then descending. It is -1 until the user sorts, and is used only to highlight
     * that option when the sort popup opens again.
     */
    private int positionOfSort = -1;
    private RelativeLayout blackpage;
    /**
     * catId starts as the category id from the intent but is replaced by the search text on the
     * search path. valueString and codeString are scratch values, overwritten for each filter
     * option. The five sort fields hold the strings the category reply gives under sort1 to sort5,
     * and stay null until that reply arrives.
     */
    private String catId, valueString, codeString, sortposition, sortname, sortprice, sortasc, sortdsc;
    private ProgressDialog mProgressDialog;
    /**
     * Holds the most recently built request; each fetch replaces it.
     */
    private StringRequest stringRequest;
    /**
     * The single backing list for both adapters, so every change to it is followed by notifying
     * both of them.
     */
    private ArrayList<HorizotalListViewModel> productarraylist = new ArrayList<>();
    /**
     * Rebuilt in the check listener for each newly checked filter option before it is added to
     * filterarray.
     */
    private JSONObject jsonObject;
    private AlertDialog dialog;
    /**
     * Result of splitting a checkbox tag on its comma: index 0 is the option's value and index 1
     * its code.
     */
    private String[] separatedTag;
    /**
     * Labels of the checked filter options. This field outlives each dialog, so reopening the
     * dialog restores those checks. When it is empty, the clear-filter link is hidden.
     */
    private ArrayList<String> labellist = new ArrayList<>();
    /**
     * Filter groups from the category reply. It starts as an empty object, so iterating its keys
     * yields nothing until getProductList replaces it.
     */
    JSONObject jsonObjectFilter = new JSONObject();
    private PopupWindow popupWindow;
    /**
     * productlistarray keeps the products of the last category reply. filterarray collects one
     * {value, code} object per check event, and Apply sends it as the filter parameter.
     */
    private JSONArray productlistarray, filterarray;
    /**
     * The grid starts visible and the list hidden; the two floating buttons swap which one is
     * shown.
     */
    private RecyclerView recyclerViewGridProduct, recyclerViewListProduct;
    private FloatingActionButton fablist, fabgrid;
    private HorizontalAdapter productlistAdapter;
    private ListOfProductAdapter listOfProductAdapter;

    /**
     * Clear-filter link of the current dialog; it is reassigned each time the dialog is built and
     * is handled in onClick.
     */
    private TextView tv_clearfilter;

    /**
     * Builds the screen, wires the grid/list toggle, reads the cart count and then starts one
     * fetch. The intent must carry a "from" extra. When that extra is "search", the intent also
     * needs searchText and searchurl; otherwise it needs catId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.commontoolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_ico);
        // The toolbar arrow runs the same path as the system back key, so it also returns to
        // HomeScreen.
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        fablist = (FloatingActionButton) findViewById(R.id.fablist);
        fabgrid = (FloatingActionButton) findViewById(R.id.fabgrid);
        // Switching to the list: each button hides itself and shows the other, so only one toggle
        // is visible at a time.
        fablist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerViewGridProduct.setVisibility(View.GONE);
                recyclerViewListProduct.setVisibility(View.VISIBLE);

                fablist.setVisibility(View.GONE);
                fabgrid.setVisibility(View.VISIBLE);
            }
        });

        fabgrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerViewGridProduct.setVisibility(View.VISIBLE);
                recyclerViewListProduct.setVisibility(View.GONE);

                fabgrid.setVisibility(View.GONE);
                fablist.setVisibility(View.VISIBLE);
            }
        });

        catId = getIntent().getStringExtra("catId");

        SharedPreferences sharedpreferences = getSharedPreferences("YNGSharedPreference", Context.MODE_PRIVATE);
        String cartCount = sharedpreferences.getString("cartCount", "0");
        // quoteId falls back to the intent extra only when the preference is absent. If both are
        // missing, the badge count is 0 whatever cartCount holds.
        String quoteId = sharedpreferences.getString("quoteId", getIntent().getStringExtra("quoteId"));
        if (quoteId == null) {
            mNotificationCounter = 0;
        } else {
            mNotificationCounter = Integer.parseInt(cartCount);
        }

        blackpage = (RelativeLayout) findViewById(R.id.blackpage);

        recyclerViewGridProduct = (RecyclerView) findViewById(R.id.rv_gridproduct);
        recyclerViewGridProduct.addItemDecoration(new SpacesItemDecoration(10));
        recyclerViewListProduct = (RecyclerView) findViewById(R.id.rv_listproduct);
        recyclerViewGridProduct.setHasFixedSize(true);
        recyclerViewGridProduct.setPadding(10, 5, 10, 5);
        // Both adapters receive the same productarraylist instance, so one fetch fills the grid
        // and the list together.
        productlistAdapter = new HorizontalAdapter(ProductList.this, productarraylist);
        listOfProductAdapter = new ListOfProductAdapter(this, productarraylist);
        // The grid uses two columns and the list a vertical LinearLayoutManager; each RecyclerView
        // keeps its own manager.
        final RecyclerView.LayoutManager gridLayoutManagerProducts = new GridLayoutManager(getApplicationContext(), 2);
        final RecyclerView.LayoutManager listLayoutManagerProducts = new LinearLayoutManager(getApplicationContext());
        recyclerViewGridProduct.setLayoutManager(gridLayoutManagerProducts);
        recyclerViewListProduct.setLayoutManager(listLayoutManagerProducts);
        recyclerViewGridProduct.setAdapter(productlistAdapter);
        recyclerViewListProduct.setAdapter(listOfProductAdapter);

        // Initial state: the grid is shown, the list is hidden, and only the switch-to-list button
        // is visible.
        recyclerViewListProduct.setVisibility(View.GONE);
        fabgrid.setVisibility(View.GONE);

        System.out.println("from: " + getIntent().getStringExtra("from"));
        // Search results come from another endpoint with another reply shape and carry no filter
        // or sort data, so this path never fills jsonObjectFilter or the sort fields. catId is set
        // to the search text here, but the search request itself reads searchText straight from
        // the intent.
        if (getIntent().getStringExtra("from").equals("search")) {
            catId = getIntent().getStringExtra("searchText");
            getSearchedList();
        } else {
            getProductList();
        }
    }

    /**
     * Posts searchText to the URL in the searchurl extra and appends each product of the reply to
     * the shared list. The reply must be a bare JSON array of objects with name, image, price and
     * id. A missing key, or a reply that is not an array, throws JSONException and the error text
     * is shown as a toast. Items parsed before the failure stay in the list but the adapters are
     * not notified.
     */
    private void getSearchedList() {
        // The dialog is indeterminate and can be cancelled by the back key; cancelling only closes
        // it, and the request keeps running.
        mProgressDialog = ProgressDialog.show(ProductList.this, "Searching", "Please wait...", true, true);
        stringRequest = new StringRequest(Request.Method.POST,
                getIntent().getStringExtra("searchurl"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();
                        System.out.println("getSearchedList response" + response);
                        try {
                            JSONArray productlistarray = new JSONArray(response);
                            for (int i = 0; i < productlistarray.length(); i++) {
                                JSONObject productsobj = productlistarray.getJSONObject(i);
                                HorizotalListViewModel h_product = new HorizotalListViewModel();
                                h_product.setDescription(productsobj.getString("name"));
                                h_product.setImage(productsobj.getString("image"));
                                h_product.setPrice(productsobj.getString("price"));
                                h_product.setId(productsobj.getString("id"));
                                productarraylist.add(h_product);
                            }
                            // Both views share the list, so both adapters must be told it changed.
                            productlistAdapter.notifyDataSetChanged();
                            listOfProductAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            mProgressDialog.dismiss();
                            e.printStackTrace();
                            Toast.makeText(ProductList.this, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorMessage(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("searchText", getIntent().getStringExtra("searchText"));
                System.out.println("getSearchedList params: " + params);
                return checkParams(params);
            }
        };
        // 30000 ms first timeout, one retry and a backoff multiplier of 1. The retry waits 30000 +
        // 30000 × 1 = 60000 ms, so an unanswered request is reported after about 90 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        MySingleton.getInstance(ProductList.this).addToRequestQueue(stringRequest);
    }

    /**
     * Posts catId to catpro/category. On success it stores the filter groups and sort keys and
     * appends the products to the shared list. It never clears productarraylist, so it is called
     * only from onCreate and after the clear-filter path has emptied the list.
     */
    private void getProductList() {
        mProgressDialog = ProgressDialog.show(ProductList.this, "Getting Products", "Please wait...", true, true);
        String PRODUCT_URL = "catpro/category";
        stringRequest = new StringRequest(Request.Method.POST,
                MySingleton.url + PRODUCT_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();
                        System.out.println("getProductList response" + response);
                        try {
                            JSONObject mainjson = new JSONObject(response);
                            // isNull is true both for a missing products key and for an explicit
                            // JSON null. In either case the empty-state layout is shown, both
                            // toggle buttons are hidden, and the filter and sort data stay unset.
                            if (mainjson.isNull("products")) {
                                blackpage.setVisibility(View.VISIBLE);
                                fablist.setVisibility(View.GONE);
                                fabgrid.setVisibility(View.GONE);
                            } else {
                                productlistarray = mainjson.getJSONArray("products");
                                // getJSONObject throws if filter or sort is absent. That stops the
                                // parse before any product is added and ends in the toast below.
                                jsonObjectFilter = mainjson.getJSONObject("filter");
                                System.out.println("jsonObjectFilter: " + jsonObjectFilter);
                                JSONObject jsonObjectSort = mainjson.getJSONObject("sort");
                                // These strings are sent back unchanged by the sort popup: sort1
                                // to sort3 go out as the sort1 parameter and sort4 or sort5 as the
                                // sort2 parameter.
                                sortposition = jsonObjectSort.getString("sort1");
                                sortname = jsonObjectSort.getString("sort2");
                                sortprice = jsonObjectSort.getString("sort3");
                                sortasc = jsonObjectSort.getString("sort4");
                                sortdsc = jsonObjectSort.getString("sort5");
                                // Products are appended to what is already in the list; the filter
                                // and sort paths clear it instead.
                                for (int i = 0; i < productlistarray.length(); i++) {
                                    JSONObject productsobj = productlistarray.getJSONObject(i);
                                    HorizotalListViewModel h_product = new HorizotalListViewModel();
                                    h_product.setDescription(productsobj.getString("name"));
                                    h_product.setImage(productsobj.getString("image"));
                                    h_product.setPrice(productsobj.getString("price"));
                                    h_product.setId(productsobj.getString("id"));
                                    productarraylist.add(h_product);
                                }
                                productlistAdapter.notifyDataSetChanged();
                                listOfProductAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            mProgressDialog.dismiss();
                            e.printStackTrace();
                            Toast.makeText(ProductList.this, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorMessage(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // catId is null if the intent lacked it; checkParams then sends it as an empty
                // string.
                params.put("catId", catId);
                System.out.println("getProductList params: " + params);
                return checkParams(params);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        MySingleton.getInstance(ProductList.this).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the given map to catpro/filter and replaces the shared list with the product array in
     * the reply. resultString picks the parse branch and must be "sort" or "filter"; any other
     * value leaves the list as it is but still refreshes both adapters. resultHash is a raw
     * HashMap used as the String-to-String form parameters, so callers put only String keys and
     * values in it.
     */
    private void getFilterList(final String resultString, final HashMap resultHash) {
        mProgressDialog = ProgressDialog.show(ProductList.this, "Loading", "Please wait...", true, true);
        String FILTERANDSORT_URL = "catpro/filter";
        stringRequest = new StringRequest(Request.Method.POST,
                MySingleton.url + FILTERANDSORT_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("getFilterList response: " + response);
                        mProgressDialog.dismiss();
                        // A body that is exactly the text null clears the list and shows the
                        // empty-state view with both toggles hidden.
                        if (response.equals("null")) {
                            productarraylist.clear();
                            blackpage.setVisibility(View.VISIBLE);
                            recyclerViewGridProduct.setVisibility(View.GONE);
                            recyclerViewListProduct.setVisibility(View.GONE);
                            fabgrid.setVisibility(View.GONE);
                            fablist.setVisibility(View.GONE);
                        } else {
                            // Any other reply resets to the grid view with the switch-to-list
                            // button, whichever view the user had before.
                            blackpage.setVisibility(View.GONE);
                            recyclerViewGridProduct.setVisibility(View.VISIBLE);
                            recyclerViewListProduct.setVisibility(View.GONE);
                            fabgrid.setVisibility(View.GONE);
                            fablist.setVisibility(View.VISIBLE);
                        }
                        try {
                            // Both branches parse the same array of name, image, price and id
                            // objects. The list is cleared only after the body has parsed as an
                            // array, so a reply that does not parse keeps the old items.
                            if (resultString.equals("sort")) {
                                JSONArray mainArray = new JSONArray(response);
                                productarraylist.clear();
                                for (int i = 0; i < mainArray.length(); i++) {
                                    JSONObject sortobject = mainArray.getJSONObject(i);
                                    HorizotalListViewModel h_sort = new HorizotalListViewModel();
                                    h_sort.setDescription(sortobject.getString("name"));
                                    h_sort.setImage(sortobject.getString("image"));
                                    h_sort.setPrice(sortobject.getString("price"));
                                    h_sort.setId(sortobject.getString("id"));
                                    productarraylist.add(h_sort);
                                }
                            } else if (resultString.equals("filter")) {
                                JSONArray mainArray = new JSONArray(response);
                                productarraylist.clear();
                                for (int i = 0; i < mainArray.length(); i++) {
                                    JSONObject filterobject = mainArray.getJSONObject(i);
                                    HorizotalListViewModel h_filter = new HorizotalListViewModel();
                                    h_filter.setDescription(filterobject.getString("name"));
                                    h_filter.setImage(filterobject.getString("image"));
                                    h_filter.setPrice(filterobject.getString("price"));
                                    h_filter.setId(filterobject.getString("id"));
                                    productarraylist.add(h_filter);
                                }
                            }
                            productlistAdapter.notifyDataSetChanged();
                            listOfProductAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // Parse failures here are only logged; the category and search fetches
                            // also show a toast.
                            mProgressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorMessage(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The caller's map is sent as it is, so checkParams turns a null catId into an
                // empty string in that same map.
                Map<String, String> params = resultHash;
                System.out.println("Apply filter params: " + params);
                return checkParams(params);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        MySingleton.getInstance(ProductList.this).addToRequestQueue(stringRequest);
    }

    /**
     * Filter and sort are hidden for search results because their data, jsonObjectFilter and the
     * sort keys, is filled only by the category fetch. The cart badge shows mNotificationCounter
     * when it is above 0 and is hidden otherwise, using the count read in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.product_list, menu);
        MenuItem itemfilter = menu.findItem(R.id.action_filter);
        MenuItem itemsort = menu.findItem(R.id.action_sort);
        if (getIntent().getStringExtra("from").equals("search")) {
            itemfilter.setVisible(false);
            itemsort.setVisible(false);
        }
        if (mNotificationCounter > 0) {
            BadgeCounter.update(this,
                    menu.findItem(R.id.notification),
                    R.drawable.cart,
                    BadgeCounter.BadgeColor.DEEP_ORANGE,
                    mNotificationCounter);
        } else {
            BadgeCounter.hide(menu.findItem(R.id.notification));
        }
        return true;
    }

    /**
     * Handles three menu items. Filter builds a fresh dialog each time, the cart item opens
     * CartProduct, and sort shows a popup at the bottom of the screen. The cart branch does not
     * return; it falls through past the sort check to the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_filter) {
            // The list stays as it is while the dialog is open, and a cancel leaves it shown.
            // Applying replaces it through getFilterList, and clearing empties it before
            // getProductList refills it, so neither path adds duplicates.
            filterarray = new JSONArray();
            AlertDialog.Builder builder = new AlertDialog.Builder(ProductList.this);
            final LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.add_filter, null);
            builder.setView(dialogView);
            // Kept in a field so that onClick can dismiss this dialog when Apply or Clear is
            // tapped.
            dialog = builder.create();
            // A cancel sends nothing. Any checks changed while the dialog was open remain in
            // labellist, so the next opening shows them even though they were never applied.
            dialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });

            LinearLayout filtersLinearLayout = (LinearLayout) dialogView.findViewById(R.id.ll_filterlist);
            tv_clearfilter = (TextView) dialogView.findViewById(R.id.tv_clearfilter);
            tv_clearfilter.setOnClickListener(this);
            // The clear link appears only when some label is remembered from an earlier opening.
            if (labellist.isEmpty()) {
                tv_clearfilter.setVisibility(View.GONE);
            } else {
                tv_clearfilter.setVisibility(View.VISIBLE);
            }
            try {
                // jsonObjectFilter is filled only by getProductList, so before a category with
                // products has loaded the dialog lists no options. Each key is a group heading
                // that maps to an array of objects with label, value and code.
                Iterator<?> iterator = jsonObjectFilter.keys();
                while (iterator.hasNext()) {
                    final String filterTexts = (String) iterator.next();
                    TextView keyTextView = new TextView(ProductList.this);
                    keyTextView.setText(filterTexts);
                    keyTextView.setTextColor(Color.BLACK);
                    keyTextView.setTypeface(null, Typeface.BOLD);
                    keyTextView.setPadding(80, 20, 20, 20);
                    keyTextView.setTextSize(20);
                    filtersLinearLayout.addView(keyTextView);
                    // Each heading's value must be an array of objects. A wrong type throws, the
                    // catch below ends the building, and the dialog still opens with only the
                    // options added so far.
                    JSONArray jsonArrayFilterCheckText = jsonObjectFilter.getJSONArray(filterTexts);
                    for (int i = 0; i < jsonArrayFilterCheckText.length(); i++) {
                        JSONObject jsonObjectFilterCheckText = jsonArrayFilterCheckText.getJSONObject(i);
                        // optString returns an empty string for a missing label, value or code
                        // instead of throwing.
                        final String checktexts = jsonObjectFilterCheckText.optString("label");
                        valueString = jsonObjectFilterCheckText.optString("value");
                        codeString = jsonObjectFilterCheckText.optString("code");
                        final CheckBox labelsCheckBox = new CheckBox(ProductList.this);
                        labelsCheckBox.setText(checktexts);
                        labelsCheckBox.setTextColor(Color.GRAY);
                        labelsCheckBox.setPadding(40, 0, 0, 0);
                        labelsCheckBox.setTextSize(15);
                        // The tag keeps this option's value and code, joined by a comma, because
                        // valueString and codeString are overwritten by the next option before any
                        // listener runs. For example, value 7 and code x give the tag "7,x".
                        labelsCheckBox.setTag(valueString + "," + codeString);
                        // The listener is attached before the saved check state is restored below,
                        // so re-checking a remembered label runs it and puts that option back into
                        // filterarray, which was just reset to empty; the label is not remembered
                        // twice.
                        labelsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    try {
                                        String tag = String.valueOf(labelsCheckBox.getTag());
                                        // Splitting "7,x" gives [7, x], so the check adds
                                        // {"value":"7","code":"x"} to filterarray.
                                        separatedTag = tag.split(",");
                                        jsonObject = new JSONObject();
                                        jsonObject.put("value", separatedTag[0]);
                                        jsonObject.put("code", separatedTag[1]);
                                        // labellist holds each label at most once, however often
                                        // its box is checked.
                                        if (!labellist.contains(labelsCheckBox.getText().toString())) {
                                            labellist.add(labelsCheckBox.getText().toString());
                                        }
                                        System.out.println("labellist: " + labellist);
                                        filterarray.put(jsonObject);
                                        System.out.println("check: " + filterarray);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Unchecking removes the label from labellist and every
                                    // filterarray entry it reaches whose value matches, regardless
                                    // of code.
                                    String tag = String.valueOf(labelsCheckBox.getTag());
                                    separatedTag = tag.split(",");
                                    for (int s = 0; s < labellist.size(); s++) {
                                        if (labelsCheckBox.getText().toString().equals(labellist.get(s)))
                                            labellist.remove(s);
                                    }
                                    for (int a = 0; a < filterarray.length(); a++) {
                                        try {
                                            if ((filterarray.getJSONObject(a).getString("value")).equals(separatedTag[0])) {
                                                // JSONArray.remove exists only from API 19, hence
                                                // the version check.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                    filterarray.remove(a);
                                                }
                                                System.out.println("uncheck: " + filterarray.toString());
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                        // Restores the check mark for any label remembered from earlier openings.
                        // This fires the listener above and refills filterarray.
                        for (int b = 0; b < labellist.size(); b++) {
                            String comp = labellist.get(b);
                            if (labelsCheckBox.getText().toString().equals(comp))
                                labelsCheckBox.setChecked(true);
                        }

                        filtersLinearLayout.addView(labelsCheckBox);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // Apply is handled in onClick, which sends filterarray together with catId.
            Button applyfilter = (Button) dialogView.findViewById(R.id.bt_applyfilter);
            applyfilter.setOnClickListener(this);
            dialog.show();
            return true;
        } else if (id == R.id.notification) {
            Intent i = new Intent(ProductList.this, CartProduct.class);
            startActivity(i);
        }

        // The popup is rebuilt on each selection, so the previous choice has to be highlighted
        // again from positionOfSort.
        if (id == R.id.action_sort) {
            View popUpView = getLayoutInflater().inflate(R.layout.dialog_sort, null);
            // true makes the popup focusable.
            popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background drawable is set so that touches outside the popup can dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            // The popup is anchored to its own inflated view at the bottom of the screen. It is
            // shown before its option views are looked up and coloured.
            popupWindow.showAtLocation(popUpView, Gravity.BOTTOM, 0, 0);
            final TextView positionltoh = (TextView) popUpView.findViewById(R.id.textpositionltoh);
            final TextView positionhtol = (TextView) popUpView.findViewById(R.id.textpositionhtol);
            final TextView nameltoh = (TextView) popUpView.findViewById(R.id.textnameltoh);
            final TextView namehtol = (TextView) popUpView.findViewById(R.id.textnamehtol);
            final TextView priceltoh = (TextView) popUpView.findViewById(R.id.textpriceltoh);
            final TextView pricehtol = (TextView) popUpView.findViewById(R.id.textpricehtol);
            // The option matching positionOfSort becomes white text on grey. With no earlier
            // choice (-1), only the last option gets explicit grey text on white.
            if (positionOfSort == 0) {
                positionltoh.setTextColor(getResources().getColor(R.color.white));
                positionltoh.setBackgroundColor(getResources().getColor(R.color.grey));
            } else if (positionOfSort == 1) {
                positionhtol.setTextColor(getResources().getColor(R.color.white));
                positionhtol.setBackgroundColor(getResources().getColor(R.color.grey));
            } else if (positionOfSort == 2) {
                nameltoh.setTextColor(getResources().getColor(R.color.white));
                nameltoh.setBackgroundColor(getResources().getColor(R.color.grey));
            } else if (positionOfSort == 3) {
                namehtol.setTextColor(getResources().getColor(R.color.white));
                namehtol.setBackgroundColor(getResources().getColor(R.color.grey));
            } else if (positionOfSort == 4) {
                priceltoh.setTextColor(getResources().getColor(R.color.white));
                priceltoh.setBackgroundColor(getResources().getColor(R.color.grey));
            } else if (positionOfSort == 5) {
                pricehtol.setTextColor(getResources().getColor(R.color.white));
                pricehtol.setBackgroundColor(getResources().getColor(R.color.grey));
            } else {
                pricehtol.setTextColor(getResources().getColor(R.color.grey));
                pricehtol.setBackgroundColor(getResources().getColor(R.color.white));
            }
            // All six options go to onClick, which tells them apart by view id.
            positionltoh.setOnClickListener(this);
            positionhtol.setOnClickListener(this);
            nameltoh.setOnClickListener(this);
            namehtol.setOnClickListener(this);
            priceltoh.setOnClickListener(this);
            pricehtol.setOnClickListener(this);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Single handler for the filter dialog's Apply and Clear controls and for the six sort
     * options. Each sort option records its index in positionOfSort and sends a field key as sort1
     * and a direction key as sort2, together with catId. For example, price high to low sets
     * positionOfSort to 5 and sends sort1 = sortprice and sort2 = sortdsc.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_applyfilter: {
                dialog.dismiss();
                HashMap<String, String> hashfilter = new HashMap<>();
                // filterarray.toString() sends the checked options as JSON text, such as
                // [{"value":"7","code":"x"}], with page fixed at 1.
                hashfilter.put("filter", filterarray.toString());
                hashfilter.put("catId", catId);
                hashfilter.put("page", "1");
                getFilterList("filter", hashfilter);
                System.out.println("bt_applyfilter: " + hashfilter);
                break;
            }
            case R.id.tv_clearfilter: {
                dialog.dismiss();
                labellist.clear();
                productarraylist.clear();
                productlistAdapter.notifyDataSetChanged();
                listOfProductAdapter.notifyDataSetChanged();
                // The grid view and the switch-to-list button are put back to their onCreate state
                // before the reload.
                blackpage.setVisibility(View.GONE);
                recyclerViewGridProduct.setVisibility(View.VISIBLE);
                recyclerViewListProduct.setVisibility(View.GONE);
                fabgrid.setVisibility(View.GONE);
                fablist.setVisibility(View.VISIBLE);
                getProductList();
                break;
            }

            case R.id.textpositionltoh: {
                // The sort request carries no filter entries and no page, only field, direction
                // and catId. If the category reply never arrived, the sort keys are null and are
                // sent as empty strings.
                popupWindow.dismiss();
                positionOfSort = 0;
                HashMap<String, String> hashsortpositionltoh = new HashMap<>();
                hashsortpositionltoh.put("sort1", sortposition);
                hashsortpositionltoh.put("sort2", sortasc);
                hashsortpositionltoh.put("catId", catId);
                getFilterList("sort", hashsortpositionltoh);
                System.out.println("textpositionltoh: " + hashsortpositionltoh);
                break;
            }
            case R.id.textpositionhtol: {
                popupWindow.dismiss();
                positionOfSort = 1;
                HashMap<String, String> hashsortpositionhtol = new HashMap<>();
                hashsortpositionhtol.put("sort1", sortposition);
                hashsortpositionhtol.put("sort2", sortdsc);
                hashsortpositionhtol.put("catId", catId);
                getFilterList("sort", hashsortpositionhtol);
                System.out.println("textpositionhtol: " + hashsortpositionhtol);
                break;
            }
            case R.id.textnameltoh: {
                popupWindow.dismiss();
                positionOfSort = 2;
                HashMap<String, String> hashsortnameltoh = new HashMap<>();
                hashsortnameltoh.put("sort1", sortname);
                hashsortnameltoh.put("sort2", sortasc);
                hashsortnameltoh.put("catId", catId);
                getFilterList("sort", hashsortnameltoh);
                System.out.println("textnameltoh: " + hashsortnameltoh);
                break;
            }
            case R.id.textnamehtol: {
                popupWindow.dismiss();
                positionOfSort = 3;
                HashMap<String, String> hashsortnamehtol = new HashMap<>();
                hashsortnamehtol.put("sort1", sortname);
                hashsortnamehtol.put("sort2", sortdsc);
                hashsortnamehtol.put("catId", catId);
                getFilterList("sort", hashsortnamehtol);
                System.out.println("textnamehtol: " + hashsortnamehtol);
                break;
            }
            case R.id.textpriceltoh: {
                popupWindow.dismiss();
                positionOfSort = 4;
                HashMap<String, String> hashsortpriceltoh = new HashMap<>();
                hashsortpriceltoh.put("sort1", sortprice);
                hashsortpriceltoh.put("sort2", sortasc);
                hashsortpriceltoh.put("catId", catId);
                getFilterList("sort", hashsortpriceltoh);
                System.out.println("textpriceltoh: " + hashsortpriceltoh);
                break;
            }
            case R.id.textpricehtol: {
                popupWindow.dismiss();
                positionOfSort = 5;
                HashMap<String, String> hashsortpricehtol = new HashMap<>();
                hashsortpricehtol.put("sort1", sortprice);
                hashsortpricehtol.put("sort2", sortdsc);
                hashsortpricehtol.put("catId", catId);
                getFilterList("sort", hashsortpricehtol);
                System.out.println("textpricehtol: " + hashsortpricehtol);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Dismisses the progress dialog. For network, server, auth, no-connection and timeout errors,
     * it then shows an indefinite snackbar whose RETRY restarts this activity. The snackbar text
     * is the same for all five types; message differs by type but is only printed. Any other
     * VolleyError only closes the dialog.
     */
    private void errorMessage(VolleyError error) {
        mProgressDialog.dismiss();
        String message = null;
        if (error instanceof NetworkError) {
            message = "Cannot connect to Internet...Please check your connection!";
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // finish followed by startActivity with the original intent relaunches
                            // the screen with the same extras, so the same fetch runs again from
                            // an empty list.
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    });
            snackbar.setActionTextColor(Color.RED);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.parseColor("#FF30B2BE"));
            snackbar.show();
            System.out.println("message: " + message);
        } else if (error instanceof ServerError) {
            message = "The server could not be found. Please try again after some time!!";
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    });
            snackbar.setActionTextColor(Color.RED);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.parseColor("#FF30B2BE"));
            snackbar.show();
            System.out.println("message: " + message);
        } else if (error instanceof AuthFailureError) {
            message = "Cannot connect to Internet...Please check your connection!";
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    });
            snackbar.setActionTextColor(Color.RED);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.parseColor("#FF30B2BE"));
            snackbar.show();
            System.out.println("message: " + message);
        } else if (error instanceof NoConnectionError) {
            message = "Cannot connect to Internet...Please check your connection!";
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    });
            snackbar.setActionTextColor(Color.RED);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.parseColor("#FF30B2BE"));
            snackbar.show();
            System.out.println("message: " + message);
        } else if (error instanceof TimeoutError) {
            message = "Connection TimeOut! Please check your internet connection.";
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    });
            snackbar.setActionTextColor(Color.RED);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.parseColor("#FF30B2BE"));
            snackbar.show();
            System.out.println("message: " + message);
        }
    }

    /**
     * Replaces null values with empty strings and returns the same map, so the form body never
     * holds a null. Calling put on a key already in the HashMap is not a structural change, so it
     * is allowed while iterating entrySet.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Leaves this screen and starts HomeScreen. FLAG_ACTIVITY_CLEAR_TOP removes any activities
     * above an existing HomeScreen in the task instead of stacking a new one on top.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Intent intent = new Intent(ProductList.this, HomeScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * mProgressDialog is set by whichever fetch onCreate starts, and each later fetch replaces it
     * with its own dialog.
     */
    @Override
    protected void onDestroy() {
        // A request still pending then finds its dialog already dismissed, not one whose window
        // went with this screen.
        mProgressDialog.dismiss();
        super.onDestroy();
    }
}
