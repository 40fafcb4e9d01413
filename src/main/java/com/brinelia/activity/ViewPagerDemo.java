/*
 * Shows one product image in a ViewPager. onCreate gives the pager an inline PagerAdapter over the
 * images list, which starts empty, and then calls getProductImage. getProductImage posts "proId"
 * to the URL taken from the "PRODUCT_URL" extra. It adds the response's main image URL to the list
 * and notifies the adapter, and the pager then builds one ImageView page. Errors and unreadable
 * JSON end in a toast after the dialog is dismissed.
 */
package com.brinelia.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brinelia.R;
import com.brinelia.util.MySingleton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The product's image, full size, as a page of a ViewPager. The product is loaded from the
 * "PRODUCT_URL" extra with the "proId" extra.
 */
public class ViewPagerDemo extends AppCompatActivity {
    private ProgressDialog mProgressDialog;
    private ViewPager viewPager;
    /**
     * Starts empty, so the pager has no pages until the response adds the main image.
     */
    private List<String> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager_demo);
        Toolbar toolbar = (Toolbar) findViewById(R.id.commontoolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_ico);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page's key, so identity is
                // enough to match a view to its page.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ViewPagerDemo.this);
                // Picasso loads in the background and shows the placeholder until the image
                // arrives.
                Picasso.with(ViewPagerDemo.this).load(images.get(position)).placeholder(R.drawable.placeholder).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // object is the ImageView that instantiateItem returned for this position.
                container.removeView((View) object);
            }
        });
        getProductImage();
    }

    private void getProductImage() {
        mProgressDialog = ProgressDialog.show(this, "Getting Product Image", "Please wait...", true, true);
        // The whole endpoint comes from the intent; MySingleton.url is not used here.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getIntent().getStringExtra("PRODUCT_URL"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    // Only proInfo.mainImg is read, so at most one page is ever added per
                    // response.
                    images.add(new JSONObject(response).getJSONObject("proInfo").getString("mainImg"));
                    // ViewPager throws an IllegalStateException if getCount changes without this
                    // notify.
                    viewPager.getAdapter().notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ViewPagerDemo.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
                Toast.makeText(ViewPagerDemo.this, "No internet connection", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Forwarded from the intent as-is.
                params.put("proId", getIntent().getStringExtra("proId"));
                return params;
            }
        };
        // 30000 ms, then one retry at 30000 + 30000 × 1.0 = 60000 ms.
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
