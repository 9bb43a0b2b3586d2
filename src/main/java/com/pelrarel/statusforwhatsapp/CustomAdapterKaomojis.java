/*
 * Shows each kaomoji as a row in the custom font, with buttons to copy it or share it through
 * Twitter or WhatsApp. getView takes the text before the first "&" and gives it to click
 * listeners, which call the private action methods. Sharing resolves a plain-text send intent to
 * the target app's package and shows an error toast when none is installed. Copying chooses a
 * clipboard API by platform version.
 */
package com.pelrarel.statusforwhatsapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

class CustomAdapterKaomojis extends ArrayAdapter<String> {
    Context customContext;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    CustomAdapterKaomojis(Context context, String[] kaomojis)
    {
        super(context, R.layout.custom_row_kaomojis, kaomojis);
        customContext=context;
        // The preferences and editor open the same file the other adapters use. No method here
        // reads or writes them.
        preferences = context.getSharedPreferences("StatusForWhatsAppPreferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater=LayoutInflater.from(getContext());
        // A new row is inflated on every call, because convertView is not reused.
        View customView=inflater.inflate(R.layout.custom_row_kaomojis, parent, false);

        TextView category=(TextView)customView.findViewById(R.id.id_category);
        ImageButton btnTw=(ImageButton)customView.findViewById(R.id.id_tw);
        ImageButton btnWa=(ImageButton)customView.findViewById(R.id.id_wa);
        ImageButton btnCopy=(ImageButton)customView.findViewById(R.id.id_copy);

        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/CaviarDreams_Bold.otf");
        category.setTypeface(font);
        category.setTextSize(18);
        // The text is taken once and declared final so the three listeners can capture it.
        final String txtCategory = getItem(position).split("&")[0];
        // The two spaces only pad the label on screen. The listeners receive the unpadded text.
        category.setText("  " + txtCategory);

        btnTw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTwitter(txtCategory);
            }
        });

        btnWa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWhatsApp(txtCategory);
            }
        });

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyDevice(txtCategory);
            }
        });

        return customView;
    }

    /**
     * The text passed in has already been split, so the re-split leaves it whole. Both the legacy
     * clipboard path before Honeycomb and the ClipData path copy the same string.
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
        // The confirmation uses the kaomoji-specific string.
        Utilities.showToast(customContext, customContext.getResources().getString(R.string.KAO_EST_COP), Toast.LENGTH_SHORT);
    }

    /**
     * The intent goes only to the first resolved activity whose package starts with
     * com.twitter.android. Pinning the class skips the system chooser.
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
        if(resolved) {
            customContext.startActivity(tweetIntent);
        } else {
            // This reuses the same Twitter error string as the sentence adapter.
            Utilities.showToast(customContext, customContext.getResources().getString(R.string.FAV_TW_ERR), Toast.LENGTH_LONG);
        }
    }

    /**
     * Resolution works as in shareTwitter but matches packages starting with com.whatsapp. With no
     * match the intent is never started.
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
            // On top of the explicit class, setPackage also ties the intent to the com.whatsapp
            // package.
            whatsAppIntent.setPackage("com.whatsapp");
            customContext.startActivity(whatsAppIntent);
        } else {
            Utilities.showToast(customContext, customContext.getResources().getString(R.string.FAV_WA_ERR), Toast.LENGTH_LONG);
        }
    }
}
