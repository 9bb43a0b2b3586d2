package com.pelrarel.statusforwhatsapp;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.parse.Parse;

/**
 * The app's start: sets up Parse and the Facebook SDK and reads the premium flag that About stores
 * after a consumed donation, before any screen opens.
 */
public class StatusForWhatsAppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        FacebookSdk.sdkInitialize(getApplicationContext());
        Utilities.premium_mode = getSharedPreferences("StatusForWhatsAppPreferences", Context.MODE_PRIVATE)
                .getBoolean("premium", false);
    }
}
