/*
 * Shows one product, fetched by the id passed in the starting intent, and lets the user add it to
 * a cart or ask by email to be told when it is back in stock. onCreate binds the views and calls
 * getProductDetails, whose POST reply fills the name, prices, image, attribute table and
 * related-products row, and keeps the product JSON in jsonObject_proInfo for onClick. Add-to-cart
 * either posts straight away or, when the product has "attributesoptions", first opens a popup of
 * color and size lists; addtocart then reads the chosen option ids from shared preferences as it
 * builds its request. A successful add stores the new quoteId and cartCount, and the options menu
 * redraws its cart badge from mNotificationCounter. The three requests share the stringRequest and
 * mProgressDialog fields and all report network failures through errorMessage.
 */
package com.brinelia.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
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
import com.brinelia.adapter.ProductColorAdapter;
import com.brinelia.adapter.ProductSizeAdapter;
import com.brinelia.model.HorizotalListViewModel;
import com.brinelia.model.ProductColorModel;
import com.brinelia.model.ProductSizeModel;
import com.brinelia.util.MySingleton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds whichever of the three requests was built last; each request builder replaces it
     * before queueing, so it does not identify a request still in flight.
     */
    private StringRequest stringRequest;
    private TextView productname,productprice,productspclprice,productdescription,productshortdescription,textcolor,textsize;
    private ImageView productimage;
    /**
     * Product id from the starting intent's "proId" extra; it is sent as "proId" by the fetch and
     * cart requests and as "product" by the stock-notification request.
     */
    private String proId;
    private LinearLayout spclpricelayout,layoutofstock,layoutofnotinstock;
    /**
     * Built again on each add-to-cart tap for products that carry "attributesoptions"; the popup's
     * back image dismisses it.
     */
    private PopupWindow popupWindow;
    private TextView product__price,product__name,outofstocktext;
    private ImageView product__image;
    private ProductColorAdapter productColorAdapter;
    private ProductSizeAdapter productSizeAdapter;
    /**
     * Shared by all three requests: each builder shows a new dialog and stores it here, and the
     * reply, the JSON failure path and errorMessage dismiss whatever dialog the field holds at
     * that moment. onCreate always calls getProductDetails, so the field is set before onDestroy
     * dismisses it.
     */
    private ProgressDialog mProgressDialog;
    private RecyclerView relatedProducts,colorsofProduct,sizeofProduct;
    private HorizontalAdapter relatedProductsAdapter;
    /**
     * Backing list handed to relatedProductsAdapter in onCreate; the fetch reply appends to this
     * same list, then tells the adapter the data changed.
     */
    ArrayList<HorizotalListViewModel> listrelatedProducts = new ArrayList<>();
    /**
     * Shared with the popup's color adapter and cleared each time the popup opens, so its
     * positions match the adapter's rows; the color touch listener indexes it by adapter position.
     */
    ArrayList<ProductColorModel> listofcolors = new ArrayList<>();
    /**
     * Same role as listofcolors for the popup's size list and its touch listener.
     */
    ArrayList<ProductSizeModel> listofsize = new ArrayList<>();
    LinearLayoutManager layoutManagercolors,layoutManagersize,layoutrelatedProducts;
    LinearLayout ll_attributes,relatedproductslinearlayout,ll_invisible;
    /**
     * Paths appended to MySingleton.url for the product fetch, cart add and stock-notification
     * requests; the full product URL is also handed to the image viewer.
     */
    private String PRODUCT_URL = "catpro/product",ADD_TO_CART_URL = "cart/addtocart",NOTIFY_URL="catpro/notifySubscribe";
    /**
     * Filled from shared preferences inside addtocart's getParams; the popup adapters receive
     * colorid, colormainid, sizemainid and sizeid as they stand, which is null until an add
     * request has built its parameters.
     */
    private String colormainid,colorid,sizemainid,sizeid;
    /**
     * quoteId and cusId start from shared preferences with "" as default and cartCount with "0";
     * addtocart's reply can replace quoteId and cartCount.
     */
    private String quoteId,cusId,cartCount;
    /**
     * bt_dialoggotocart and bt_dialogaddtocart point to the popup's buttons, or to the main
     * gotocart and addtocart when no popup is used, so addtocart's reply can swap whichever pair
     * is on screen.
     */
    private Button addtocart,gotocart,bt_dialoggotocart,bt_dialogaddtocart,bt_notifyme;
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;
    /**
     * Number drawn on the cart badge; set from the stored count at start and from the reply after
     * each successful add.
     */
    private int mNotificationCounter;
    /**
     * Product object from the last fetch reply; onClick reads stock, name, price, image and
     * options from it again.
     */
    private JSONObject jsonObject_proInfo;
    private JSONArray productdetailsarray;
    /**
     * attributesoptionsobj stays null until a popup parses real options; mainjsonaddtocart holds
     * the last cart reply.
     */
    private JSONObject attributesoptionsobj,mainjsonaddtocart;
    private EditText et_notifyemailid;
    /**
     * Set true after an add the server accepted and false after one it refused.
     */
    private Boolean available=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.commontoolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_ico);
        // The toolbar's back arrow goes through onBackPressed, so it also returns to HomeScreen
        // rather than to the previous screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
          @Override
            public void onClick(View v) {
              onBackPressed();
            }
        });
        // Read before any request is built, since every request body sends it.
        proId=getIntent().getStringExtra("proId");
        sharedpreferences = getSharedPreferences("YNGSharedPreference", MODE_PRIVATE);
        addtocart = (Button)findViewById(R.id.bt_addtocart);
        gotocart  = (Button)findViewById(R.id.bt_gotocart);
        // Missing keys give "" for the ids and "0" for the count, so the count parse below
        // receives a number on a first run.
        cusId=sharedpreferences.getString("cusId","");
        quoteId=sharedpreferences.getString("quoteId","");
        cartCount = sharedpreferences.getString("cartCount","0");
        editor = sharedpreferences.edit();
        // Badge starts from the stored count, e.g. a stored "3" gives 3 and the badge shows; a
        // stored "0" hides it.
        if(quoteId==null){
            mNotificationCounter=0;
        }
        else {
            mNotificationCounter = Integer.parseInt(cartCount);
        }
        System.out.println("quoteId:"+quoteId);
        productimage=(ImageView)findViewById(R.id.productimage);
        productname=(TextView)findViewById(R.id.productname);
        productprice=(TextView)findViewById(R.id.productprice);
        productspclprice=(TextView)findViewById(R.id.productspclprice);
        productdescription=(TextView)findViewById(R.id.productdescription);
        productshortdescription=(TextView)findViewById(R.id.productshortdescription);
        ll_attributes = (LinearLayout) findViewById(R.id.tablelayout);
        relatedproductslinearlayout = (LinearLayout) findViewById(R.id.ll_relatedproducts);
        spclpricelayout = (LinearLayout) findViewById(R.id.spclpricelayout);
        ll_invisible = (LinearLayout) findViewById(R.id.ll_invisible);
        layoutofstock = (LinearLayout) findViewById(R.id.ll_instock);
        // Both stock layouts stay hidden until the fetch reply picks one of them.
        layoutofstock.setVisibility(View.GONE);
        layoutofnotinstock = (LinearLayout) findViewById(R.id.notinstock);
        layoutofnotinstock.setVisibility(View.GONE);
        outofstocktext = (TextView)findViewById(R.id.outofstocktext);
        bt_notifyme = (Button)findViewById(R.id.bt_notifyme);
        et_notifyemailid = (EditText) findViewById(R.id.et_notifyemailid);
        relatedProducts = (RecyclerView) findViewById(R.id.relatedproducts);
        // Adapter is bound to the still-empty list now, and the fetch reply fills it in place.
        relatedProductsAdapter = new HorizontalAdapter(ProductDetails.this,listrelatedProducts);
        layoutrelatedProducts = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        relatedProducts.setLayoutManager(layoutrelatedProducts);
        relatedProducts.setAdapter(relatedProductsAdapter);
        addtocart.setOnClickListener(this);
        gotocart.setOnClickListener(this);
        bt_notifyme.setOnClickListener(this);
        // Go-to-cart stays hidden until an add is attempted without a popup.
        gotocart.setVisibility(View.GONE);
        // Runs on every creation, including the restart from errorMessage's RETRY action, which
        // reuses the same intent and so the same proId.
        getProductDetails();
    }

    /**
     * Posts proId to the product endpoint and fills the screen from the reply's "proInfo" object.
     * The progress dialog is cancelable (last argument true), so the user can close it while the
     * request carries on. A missing key or wrong type stops the filling at that point, and the
     * views set before it keep their values.
     */
    private void getProductDetails() {
        mProgressDialog = ProgressDialog.show(ProductDetails.this, "Getting Product Information", "Please wait...", true, true);
        stringRequest = new StringRequest(Request.Method.POST, MySingleton.url + PRODUCT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing so a parse failure does not leave the dialog on screen.
                mProgressDialog.dismiss();
                try {
                    JSONObject mainjson = new JSONObject(response);
                    System.out.println("response: " + response);
                    // Stored in a field because onClick reads stock, name, price, image and
                    // options from it again.
                    jsonObject_proInfo = mainjson.getJSONObject("proInfo");
                    System.out.println("jsonObject_proInfo: " + jsonObject_proInfo);
                    productname.setText(jsonObject_proInfo.getString("name"));
                    productprice.setText(jsonObject_proInfo.getString("price"));
                    productdescription.setText(jsonObject_proInfo.getString("description"));
                    productshortdescription.setText(jsonObject_proInfo.getString("short_description"));
                    // Stock flag is compared as text: "0" means out of stock, and any other value
                    // shows the in-stock layout and the add button.
                    if (jsonObject_proInfo.getString("is_in_stock").equals("0")) {
                        // Out of stock vibrates the device for 300 ms, shows the red notice and
                        // hides both cart buttons.
                        Vibrator vi = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vi.vibrate(300);
                        layoutofstock.setVisibility(View.GONE);
                        layoutofnotinstock.setVisibility(View.VISIBLE);
                        outofstocktext.setText("Product is out of stock");
                        outofstocktext.setTextColor(Color.RED);
                        Toast.makeText(getApplicationContext(), "Product out of stock", Toast.LENGTH_SHORT).show();
                        addtocart.setVisibility(View.GONE);
                        gotocart.setVisibility(View.GONE);
                    } else {
                        layoutofstock.setVisibility(View.VISIBLE);
                        layoutofnotinstock.setVisibility(View.GONE);
                        addtocart.setVisibility(View.VISIBLE);
                    }
                    // Image is scaled to fit inside 400 by 400 pixels, with the placeholder
                    // drawable shown until it loads.
                    Picasso.with(getApplicationContext()).load(jsonObject_proInfo.getString("mainImg")).resize(400, 400).centerInside().placeholder(R.drawable.placeholder).into(productimage);
                    // Tapping the image opens ViewPagerDemo with the full product URL and this
                    // product's id.
                    productimage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), ViewPagerDemo.class);
                            intent.putExtra("PRODUCT_URL", MySingleton.url + PRODUCT_URL);
                            intent.putExtra("proId", proId);
                            startActivity(intent);
                        }
                    });
                    // A special price different from the price strikes through the regular price,
                    // e.g. price "50" and specialPrice "40" shows 50 struck and 40 beside it. An
                    // equal or missing special price hides its layout and shows ll_invisible
                    // instead. The comparison is on text, so "50.00" and "50" count as different.
                    if (jsonObject_proInfo.has("specialPrice")) {
                        productspclprice.setText(jsonObject_proInfo.getString("specialPrice"));
                        if (jsonObject_proInfo.getString("specialPrice").equals(jsonObject_proInfo.getString("price"))) {
                            spclpricelayout.setVisibility(View.GONE);
                            ll_invisible.setVisibility(View.VISIBLE);
                        } else {
                            productprice.setPaintFlags(productprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    } else {
                        spclpricelayout.setVisibility(View.GONE);
                        ll_invisible.setVisibility(View.VISIBLE);
                    }
                    // "attributes" is either the text "0-result" for none or an array of label and
                    // value pairs; getString on the array gives its JSON text, which never equals
                    // "0-result".
                    if (jsonObject_proInfo.has("attributes")) {
                        if (jsonObject_proInfo.getString("attributes").equals("0-result")) {
                            ll_attributes.setVisibility(View.GONE);
                        } else {
                            ll_attributes.setVisibility(View.VISIBLE);
                            TableLayout tableLayout_attributes = (TableLayout) findViewById(R.id.tl_attributes);
                            JSONArray attributesArray = jsonObject_proInfo.getJSONArray("attributes");
                            System.out.println("attributes: " + attributesArray);
                            // Each pair becomes a row "label :      value" inserted at index i, so
                            // the rows keep the reply's order ahead of any rows the layout already
                            // holds.
                            for (int i = 0; i < attributesArray.length(); i++) {
                                JSONObject attributesobj = attributesArray.getJSONObject(i);
                                TableRow row = new TableRow(ProductDetails.this);
                                TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
                                row.setLayoutParams(lp);
                                TextView textViewleft = new TextView(ProductDetails.this);
                                TextView textdots = new TextView(ProductDetails.this);
                                TextView textViewright = new TextView(ProductDetails.this);
                                textViewleft.setText(attributesobj.getString("label"));
                                textdots.setText(" :      ");
                                textViewright.setText(attributesobj.getString("value"));
                                row.addView(textViewleft);
                                row.addView(textdots);
                                row.addView(textViewright);
                                tableLayout_attributes.addView(row, i);
                            }
                        }
                    }
                    // Same "0-result" convention as attributes; each entry's name, img, price and
                    // id go into one model, and the adapter is told once after the loop.
                    if (jsonObject_proInfo.has("related_products")) {
                        if (jsonObject_proInfo.getString("related_products").equals("0-result")) {
                            relatedproductslinearlayout.setVisibility(View.GONE);
                        } else {
                            JSONArray relatedProducts = jsonObject_proInfo.getJSONArray("related_products");
                            System.out.println("relatedProducts: " + relatedProducts);
                            for (int i = 0; i < relatedProducts.length(); i++) {
                                JSONObject relatedProductssobj = relatedProducts.getJSONObject(i);
                                HorizotalListViewModel h_relatedProducts = new HorizotalListViewModel();
                                h_relatedProducts.setDescription(relatedProductssobj.getString("name"));
                                h_relatedProducts.setImage(relatedProductssobj.getString("img"));
                                h_relatedProducts.setPrice(relatedProductssobj.getString("price"));
                                h_relatedProducts.setId(relatedProductssobj.getString("id"));
                                listrelatedProducts.add(h_relatedProducts);
                            }
                            relatedProductsAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    mProgressDialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(ProductDetails.this, e.toString(), Toast.LENGTH_LONG).show();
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
                params.put("proId", proId);
                System.out.println("proid: " + params);
                return params;
            }
        };
        // 30 seconds per attempt with Volley's default retry count and backoff; the cart and
        // notify requests use the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the queue MySingleton provides; Volley runs both listeners on the main thread,
        // so they can touch views directly.
        MySingleton.getInstance(ProductDetails.this).addToRequestQueue(stringRequest);
    }

    /**
     * Replaces each null value with "" in the same map and returns it, so form encoding gets a
     * string for every key; e.g. {"cusId": null, "quoteId": "12"} becomes {"cusId": "", "quoteId":
     * "12"}. Putting a key that is already present changes no structure, so the iterator stays
     * valid.
     */
    private Map<String, String> checkParams(Map<String, String> map){
        for(Iterator<Map.Entry<String, String>> it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> pairs = it.next();
            if(pairs.getValue()==null){
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Posts the customer id, quote id and a one-item products array to the cart endpoint. On
     * success "1" it saves the new count and quote and clears the stored option ids; on any other
     * value or an unreadable reply it swaps the two buttons back so the user can try again.
     */
    private void addtocart(){
        mProgressDialog = ProgressDialog.show(ProductDetails.this, "Getting Product Information", "Please wait...", true, true);
        stringRequest = new StringRequest(Request.Method.POST, MySingleton.url + ADD_TO_CART_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                System.out.println("add to cart response: " + response);
                try {
                    mainjsonaddtocart = new JSONObject(response);
                    // A quote id from the reply is taken only when none is stored yet; otherwise
                    // the stored one is kept and saved again below.
                    if(!sharedpreferences.contains("quoteId")) {
                        quoteId = mainjsonaddtocart.getString("quoteId");
                    }
                    else{
                        quoteId=sharedpreferences.getString("quoteId","");
                    }
                    System.out.println("quoteId: "+quoteId);
                    // Success is the text "1"; any other value takes the refusal branch.
                    if(mainjsonaddtocart.getString("success").equals("1")) {
                        available=true;
                        // New item count from the reply drives both the badge and the stored
                        // value.
                        cartCount = mainjsonaddtocart.getString("cartCount");
                        invalidateOptionsMenu();
                        Toast.makeText(getApplicationContext(), "Item added to cart", Toast.LENGTH_SHORT).show();
                        mNotificationCounter =  Integer.parseInt(cartCount);
                        // Count and quote are saved for the next onCreate and other screens, and
                        // the option ids are removed so the next add starts with no picks; commit
                        // writes them before returning.
                        editor.putString("cartCount",cartCount);
                        editor.putString("quoteId",quoteId);
                        editor.remove("colormainid");
                        editor.remove("colorid");
                        editor.remove("sizemainid");
                        editor.remove("sizeid");
                        editor.commit();
                    }
                    else {
                        // Every refusal is reported as an unavailable size, whatever the reply
                        // says.
                        available=false;
                        Toast.makeText(ProductDetails.this, "Product's size is not available",Toast.LENGTH_SHORT).show();
                        bt_dialoggotocart.setVisibility(View.GONE);
                        bt_dialogaddtocart.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    mProgressDialog.dismiss();
                    e.printStackTrace();
                    bt_dialoggotocart.setVisibility(View.GONE);
                    bt_dialogaddtocart.setVisibility(View.VISIBLE);
                    System.out.println("add to cart error: "+e.toString());
                    Toast.makeText(ProductDetails.this,"Product's size is not available",Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorMessage(error);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("cusId", cusId);
                params.put("quoteId",quoteId);
                productdetailsarray = new JSONArray();
                JSONObject obj = new JSONObject();
                JSONObject optionsobj = new JSONObject();
                try {
                    colormainid = sharedpreferences.getString("colormainid", "");
                    colorid = sharedpreferences.getString("colorid", "");
                    sizemainid = sharedpreferences.getString("sizemainid", "");
                    sizeid = sharedpreferences.getString("sizeid", "");
                    // With no color stored only the size pair is sent, and with no size stored
                    // only the color pair; when neither is stored, the size branch still runs with
                    // both values empty.
                    if (colorid.equals("")){
                        // These removals only mark the editor; they reach storage at the next
                        // commit, such as the one after a successful add.
                        editor.remove("colormainid");
                        editor.remove("colorid");
                        optionsobj.put(sizemainid, sizeid);
                    }
                    else if (sizeid.equals("")){
                        editor.remove("sizemainid");
                        editor.remove("sizeid");
                        optionsobj.put(colormainid, colorid);
                    }
                    else {
                        optionsobj.put(colormainid, colorid);
                        optionsobj.put(sizemainid, sizeid);
                    }
                    System.out.println("optionsobj: "+optionsobj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    obj.put("proId", proId);
                    // Quantity is fixed at "1", so each tap adds one unit.
                    obj.put("proQty","1");
                    obj.put("options",optionsobj);
                    productdetailsarray.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The array travels as its JSON text in a single form field.
                params.put("products", productdetailsarray.toString());
                System.out.println("cart parmas: "+params);
                return checkParams(params);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(ProductDetails.this).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the product id and the trimmed email to the notify endpoint. Any successful reply,
     * whatever its body, clears the field and shows dialog_notify, which touches outside it do not
     * close; its OK text dismisses it.
     */
    private void getnotify() {
        mProgressDialog = ProgressDialog.show(ProductDetails.this, "Loading", "Please wait...", true, true);
        stringRequest = new StringRequest(Request.Method.POST, MySingleton.url + NOTIFY_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                System.out.println("notify response: " + response);
                et_notifyemailid.setText("");
                final Dialog dialog = new Dialog(ProductDetails.this);
                dialog.getWindow().setBackgroundDrawableResource(R.color.white);
                dialog.setContentView(R.layout.dialog_notify);
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                TextView oknotify = (TextView)dialog.findViewById(R.id.oknotify);
                oknotify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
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
                params.put("product", proId);
                // Trimmed the same way as in onClick's check, so the validated text is what is
                // sent.
                params.put("subscription_email", et_notifyemailid.getText().toString().trim());
                System.out.println("proid: " + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(ProductDetails.this).addToRequestQueue(stringRequest);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_notifyme:
                // An empty field gets "Enter Email ID". Non-empty text, trimmed as it is sent,
                // must match the platform email pattern before the request is sent.
                if (et_notifyemailid.length() == 0) {
                    et_notifyemailid.setError("Enter Email ID");
                } else if (et_notifyemailid.length() != 0 && !Patterns.EMAIL_ADDRESS.matcher(et_notifyemailid.getText().toString().trim()).matches()) {
                    et_notifyemailid.setError("Invalid Email");
                } else {
                    getnotify();
                }
                break;
                // Out-of-stock products do nothing here; products with "attributesoptions" open
                // the popup, and the rest are added at once.
                case R.id.bt_addtocart:
                    try {
                        if (jsonObject_proInfo.getString("is_in_stock").equals("0")) {
                        } else {
                            if (jsonObject_proInfo.has("attributesoptions")) {
                                // Inflated fresh on each tap and shown full screen from the
                                // bottom; focusable (last argument true) so it takes key events
                                // and back closes it.
                                View popUpView = getLayoutInflater().inflate(R.layout.dialog_addattributesofproduct, null);
                                popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                                popupWindow.setOutsideTouchable(true);
                                popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                                popupWindow.showAtLocation(popUpView, Gravity.BOTTOM, 0, 0);
                                product__image = (ImageView) popUpView.findViewById(R.id.product__image);
                                product__name = (TextView) popUpView.findViewById(R.id.product__name);
                                product__price = (TextView) popUpView.findViewById(R.id.product__price);
                                textcolor = (TextView) popUpView.findViewById(R.id.textcolor);
                                textsize = (TextView) popUpView.findViewById(R.id.textsize);
                                ImageView back= (ImageView) popUpView.findViewById(R.id.backbutton);
                            back.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    popupWindow.dismiss();
                                }
                            });
                                Picasso.with(getApplicationContext()).load(jsonObject_proInfo.getString("mainImg")).resize(400, 400).centerInside().placeholder(R.drawable.placeholder).into(product__image);
                                product__name.setText(jsonObject_proInfo.getString("name"));
                                product__price.setText(jsonObject_proInfo.getString("price"));
                                colorsofProduct = (RecyclerView) popUpView.findViewById(R.id.rv_colors);
                                colorsofProduct.setHasFixedSize(true);
                                layoutManagercolors = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                                colorsofProduct.setLayoutManager(layoutManagercolors);
                                // Each adapter gets the TextView that shows the pick and the
                                // current id fields.
                                productColorAdapter = new ProductColorAdapter(this, listofcolors, textcolor, colorid, colormainid);
                                colorsofProduct.setAdapter(productColorAdapter);
                                // Cleared after binding and refilled below from the product JSON,
                                // then the adapter is notified.
                                listofcolors.clear();
                                // On a single tap over a row, the row's color name is written into
                                // textcolor, which the popup's add button checks. Returning false
                                // leaves the touch to the rows themselves.
                                colorsofProduct.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                                    GestureDetector gestureDetector = new GestureDetector(ProductDetails.this.getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
                                        @Override
                                        public boolean onSingleTapUp(MotionEvent e) {
                                            return true;
                                        }
                                    });

                                    @Override
                                    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                                        View child = rv.findChildViewUnder(e.getX(), e.getY());
                                        // The detector returns true only for the up event of a
                                        // single tap, so the text is set once per tap and not on
                                        // down or scroll; the adapter position indexes
                                        // listofcolors because the adapter holds that same list.
                                        if (child != null && gestureDetector.onTouchEvent(e)) {
                                            int position = rv.getChildAdapterPosition(child);
                                            textcolor.setText(listofcolors.get(position).getColor());
                                        }
                                        return false;
                                    }

                                    @Override
                                    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                                    }

                                    @Override
                                    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                                    }
                                });
                                // Size list set up the same way as the color list, writing the
                                // tapped size name into textsize.
                                sizeofProduct = (RecyclerView) popUpView.findViewById(R.id.rv_size);
                                sizeofProduct.setHasFixedSize(true);
                                layoutManagersize = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                                sizeofProduct.setLayoutManager(layoutManagersize);
                                productSizeAdapter = new ProductSizeAdapter(this, listofsize, textsize, sizemainid, sizeid);
                                sizeofProduct.setAdapter(productSizeAdapter);
                                listofsize.clear();
                                sizeofProduct.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                                    GestureDetector gestureDetector = new GestureDetector(ProductDetails.this.getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
                                        @Override
                                        public boolean onSingleTapUp(MotionEvent e) {
                                            return true;
                                        }
                                    });

                                    @Override
                                    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                                        View child = rv.findChildViewUnder(e.getX(), e.getY());
                                        if (child != null && gestureDetector.onTouchEvent(e)) {
                                            int position = rv.getChildAdapterPosition(child);
                                            textsize.setText(listofsize.get(position).getSize());
                                        }
                                        return false;
                                    }

                                    @Override
                                    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                                    }

                                    @Override
                                    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                                    }
                                });
                                // "0-result" means no options: both lists stay empty, both layouts
                                // stay visible and attributesoptionsobj keeps its value.
                                if (jsonObject_proInfo.has("attributesoptions")) {
                                    if (jsonObject_proInfo.getString("attributesoptions").equals("0-result")) {
                                    } else {
                                        attributesoptionsobj = jsonObject_proInfo.getJSONObject("attributesoptions");
                                        System.out.println("attributesoptions: " + attributesoptionsobj);
                                        // Each color entry gives a name, swatch image, option id
                                        // and main id; a missing "Color" key hides the color row.
                                        if (attributesoptionsobj.has("Color")) {
                                            JSONArray colorarray = attributesoptionsobj.getJSONArray("Color");
                                            for (int i = 0; i < colorarray.length(); i++) {
                                                JSONObject colorobj = colorarray.getJSONObject(i);
                                                ProductColorModel productColorModel = new ProductColorModel();
                                                productColorModel.setColor(colorobj.getString("Color"));
                                                productColorModel.setImage(colorobj.getString("swatchImg"));
                                                productColorModel.setId(colorobj.getString("id"));
                                                productColorModel.setMainId(colorobj.getString("mainId"));
                                                listofcolors.add(productColorModel);
                                            }
                                            productColorAdapter.notifyDataSetChanged();
                                        } else {
                                            LinearLayout colorlayout = (LinearLayout) popUpView.findViewById(R.id.ll_colorlayout);
                                            colorlayout.setVisibility(View.GONE);
                                        }
                                        // Same for sizes, without an image; a missing "Size" key
                                        // hides the size row.
                                        if (attributesoptionsobj.has("Size")) {
                                            JSONArray sizearray = attributesoptionsobj.getJSONArray("Size");
                                            for (int i = 0; i < sizearray.length(); i++) {
                                                JSONObject sizeobj = sizearray.getJSONObject(i);
                                                ProductSizeModel productSizeModel = new ProductSizeModel();
                                                productSizeModel.setId(sizeobj.getString("id"));
                                                productSizeModel.setSize(sizeobj.getString("Size"));
                                                productSizeModel.setMainId(sizeobj.getString("mainId"));
                                                listofsize.add(productSizeModel);
                                            }
                                            productSizeAdapter.notifyDataSetChanged();
                                        } else {
                                            LinearLayout sizelayout = (LinearLayout) popUpView.findViewById(R.id.ll_sizelayout);
                                            sizelayout.setVisibility(View.GONE);
                                        }
                                    }
                                    // Bound even after "0-result"; go-to-cart stays hidden until
                                    // the popup's add has been sent.
                                    bt_dialogaddtocart = (Button) popUpView.findViewById(R.id.bt_dialogaddtocart);
                                    bt_dialogaddtocart.setOnClickListener(this);
                                    bt_dialoggotocart = (Button) popUpView.findViewById(R.id.bt_dialoggotocart);
                                    bt_dialoggotocart.setVisibility(View.GONE);
                                    bt_dialoggotocart.setOnClickListener(this);
                                }
                            } else {
                                // Ids that a popup stored for an earlier product are dropped, as
                                // the popup's own add does for groups its product lacks.
                                editor.remove("colormainid");
                                editor.remove("colorid");
                                editor.remove("sizemainid");
                                editor.remove("sizeid");
                                editor.commit();
                                // Without a popup, the failure branches in addtocart swap these
                                // main bar buttons back.
                                bt_dialoggotocart = gotocart;
                                bt_dialogaddtocart = addtocart;
                                // Buttons are swapped before the reply arrives.
                                gotocart.setVisibility(View.VISIBLE);
                                addtocart.setVisibility(View.GONE);
                                addtocart();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            // Opens CartProduct with the current quote id and the stored customer id, falling back
            // to the intent's "cusId" extra when none is stored.
            case R.id.bt_gotocart:
                Intent i1 = new Intent(ProductDetails.this, CartProduct.class);
                i1.putExtra("quoteId",quoteId);
                i1.putExtra("cusId",sharedpreferences.getString("cusId",getIntent().getStringExtra("cusId")));
                startActivity(i1);
            break;
            // Each attribute group the product offers needs a shown pick before adding; ids of
            // groups it does not offer are removed and committed first, so getParams sends only
            // offered pairs. E.g. a color-only product with textcolor "Red" drops the size ids and
            // sends one color pair.
            case R.id.bt_dialogaddtocart:
                // attributesoptionsobj stays null when the product has no attribute options ("0-result")
                if (attributesoptionsobj != null && attributesoptionsobj.has("Color") && !attributesoptionsobj.has("Size")){
                    if (textcolor.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(),"Select color of item", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        editor.remove("sizemainid");
                        editor.remove("sizeid");
                        editor.commit();
                        addtocart();
                        // Swapped before the reply arrives; addtocart's failure branches swap them
                        // back.
                        bt_dialoggotocart.setVisibility(View.VISIBLE);
                        bt_dialogaddtocart.setVisibility(View.GONE);
                    }
                }
                else if (attributesoptionsobj != null && !attributesoptionsobj.has("Color") && attributesoptionsobj.has("Size")){
                    if (textsize.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(),"Select size of item",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        editor.remove("colormainid");
                        editor.remove("colorid");
                        editor.commit();
                        addtocart();
                        bt_dialoggotocart.setVisibility(View.VISIBLE);
                        bt_dialogaddtocart.setVisibility(View.GONE);
                    }

                }
                else if(attributesoptionsobj != null && attributesoptionsobj.has("Color") && attributesoptionsobj.has("Size")){
                    if (textcolor.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(),"Select color of item", Toast.LENGTH_SHORT).show();
                    }
                    else if (textsize.getText().toString().equals("")){
                        Toast.makeText(getApplicationContext(),"Select size of item",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        addtocart();
                        bt_dialoggotocart.setVisibility(View.VISIBLE);
                        bt_dialogaddtocart.setVisibility(View.GONE);
                    }
                }else {
                    editor.remove("colormainid");
                    editor.remove("colorid");
                    editor.remove("sizemainid");
                    editor.remove("sizeid");
                    editor.commit();
                    addtocart();
                    bt_dialoggotocart.setVisibility(View.VISIBLE);
                    bt_dialogaddtocart.setVisibility(View.GONE);
                }
                break;
            // Same destination and extras as the main go-to-cart button.
            case R.id.bt_dialoggotocart:
                Intent i = new Intent(ProductDetails.this, CartProduct.class);
                i.putExtra("quoteId",quoteId);
                i.putExtra("cusId",sharedpreferences.getString("cusId",getIntent().getStringExtra("cusId")));
                startActivity(i);
                break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.product_list, menu);
        if (mNotificationCounter > 0) {
            BadgeCounter.update(this,menu.findItem(R.id.notification), R.drawable.cart, BadgeCounter.BadgeColor.DEEP_ORANGE, mNotificationCounter);
        } else {
            BadgeCounter.hide(menu.findItem(R.id.notification));
        }
        MenuItem itemfilter = menu.findItem(R.id.action_filter);
        MenuItem itemsort = menu.findItem(R.id.action_sort);
        itemfilter.setVisible(false);
        itemsort.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cart icon opens CartProduct with the same extras as the cart buttons; the result
        // still comes from the superclass.
        if (item.getItemId() == R.id.notification) {
                Intent i = new Intent(ProductDetails.this, CartProduct.class);
                i.putExtra("quoteId",quoteId);
                i.putExtra("cusId",sharedpreferences.getString("cusId",getIntent().getStringExtra("cusId")));
                startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        finish();
        invalidateOptionsMenu();
        Intent intent = new Intent(this, HomeScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Dismisses the shared dialog, then for five Volley error types shows an indefinite Snackbar
     * whose RETRY restarts this activity with its own intent, which fetches the product again. The
     * message string of each branch only goes to standard output, and the Snackbar text is the
     * same in every branch. Other error types only dismiss the dialog.
     */
    private void errorMessage(VolleyError error){
        mProgressDialog.dismiss();
        String message;
        if (error instanceof NetworkError) {
            message = "Cannot connect to Internet...Please check your connection!";
            // Network-level failure: the Snackbar stays until RETRY or until it is swiped away.
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Finishing and restarting with getIntent keeps the same extras, so
                            // proId and cusId survive the retry.
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    });
            snackbar.setActionTextColor(Color.RED);
            View sbView = snackbar.getView();
            // Text view looked up inside the Snackbar's own layout to recolor its message.
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(Color.parseColor("#FF30B2BE"));
            snackbar.show();
            System.out.println("message: " + message);
        } else if (error instanceof ServerError) {
            // ServerError comes from a reply with an error status code; it gets the same Snackbar
            // and retry.
            message = "The server could not be found. Please try again after some time!!";
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "No internet connection!", Snackbar.LENGTH_INDEFINITE)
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
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(Color.parseColor("#FF30B2BE"));
            snackbar.show();
            System.out.println("message: " + message);
        } else if (error instanceof AuthFailureError) {
            // Authentication failures from Volley take the same retry path.
            message = "Cannot connect to Internet...Please check your connection!";
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "No internet connection!", Snackbar.LENGTH_INDEFINITE)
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
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(Color.parseColor("#FF30B2BE"));
            snackbar.show();
            System.out.println("message: " + message);
        } else if (error instanceof NoConnectionError) {
            // Connection failures not caught by the earlier branches get the same Snackbar.
            message = "Cannot connect to Internet...Please check your connection!";
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "No internet connection!", Snackbar.LENGTH_INDEFINITE)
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
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(Color.parseColor("#FF30B2BE"));
            snackbar.show();
            System.out.println("message: " + message);
        } else if (error instanceof TimeoutError) {
            // Raised once the 30-second attempts and their retries have run out.
            message = "Connection TimeOut! Please check your internet connection.";
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "No internet connection!", Snackbar.LENGTH_INDEFINITE)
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
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(Color.parseColor("#FF30B2BE"));
            snackbar.show();
            System.out.println("message: " + message);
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
