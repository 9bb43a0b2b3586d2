/*
 * Checks the donation flow of About under Robolectric. Tapping the three donate buttons must not
 * set premium, write the preference, show a toast or start an activity, and a cancelled result is
 * echoed into a text view. Premium turns on only once a paid purchase is also consumed, which then
 * stores the flag and shows PURCHASE_OK.
 */
package com.pelrarel.statusforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.pelrarel.statusforwhatsapp.aidl.IabResult;
import com.pelrarel.statusforwhatsapp.aidl.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @After
    public void resetPremium() {
        // premium_mode is a static field, so a test that unlocks it would carry into the next test
        // without this reset.
        Utilities.premium_mode = false;
    }

    private About openAbout() {
        Context context = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before the clicks.
        return Robolectric.buildActivity(About.class, new Intent(context, About.class)).setup().get();
    }

    private SharedPreferences preferences() {
        // The same file name the Application reads the premium key from at start.
        return RuntimeEnvironment.getApplication().getSharedPreferences("StatusForWhatsAppPreferences", Context.MODE_PRIVATE);
    }

    @Test
    public void donationTappedEndsUnpaidAndPremiumStaysOff() {
        About about = openAbout();

        about.findViewById(R.id.id_btn_donate_one).performClick();
        about.findViewById(R.id.id_btn_donate_three).performClick();
        about.findViewById(R.id.id_btn_donate_seven).performClick();

        assertFalse(Utilities.premium_mode);
        // Uses contains rather than getBoolean, so even a stored false would fail the test.
        assertFalse(preferences().contains("premium"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(about).getNextStartedActivity());

        // RESULT_CANCELED is 0, the number the text view must show after the request code.
        about.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertEquals("requestCode:10001. ResultCode:0", ((TextView) about.findViewById(R.id.textView11)).getText().toString());
    }

    @Test
    public void consumedPaidPurchaseUnlocksPremium() {
        About about = openAbout();
        Purchase paid = new Purchase(Utilities.SKU_THREE);

        // Finishing a purchase alone must not unlock anything; the flag waits for the consume.
        about.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "paid (test)"), paid);
        assertFalse(Utilities.premium_mode);

        about.mConsumeFinishedListener.onConsumeFinished(paid, new IabResult(0, "consumed (test)"));
        assertTrue(Utilities.premium_mode);
        assertTrue(preferences().getBoolean("premium", false));
        assertEquals(about.getString(R.string.PURCHASE_OK), ShadowToast.getTextOfLatestToast());
    }
}
