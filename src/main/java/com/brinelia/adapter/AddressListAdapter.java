/*
 * Shows the customer's saved addresses as list rows, each with a delete link that asks for
 * confirmation and then posts the address id to a delete endpoint through the shared Volley queue
 * in MySingleton. getView builds each row and wires the link, and the dialog's Yes button calls
 * deleteAddressApi with the row position. On a reply whose "success" is "1", that row object is
 * removed from the caller's list and the adapter refreshes. When the list becomes empty, the given
 * LinearLayout is refilled with a "No address saved" message. Any Volley error only closes the
 * progress dialog and shows a toast.
 */
package com.brinelia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brinelia.R;
import com.brinelia.model.AddressListModel;
import com.brinelia.util.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressListAdapter extends BaseAdapter {
LayoutInflater inflater;
    /**
     * The caller's list is kept by reference, not copied, so a delete also removes the address
     * from the caller's list.
     */
    private ArrayList<AddressListModel> listofaddress;
    Activity activity;
    /**
     * Position of the row whose delete link was tapped last; the Yes handler reads this field when
     * it runs rather than its own captured position.
     */
    int pos = 0;
    private ProgressDialog mProgressDialog;
    /**
     * Relative path, appended to MySingleton.url when the request is built.
     */
    private String DELETEADDRESS_URL = "customer/deleteaddress";
    private StringRequest stringRequest;
    /**
     * Overwritten by every getView call, so it holds the id of the row drawn last;
     * deleteAddressApi takes its own copy from the list instead of reading this.
     */
    private String addressId;
    /**
     * Container that is cleared and given the empty-list message once the last address is deleted.
     */
    private LinearLayout ll;

    public AddressListAdapter(ArrayList<AddressListModel> listofaddress, LinearLayout ll, Activity activity) {
        this.listofaddress = listofaddress;
        this.activity = activity;
        this.ll = ll;
    }

    @Override
    public int getCount() {
        return listofaddress.size();
    }

    @Override
    public Object getItem(int position) {
        return listofaddress.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The lookup only throws for an out-of-range position; the id returned is the position
        // itself.
        listofaddress.get(position);
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a fresh row instead of reusing one.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.address_list, parent, false);

        TextView firstname = (TextView) view.findViewById(R.id.tv_firstname);
        TextView lastname = (TextView) view.findViewById(R.id.tv_lastname);
        TextView address = (TextView) view.findViewById(R.id.tv_fulladdress);
        TextView mobile = (TextView) view.findViewById(R.id.tv_mobile);
        TextView fax = (TextView) view.findViewById(R.id.tv_fax);
        TextView deleteaddress = (TextView) view.findViewById(R.id.tv_deleteaddress);

        firstname.setText(listofaddress.get(position).getFirstname());
        lastname.setText(listofaddress.get(position).getLastname());
        // Builds five lines: company, street, city and region, each followed by ", " and a
        // newline, then "country - postcode" on the last line.
        address.setText(listofaddress.get(position).getCompany() + ", \n" +
                listofaddress.get(position).getStreet() + ", \n" +
                listofaddress.get(position).getCity() + ", \n" +
                listofaddress.get(position).getRegion() + ", \n" +
                listofaddress.get(position).getCountry_id() + " - " +
                listofaddress.get(position).getPostcode());
        mobile.setText(listofaddress.get(position).getTelephone());
        fax.setText(listofaddress.get(position).getFax());
        addressId = listofaddress.get(position).getAddressId();

        deleteaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the dialog opens so the Yes button knows which row to delete.
                pos = position;
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setMessage("Do you want to delete address?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteAddressApi(pos);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.setTitle("Alert!!!");
                alertDialog.show();
            }
        });
        return view;
    }

    private void deleteAddressApi(final int pos) {
        // Passing true for cancelable means the user can close this dialog early, but both
        // response listeners still call dismiss on it.
        mProgressDialog = ProgressDialog.show(activity, "Deleting your address", "Please wait...", true, true);
        // Id of the address chosen for deletion, not of the last row drawn
        final String deleteAddressId = listofaddress.get(pos).getAddressId();
        // The row itself, since an earlier delete may have shifted positions before this answer
        final AddressListModel deleteAddress = listofaddress.get(pos);
        stringRequest = new StringRequest(Request.Method.POST, MySingleton.url + DELETEADDRESS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissed before parsing, so the spinner closes even when the body is not
                    // valid JSON.
                    mProgressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    // Only "1" removes the row. Any other value changes nothing and shows nothing.
                    // A missing key throws JSONException, whose text is shown.
                    if (jsonObject.getString("success").equals("1")) {
                        Toast.makeText(activity, "Address deleted", Toast.LENGTH_LONG).show();
                        // Removes by object rather than by index, so the right row goes even if
                        // earlier deletes changed its position.
                        listofaddress.remove(deleteAddress);
                        notifyDataSetChanged();
                        // After the final address is removed, the container's views are replaced
                        // by a single centred 30sp message and the container is made visible.
                        if (listofaddress.size() == 0) {
                            ll.removeAllViews();
                            TextView text = new TextView(activity);
                            text.setText("No address saved");
                            text.setTextSize(30);
                            text.setGravity(Gravity.CENTER_HORIZONTAL);
                            ll.addView(text);
                            ll.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
                // The real cause is only printed; the user always sees "No internet connection",
                // whatever the error was.
                System.out.println("error: " + error.toString());
                Toast.makeText(activity, "No internet connection", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The id captured when the delete started, sent as the form field "addressId".
                params.put("addressId", deleteAddressId);
                return params;
            }
        };
        // Allows a 30 second timeout and one retry, so a slow POST can reach the server twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        MySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
}
