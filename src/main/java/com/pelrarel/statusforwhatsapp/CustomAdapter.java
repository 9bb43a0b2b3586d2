/*
 * Turns each item, an "&"-separated record string, into a list row that shows the sentence, an
 * optional author and a like count, with buttons to like, mark as favourite, copy, and share
 * through Twitter, Facebook or WhatsApp. Field 0 is the text, 1 the author, 2 the like count, 4
 * the sentence id and 5 the id of the user who owns it. getView splits the record once, and the
 * click listeners capture that array and hand its fields to the private action methods. Those
 * methods share the one preferences file and editor made in the constructor, and each reports its
 * outcome with a toast.
 */
package com.pelrarel.statusforwhatsapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.parse.ParseObject;

import java.util.List;

class CustomAdapter extends ArrayAdapter<String> {
    Context customContext;
    /**
     * Every adapter in the app opens this same preferences file. Here it is read for per-sentence
     * vote flags and holds the favourites kept for users who are not logged in.
     */
    SharedPreferences preferences;
    /**
     * A single editor is kept for the adapter's lifetime. Its changes reach storage only when
     * markAsFavorite calls commit.
     */
    SharedPreferences.Editor editor;
    CustomAdapter(Context context, List<String> sentences)
    {
        super(context, R.layout.custom_row, sentences);
        customContext=context;
        preferences = context.getSharedPreferences("StatusForWhatsAppPreferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }
    /**
     * Inflates a fresh row on every call and ignores convertView, so rows are rebuilt on each
     * scroll rather than reused.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater=LayoutInflater.from(getContext());
        View customView=inflater.inflate(R.layout.custom_row, parent, false);
        final String singleSentenceItem = getItem(position);
        // For example, "Hello&Ann&12&x&abc&u1" splits into text "Hello", author "Ann", likes "12",
        // id "abc" and owner "u1". Field 3 is not read here.
        final String[] sentenceSplitted = singleSentenceItem.split("&");

        final TextView sentenceText=(TextView)customView.findViewById(R.id.id_sentence);
        TextView authorText=(TextView)customView.findViewById(R.id.id_author);
        ImageButton btnLike=(ImageButton)customView.findViewById(R.id.id_like);
        final TextView txtlike=(TextView)customView.findViewById(R.id.id_txtlike);
        ImageButton btnFav=(ImageButton)customView.findViewById(R.id.id_fav);
        ImageButton btnTw=(ImageButton)customView.findViewById(R.id.id_tw);
        ImageButton btnFb=(ImageButton)customView.findViewById(R.id.id_fb);
        ImageButton btnWa=(ImageButton)customView.findViewById(R.id.id_wa);
        ImageButton btnCopy=(ImageButton)customView.findViewById(R.id.id_copy);

        // The font is loaded from assets again for every row that is built.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/CaviarDreams_Bold.otf");
        sentenceText.setTypeface(font);
        sentenceText.setTextSize(16);
        sentenceText.setText(sentenceSplitted[0]);

        // A record with no "&" is a bare sentence, so the like, share, favourite and copy controls
        // are hidden. A record with exactly two fields shows its author, but no listeners are
        // attached.
        if (sentenceSplitted.length > 1) {
            // The author is shown only when the field is not the literal "null" and is longer than
            // two characters, so "Al" hides the author view.
            if (sentenceSplitted[1] != null && !sentenceSplitted[1].equals("null") && sentenceSplitted[1].length() > 2) {
                authorText.setText(sentenceSplitted[1]);
            } else {
                authorText.setVisibility(View.GONE);
            }
            if (sentenceSplitted.length > 2) {
                // A literal "null" count is shown as "0", which keeps the text numeric for the
                // parseInt in the like handler.
                if (sentenceSplitted[2] != null && !sentenceSplitted[2].equals("null")) {
                    txtlike.setText(sentenceSplitted[2]);
                } else {
                    txtlike.setText("0");
                }
                btnLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The vote flag is looked up under the sentence id in field 4. A missing
                        // key reads as false, meaning this device has not voted on that sentence
                        // yet.
                        boolean voto = preferences.getBoolean(sentenceSplitted[4], false);

                        if (!voto) {
                            // A vote is refused when the logged-in user id matches the owner in
                            // field 5. The length check keeps records without an owner field from
                            // failing here.
                            if (Utilities.userid != null && sentenceSplitted.length > 5 && Utilities.userid.equals(sentenceSplitted[5])) {
                                Utilities.showToast(customContext, customContext.getResources().getString(R.string.ERR_AUTOVOTO), Toast.LENGTH_SHORT);
                            } else {
                                // Rate a +1
                                Utilities.rate(sentenceSplitted[4], true, "frases");
                                // We update the like in txtlike
                                int likes = Integer.parseInt(txtlike.getText().toString());
                                // The count only changes on screen and is not fetched again, so
                                // "12" becomes "13" even if the server total differs.
                                likes++;
                                txtlike.setText(likes + "");
                            }
                        } else {
                            Utilities.showToast(customContext, customContext.getResources().getString(R.string.ERR_YA_VOTADO), Toast.LENGTH_SHORT);
                        }
                    }
                });

                btnTw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareTwitter(sentenceSplitted[0]);
                    }
                });

                btnFb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The id is passed along so the shared link can point to this sentence.
                        shareFacebook(sentenceSplitted[0], sentenceSplitted[4]);
                    }
                });

                btnWa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareWhatsApp(sentenceSplitted[0]);
                    }
                });

                btnFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The whole raw record is stored, not just the text, so a favourite keeps
                        // its author and other fields.
                        markAsFavorite(singleSentenceItem);
                    }
                });

                btnCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        copyDevice(sentenceSplitted[0]);
                    }
                });
            }
        }
        else
        {
            txtlike.setVisibility(View.GONE);
            btnLike.setVisibility(View.GONE);
            btnTw.setVisibility(View.GONE);
            btnWa.setVisibility(View.GONE);
            btnFav.setVisibility(View.GONE);
            btnCopy.setVisibility(View.GONE);
        }
        return customView;
    }

    /**
     * Before Honeycomb the whole argument is copied. Newer versions copy only field 0. Callers
     * already pass field 0, so both paths copy the same text.
     */
    @SuppressWarnings("deprecation")
    private void copyDevice(String sentence) {
        String[] sentenceSplitted = sentence.split("&");

        int sdk = Build.VERSION.SDK_INT;
        if(sdk < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) customContext.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(sentence);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) customContext.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", sentenceSplitted[0]);
            clipboard.setPrimaryClip(clip);
        }
        Utilities.showToast(customContext, customContext.getResources().getString(R.string.FAV_EST_COP), Toast.LENGTH_SHORT);
    }

