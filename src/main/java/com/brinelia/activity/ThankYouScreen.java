/*
 * Thanks the customer for the order in the "order_id" extra, and returns to HomeScreen with the
 * screens above it cleared.
 */
package com.brinelia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.brinelia.R;

/**
 * Says that the order in "order_id" is placed, and leads back to HomeScreen.
 */
public class ThankYouScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you_screen);
        ((TextView) findViewById(R.id.tv_thankyou)).setText("Thank you! Your order " + getIntent().getStringExtra("order_id") + " has been placed.");
        findViewById(R.id.bt_continueshopping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThankYouScreen.this, HomeScreen.class);
                // If a HomeScreen is already in the task, CLEAR_TOP closes the activities above
                // it, so back from home does not lead into the order flow again.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Also finished for the case where no HomeScreen was in the task, when CLEAR_TOP
                // clears nothing.
                finish();
            }
        });
    }
}
