/*
 * Collects a feedback form (first name, last name, email, subject, message), checks it on the
 * submit tap and posts it with Volley through the shared request queue from MySingleton. The
 * submit listener validates fields in order and calls submitfeedback only when all pass;
 * submitfeedback shows a progress dialog, builds a POST whose form fields getParams reads from the
 * EditTexts, and queues it. A successful reply moves to HomeScreen and finishes this screen, while
 * network, server, auth and timeout errors show a snackbar whose RETRY action calls submitfeedback
 * again. onDestroy cancels the last request built.
 */
package com.brinelia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the form views plus the most recent request and progress dialog, which onDestroy needs to
 * cancel and dismiss.
 */
public class Feedback extends AppCompatActivity {

    private EditText et_fbfirstname ,et_fblastname ,et_fbemail ,et_fbsubject ,et_fbmessage;
    private Button bt_fbsubmit;
    /**
     * Path relative to MySingleton.url; the two are joined by plain string concatenation, so the
     * base must end with a slash for the path to come out right.
     */
    private String FEEDBACK_URL = "customer/feedback";
    /**
     * Replaced on each submit or retry, so it always refers to the newest request only.
     */
    private StringRequest stringRequest;
    /**
     * Set at the start of submitfeedback, before stringRequest, so whenever stringRequest is
     * non-null this is non-null too.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Wires up the toolbar and form views; nothing is sent until the submit button passes
     * validation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        Toolbar toolbar = (Toolbar)findViewById(R.id.commontoolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_ico);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The five fields here are the ones both the validation and getParams read from.
        et_fbfirstname = (EditText)findViewById(R.id.et_fbfirstname);
        et_fblastname = (EditText)findViewById(R.id.et_fblastname);
        et_fbemail = (EditText)findViewById(R.id.et_fbemail);
        et_fbsubject = (EditText)findViewById(R.id.et_fbsubject);
        et_fbmessage = (EditText)findViewById(R.id.et_fbmessage);

        bt_fbsubmit = (Button)findViewById(R.id.bt_fbsubmit);

        // Validation runs on the main thread at each tap; a failed check only sets an error on
        // that field and sends nothing.
        bt_fbsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks stop at the first empty or invalid field in top-to-bottom order, so one
                // tap shows at most one error. Fields are checked trimmed, as getParams sends them,
                // so a field holding only spaces counts as empty.
                if(et_fbfirstname.getText().toString().trim().length()==0){
                    et_fbfirstname.setError("Enter First Name");
                }else if(et_fblastname.getText().toString().trim().length()==0){
                    et_fblastname.setError("Enter Last Name");
                }else if(et_fbemail.getText().toString().trim().length()==0){
                    et_fbemail.setError("Enter Email ID");
                }else if(et_fbemail.length() != 0 &&
                        !Patterns.EMAIL_ADDRESS.matcher(et_fbemail.getText().toString().trim()).matches()){
                    et_fbemail.setError("Invalid Email ID");
                }else if (et_fbsubject.getText().toString().trim().length()==0){
                    et_fbsubject.setError("Enter Subject");
                }else if (et_fbmessage.getText().toString().trim().length()==0){
                    et_fbmessage.setError("Enter Message");
                }else {
                    // Reached only when all five fields are non-blank and the email matches.
                    submitfeedback();
                }
            }
        });
    }

    /**
     * Each call, whether from the submit button or a snackbar RETRY, makes a new dialog and a new
     * request, replacing both fields.
     */
    private void submitfeedback() {

        // The final true makes the dialog cancelable by back. Cancelling it does not cancel the
        // queued request, whose callbacks still run unless the screen is destroyed first.
        mProgressDialog = ProgressDialog.show(this, "Loading", "Please wait...", true, true);
        // POSTs to the base URL plus customer/feedback; the form body comes from getParams below
        // rather than from anything passed here.
        stringRequest = new StringRequest(Request.Method.POST, MySingleton.url+FEEDBACK_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Any successful reply counts as accepted; the body is only printed, not
                        // checked.
                        mProgressDialog.dismiss();
                        System.out.println(response);

                        Toast.makeText(getApplicationContext(), "Thank you for your valuable feedback", Toast.LENGTH_SHORT).show();

                        // The user is sent to HomeScreen and this screen is finished, so back does
                        // not return to the filled-in form.
                        Intent intent = new Intent(Feedback.this , HomeScreen.class);
                        startActivity(intent);
                        finish();
                    }

                }, new Response.ErrorListener() {
            // Every error first dismisses the dialog; an error type not named below, such as a
            // parse error, then ends there with no message shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();

                // message only reaches System.out; the snackbar text is the same fixed string in
                // every branch.
                String message = null;

                // Checks run in this order and the first matching type wins; each matching branch
                // builds the same indefinite snackbar with a RETRY action.
                if (error instanceof NetworkError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                    // LENGTH_INDEFINITE keeps the snackbar on screen until it is swiped away or
                    // RETRY is tapped.
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                            .setAction("RETRY",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Retry sends the fields as they stand again.
                                            submitfeedback();
                                        }
                                    });
                    // The action label is drawn red, and the message text is recolored by finding
                    // the design library's snackbar_text view inside the snackbar.
                    snackbar.setActionTextColor(Color.RED);
                    View sbView = snackbar.getView();
                    TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                    textView.setTextColor(Color.parseColor("#FF30B2BE"));
                    snackbar.show();
                    System.out.println("message: "+ message);
                } else if (error instanceof ServerError) {
                    message = "The server could not be found. Please try again after some time!!";
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                            .setAction("RETRY",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            submitfeedback();
                                        }
                                    });
                    snackbar.setActionTextColor(Color.RED);
                    View sbView = snackbar.getView();
                    TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                    textView.setTextColor(Color.parseColor("#FF30B2BE"));
                    snackbar.show();
                    System.out.println("message: "+ message);
                } else if (error instanceof AuthFailureError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                            .setAction("RETRY",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            submitfeedback();
                                        }
                                    });
                    snackbar.setActionTextColor(Color.RED);
                    View sbView = snackbar.getView();
                    TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                    textView.setTextColor(Color.parseColor("#FF30B2BE"));
                    snackbar.show();
                    System.out.println("message: "+ message);
                } else if (error instanceof NoConnectionError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                            .setAction("RETRY",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            submitfeedback();
                                        }
                                    });
                    snackbar.setActionTextColor(Color.RED);
                    View sbView = snackbar.getView();
                    TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                    textView.setTextColor(Color.parseColor("#FF30B2BE"));
                    snackbar.show();
                    System.out.println("message: "+ message);
                } else if (error instanceof TimeoutError) {
                    message = "Connection TimeOut! Please check your internet connection.";
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                            .setAction("RETRY",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            submitfeedback();
                                        }
                                    });
                    snackbar.setActionTextColor(Color.RED);
                    View sbView = snackbar.getView();
                    TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                    textView.setTextColor(Color.parseColor("#FF30B2BE"));
                    snackbar.show();
                    System.out.println("message: "+ message);
                }


            }
        }) {
            // Volley calls this when it builds the request body, so the values are read from the
            // EditTexts at send time, trimmed, and sent form-encoded under these five keys.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("firstname", et_fbfirstname.getText().toString().trim());
                params.put("lastname", et_fblastname.getText().toString().trim());
                params.put("email", et_fbemail.getText().toString().trim());
                params.put("subject", et_fbsubject.getText().toString().trim());
                params.put("message", et_fbmessage.getText().toString().trim());

                // The whole form, email included, is printed to standard output on each send.
                System.out.print("feedback params: "+params);

                return params;
            }

        };

        // The first attempt waits 30000 ms; one retry is allowed, and with multiplier 1.0 Volley
        // adds the current timeout to itself, so the retry waits 60000 ms, about 90 s in all
        // before a timeout error.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // Volley runs the request off the main thread and delivers the listeners above back on the
        // main thread.
        MySingleton.getInstance(Feedback.this).addToRequestQueue(stringRequest);

    }

    /**
     * Only the request held in the field is cancelled, which after retries is the latest one.
     */
    @Override
    protected void onDestroy() {
        // A send still pending is dropped with this screen, so its callbacks never reach it.
        if (stringRequest != null) {
            stringRequest.cancel();
            // Dismissing here removes a dialog that would otherwise still be showing when the
            // window goes away.
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }
}
