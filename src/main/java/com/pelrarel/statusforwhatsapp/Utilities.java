package com.pelrarel.statusforwhatsapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.text.Normalizer;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Session of the signed-in user, image counts from the server config and small helpers shared by
 * every screen. All members are static.
 */
public class Utilities {

    // Session, set by Login after a sign-in and cleared by its sign-out. null: nobody signed in.
    public static String username;
    public static String userid;
    public static String useremail;
    public static String userphoto;
    public static String gender;
    // "FB" for Facebook, anything else is the Google sign-in
    public static String networkLogin;
    public static int likes;
    public static int favs;
    public static int sentSentences;

    // Number of images of each grid, filled by loadConfig from the config class
    public static int NUM_MEMES_EN;
    public static int NUM_MEMES_ES;
    public static int NUM_MEMES_DE;
    public static int NUM_MEMES_IT;
    public static int NUM_MEMES_FR;
    public static int NUM_MEMES_PT;
    public static int NUM_MEMES_HI;
    public static int NUM_WALLPAPERS;
    public static int NUM_EMOTICONOS;

    // Set at start from the "premium" preference, which About writes after a consumed purchase
    public static boolean premium_mode = false;

    // Donation products of the in-app billing
    public static final String SKU_ONE = "donation_one";
    public static final String SKU_THREE = "donation_three";
    public static final String SKU_SEVEN = "donation_seven";
    public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    public static void setFavs(int favs) {
        Utilities.favs = favs;
    }

    public static void setSentSentences(int sentSentences) {
        Utilities.sentSentences = sentSentences;
    }

    public static void printSession(String tag) {
        Log.d(tag, "username:" + username + " userid:" + userid + " useremail:" + useremail
                + " userphoto:" + userphoto + " gender:" + gender + " networkLogin:" + networkLogin
                + " likes:" + likes + " favs:" + favs + " sentSentences:" + sentSentences);
    }

    /**
     * Reads the image counts: config rows whose param is the field name and whose value is the
     * number as text. A value that is not a number leaves the field as it was.
     */
    public static void loadConfig() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("config");
        query.whereStartsWith("param", "NUM_");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> configList, ParseException e) {
                if (e == null) {
                    for (int i = 0; i < configList.size(); i++) {
                        String param = configList.get(i).getString("param");
                        int value;
                        try {
                            value = Integer.parseInt(configList.get(i).getString("value").trim());
                        } catch (Exception e2) {
                            continue;
                        }
                        if ("NUM_MEMES_EN".equals(param)) NUM_MEMES_EN = value;
                        else if ("NUM_MEMES_ES".equals(param)) NUM_MEMES_ES = value;
                        else if ("NUM_MEMES_DE".equals(param)) NUM_MEMES_DE = value;
                        else if ("NUM_MEMES_IT".equals(param)) NUM_MEMES_IT = value;
                        else if ("NUM_MEMES_FR".equals(param)) NUM_MEMES_FR = value;
                        else if ("NUM_MEMES_PT".equals(param)) NUM_MEMES_PT = value;
                        else if ("NUM_MEMES_HI".equals(param)) NUM_MEMES_HI = value;
                        else if ("NUM_WALLPAPERS".equals(param)) NUM_WALLPAPERS = value;
                        else if ("NUM_EMOTICONOS".equals(param)) NUM_EMOTICONOS = value;
                    }
                }
            }
        });
    }

    /**
     * Loading dialog, not yet shown: callers show and dismiss it.
     */
    public static ProgressDialog loadingFrame(Context context) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setIndeterminate(true);
        return progress;
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static boolean checkInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Gender of the signed-in user for the ad requests.
     */
    public static int getUserGender() {
        if ("male".equals(gender)) {
            return AdRequest.GENDER_MALE;
        } else if ("female".equals(gender)) {
            return AdRequest.GENDER_FEMALE;
        }
        return AdRequest.GENDER_UNKNOWN;
    }

    /**
     * Category name as drawable name: "Día de la Madre" gives "dia_de_la_madre" (lower case, no
     * accents, no signs, a "_" for each run of spaces).
     */
    public static String cleanCategory(String category) {
        String name = Normalizer.normalize(category, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        name = name.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9\\s]", "");
        return name.trim().replaceAll("\\s+", "_");
    }

    /**
     * Category name as folder of the image URLs: the same plain name as cleanCategory, so
     * "emoticonos" stays "emoticonos".
     */
    public static String cleanCategoryFullImage(String category) {
        return cleanCategory(category);
    }

    /**
     * Adds one to like (true) or dislike (false) of the row objectId of the class table.
     */
    public static void rate(String objectId, final boolean like, String table) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(table);
        query.getInBackground(objectId, new GetCallback<ParseObject>() {
            public void done(ParseObject row, ParseException e) {
                if (e == null) {
                    row.increment(like ? "like" : "dislike");
                    row.saveInBackground();
                } else {
                    Log.e("Utilities", "rate: " + e.toString());
                }
            }
        });
    }

    /**
     * Promotes a received sentence: a new frases row with its fields, then the frasesRecibidas
     * row is removed.
     */
    public static void insertSentence(String objectId) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("frasesRecibidas");
        query.getInBackground(objectId, new GetCallback<ParseObject>() {
            public void done(final ParseObject received, ParseException e) {
                if (e == null) {
                    ParseObject frase = new ParseObject("frases");
                    String[] fields = {"categoria", "frase", "enviadopor", "userid", "idioma", "OS"};
                    for (String field : fields) {
                        // put refuses null values, so missing fields stay missing
                        if (received.get(field) != null) {
                            frase.put(field, received.get(field));
                        }
                    }
                    frase.put("like", 0);
                    frase.put("dislike", 0);
                    frase.saveInBackground(new SaveCallback() {
                        public void done(ParseException e2) {
                            if (e2 == null) {
                                received.deleteInBackground();
                            } else {
                                Log.e("Utilities", "insertSentence: " + e2.toString());
                            }
                        }
                    });
                }
            }
        });
    }

    public static void deleteSentence(String objectId) {
        ParseObject.createWithoutData("frasesRecibidas", objectId).deleteInBackground();
    }

    /**
     * True when the text holds a whole word of the blacklist (R.array.blacklist), ignoring case.
     */
    public static boolean isBlackList(Context context, String text) {
        if (text == null) {
            return false;
        }
        String[] words = context.getResources().getStringArray(R.array.blacklist);
        for (String word : words) {
            if (word.trim().length() == 0) {
                continue;
            }
            Pattern pattern = Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(word.trim()) + "(?![\\p{L}\\p{N}])",
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            if (pattern.matcher(text).find()) {
                return true;
            }
        }
        return false;
    }
}
