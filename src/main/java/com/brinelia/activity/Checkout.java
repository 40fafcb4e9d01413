/*
 * Runs the checkout screen. It loads the customer's saved addresses and the offered shipping and
 * payment methods from the server. The user then either picks saved addresses or types new billing
 * and shipping addresses in dialogs, and the order is submitted. On start, getCheckoutDetails
 * fills radio groups built in code and sets addAddress, which decides whether the submit button
 * reads saved-address selections or the dialog fields. The address dialogs fetch countries, and
 * the states of a chosen country, through getCountrylist and getStatelist. Submitting runs
 * proceedToCheckout and then, only after its response, placeOrder, which opens a payment or
 * thank-you screen and closes this one; all requests share the stringRequest and mProgressDialog
 * fields.
 */
package com.brinelia.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.brinelia.R;
import com.brinelia.util.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the whole checkout flow. Its fields are written by view listeners and Volley
 * callbacks, which Volley delivers on the main thread, so they are read and written on one thread
 * only.
 */
public class Checkout extends AppCompatActivity {

    /**
     * Endpoint paths, each appended to MySingleton.url to form the full request URL; for example
     * the quote step posts to MySingleton.url + "checkout/quote_address".
     */
    private String CHECKOUT_URL = "cart/checkout", COUNTRY_URL = "cart/getcountries", STATE_URL = "cart/getstates", PROCEED_CHECKOUT = "checkout/quote_address", PLACE_ORDER = "checkout/place_order", ADDADDRESS_URL = "customer/addaddress";
    /**
     * Shared by every request; each new ProgressDialog.show replaces the reference, so a later
     * dismiss acts on the most recently shown dialog only.
     */
    private ProgressDialog mProgressDialog;
    private StringRequest stringRequest;
    /**
     * Bound to the views of the most recent billing dialog each time it is opened;
     * proceedToCheckout reads them again after that dialog is dismissed, so they keep the last
     * entered values.
     */
    private EditText billfirstname, billlastname, billaddress1, billaddress2, billcity, billpincode, billmobile, billfax;
    private AutoCompleteTextView billcountry, billstate;
    private SharedPreferences sharedpreferences;
    /**
     * cusId, quoteId and cus_email come from shared preferences in onCreate; the country ids are
     * set only when a country is picked from a drop-down; the two address ids are set from the
     * saved-address selections on submit.
     */
    private String cusId,  quoteId,  cus_email, billcountryId, shipcountryId, billingAddressId, shippingAddressId;

    /**
     * Parallel lists filled by getCountrylist: country_id.get(i) is the id of country_name.get(i),
     * and the picked country's name is matched against country_name to find its id.
     */
    private ArrayList<String> country_id = new ArrayList<>();
    private ArrayList<String> country_name = new ArrayList<>();
    /**
     * Names of the states of the last country for which getStatelist got a reply; the billing and
     * shipping dialogs reuse this one list.
     */
    private ArrayList<String> state_name = new ArrayList<>();

    private ArrayAdapter<String> adapterCountry, adapterState;

    private TextView addbillingaddress, addshippingaddress;
    private Button addaddress, canceladdress, submitdetailsandcontinue;

    private Dialog dialogBillAddress;
    private EditText shipfirstname, shiplastname, shipaddress1, shipaddress2, shipcity, shippincode, shipmobile, shipfax;
    private Dialog dialogShipAddress;
    private AutoCompleteTextView shipcountry, shipstate;

    //radio
    private RadioButton radiobillingaddress, radioshippingaddress, radioshipping, radiopayment;
    private RadioGroup radioGroupbillingaddress, radioGroupshippingaddress, radioGroupshippingmethod, radioGrouppaymentmethod;
    /**
     * Checked radio button ids read on submit; RadioGroup reports -1 when nothing is checked.
     */
    int selectedbillId, selectedshipId, selectedmethodId, selectedpayId;
    private LinearLayout showbillingaddress, showshippingaddress, showshippingdata, showpaymentdata, ll_addbillingadd, ll_addshippingadd;
    /**
     * Saved addresses from the checkout response; both the billing and the shipping radio groups
     * are built from it in the same order, so child index i in either group selects
     * addressarray[i].
     */
    JSONArray addressarray;
    JSONObject billingaddressobj, shippingaddressobj;
    TextView billaddresstext, shipaddresstext;
    /**
     * Method arrays from the checkout response, in the same order as the radio buttons built from
     * them, so a group's indexOfChild result indexes straight into the matching array.
     */
    JSONArray jsonship, jsonpay;
    JSONArray valueship;
    TextView textviewline, tv_line;
    private TextView tv_choosebilladd, tv_chooseshipadd;
    /**
     * valueofvalueship is overwritten per inner entry while the shipping radios are built;
     * totalamount holds grand_total from the quote step and is passed on to the payment screen.
     */
    String valueofvalueship, valueofpay, totalamount;
    /**
     * Objects picked on submit: the saved address objects sent as billingArray and shippingArray,
     * and the chosen method objects whose value fields become the two method strings.
     */
    JSONObject billaddtosend, shipaddtosend, shipmethodtosend, paymethodtosend;
    String methodtosendship, methodtosendpay;

