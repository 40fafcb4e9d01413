/*
 * Shows the order number and amount from the intent, then calls PayUmoney.pay in onCreate and
 * branches on its boolean result. On true it opens ThankYouScreen with the same order id and
 * finishes; on false it stays and shows a status line.
 */
package com.brinelia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brinelia.R;
import com.brinelia.standin.PayUmoney;

/**
 * Pays a placed order ("order_id", "amount") with PayUmoney: a paid order goes on to
 * ThankYouScreen, an unpaid one is said to be not completed.
 */
public class PayUMoneyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_u_money);
        Toolbar toolbar = (Toolbar) findViewById(R.id.commontoolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_ico);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        String orderId = getIntent().getStringExtra("order_id");
        String amount = getIntent().getStringExtra("amount");
        ((TextView) findViewById(R.id.tv_payorder)).setText("Order " + orderId + "\nAmount: " + amount);
        // pay runs on the main thread inside onCreate, so the screen is not drawn until it
        // returns.
        if (PayUmoney.pay(orderId, amount)) {
            Intent intent = new Intent(this, ThankYouScreen.class);
            intent.putExtra("order_id", orderId);
            startActivity(intent);
            // Finished so that back from ThankYouScreen does not return to this payment screen.
            finish();
        } else {
            ((TextView) findViewById(R.id.tv_paystatus)).setText("The payment was not completed.");
        }
    }
}
