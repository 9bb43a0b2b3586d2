/*
 * Checks the navigation drawer the screens share. Each menu row must start its screen with the
 * expected "lang" extra. Rate and contact have fallbacks when nothing can handle the first intent,
 * and premium mode hides the native banner. freeMode runs after each test because
 * Utilities.premium_mode is a static that would otherwise leak into later tests.
 */
package com.pelrarel.statusforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @After
    public void freeMode() {
        Utilities.premium_mode = false;
    }

    @Test
    public void eachDrawerRowOfAScreenOpensItsScreenWithTheLanguageExtra() {
        Backend.clear("config");
        Memes memes = Robolectric.buildActivity(Memes.class).setup().get();
        // Each row holds the view id, the activity it must start and the expected "lang" extra, or
        // null for none. The extra is a locale code, so id_menu_lang_du gives "nl" and
        // id_menu_lang_pu gives "pa".
        Object[][] routes = {
                {R.id.id_menu_my_profile, Login.class, null},
                {R.id.id_menu_lang_en, StatusForWhatsApp.class, "en"},
                {R.id.id_menu_lang_de, StatusForWhatsApp.class, "de"},
                {R.id.id_menu_lang_es, StatusForWhatsApp.class, "es"},
                {R.id.id_menu_lang_fr, StatusForWhatsApp.class, "fr"},
                {R.id.id_menu_lang_it, StatusForWhatsApp.class, "it"},
                {R.id.id_menu_lang_pt, StatusForWhatsApp.class, "pt"},
                {R.id.id_menu_lang_du, StatusForWhatsApp.class, "nl"},
                {R.id.id_menu_lang_hi, StatusForWhatsApp.class, "hi"},
                {R.id.id_menu_lang_ma, StatusForWhatsApp.class, "mr"},
                {R.id.id_menu_lang_gu, StatusForWhatsApp.class, "gu"},
                {R.id.id_menu_lang_pu, StatusForWhatsApp.class, "pa"},
                {R.id.id_menu_lang_ru, StatusForWhatsApp.class, "ru"},
                {R.id.id_menu_wallpaper, Wallpapers.class, null},
                {R.id.id_menu_quiz, Quizzes.class, null},
                {R.id.id_send_your_status, SendSentence.class, null},
                {R.id.id_menu_kaomoji, Kaomoji.class, null},
                {R.id.id_menu_emoticonos, Emoticonos.class, null},
                {R.id.id_menu_about, About.class, null},
        };
        for (Object[] route : routes) {
            memes.findViewById((Integer) route[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own start only.
            Intent started = shadowOf(memes).getNextStartedActivity();
            assertEquals(((Class<?>) route[1]).getName(), started.getComponent().getClassName());
            assertEquals(route[2], started.getStringExtra("lang"));
        }
        // The memes row on the Memes screen starts nothing.
        memes.findViewById(R.id.id_menu_meme).performClick();
        assertNull(shadowOf(memes).getNextStartedActivity());
    }

    @Test
    public void rateOpensTheStoreOrTheWebPageAndContactOpensAnEmailChooserOrToasts() {
        Backend.clear("categorias_en", "config");
        Application application = RuntimeEnvironment.getApplication();
        StatusForWhatsApp app = Robolectric.buildActivity(StatusForWhatsApp.class).setup().get();
        String id = app.getPackageName();

        app.findViewById(R.id.id_menu_rate).performClick();
        assertEquals(Uri.parse("market://details?id=" + id), shadowOf(app).getNextStartedActivity().getData());

        app.findViewById(R.id.id_menu_contact).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals(app.getString(R.string.EMAIL), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The email body must contain the device model and OS release on consecutive lines.
        assertTrue(body, body.contains("Model: " + Utilities.getDeviceName() + "\nVersion: " + Build.VERSION.RELEASE));

        // With checkActivities on, starting an intent no activity resolves throws
        // ActivityNotFoundException. Only the web intent is given a resolver here.
        shadowOf(application).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(web, browser);

        app.findViewById(R.id.id_menu_rate).performClick();
        // Rate must now fall back to the web store page for the same package id.
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());

        app.findViewById(R.id.id_menu_contact).performClick();
        // Contact, with no email client resolving, must start nothing and toast
        // ERR_NO_EMAIL_CLIENT.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.ERR_NO_EMAIL_CLIENT), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void premiumModeHidesTheNativeBanner() {
        Backend.clear("categorias_en", "config");
        // The flag alone would enable the native banner; premium mode must still set it to GONE.
        Backend.insert("config", "param", "FLAG_NATIVE_STATUS", "value", "true");
        Utilities.premium_mode = true;
        Activity app = Robolectric.buildActivity(StatusForWhatsApp.class).setup().get();
        assertEquals(View.GONE, app.findViewById(R.id.adNativeView).getVisibility());
    }
}
