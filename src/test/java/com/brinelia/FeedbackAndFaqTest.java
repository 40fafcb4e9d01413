/*
 * Tests the feedback form and the FAQ screen. FIELDS and VALUES are parallel arrays: the value at
 * each index fills the field at the same index. The submit test walks them in order to show that
 * each empty field blocks sending with its own error. The retry test stops the shop to make a send
 * fail, restarts it, and resends through the snackbar action; it then destroys a screen whose send
 * is still pending. The FAQ test finds its views by resource name.
 */
package com.brinelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.brinelia.activity.Faq;
import com.brinelia.activity.Feedback;
import com.brinelia.activity.HomeScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class FeedbackAndFaqTest extends ShopTest {
    private static final int[] FIELDS = {R.id.et_fbfirstname, R.id.et_fblastname, R.id.et_fbemail, R.id.et_fbsubject, R.id.et_fbmessage};
    private static final String[] VALUES = {"Asha", "Rao", "asha@example.com", "Late parcel", "Where is my order?"};

    @Test
    public void feedbackChecksEachFieldInOrderThenTheShopKeepsIt() throws Exception {
        final Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
        String[] errors = {"Enter First Name", "Enter Last Name", "Enter Email ID", "Enter Subject", "Enter Message"};
        for (int i = 0; i < FIELDS.length; i++) {
            EditText field = (EditText) feedback.findViewById(FIELDS[i]);
            feedback.findViewById(R.id.bt_fbsubmit).performClick();
            assertEquals(errors[i], String.valueOf(field.getError()));
            // The email field gets an extra round: "abc" is rejected as an invalid address before
            // the valid one is entered.
            if (FIELDS[i] == R.id.et_fbemail) {
                field.setText("abc");
                feedback.findViewById(R.id.bt_fbsubmit).performClick();
                assertEquals("Invalid Email ID", String.valueOf(field.getError()));
            }
            field.setText(VALUES[i]);
        }
        feedback.findViewById(R.id.bt_fbsubmit).performClick();
        waitUntil(() -> feedback.isFinishing());
        // Exactly one entry is stored, which shows that none of the blocked submits reached the
        // shop.
        assertEquals(1, shop.feedback.size());
        assertEquals("asha@example.com", shop.feedback.get(0).get("email"));
        assertEquals("Where is my order?", shop.feedback.get(0).get("message"));
        assertEquals("Thank you for your valuable feedback", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeScreen.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Runs setup on the caller's controller and types all five values, leaving the submit to the
     * caller; the caller keeps the controller so it can later drive the lifecycle.
     */
    private static Feedback filledFeedback(ActivityController<Feedback> controller) {
        Feedback feedback = controller.setup().get();
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) feedback.findViewById(FIELDS[i])).setText(VALUES[i]);
        }
        return feedback;
    }

    @Test
    public void retryResendsTheFormAndLeavingDropsAPendingSend() throws Exception {
        // With the shop stopped, the first submit fails, and the screen answers with a snackbar
        // whose action resends the form.
        shop.stop();
        final Feedback feedback = filledFeedback(Robolectric.buildActivity(Feedback.class));
        feedback.findViewById(R.id.bt_fbsubmit).performClick();
        waitUntil(() -> feedback.findViewById(R.id.snackbar_action) != null);
        startShop();
        feedback.findViewById(R.id.snackbar_action).performClick();
        waitUntil(() -> feedback.isFinishing());
        assertEquals("Where is my order?", shop.feedback.get(0).get("message"));
        assertEquals(HomeScreen.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());

        ActivityController<Feedback> left = Robolectric.buildActivity(Feedback.class);
        Feedback pending = filledFeedback(left);
        // The send starts while this thread holds the lock on shop, and the activity is paused,
        // stopped and destroyed before the lock is released, so the test expects the reply only
        // after the screen is gone.
        synchronized (shop) {
            pending.findViewById(R.id.bt_fbsubmit).performClick();
            Thread.sleep(300);
            left.pause().stop().destroy();
        }
        // Advances the main looper and real time together for about a second (50 rounds of 20 ms),
        // so any late reply is delivered.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The shop stores the second feedback, so leaving does not cancel the send itself, but the
        // destroyed screen starts no HomeScreen.
        assertEquals(2, shop.feedback.size());
        assertNull(shadowOf(pending).getNextStartedActivity());
    }

    @Test
    public void faqOpensOneAnswerAtATimeAndClosesTheOpenOne() {
        Faq faq = Robolectric.buildActivity(Faq.class).setup().get();
        // Question 1 opens alone; tapping 4 closes 1 and opens 4; tapping 4 again closes it, and 0
        // stands for no answer open.
        faq.findViewById(R.id.que1_layout).performClick();
        assertOnlyOpen(faq, 1);
        faq.findViewById(R.id.que4_layout).performClick();
        assertOnlyOpen(faq, 4);
        faq.findViewById(R.id.que4_layout).performClick();
        assertOnlyOpen(faq, 0);
    }

    /**
     * For each of the six questions, the answer and the down arrow are visible only for the open
     * one, and the right arrow is visible for every other; with open 0 no question matches, so all
     * are closed.
     */
    private static void assertOnlyOpen(Faq faq, int open) {
        for (int n = 1; n <= 6; n++) {
            int shown = n == open ? View.VISIBLE : View.GONE;
            assertEquals(shown, faq.findViewById(id(faq, "ans" + n + "_layout")).getVisibility());
            assertEquals(shown, faq.findViewById(id(faq, "iv_down" + n)).getVisibility());
            assertTrue((faq.findViewById(id(faq, "iv_right" + n)).getVisibility() == View.VISIBLE) == (n != open));
        }
    }

    /**
     * Looks up an id by name in the app's package; an unknown name gives 0, findViewById then
     * finds nothing, and the assertion throws.
     */
    private static int id(Faq faq, String name) {
        return faq.getResources().getIdentifier(name, "id", "com.brinelia");
    }
}