    /**
     * Builds a plain-text send intent and asks the package manager which activities accept it. The
     * intent is then pinned to the first activity whose package starts with com.twitter.android,
     * which opens that app directly without a chooser.
     */
    private void shareTwitter(String sentence) {
        String[] sentenceSplitted = sentence.split("&");
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.putExtra(Intent.EXTRA_TEXT, sentenceSplitted[0]);
        tweetIntent.setType("text/plain");

        PackageManager packManager = customContext.getPackageManager();
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        boolean resolved = false;
        for(ResolveInfo resolveInfo: resolvedInfoList) {
            if(resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                tweetIntent.setClassName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name);
                resolved = true;
                break;
            }
        }
        // When no Twitter activity matched, the intent is never started, so no other app receives
        // the text.
        if(resolved) {
            customContext.startActivity(tweetIntent);
        } else {
            Utilities.showToast(customContext, customContext.getResources().getString(R.string.FAV_TW_ERR), Toast.LENGTH_LONG);
        }
    }

    /**
     * Casts the context to Activity, so this only works when the adapter was built with an
     * Activity and would throw a ClassCastException otherwise. The link is the site URL from
     * resources plus the sentence id as the "s" query parameter.
     */
    private void shareFacebook(String sentence, String id_sentence) {
        Activity activity = (Activity) customContext;

        // Compartir usando SHARE API
        new ShareDialog(activity);

        // canShow decides whether link content can be shared. If it cannot, only an error toast is
        // shown.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(customContext.getResources().getString(R.string.app_name))
                    .setContentDescription(sentence)
                    .setContentUrl(Uri.parse(customContext.getResources().getString(R.string.URL_WEB) + "/statusforwhatsapp.html?s=" + id_sentence))
                    .build();
            ShareDialog.show(activity, linkContent);
        } else {
            Utilities.showToast(customContext, customContext.getResources().getString(R.string.FAV_FB_ERR), Toast.LENGTH_LONG);
        }
    }

    /**
     * Resolves a plain-text send intent the same way shareTwitter does, but matches packages that
     * start with com.whatsapp.
     */
    private void shareWhatsApp(String sentence) {
        String[] sentenceSplitted = sentence.split("&");
        Intent whatsAppIntent = new Intent();
        whatsAppIntent.setAction(Intent.ACTION_SEND);
        whatsAppIntent.putExtra(Intent.EXTRA_TEXT, sentenceSplitted[0]);
        whatsAppIntent.setType("text/plain");

        PackageManager packManager = customContext.getPackageManager();
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(whatsAppIntent,  PackageManager.MATCH_DEFAULT_ONLY);

        boolean resolved = false;
        for(ResolveInfo resolveInfo: resolvedInfoList) {
            if(resolveInfo.activityInfo.packageName.startsWith("com.whatsapp")) {
                whatsAppIntent.setClassName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name);
                resolved = true;
                break;
            }
        }

        if(resolved) {
            // The explicit class is already set. setPackage also ties the intent to the
            // com.whatsapp package itself.
            whatsAppIntent.setPackage("com.whatsapp");
            customContext.startActivity(whatsAppIntent);
        } else {
            Utilities.showToast(customContext, customContext.getResources().getString(R.string.FAV_WA_ERR), Toast.LENGTH_LONG);
        }
    }

    /**
     * Logged-in users, meaning both username and userid are set, store the favourite remotely.
     * Everyone else stores it in local preferences.
     */
    private void markAsFavorite(String sentence) {
        Log.e("MGX", "sentence:" + sentence);
        // For logged users, we save its favoritos in Parse
        if (Utilities.username != null && Utilities.userid != null) {
            // The record becomes a "favoritos" object holding the user id, the text and, if
            // present, the author. The local favourite count goes up right away, without waiting
            // for the background save to finish.
            String[] sentenceSplitted = sentence.split("&");
            ParseObject frase = new ParseObject("favoritos");
            frase.put("userid", Utilities.userid);
            frase.put("frase", sentenceSplitted[0]);
            if (sentenceSplitted.length > 1) {
                frase.put("enviadopor", sentenceSplitted[1]);
            }
            frase.saveInBackground();
            Utilities.setFavs(Utilities.favs + 1);

            // The favourite indicator is refreshed only when the hosting context is the
            // StatusForWhatsApp activity.
            if (customContext instanceof StatusForWhatsApp) {
                ((StatusForWhatsApp) customContext).updateFavIndicator();
            }
        } // For user non logged, we save the register in localstorage
        else {
            // "FAV" holds the number of stored favourites, and each record is kept under its
            // position as a string key. With fav equal to 2, the count becomes 3 and the record
            // goes under "3". A count of 0 writes count 1 and key "1".
            int fav = preferences.getInt("FAV", 0);

            if (fav == 0) {
                editor.putInt("FAV", 1);
                editor.putString("1", sentence);
            } else {
                fav++;
                editor.putInt("FAV", fav);
                editor.putString(String.valueOf(fav), sentence);
            }
            // commit writes to storage synchronously on the calling thread.
            editor.commit();
        }
        // The confirmation toast appears after either storage path.
        Utilities.showToast(customContext, customContext.getResources().getString(R.string.FAV_FAV), Toast.LENGTH_SHORT);
    }
}
