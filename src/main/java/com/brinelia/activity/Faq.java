/*
 * Builds a six-entry question-and-answer screen in which tapping a question row shows or hides the
 * matching answer panel. onCreate looks up three parallel sets of views numbered 1 to 6 (question
 * rows, answer panels, and a right/down arrow pair per entry), hides every answer and every down
 * arrow, and sends taps on the rows to onClick. onClick keeps at most one answer open: opening one
 * hides the other five and turns only its own arrow down, while closing it turns every arrow
 * right. The toolbar's navigation icon acts as back.
 */
package com.brinelia.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinelia.R;

/**
 * The activity is its own click listener for the six question rows, so all toggling runs through
 * the single onClick below.
 */
public class Faq extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tappable question rows; the digit in each name ties a row to the answer panel and arrow pair
     * with the same digit.
     */
    private RelativeLayout que1_layout ,que2_layout,que3_layout,que4_layout,que5_layout,que6_layout;
    /**
     * Answer panels, either VISIBLE or GONE; onClick reads their visibility as the open/closed
     * state, so no separate flag is kept.
     */
    private RelativeLayout ans1_layout,ans2_layout,ans3_layout,ans4_layout,ans5_layout,ans6_layout;
    /**
     * Each entry has two arrows that are never meant to show together: iv_rightN while entry N is
     * closed, iv_downN while it is open.
     */
    private ImageView iv_down1,iv_down2,iv_down3,iv_down4,iv_down5,iv_down6,iv_right1,iv_right2,iv_right3,iv_right4,iv_right5,iv_right6;

    /**
     * Sets up the toolbar, finds every view once, puts all entries into the closed state and
     * registers the row listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqs);

        // The toolbar comes from a shared id (commontoolbar), and its back arrow just forwards to
        // onBackPressed, so going up behaves like the system back key.
        Toolbar toolbar = (Toolbar) findViewById(R.id.commontoolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_ico);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // These ids must exist in activity_faqs; findViewById returns null for a missing id, and
        // the setVisibility or setOnClickListener calls below would then throw.
        que1_layout = (RelativeLayout)findViewById(R.id.que1_layout);
        que2_layout = (RelativeLayout)findViewById(R.id.que2_layout);
        que3_layout = (RelativeLayout)findViewById(R.id.que3_layout);
        que4_layout = (RelativeLayout)findViewById(R.id.que4_layout);
        que5_layout = (RelativeLayout)findViewById(R.id.que5_layout);
        que6_layout = (RelativeLayout)findViewById(R.id.que6_layout);

        ans1_layout = (RelativeLayout)findViewById(R.id.ans1_layout);
        ans2_layout = (RelativeLayout)findViewById(R.id.ans2_layout);
        ans3_layout = (RelativeLayout)findViewById(R.id.ans3_layout);
        ans4_layout = (RelativeLayout)findViewById(R.id.ans4_layout);
        ans5_layout = (RelativeLayout)findViewById(R.id.ans5_layout);
        ans6_layout = (RelativeLayout)findViewById(R.id.ans6_layout);


        // Arrows are looked up in pairs per entry so the right and down icons for the same number
        // stay next to each other here.
        iv_right1 = (ImageView)findViewById(R.id.iv_right1);
        iv_down1 = (ImageView)findViewById(R.id.iv_down1);

        iv_right2 = (ImageView)findViewById(R.id.iv_right2);
        iv_down2 = (ImageView)findViewById(R.id.iv_down2);

        iv_right3 = (ImageView)findViewById(R.id.iv_right3);
        iv_down3 = (ImageView)findViewById(R.id.iv_down3);

        iv_right4 = (ImageView)findViewById(R.id.iv_right4);
        iv_down4 = (ImageView)findViewById(R.id.iv_down4);

        iv_right5 = (ImageView)findViewById(R.id.iv_right5);
        iv_down5 = (ImageView)findViewById(R.id.iv_down5);

        iv_right6 = (ImageView)findViewById(R.id.iv_right6);
        iv_down6 = (ImageView)findViewById(R.id.iv_down6);


        // Hiding every answer sets up the rule onClick relies on: at most one answer panel is
        // VISIBLE at any time.
        ans1_layout.setVisibility(View.GONE);
        ans2_layout.setVisibility(View.GONE);
        ans3_layout.setVisibility(View.GONE);
        ans4_layout.setVisibility(View.GONE);
        ans5_layout.setVisibility(View.GONE);
        ans6_layout.setVisibility(View.GONE);

        // Only the down arrows are hidden; the right arrows keep whatever visibility the layout
        // gives them until the first tap.
        iv_down1.setVisibility(View.GONE);
        iv_down2.setVisibility(View.GONE);
        iv_down3.setVisibility(View.GONE);
        iv_down4.setVisibility(View.GONE);
        iv_down5.setVisibility(View.GONE);
        iv_down6.setVisibility(View.GONE);



        // Only these six rows get this listener, so onClick only ever sees these ids; the answer
        // panels and arrows are not clickable through it.
        que1_layout.setOnClickListener(this);
        que2_layout.setOnClickListener(this);
        que3_layout.setOnClickListener(this);
        que4_layout.setOnClickListener(this);
        que5_layout.setOnClickListener(this);
        que6_layout.setOnClickListener(this);
    }

    /**
     * Toggles the tapped entry. Its answer panel's current visibility picks the branch: VISIBLE
     * means close it, anything else means open it and close the rest.
     */
    @Override
    public void onClick(View v) {
        // Switching on R.id values compiles here because the app module's resource ids are
        // constants; no default case is needed since only the six rows are registered.
        switch (v.getId())
        {
            case R.id.que1_layout:
                // Entry 1 is open, so this tap closes it.
                if (ans1_layout.getVisibility()==View.VISIBLE)
                {
                    // Only this panel needs hiding, since the one-open rule means the other five
                    // are already GONE; all arrows are then reset to point right.
                    ans1_layout.setVisibility(View.GONE);
                    iv_right1.setVisibility(View.VISIBLE);
                    iv_right2.setVisibility(View.VISIBLE);
                    iv_right3.setVisibility(View.VISIBLE);
                    iv_right4.setVisibility(View.VISIBLE);
                    iv_right5.setVisibility(View.VISIBLE);
                    iv_right6.setVisibility(View.VISIBLE);
                    iv_down1.setVisibility(View.GONE);
                    iv_down2.setVisibility(View.GONE);
                    iv_down3.setVisibility(View.GONE);
                    iv_down4.setVisibility(View.GONE);
                    iv_down5.setVisibility(View.GONE);
                    iv_down6.setVisibility(View.GONE);

                } else {
                    // Opening entry 1 hides every other panel first, so whichever entry was open
                    // before is closed by the same tap.
                    ans1_layout.setVisibility(View.VISIBLE);
                    ans2_layout.setVisibility(View.GONE);
                    ans3_layout.setVisibility(View.GONE);
                    ans4_layout.setVisibility(View.GONE);
                    ans5_layout.setVisibility(View.GONE);
                    ans6_layout.setVisibility(View.GONE);
                    // Arrow 1 swaps from right to down, and arrows 2 to 6 are forced right in case
                    // one of them was pointing down for the entry just closed.
                    iv_right1.setVisibility(View.GONE);
                    iv_right2.setVisibility(View.VISIBLE);
                    iv_right3.setVisibility(View.VISIBLE);
                    iv_right4.setVisibility(View.VISIBLE);
                    iv_right5.setVisibility(View.VISIBLE);
                    iv_right6.setVisibility(View.VISIBLE);

                    iv_down1.setVisibility(View.VISIBLE);
                    iv_down2.setVisibility(View.GONE);
                    iv_down3.setVisibility(View.GONE);
                    iv_down4.setVisibility(View.GONE);
                    iv_down5.setVisibility(View.GONE);
                    iv_down6.setVisibility(View.GONE);

                }
                break;



            // Example: with entry 2 open, tapping row 4 takes the que4 branch, hides ans2, shows
            // ans4, brings iv_right2 back, hides iv_down2, and leaves only iv_down4 pointing down.
            case R.id.que2_layout:
                if (ans2_layout.getVisibility()==View.VISIBLE)
                {
                    // Closing entry 2 uses the same reset as every close branch: all six right
                    // arrows shown, all six down arrows hidden.
                    ans2_layout.setVisibility(View.GONE);
                    iv_right1.setVisibility(View.VISIBLE);
                    iv_right2.setVisibility(View.VISIBLE);
                    iv_right3.setVisibility(View.VISIBLE);
                    iv_right4.setVisibility(View.VISIBLE);
                    iv_right5.setVisibility(View.VISIBLE);
                    iv_right6.setVisibility(View.VISIBLE);
                    iv_down1.setVisibility(View.GONE);
                    iv_down2.setVisibility(View.GONE);
                    iv_down3.setVisibility(View.GONE);
                    iv_down4.setVisibility(View.GONE);
                    iv_down5.setVisibility(View.GONE);
                    iv_down6.setVisibility(View.GONE);

                } else {
                    // Every open branch sets all six panels and all twelve arrows, so the result
                    // does not depend on which entry was open before.
                    ans1_layout.setVisibility(View.GONE);
                    ans2_layout.setVisibility(View.VISIBLE);
                    ans3_layout.setVisibility(View.GONE);
                    ans4_layout.setVisibility(View.GONE);
                    ans5_layout.setVisibility(View.GONE);
                    ans6_layout.setVisibility(View.GONE);

                    iv_right1.setVisibility(View.VISIBLE);
                    iv_right2.setVisibility(View.GONE);
                    iv_right3.setVisibility(View.VISIBLE);
                    iv_right4.setVisibility(View.VISIBLE);
                    iv_right5.setVisibility(View.VISIBLE);
                    iv_right6.setVisibility(View.VISIBLE);

                    iv_down1.setVisibility(View.GONE);
                    iv_down2.setVisibility(View.VISIBLE);
                    iv_down3.setVisibility(View.GONE);
                    iv_down4.setVisibility(View.GONE);
                    iv_down5.setVisibility(View.GONE);
                    iv_down6.setVisibility(View.GONE);
                }
                break;

            // Same toggle for entry 3; its open branch differs from the others only in which panel
            // and arrow pair get the open state.
            case R.id.que3_layout:
                if (ans3_layout.getVisibility()==View.VISIBLE)
                {
                    ans3_layout.setVisibility(View.GONE);
                    iv_right1.setVisibility(View.VISIBLE);
                    iv_right2.setVisibility(View.VISIBLE);
                    iv_right3.setVisibility(View.VISIBLE);
                    iv_right4.setVisibility(View.VISIBLE);
                    iv_right5.setVisibility(View.VISIBLE);
                    iv_right6.setVisibility(View.VISIBLE);
                    iv_down1.setVisibility(View.GONE);
                    iv_down2.setVisibility(View.GONE);
                    iv_down3.setVisibility(View.GONE);
                    iv_down4.setVisibility(View.GONE);
                    iv_down5.setVisibility(View.GONE);
                    iv_down6.setVisibility(View.GONE);

                } else {
                    ans1_layout.setVisibility(View.GONE);
                    ans2_layout.setVisibility(View.GONE);
                    ans3_layout.setVisibility(View.VISIBLE);
                    ans4_layout.setVisibility(View.GONE);
                    ans5_layout.setVisibility(View.GONE);
                    ans6_layout.setVisibility(View.GONE);

                    iv_right1.setVisibility(View.VISIBLE);
                    iv_right2.setVisibility(View.VISIBLE);
                    iv_right3.setVisibility(View.GONE);
                    iv_right4.setVisibility(View.VISIBLE);
                    iv_right5.setVisibility(View.VISIBLE);
                    iv_right6.setVisibility(View.VISIBLE);

                    iv_down1.setVisibility(View.GONE);
                    iv_down2.setVisibility(View.GONE);
                    iv_down3.setVisibility(View.VISIBLE);
                    iv_down4.setVisibility(View.GONE);
                    iv_down5.setVisibility(View.GONE);
                    iv_down6.setVisibility(View.GONE);
                }
                break;

            // Same toggle for entry 4; tapping row 4 twice in a row opens it and then closes it,
            // returning every arrow to right.
            case R.id.que4_layout:
                if (ans4_layout.getVisibility()==View.VISIBLE)
                {
                    ans4_layout.setVisibility(View.GONE);
                    iv_right1.setVisibility(View.VISIBLE);
                    iv_right2.setVisibility(View.VISIBLE);
                    iv_right3.setVisibility(View.VISIBLE);
                    iv_right4.setVisibility(View.VISIBLE);
                    iv_right5.setVisibility(View.VISIBLE);
                    iv_right6.setVisibility(View.VISIBLE);
                    iv_down1.setVisibility(View.GONE);
                    iv_down2.setVisibility(View.GONE);
                    iv_down3.setVisibility(View.GONE);
                    iv_down4.setVisibility(View.GONE);
                    iv_down5.setVisibility(View.GONE);
                    iv_down6.setVisibility(View.GONE);

                } else {
                    ans1_layout.setVisibility(View.GONE);
                    ans2_layout.setVisibility(View.GONE);
                    ans3_layout.setVisibility(View.GONE);
                    ans4_layout.setVisibility(View.VISIBLE);
                    ans5_layout.setVisibility(View.GONE);
                    ans6_layout.setVisibility(View.GONE);

                    iv_right1.setVisibility(View.VISIBLE);
                    iv_right2.setVisibility(View.VISIBLE);
                    iv_right3.setVisibility(View.VISIBLE);
                    iv_right4.setVisibility(View.GONE);
                    iv_right5.setVisibility(View.VISIBLE);
                    iv_right6.setVisibility(View.VISIBLE);

                    iv_down1.setVisibility(View.GONE);
                    iv_down2.setVisibility(View.GONE);
                    iv_down3.setVisibility(View.GONE);
                    iv_down4.setVisibility(View.VISIBLE);
                    iv_down5.setVisibility(View.GONE);
                    iv_down6.setVisibility(View.GONE);
                }
                break;

            // Same toggle for entry 5.
            case R.id.que5_layout:
                if (ans5_layout.getVisibility()==View.VISIBLE)
                {
                    ans5_layout.setVisibility(View.GONE);
                    iv_right1.setVisibility(View.VISIBLE);
                    iv_right2.setVisibility(View.VISIBLE);
                    iv_right3.setVisibility(View.VISIBLE);
                    iv_right4.setVisibility(View.VISIBLE);
                    iv_right5.setVisibility(View.VISIBLE);
                    iv_right6.setVisibility(View.VISIBLE);
                    iv_down1.setVisibility(View.GONE);
                    iv_down2.setVisibility(View.GONE);
                    iv_down3.setVisibility(View.GONE);
                    iv_down4.setVisibility(View.GONE);
                    iv_down5.setVisibility(View.GONE);
                    iv_down6.setVisibility(View.GONE);

                } else {
                    ans1_layout.setVisibility(View.GONE);
                    ans2_layout.setVisibility(View.GONE);
                    ans3_layout.setVisibility(View.GONE);
                    ans4_layout.setVisibility(View.GONE);
                    ans5_layout.setVisibility(View.VISIBLE);
                    ans6_layout.setVisibility(View.GONE);

                    iv_right1.setVisibility(View.VISIBLE);
                    iv_right2.setVisibility(View.VISIBLE);
                    iv_right3.setVisibility(View.VISIBLE);
                    iv_right4.setVisibility(View.VISIBLE);
                    iv_right5.setVisibility(View.GONE);
                    iv_right6.setVisibility(View.VISIBLE);

                    iv_down1.setVisibility(View.GONE);
                    iv_down2.setVisibility(View.GONE);
                    iv_down3.setVisibility(View.GONE);
                    iv_down4.setVisibility(View.GONE);
                    iv_down5.setVisibility(View.VISIBLE);
                    iv_down6.setVisibility(View.GONE);
                }
                break;

            // Last entry; adding a seventh would need new fields, lookups, a listener and a case,
            // plus an extra line in every existing branch to keep the one-open rule.
            case R.id.que6_layout:
                if (ans6_layout.getVisibility()==View.VISIBLE)
                {
                    ans6_layout.setVisibility(View.GONE);
                    iv_right1.setVisibility(View.VISIBLE);
                    iv_right2.setVisibility(View.VISIBLE);
                    iv_right3.setVisibility(View.VISIBLE);
                    iv_right4.setVisibility(View.VISIBLE);
                    iv_right5.setVisibility(View.VISIBLE);
                    iv_right6.setVisibility(View.VISIBLE);
                    iv_down1.setVisibility(View.GONE);
                    iv_down2.setVisibility(View.GONE);
                    iv_down3.setVisibility(View.GONE);
                    iv_down4.setVisibility(View.GONE);
                    iv_down5.setVisibility(View.GONE);
                    iv_down6.setVisibility(View.GONE);

                } else {
                    ans1_layout.setVisibility(View.GONE);
                    ans2_layout.setVisibility(View.GONE);
                    ans3_layout.setVisibility(View.GONE);
                    ans4_layout.setVisibility(View.GONE);
                    ans5_layout.setVisibility(View.GONE);
                    ans6_layout.setVisibility(View.VISIBLE);

                    iv_right1.setVisibility(View.VISIBLE);
                    iv_right2.setVisibility(View.VISIBLE);
                    iv_right3.setVisibility(View.VISIBLE);
                    iv_right4.setVisibility(View.VISIBLE);
                    iv_right5.setVisibility(View.VISIBLE);
                    iv_right6.setVisibility(View.GONE);

                    iv_down1.setVisibility(View.GONE);
                    iv_down2.setVisibility(View.GONE);
                    iv_down3.setVisibility(View.GONE);
                    iv_down4.setVisibility(View.GONE);
                    iv_down5.setVisibility(View.GONE);
                    iv_down6.setVisibility(View.VISIBLE);
                }
                // Without this break control would fall out of the switch anyway, since this is
                // the last case.
                break;
        }
    }
}
