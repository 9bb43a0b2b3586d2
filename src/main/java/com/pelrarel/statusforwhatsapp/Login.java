/*
 * Runs the profile screen: it signs a user in or out and shows who is signed in, that user's
 * counters and a list of favourites. All session state lives in the static fields of Utilities, so
 * signIn and signOut write or clear those fields and then call showUser, which picks its text and
 * buttons by whether both username and userid are set. With a user, loadCounters chains three
 * server queries and ends in loadFavs; without one, loadFavs reads the local preferences at once.
 * The one progress dialog is shown when server work starts and is dismissed at the end of
 * loadFavs.
 */
package com.pelrarel.statusforwhatsapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pelrarel.statusforwhatsapp.signin.SignInService;

import java.util.ArrayList;
import java.util.List;

/**
 * My profile: sign in with Facebook or Google, sign out, and the list of saved favourites (from
 * the server for a signed-in user, the local ones otherwise).
 */
public class Login extends AppCompatActivity {

    private static final String TAG = Login.class.getSimpleName();
    /**
     * Created once in onCreate and shared by loadCounters and loadFavs, so it stays up across the
     * whole counters chain until loadFavs finishes.
     */
    private ProgressDialog progress;
    /**
     * Items as "frase&enviadopor" text; loadFavs replaces it with a new list before each load, and
     * showFavs hands it to the adapter.
     */
    private List<String> lstFavs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(getResources().getString(R.string.MENU_MY_PROFILE));

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } catch (Exception ce) {
            // getSupportActionBar() may return null
        }

        // Must exist before showUser and loadCounters run below, since the load methods show and
        // dismiss it; it starts hidden.
        progress = Utilities.loadingFrame(this);

        // Starts the background read of the grid image counts into Utilities; nothing on this
        // screen waits for it.
        Utilities.loadConfig();

        Button btnFacebook = (Button) findViewById(R.id.id_login_fb);
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn("FB");
            }
        });

        Button btnGoogle = (Button) findViewById(R.id.id_login_google);
        btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn("GOOGLE");
            }
        });

        Button btnLogout = (Button) findViewById(R.id.id_logout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });

        // Draws the user line from whatever session Utilities already holds, so a returning user
        // sees the counters kept there until the queries replace them.
        showUser();
        // A signed-in user gets fresh counters, and the list after them
        if (Utilities.username != null && Utilities.userid != null) {
            loadCounters();
        } else {
            loadFavs();
        }
    }

    /**
     * network is "FB" or "GOOGLE". The sign-in stand-in answers with its account, or null when
     * the sign-in gave none.
     */
    private void signIn(String network) {
        SignInService.Account account = SignInService.signIn(network);
        if (account == null) {
            Utilities.showToast(this, getResources().getString(R.string.LOGIN_ERR), Toast.LENGTH_LONG);
            return;
        }
        // Overwrites any earlier session; the counters are zeroed so that showUser below displays
        // 0 for all three until loadCounters brings the real numbers.
        Utilities.userid = account.id;
        Utilities.username = account.name;
        Utilities.useremail = account.email;
        Utilities.userphoto = account.photoUrl;
        Utilities.gender = account.gender;
        Utilities.networkLogin = network;
        Utilities.likes = 0;
        Utilities.setFavs(0);
        Utilities.setSentSentences(0);
        Utilities.printSession(TAG);

        showUser();
        loadCounters();
    }

    private void signOut() {
        // Clearing username and userid is enough for showUser, loadFavs and onCreate to see no
        // user, since each of them needs both to be set.
        Utilities.username = null;
        Utilities.userid = null;
        Utilities.useremail = null;
        Utilities.userphoto = null;
        Utilities.gender = null;
        Utilities.networkLogin = null;
        Utilities.likes = 0;
        Utilities.setFavs(0);
        Utilities.setSentSentences(0);

        showUser();
        // Takes the local branch of loadFavs, so the list switches from the server favourites to
        // the ones kept on the device.
        loadFavs();
    }

    /**
     * The user line and the buttons: sign-in buttons without a user, sign-out with one.
     */
    private void showUser() {
        TextView txtUser = (TextView) findViewById(R.id.id_login_user);
        Button btnFacebook = (Button) findViewById(R.id.id_login_fb);
        Button btnGoogle = (Button) findViewById(R.id.id_login_google);
        Button btnLogout = (Button) findViewById(R.id.id_logout);

        if (Utilities.username != null && Utilities.userid != null) {
            // LOGIN_USER is formatted with four arguments in this order: name, likes, favourites,
            // sent sentences.
            txtUser.setText(getResources().getString(R.string.LOGIN_USER, Utilities.username,
                    Utilities.likes, Utilities.favs, Utilities.sentSentences));
            btnFacebook.setVisibility(View.GONE);
            btnGoogle.setVisibility(View.GONE);
            btnLogout.setVisibility(View.VISIBLE);
        } else {
            txtUser.setText(getResources().getString(R.string.LOGIN_NO_USER));
            btnFacebook.setVisibility(View.VISIBLE);
            btnGoogle.setVisibility(View.VISIBLE);
            btnLogout.setVisibility(View.GONE);
        }
    }

    /**
     * Counters of the signed-in user, one query after the other: likes (sum of like over their
     * frases rows), sent sentences (their rows in frases plus frasesRecibidas), favourites (their
     * favoritos rows). Then the list is refreshed.
     */
    private void loadCounters() {
        progress.show();
        // Captured once so all three callbacks query the same user, even if signOut clears
        // Utilities.userid while they are still running.
        final String userid = Utilities.userid;

        ParseQuery<ParseObject> query = ParseQuery.getQuery("frases");
        query.whereEqualTo("userid", userid);
        // At most 1000 rows are read, so both the likes sum and the sent count stop at what those
        // rows hold.
        query.setLimit(1000);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> frasesList, ParseException e) {
                // Stays 0 when the query fails; then likes keeps its old value and sentSentences
                // below becomes just the received count.
                int sent = 0;
                if (e == null) {
                    int sumLikes = 0;
                    for (int i = 0; i < frasesList.size(); i++) {
                        sumLikes += frasesList.get(i).getInt("like");
                    }
                    // Example: two rows with like 3 and 5 give likes 8 and sent 2; with one
                    // frasesRecibidas row, sentSentences then becomes 3.
                    Utilities.likes = sumLikes;
                    sent = frasesList.size();
                } else {
                    Log.e(TAG, "frases: " + e.toString());
                }
                final int sentPublished = sent;

                ParseQuery<ParseObject> queryReceived = ParseQuery.getQuery("frasesRecibidas");
                queryReceived.whereEqualTo("userid", userid);
                // Each query starts inside the callback of the one before, so the order is fixed;
                // a failure only logs and leaves that counter unchanged, and the chain still
                // reaches loadFavs.
                queryReceived.countInBackground(new CountCallback() {
                    public void done(int received, ParseException e2) {
                        if (e2 == null) {
                            Utilities.setSentSentences(sentPublished + received);
                        } else {
                            Log.e(TAG, "frasesRecibidas: " + e2.toString());
                        }

                        ParseQuery<ParseObject> queryFavs = ParseQuery.getQuery("favoritos");
                        queryFavs.whereEqualTo("userid", userid);
                        queryFavs.countInBackground(new CountCallback() {
                            public void done(int favs, ParseException e3) {
                                if (e3 == null) {
                                    Utilities.setFavs(favs);
                                } else {
                                    Log.e(TAG, "favoritos: " + e3.toString());
                                }
                                // Redraws the user line with the new counters before the list load
                                // begins, while the dialog stays up.
                                showUser();
                                loadFavs();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The favourites as "frase&enviadopor" items: the user's favoritos rows, newest first, or
     * without a user the local ones of CustomAdapter.markAsFavorite ("FAV" holds the highest
     * number, keys "1".."FAV" the items), newest first too.
     */
    private void loadFavs() {
        // A fresh list each time, so a reload does not append to the items of the last one.
        lstFavs = new ArrayList<>();
        if (Utilities.username != null && Utilities.userid != null) {
            progress.show();
            ParseQuery<ParseObject> query = ParseQuery.getQuery("favoritos");
            query.whereEqualTo("userid", Utilities.userid);
            query.orderByDescending("createdAt");
            query.setLimit(1000);
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> favsList, ParseException e) {
                    if (e == null) {
                        for (int i = 0; i < favsList.size(); i++) {
                            lstFavs.add(favsList.get(i).getString("frase") + "&" + favsList.get(i).getString("enviadopor"));
                        }
                    } else {
                        Log.e(TAG, "favoritos: " + e.toString());
                    }
                    showFavs();
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                }
            });
        } else {
            // The same preferences file the Application reads the premium flag from.
            SharedPreferences preferences = getSharedPreferences("StatusForWhatsAppPreferences", Context.MODE_PRIVATE);
            int fav = preferences.getInt("FAV", 0);
            // Walks from the highest number down so newer items come first; a number whose key is
            // missing is skipped, e.g. FAV 3 with key "2" absent gives items 3 then 1, and FAV 0
            // or absent gives an empty list.
            for (int i = fav; i >= 1; i--) {
                String item = preferences.getString(String.valueOf(i), null);
                if (item != null) {
                    lstFavs.add(item);
                }
            }
            showFavs();
            // The check lets this path, which never shows the dialog itself, dismiss one only when
            // it is actually up.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }
    }

    private void showFavs() {
        ListView listView = (ListView) findViewById(R.id.id_list_fav);
        // A new adapter on each call replaces the whole shown list.
        listView.setAdapter(new CustomAdapterFav(this, lstFavs));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