    /**
     * Builds the toolbar, reads the customer and quote ids, creates the code-built views, wires
     * the two address dialogs and the submit button, and finally starts the checkout details
     * request that fills the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.commontoolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_ico);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The same preference file name must be used wherever these keys are written, or every
        // read here falls back to its default.
        sharedpreferences = getSharedPreferences("YNGSharedPreference", Context.MODE_PRIVATE);
        // cusId prefers the stored value and falls back to the launching intent's extra; it can be
        // null when neither exists, which addBillingAddress checks before saving an address.
        cusId = sharedpreferences.getString("cusId", getIntent().getStringExtra("cusId"));
        quoteId = sharedpreferences.getString("quoteId", "");
        cus_email = sharedpreferences.getString("cus_email", "");
        // These two text views and the four radio groups are created in code rather than found in
        // the layout; they are added to the layout's containers only once data or a typed address
        // exists.
        billaddresstext = new TextView(this);
        shipaddresstext = new TextView(this);
        // Lines: Show the address forms, or add addresses in dialogs, depending on the server
        // reply.
        textviewline = (TextView) findViewById(R.id.textviewline);
        tv_line = (TextView) findViewById(R.id.tv_line);
        radioGroupbillingaddress = new RadioGroup(this);
        radioGroupshippingaddress = new RadioGroup(this);
        radioGroupshippingmethod = new RadioGroup(this);
        radioGrouppaymentmethod = new RadioGroup(this);
        tv_choosebilladd = (TextView) findViewById(R.id.tv_choosebilladd);
        tv_chooseshipadd = (TextView) findViewById(R.id.tv_chooseshipadd);
        ll_addbillingadd = (LinearLayout) findViewById(R.id.ll_addbillingadd);
        ll_addshippingadd = (LinearLayout) findViewById(R.id.ll_addshippingadd);

        showshippingdata = (LinearLayout) findViewById(R.id.layoutshippingdynamicdata);
        showpaymentdata = (LinearLayout) findViewById(R.id.layoutpaymentdynamicdata);

        showshippingaddress = (LinearLayout) findViewById(R.id.shipping_address_formlayout);
        showbillingaddress = (LinearLayout) findViewById(R.id.billing_address_formlayout);
        //billing address dilog
        addbillingaddress = (TextView) findViewById(R.id.tv_addbill);
        addbillingaddress.setOnClickListener(new View.OnClickListener() {

            // Each click builds a fresh dialog and rebinds the bill fields to its views, so
            // earlier typed values are not carried over into the new dialog.
            public void onClick(View arg0) {
                dialogBillAddress = new Dialog(Checkout.this);
                dialogBillAddress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogBillAddress.setContentView(R.layout.add_new_address);
                dialogBillAddress.show();
                // The country request starts before the fields below are bound; its response runs
                // later on the main thread, by which time billcountry points at this dialog's
                // view.
                getCountrylist("billing");

                billfirstname = (EditText) dialogBillAddress.findViewById(R.id.et_firstname);
                billlastname = (EditText) dialogBillAddress.findViewById(R.id.et_lastname);
                billaddress1 = (EditText) dialogBillAddress.findViewById(R.id.et_address1);
                billaddress2 = (EditText) dialogBillAddress.findViewById(R.id.et_address2);
                billcity = (EditText) dialogBillAddress.findViewById(R.id.et_city);
                billpincode = (EditText) dialogBillAddress.findViewById(R.id.et_pincode);
                billcountry = (AutoCompleteTextView) dialogBillAddress.findViewById(R.id.et_country);
                billstate = (AutoCompleteTextView) dialogBillAddress.findViewById(R.id.et_state);
                // The state field stays disabled until a country from the downloaded list is
                // picked, which also triggers the state request for it.
                billstate.setEnabled(false);
                billmobile = (EditText) dialogBillAddress.findViewById(R.id.et_mobile);
                billfax = (EditText) dialogBillAddress.findViewById(R.id.et_fax);
                addaddress = (Button) dialogBillAddress.findViewById(R.id.bt_addaddress);
                canceladdress = (Button) dialogBillAddress.findViewById(R.id.bt_canceladdress);

                canceladdress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBillAddress.dismiss();
                    }
                });

                addaddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run top to bottom and stop at the first failing field, so only
                        // one error is shown per tap; for example a six-digit pin with a
                        // nine-digit mobile passes the pin checks and fails at "Invalid Mobile".
                        if (billfirstname.length() == 0) {
                            billfirstname.setError("Field Required");
                        } else if (billlastname.length() == 0) {
                            billlastname.setError("Field Required");
                        } else if (billaddress1.length() == 0) {
                            billaddress1.setError("Field Required");
                        } else if (billaddress2.length() == 0) {
                            billaddress2.setError("Field Required");
                        } else if (billcity.length() == 0) {
                            billcity.setError("Field Required");
                        } else if (billpincode.length() == 0) {
                            billpincode.setError("Field Required");
                        } else if (billpincode.length() < 6) {
                            billpincode.setError("Invalid Pin-code");
                        } else if (billcountry.length() == 0) {
                            billcountry.setError("Please select your country");
                        } else if (billstate.length() == 0) {
                            billstate.setError("Please select your state");
                        } else if (billmobile.length() == 0) {
                            billmobile.setError("Field Required");
                        } else if (billmobile.length() < 10) {
                            billmobile.setError("Invalid Mobile");
                        } else {
                            addBillingAddress();
                        }
                    }
                });
            }
        });

        //dialog for shipping address
        addshippingaddress = (TextView) findViewById(R.id.tv_addship);
        addshippingaddress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same flow as the billing dialog, but the shipping fields get stricter pin and
                // mobile checks below.
                dialogShipAddress = new Dialog(Checkout.this);
                dialogShipAddress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogShipAddress.setContentView(R.layout.add_new_address);
                dialogShipAddress.show();
                getCountrylist("shipping");

                shipfirstname = (EditText) dialogShipAddress.findViewById(R.id.et_firstname);
                shiplastname = (EditText) dialogShipAddress.findViewById(R.id.et_lastname);
                shipaddress1 = (EditText) dialogShipAddress.findViewById(R.id.et_address1);
                shipaddress2 = (EditText) dialogShipAddress.findViewById(R.id.et_address2);
                shipcity = (EditText) dialogShipAddress.findViewById(R.id.et_city);
                shippincode = (EditText) dialogShipAddress.findViewById(R.id.et_pincode);
                shipcountry = (AutoCompleteTextView) dialogShipAddress.findViewById(R.id.et_country);
                shipstate = (AutoCompleteTextView) dialogShipAddress.findViewById(R.id.et_state);
                shipstate.setEnabled(false);
                shipmobile = (EditText) dialogShipAddress.findViewById(R.id.et_mobile);
                shipfax = (EditText) dialogShipAddress.findViewById(R.id.et_fax);
                addaddress = (Button) dialogShipAddress.findViewById(R.id.bt_addaddress);
                canceladdress = (Button) dialogShipAddress.findViewById(R.id.bt_canceladdress);

                canceladdress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogShipAddress.dismiss();
                    }
                });

                addaddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (shipfirstname.length() == 0) {
                            shipfirstname.setError("Field Required");
                        } else if (shiplastname.length() == 0) {
                            shiplastname.setError("Field Required");
                        } else if (shipaddress1.length() == 0) {
                            shipaddress1.setError("Field Required");
                        } else if (shipaddress2.length() == 0) {
                            shipaddress2.setError("Field Required");
                        } else if (shipcity.length() == 0) {
                            shipcity.setError("Field Required");
                        }else if (shippincode.length() == 0) {
                            shippincode.setError("Field Required");
                        } else if (shippincode.length() < 6) {
                            shippincode.setError("Invalid Pin-code");
                        } else if(shippincode.getText().toString().contains(" ")) {
                            shippincode.setError("Invalid Pin-code");
                        } else if(shippincode.getText().toString().contains(".")) {
                            shippincode.setError("Invalid Pin-code");
                        } else if (shipcountry.length() == 0) {
                            shipcountry.setError("Please select your country");
                        } else if (shipstate.length() == 0) {
                            shipstate.setError("Please select your state");
                        } else if (shipmobile.length() == 0) {
                            shipmobile.setError("Field Required");
                        } else if (shipmobile.length() < 10) {
                            shipmobile.setError("Invalid Mobile");
                        } else if(shipmobile.getText().toString().contains(" ")) {
                            shipmobile.setError("Invalid Mobile");
                        }else if(shipmobile.getText().toString().contains(".")) {
                            shipmobile.setError("Invalid Mobile");
                        } else {
                            addShippingAddress();
                        }
                    }
                });
            }
        });

        submitdetailsandcontinue = (Button) findViewById(R.id.bt_submitdetailsandcontinue);
        // On submit, the checked radio button of each group is turned into an index into the
        // matching JSON array, the chosen objects are read, and the checkout request is sent only
        // if every selection exists.
        submitdetailsandcontinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When addAddress is true there are no saved addresses, so the typed billing and
                // shipping texts stand in for the address selections and only the two method
                // groups are read.
                if (addAddress) {
                    selectedmethodId = radioGroupshippingmethod.getCheckedRadioButtonId();
                    // If nothing is checked, the id is -1, findViewById returns no view, and
                    // indexOfChild then gives -1, which the checks below catch.
                    radioshipping = (RadioButton) findViewById(selectedmethodId);
                    shipMethodidx = radioGroupshippingmethod.indexOfChild(radioshipping);
                    selectedpayId = radioGrouppaymentmethod.getCheckedRadioButtonId();
                    radiopayment = (RadioButton) findViewById(selectedpayId);
                    payMethodidx = radioGrouppaymentmethod.indexOfChild(radiopayment);
                    // With an index of -1, getJSONObject throws a JSONException that is only
                    // printed; the -1 checks after this block then show the matching message
                    // instead of sending.
                    try {
                        shipmethodtosend = jsonship.getJSONObject(shipMethodidx);
                        paymethodtosend = jsonpay.getJSONObject(payMethodidx);
                        // Only the first entry of a shipping method's value array is sent, as the
                        // method code.
                        methodtosendship = shipmethodtosend.getJSONArray("value").getJSONObject(0).getString("value");
                        methodtosendpay = paymethodtosend.getString("value");
                        System.out.println("methodtosendpay: " + methodtosendpay);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // These texts are set only by addBillingAddress and addShippingAddress, so an
                    // empty text means that address was never added.
                    if (billaddresstext.length() == 0) {
                        Toast.makeText(Checkout.this, "Add Billing address", Toast.LENGTH_SHORT).show();
                    } else if (shipaddresstext.length() == 0) {
                        Toast.makeText(Checkout.this, "Add Shipping address", Toast.LENGTH_SHORT).show();
                    } else if (shipMethodidx == -1) {
                        Toast.makeText(Checkout.this, "Select Shipping Method", Toast.LENGTH_SHORT).show();
                    } else if (payMethodidx == -1) {
                        Toast.makeText(Checkout.this, "Select Payment method", Toast.LENGTH_SHORT).show();
                    } else {
                        proceedToCheckout();
                    }
                } else {
                    // With saved addresses, both address groups must have a selection; each index
                    // selects the same position in addressarray.
                    selectedbillId = radioGroupbillingaddress.getCheckedRadioButtonId();
                    radiobillingaddress = (RadioButton) findViewById(selectedbillId);
                    billidx = radioGroupbillingaddress.indexOfChild(radiobillingaddress);

                    selectedshipId = radioGroupshippingaddress.getCheckedRadioButtonId();
                    radioshippingaddress = (RadioButton) findViewById(selectedshipId);
                    shipidx = radioGroupshippingaddress.indexOfChild(radioshippingaddress);

                    selectedmethodId = radioGroupshippingmethod.getCheckedRadioButtonId();
                    radioshipping = (RadioButton) findViewById(selectedmethodId);
                    shipMethodidx = radioGroupshippingmethod.indexOfChild(radioshipping);

                    selectedpayId = radioGrouppaymentmethod.getCheckedRadioButtonId();
                    radiopayment = (RadioButton) findViewById(selectedpayId);
                    payMethodidx = radioGrouppaymentmethod.indexOfChild(radiopayment);
                    System.out.println("payMethodidx: " + payMethodidx);
                    try {
                        // The billing and shipping addresses may be the same entry; both ids are
                        // taken from the addressId field of the chosen objects.
                        billaddtosend = addressarray.getJSONObject(billidx);
                        shipaddtosend = addressarray.getJSONObject(shipidx);
                        billingAddressId = billaddtosend.getString("addressId");
                        shippingAddressId = shipaddtosend.getString("addressId");
                        shipmethodtosend = jsonship.getJSONObject(shipMethodidx);
                        paymethodtosend = jsonpay.getJSONObject(payMethodidx);
                        methodtosendship = shipmethodtosend.getJSONArray("value").getJSONObject(0).getString("value");
                        methodtosendpay = paymethodtosend.getString("value");
                        System.out.println("methodtosendpay: " + methodtosendpay);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The order of these checks sets which message the user sees first when
                    // several selections are missing.
                    if (billidx == -1) {
                        Toast.makeText(Checkout.this, "Select Billing address", Toast.LENGTH_SHORT).show();
                    } else if (shipidx == -1) {
                        Toast.makeText(Checkout.this, "Select Shipping address", Toast.LENGTH_SHORT).show();
                    } else if (shipMethodidx == -1) {
                        Toast.makeText(Checkout.this, "Select Shipping Method", Toast.LENGTH_SHORT).show();
                    } else if (payMethodidx == -1) {
                        Toast.makeText(Checkout.this, "Select Payment method", Toast.LENGTH_SHORT).show();
                    } else {
                        proceedToCheckout();
                    }
                }
            }
        });

        // Runs last so that all listeners exist before the response builds the radio groups.
        getCheckoutDetails();
    }


    /**
     * Posts the customer and quote ids and, from the reply, builds the saved-address, payment and
     * shipping radio groups; it also decides addAddress, which later controls how submit and
     * proceedToCheckout read addresses.
     */
    private void getCheckoutDetails() {
        // Indeterminate and cancelable, so the user can dismiss it while the request is still
        // pending.
        mProgressDialog = ProgressDialog.show(this, "Loading", "Please wait...", true, true);
        stringRequest = new StringRequest(Request.Method.POST, MySingleton.url + CHECKOUT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    JSONObject mainjson = new JSONObject(response);
                    System.out.println("response: " + response);
                    // The literal "0-result" in place of an address array means no saved
                    // addresses; the add-address sections are shown and the typed-address path is
                    // used.
                    if (mainjson.getString("address").equals("0-result")) {
                        ll_addshippingadd.setVisibility(View.VISIBLE);
                        ll_addbillingadd.setVisibility(View.VISIBLE);
                        addAddress = true;
                    } else {
                        // Saved addresses exist, so the add links are hidden and the user can only
                        // choose among listed addresses.
                        addAddress = false;
                        addbillingaddress.setVisibility(View.GONE);
                        addshippingaddress.setVisibility(View.GONE);

                        addressarray = mainjson.getJSONArray("address");
                        // One radio button per saved address, labelled with name, street, city,
                        // region, postcode, country, phone and fax.
                        for (int i = 0; i < addressarray.length(); i++) {
                            billingaddressobj = addressarray.getJSONObject(i);
                            radiobillingaddress = new RadioButton(Checkout.this);
                            radiobillingaddress.setText(billingaddressobj.getString("firstname") + " " + billingaddressobj.getString("lastname") + "\nAddress: " + billingaddressobj.getString("company") + ", " + billingaddressobj.getString("street")+ ", " + billingaddressobj.getString("city")+ billingaddressobj.getString("region")+ " - " + billingaddressobj.getString("postcode")+ ", \n" + billingaddressobj.getString("country_id") + " \nContact: " + billingaddressobj.getString("telephone") + " \nFax: " + billingaddressobj.getString("fax"));
                            radiobillingaddress.setTextColor(Color.GRAY);
                            radiobillingaddress.setPadding(40, 20, 0, 20);
                            radiobillingaddress.setTextSize(15);
                            radioGroupbillingaddress.addView(radiobillingaddress);
                            // A view may have only one parent, so the group is detached before it
                            // is re-added; the net effect is one copy of the group at the end of
                            // the container after every pass.
                            if (radioGroupbillingaddress.getParent() != null) {
                                ((ViewGroup) radioGroupbillingaddress.getParent()).removeView(radioGroupbillingaddress);
                            }
                            showbillingaddress.addView(radioGroupbillingaddress);
                        }
                        // Builds the shipping choices from the same array and in the same order,
                        // which keeps the shipping index aligned with addressarray.
                        for (int i = 0; i < addressarray.length(); i++) {
                            shippingaddressobj = addressarray.getJSONObject(i);
                            radioshippingaddress = new RadioButton(Checkout.this);
                            radioshippingaddress.setText(shippingaddressobj.getString("firstname") + " " + shippingaddressobj.getString("lastname") + "\nAddress: " + shippingaddressobj.getString("company") + ", " + shippingaddressobj.getString("street") + ", " + shippingaddressobj.getString("city")+ shippingaddressobj.getString("region")+ " - " + shippingaddressobj.getString("postcode")+ ", \n" + shippingaddressobj.getString("country_id") + " \nContact: " + shippingaddressobj.getString("telephone") + " \nFax: " + shippingaddressobj.getString("fax"));
                            // Ends holding the id of the last address; submit overwrites it with
                            // the id of the selected one.
                            shippingAddressId = shippingaddressobj.getString("addressId");
                            System.out.println("shippingAddressId: " + shippingAddressId);
                            radioshippingaddress.setTextColor(Color.GRAY);
                            radioshippingaddress.setPadding(40, 20, 0, 20);
                            radioshippingaddress.setTextSize(15);
                            radioGroupshippingaddress.addView(radioshippingaddress);
                            if (radioGroupshippingaddress.getParent() != null) {
                                ((ViewGroup) radioGroupshippingaddress.getParent()).removeView(radioGroupshippingaddress);
                            }
                            showshippingaddress.addView(radioGroupshippingaddress);
                        }

                    }
                    /**
                     * adding payment method
                     */
                    jsonpay = mainjson.getJSONArray("paymentMethods");
                    // Payment methods are read whether or not saved addresses exist; each label
                    // becomes a radio button in array order.
                    System.out.println("jsonpay: " + jsonpay);
                    for (int k = 0; k < jsonpay.length(); k++) {
                        JSONObject obj = jsonpay.getJSONObject(k);
                        System.out.println("obj: " + obj);
                        String label = obj.getString("label");
                        String value = obj.getString("value");
                        System.out.println("label and value: " + label + " - " + value);
                        radiopayment = new RadioButton(Checkout.this);
                        radiopayment.setText(label);
                        radiopayment.setTextColor(Color.GRAY);
                        radiopayment.setPadding(40, 0, 0, 0);
                        radiopayment.setTextSize(15);
                        radioGrouppaymentmethod.addView(radiopayment);
                        if (radioGrouppaymentmethod.getParent() != null) {
                            ((ViewGroup) radioGrouppaymentmethod.getParent()).removeView(radioGrouppaymentmethod);
                        }
                        showpaymentdata.addView(radioGrouppaymentmethod);
                    }

                    /**
                     * adding shipping method
                     */
                    jsonship = mainjson.getJSONArray("shipMethods");
                    // After the inner loop, labelofvalueship holds the label of the last entry in
                    // that method's value array, and that label is shown beside the method label.
                    String labelofvalueship = null;
                    for (int j = 0; j < jsonship.length(); j++) {
                        // Button order matches jsonship order, which submit relies on when it
                        // indexes jsonship with indexOfChild.
                        JSONObject obj = (JSONObject) jsonship.get(j);
                        valueship = obj.getJSONArray("value");
                        for (int y = 0; y < valueship.length(); y++) {
                            JSONObject valueshipobj = (JSONObject) valueship.get(y);
                            valueofvalueship = valueshipobj.getString("value");
                            labelofvalueship = valueshipobj.getString("label");
                        }
                        String labelship = obj.getString("label");
                        radioshipping = new RadioButton(Checkout.this);
                        radioshipping.setText(labelship + " - " + labelofvalueship);
                        radioshipping.setTextColor(Color.GRAY);
                        radioshipping.setPadding(40, 0, 0, 0);
                        radioshipping.setTextSize(15);
                        radioGroupshippingmethod.addView(radioshipping);
                        if (radioGroupshippingmethod.getParent() != null) {
                            ((ViewGroup) radioGroupshippingmethod.getParent()).removeView(radioGroupshippingmethod);
                        }
                        showshippingdata.addView(radioGroupshippingmethod);
                    }

                } catch (JSONException e) {
                    // A missing key or malformed reply stops building at that point, dismisses the
                    // dialog and shows the exception text; groups already built stay on screen.
                    mProgressDialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(Checkout.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures go to the shared handler, which dismisses the dialog and may
                // offer a retry.
                errorMessage(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads this map when it builds the form body.
                Map<String, String> params = new HashMap<>();
                params.put("cusId", cusId);
                params.put("quoteId", quoteId);
                System.out.println("cart product paramas: " + params);
                // A null cusId becomes "" here; for example with no stored id and no intent extra,
                // cusId is sent as an empty string rather than dropped.
                return checkParams(params);
            }
        };
        // A 30 second timeout with one retry; with a backoff multiplier of 1.0 the retry's timeout
        // grows by 30000 × 1.0, giving 60 seconds for the second attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Replaces every null value in the map with "" and returns the same map, so every value sent
     * is a non-null string.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        Iterator<Map.Entry<String, String>> pairs = map.entrySet().iterator();
        while (pairs.hasNext()) {
            Map.Entry<String, String> pair = pairs.next();
            // Replacing the value of a key that already exists is not a structural change to a
            // HashMap, so calling put during this iteration does not end the loop with a
            // ConcurrentModificationException.
            if (pair.getValue() == null) {
                map.put(pair.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Closes the dialog and shows the typed billing address as text under the billing heading; the
     * non-empty text is what lets submit pass its billing check when addAddress is true.
     */
    private void addBillingAddress() {
        dialogBillAddress.dismiss();
        // The city and state are joined with no separator here, unlike the shipping text.
        billaddresstext.setText("NAME: " + billfirstname.getText().toString().trim() +" "+ billlastname.getText().toString().trim() + "\nADDRESS: " + billaddress1.getText().toString().trim() + ", " + billaddress2.getText().toString().trim() + ", " + billcity.getText().toString().trim()+ billstate.getText().toString().trim()+ " - " + billpincode.getText().toString().trim()+ ", " + billcountry.getText().toString().trim() + " \nCONTACT: " + billmobile.getText().toString().trim() + " \nFAX: " + billfax.getText().toString().trim());
        billaddresstext.setTextColor(Color.GRAY);
        billaddresstext.setPadding(40, 20, 0, 20);
        billaddresstext.setTextSize(15);
        addbillingaddress.setVisibility(View.GONE);
        // Adding the same view a second time would throw, because it already has a parent; this
        // runs only once in practice, since the add link is hidden just above, so the dialog
        // cannot be reopened.
        showbillingaddress.addView(billaddresstext);
        tv_choosebilladd.setText("Billing Address");
        System.out.println("billing addresstext: " + billaddresstext.getText().toString());

        // Only a known customer gets the billing address saved to the server; without a customer
        // id the address exists only in this screen and in the checkout payload.
        if(cusId != null) {
            addAddress();
        }
    }

    /**
     * Posts the billing dialog's fields to the add-address endpoint; the reply body is not read,
     * and any reply shows "Address added".
     */
    private void addAddress() {
        // This dialog replaces the one in mProgressDialog, so a later dismiss reaches this one
        // rather than an earlier one.
        mProgressDialog = ProgressDialog.show(Checkout.this, "Adding your address", "Please wait...", true, true);
        stringRequest = new StringRequest(Request.Method.POST, MySingleton.url + ADDADDRESS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                Toast.makeText(Checkout.this, "Address added", Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
                Toast.makeText(Checkout.this, "No internet connection", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // cusId is read again from preferences, falling back to the intent extra, at the
                // moment Volley builds the body.
                cusId = sharedpreferences.getString("cusId", getIntent().getStringExtra("cusId"));
                params.put("cusId", cusId);
                params.put("postCode", billpincode.getText().toString().trim());
                params.put("phone", billmobile.getText().toString().trim());
                params.put("city", billcity.getText().toString().trim());
                params.put("fax", billfax.getText().toString().trim());
                // The first address line is sent as company and the second as street, the same
                // mapping proceedToCheckout uses.
                params.put("company", billaddress1.getText().toString().trim());
                params.put("street", billaddress2.getText().toString().trim());
                params.put("state", billstate.getText().toString().trim());
                // billcountryId is set only when a country is picked from the drop-down list, so
                // typing a country by hand leaves it null here.
                params.put("countryId", billcountryId);
                System.out.println("params: "+params);
                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * adding shipping address
     */
    private void addShippingAddress() {
        // Shows the typed shipping address under the shipping heading; unlike billing, nothing is
        // sent to the server at this point, and the fields are read again when proceedToCheckout
        // builds its payload.
        dialogShipAddress.dismiss();
        shipaddresstext.setText("NAME: " + shipfirstname.getText().toString().trim()+" "+ shiplastname.getText().toString().trim() + "\nADDRESS: " + shipaddress1.getText().toString().trim() + ", " + shipaddress2.getText().toString().trim()+ ", " + shipcity.getText().toString().trim()+ ", " + shipstate.getText().toString().trim() + " - " + shippincode.getText().toString().trim()+ ", " + shipcountry.getText().toString().trim() + " \nCONTACT: " + shipmobile.getText().toString().trim() + " \nFAX: " + shipfax.getText().toString().trim());
        shipaddresstext.setTextColor(Color.GRAY);
        shipaddresstext.setPadding(40, 20, 0, 20);
        shipaddresstext.setTextSize(15);
        addshippingaddress.setVisibility(View.GONE);
        // As with billing, the add link is hidden first, so this view is added to its container
        // only once.
        showshippingaddress.addView(shipaddresstext);
        tv_chooseshipadd.setText("Shipping Address");
        System.out.println("shipping addresstext: " + shipaddresstext.getText().toString());
    }

    /**
     * getting country list
     */
    private void getCountrylist(final String address) {
        // Downloads the country list and attaches it to the billing or shipping country field,
        // chosen by the address argument ("billing" or "shipping"); a pick then loads that
        // country's states.
        stringRequest = new StringRequest(Request.Method.POST, MySingleton.url + COUNTRY_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // No dialog is shown for this request; this dismisses whichever dialog
                    // mProgressDialog currently refers to.
                    mProgressDialog.dismiss();
                    JSONObject mainjson = new JSONObject(response);
                    // Only a success value of exactly "1" fills the list; any other value leaves
                    // the field without a drop-down.
                    if (mainjson.getString("success").equals("1")) {
                        JSONArray countryjson = mainjson.getJSONArray("countries");
                        // Both lists are cleared together so that the two stay parallel and
                        // index-aligned.
                        country_name.clear();
                        country_id.clear();

                        for (int i = 0; i < countryjson.length(); i++) {
                            JSONObject obj = (JSONObject) countryjson.get(i);
                            country_id.add(obj.getString("country_id"));
                            country_name.add(obj.getString("country_name"));
                            // A new adapter is made on each pass over the same list; the one left
                            // after the last pass covers every country.
                            adapterCountry = new ArrayAdapter<>(Checkout.this, android.R.layout.simple_list_item_1, country_name);
                            adapterCountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            if (address.equals("billing")) {
                                billcountry.setAdapter(adapterCountry);
                                billcountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The position given is within the drop-down's filtered
                                        // list, so the picked name is matched against the full
                                        // country_name list to find the index into country_id.
                                        String countryNameString = (String) parent.getItemAtPosition(position);
                                        billcountry.setText(countryNameString);
                                        // pos stays 0 when no name matches, so the first country's
                                        // id would be used, and the state field stays disabled in
                                        // that case. Example: names [A, B, C] with ids [x, y, z];
                                        // picking B gives pos 1 and id y.
                                        int pos = 0;
                                        for (int j = 0; j < country_name.size(); j++) {
                                            if (countryNameString.equals(country_name.get(j))) {
                                                pos = j;
                                                System.out.println("pos: " + pos);
                                                billstate.setEnabled(true);
                                                break;
                                            }
                                        }
                                        billcountryId = country_id.get(pos);
                                        System.out.println("id: " + country_id.get(pos));
                                        // Loads the states for the chosen country into the billing
                                        // state field.
                                        getStatelist(billcountryId, "billing");
                                    }
                                });
                            } else if (address.equals("shipping")) {
                                shipcountry.setAdapter(adapterCountry);
                                shipcountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        String countryNameString = (String) parent.getItemAtPosition(position);
                                        shipcountry.setText(countryNameString);
                                        int pos = 0;
                                        for (int j = 0; j < country_name.size(); j++) {
                                            if (countryNameString.equals(country_name.get(j))) {
                                                pos = j;
                                                System.out.println("pos: " + pos);
                                                shipstate.setEnabled(true);
                                                break;
                                            }
                                        }
                                        // Same lookup as for billing, here setting shipcountryId
                                        // and loading the shipping field's states.
                                        shipcountryId = country_id.get(pos);
                                        System.out.println("id: " + country_id.get(pos));
                                        getStatelist(shipcountryId, "shipping");
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * getting state list
     */
    private void getStatelist(final String countryId, final String address) {
        // Downloads the states of one country and attaches them to the billing or shipping state
        // field as a drop-down; picking an entry copies its name into the field.
        stringRequest = new StringRequest(Request.Method.POST, MySingleton.url + STATE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // As with countries, no dialog is shown for this request; the current
                    // mProgressDialog is dismissed.
                    mProgressDialog.dismiss();
                    JSONObject mainjson = new JSONObject(response);
                    if (mainjson.getString("success").equals("1")) {
                        JSONArray statesjson = mainjson.getJSONArray("states");
                        // A reply with a success value other than "1" leaves the previous names in
                        // state_name and the adapters unchanged.
                        state_name.clear();
                        for (int i = 0; i < statesjson.length(); i++) {
                            JSONObject obj = (JSONObject) statesjson.get(i);
                            state_name.add(obj.getString("name"));
                            // The adapter wraps state_name itself, so the last adapter built here
                            // shows the full list.
                            adapterState = new ArrayAdapter<>(Checkout.this, android.R.layout.simple_list_item_1, state_name);
                            adapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            // The list goes to the field of the address whose country was
                            // picked, even when both have the same country.
                            if (address.equals("shipping")) {
                                shipstate.setAdapter(adapterState);
                                shipstate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        String stateNameString = (String) parent.getItemAtPosition(position);
                                        shipstate.setText(stateNameString);
                                        System.out.println("stateNameString: " + stateNameString);
                                    }
                                });
                            } else if (address.equals("billing")) {
                                billstate.setAdapter(adapterState);
                                billstate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        String stateNameString = (String) parent.getItemAtPosition(position);
                                        billstate.setText(stateNameString);
                                        System.out.println("stateNameString: " + stateNameString);
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The only parameter is the country id picked in the dialog that made this call.
                params.put("countryId", countryId);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * -1 means nothing selected; the submit handler sets these before any request and
     * proceedToCheckout reads no index directly.
     */
    int billidx = -1, shipidx = -1, shipMethodidx = -1, payMethodidx = -1;
    /**
     * Starts true and is set by the checkout details reply; the field shares its name with the
     * method addAddress, and the submit handler reads the field.
     */
    Boolean addAddress = true;

    /*Proceed to checkout*/
    private void proceedToCheckout() {
        // Sends the chosen addresses and methods to the quote endpoint; the dialog shown here
        // stays up through placeOrder, since only placeOrder's reply or an error dismisses it.
        mProgressDialog = ProgressDialog.show(this, "Checking out", "Please wait...", true, true);
        stringRequest = new StringRequest(Request.Method.POST, MySingleton.url + PROCEED_CHECKOUT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Only grand_total is read from the reply; a reply without it is reported with
                    // the exception text and no order is placed.
                    JSONObject mainjson = new JSONObject(response);
                    System.out.println("checkout response: " + mainjson);
                    totalamount = mainjson.getString("grand_total");
                    // Placing the order only after this reply ensures the quote already holds the
                    // addresses and methods, and totalamount is set before placeOrder reads it.
                    placeOrder();
                } catch (JSONException e) {
                    mProgressDialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(Checkout.this, e.toString(), Toast.LENGTH_LONG).show();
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
                // The checkout payload is a JSON object sent as one form field, data, next to the
                // quote and customer ids.
                Map<String, String> params = new HashMap<>();
                JSONObject dataobj = new JSONObject();
                // With no saved addresses, both address objects are built from the two dialogs'
                // fields, and the address ids and e-mail are sent empty.
                if (addAddress) {
                    try {
                        JSONObject billingaddressobjguest = new JSONObject();
                        billingaddressobjguest.put("firstname", billfirstname.getText().toString().trim());
                        billingaddressobjguest.put("lastname", billlastname.getText().toString().trim());
                        billingaddressobjguest.put("company", billaddress1.getText().toString().trim());
                        billingaddressobjguest.put("street", billaddress2.getText().toString().trim());
                        billingaddressobjguest.put("city", billcity.getText().toString().trim());
                        billingaddressobjguest.put("postcode", billpincode.getText().toString().trim());
                        billingaddressobjguest.put("country_id", billcountryId);
                        billingaddressobjguest.put("region", billstate.getText().toString().trim());
                        billingaddressobjguest.put("telephone", billmobile.getText().toString().trim());
                        billingaddressobjguest.put("fax", billfax.getText().toString().trim());

                        JSONObject shippingaddressobjguest = new JSONObject();
                        shippingaddressobjguest.put("firstname", shipfirstname.getText().toString().trim());
                        shippingaddressobjguest.put("lastname", shiplastname.getText().toString().trim());
                        shippingaddressobjguest.put("company", shipaddress1.getText().toString().trim());
                        shippingaddressobjguest.put("street", shipaddress2.getText().toString().trim());
                        shippingaddressobjguest.put("city", shipcity.getText().toString().trim());
                        shippingaddressobjguest.put("postcode", shippincode.getText().toString().trim());
                        shippingaddressobjguest.put("country_id", shipcountryId);
                        shippingaddressobjguest.put("region", shipstate.getText().toString().trim());
                        shippingaddressobjguest.put("telephone", shipmobile.getText().toString().trim());
                        shippingaddressobjguest.put("fax", shipfax.getText().toString().trim());

                        // Empty ids tell apart typed addresses from saved ones in the same payload
                        // layout.
                        dataobj.put("billing_address_id", "");
                        dataobj.put("shipping_address_id", "");
                        dataobj.put("cus_email", "");
                        dataobj.put("billingArray", billingaddressobjguest);
                        dataobj.put("shippingArray", shippingaddressobjguest);
                        dataobj.put("shipping_method", methodtosendship);
                        dataobj.put("payment_method", methodtosendpay);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        // With saved addresses, the chosen ids and the stored e-mail are sent,
                        // together with the saved address objects exactly as the server returned
                        // them.
                        dataobj.put("billing_address_id", billingAddressId);
                        dataobj.put("shipping_address_id", shippingAddressId);
                        dataobj.put("cus_email", cus_email);
                        dataobj.put("billingArray", billaddtosend);
                        dataobj.put("shippingArray", shipaddtosend);
                        dataobj.put("shipping_method", methodtosendship);
                        dataobj.put("payment_method", methodtosendpay);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A JSONException above leaves dataobj holding only the keys put before it; this
                // line then sends that partial object.
                params.put("data", dataobj.toString());
                params.put("quoteId",quoteId);
                params.put("cusId",cusId);

                System.out.println("checkout paramas: " + params);
                // Nulls become "" here, for example a null cusId or a null method string from an
                // unselected method.
                return checkParams(params);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /*Place order*/
    private void placeOrder() {
        // Places the order for the current quote; on success it opens the payment screen for one
        // payment method code and the thank-you screen for any other, and this screen finishes in
        // both cases.
        stringRequest = new StringRequest(Request.Method.POST, MySingleton.url + PLACE_ORDER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Ends the dialog shown by proceedToCheckout.
                    mProgressDialog.dismiss();
                    JSONObject mainjson = new JSONObject(response);
                    System.out.println("place order response: " + mainjson);
                    // A success other than 1 shows the server's message and closes the screen
                    // without opening any other screen.
                    if (mainjson.getInt("success") == 1) {
                        System.out.println("place order  " + response);
                        // The payment screen needs the order id and the grand_total captured by
                        // proceedToCheckout.
                        if (methodtosendpay.equals("payucheckout_shared")) {
                            Intent i = new Intent(Checkout.this, PayUMoneyActivity.class);
                            i.putExtra("order_id", mainjson.getString("order_id"));
                            i.putExtra("amount", totalamount);
                            System.out.println("order id and amount: " + mainjson.getString("order_id") + " = " + totalamount);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(Checkout.this, ThankYouScreen.class);
                            i.putExtra("order_id", mainjson.getString("order_id"));
                            System.out.println("order id: " + mainjson.getString("order_id"));
                            startActivity(i);
                        }
                        // Finishing removes checkout from the back stack, so going back from the
                        // next screen does not return here.
                        finish();
                    } else {
                        Toast.makeText(Checkout.this, mainjson.getString("message"), Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed shows the exception text and leaves the screen
                    // open.
                    e.printStackTrace();
                    Toast.makeText(Checkout.this, e.toString(), Toast.LENGTH_LONG).show();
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
                // Sends only the customer and quote ids; the order contents come from the quote
                // set up by proceedToCheckout.
                Map<String, String> params = new HashMap<>();
                params.put("cusId",cusId);
                params.put("quoteId",quoteId);
                System.out.println("place order paramas: " + params);
                return checkParams(params);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Shared failure handler for the checkout, quote and place-order requests; it dismisses the
     * current dialog and, for five Volley error types, shows a lasting snackbar whose RETRY action
     * restarts this screen.
     */
    private void errorMessage(VolleyError error) {
        // Dismissing comes first so that a failed request never leaves the blocking dialog on
        // screen.
        mProgressDialog.dismiss();
        String message = null;
        // Each branch picks a message that is only printed; the snackbar always reads "No internet
        // connection!", whatever the error type.
        if (error instanceof NetworkError) {
            message = "Cannot connect to Internet...Please check your connection!";
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retry finishes this activity and starts it again from the same
                            // intent, so the whole screen is rebuilt and the checkout details are
                            // fetched afresh.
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
            // A server-side error gets the same snackbar and retry as a lost connection.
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
     * Back goes to the home screen rather than to the previous screen: this activity finishes, and
     * FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing home screen in the task.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Starting the home screen after finish still works, because the activity context stays
        // valid until it is destroyed.
        Intent intent = new Intent(Checkout.this, HomeScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * onCreate always shows a dialog through getCheckoutDetails, so mProgressDialog is set before
     * this can run.
     */
    @Override
    protected void onDestroy() {
        // A request still pending then finds its dialog already dismissed, not one whose window
        // went with this screen.
        mProgressDialog.dismiss();
        super.onDestroy();
    }
}
