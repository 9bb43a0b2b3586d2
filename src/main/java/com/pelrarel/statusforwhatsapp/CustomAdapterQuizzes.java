/*
 * Builds one list row per quiz string, whose '&'-separated fields are an emoji clue, an answer, a
 * category and a Spanish answer. getView splits the string once, and the click handlers capture
 * that array, so the answer appears only on tap and in the device language. The share and copy
 * buttons all send the same 'category: emoji' text, either to the clipboard or to a Twitter or
 * WhatsApp activity found through the package manager, with a toast when neither is installed.
 */
package com.pelrarel.statusforwhatsapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

class CustomAdapterQuizzes extends ArrayAdapter<String> {

    Context customContext;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;

    CustomAdapterQuizzes(Context context, List<String> quizzes) {
        super(context, R.layout.custom_row_quizzes, quizzes);
        this.customContext = context;
        this.preferences = context.getSharedPreferences("StatusForWhatsAppPreferences", Context.MODE_PRIVATE);
        this.editor = preferences.edit();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View customView = inflater.inflate(R.layout.custom_row_quizzes, parent, false);

        // Field order after splitting is emoji, answer, category, Spanish answer; for
        // 'X&Titanic&Movies&Titanic' the row shows 'X' and 'Movies', and the answer view holds a
        // placeholder until tapped.
        String quiz = getItem(position);
        // The -1 limit keeps an empty last field, such as a quiz without a solution.
        final String[] splitted = quiz.split("&", -1);

        TextView emoji = customView.findViewById(R.id.id_emoji);
        final TextView answer = customView.findViewById(R.id.id_answer);
        TextView category = customView.findViewById(R.id.id_category);
        ImageButton button_tw = customView.findViewById(R.id.id_tw);
        ImageButton button_wa = customView.findViewById(R.id.id_wa);
        ImageButton button_copy = customView.findViewById(R.id.id_copy);

        // Answer and category share the bundled bold font, at 16 and 14 sp.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/CaviarDreams_Bold.otf");
        answer.setTypeface(tf);
        answer.setTextSize(16f);
        category.setTypeface(tf);
        category.setTextSize(14f);

        emoji.setText(splitted[0]);
        category.setText(splitted[2]);
        // The answer starts hidden behind the click-for-answer label, and the listener below
        // replaces it with the real text.
        answer.setText(customContext.getResources().getString(R.string.LBL_CLICK_FOR_ANSWER));

        answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the language code is tested, so any Spanish locale in any region gets field
                // 3 and every other language gets field 1.
                String idioma = Locale.getDefault().getLanguage();
                if (idioma.equals("es") || idioma.startsWith("es"))
                    answer.setText(splitted[3]);
                else
                    answer.setText(splitted[1]);

            }
        });

        button_tw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the example row the shared text is 'Movies: X', so only the clue is shared,
                // never the answer.
                shareTwitter(splitted[2]+": "+splitted[0]);
            }
        });

        button_wa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWhatsApp(splitted[2]+": "+splitted[0]);
            }
        });

        button_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyDevice(splitted[2]+": "+splitted[0]);
            }
        });

        return customView;
    }

    private void copyDevice(String texto) {
        // Devices below Honeycomb lack ClipData, so they use the older text-only clipboard
        // service, while newer ones set a plain-text clip labelled 'Copied Text'. The confirmation
        // toast appears on both paths.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) customContext.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(texto);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) customContext.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", texto);
            clipboard.setPrimaryClip(clip);
        }
        Utilities.showToast(customContext, customContext.getResources().getString(R.string.QUIZ_EST_COP), Toast.LENGTH_SHORT);
    }

    private void shareTwitter(String FRASE) {
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.putExtra(Intent.EXTRA_TEXT, FRASE);
        tweetIntent.setType("text/plain");

        PackageManager packManager = customContext.getPackageManager();
        // Lists every activity that accepts plain-text ACTION_SEND, and the loop below scans that
        // list for the Twitter app.
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        boolean resolved = false;
        // The first activity whose package name starts with the Twitter prefix becomes the
        // explicit target, so no chooser is shown. Without a match, the long error toast appears
        // and nothing starts.
        for (ResolveInfo resolveInfo : resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                tweetIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                resolved = true;
                break;
            }
        }

        if (resolved) {
            customContext.startActivity(tweetIntent);
        } else {
            Utilities.showToast(customContext, customContext.getResources().getString(R.string.FAV_TW_ERR), Toast.LENGTH_LONG);
        }
    }

    private void shareWhatsApp(String FRASE) {
        // Create the new Intent using the 'Send' action.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, FRASE);
        sendIntent.setType("text/plain");

        PackageManager packManager = customContext.getPackageManager();
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);

        boolean resolved = false;
        // This is the same lookup as shareTwitter but matches package names beginning with
        // com.whatsapp, and the first match becomes the explicit component.
        for (ResolveInfo resolveInfo : resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName.startsWith("com.whatsapp")) {
                sendIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                resolved = true;
                break;
            }
        }

        if (resolved) {
            sendIntent.setPackage("com.whatsapp");
            customContext.startActivity(sendIntent);
        } else {
            Utilities.showToast(customContext, customContext.getResources().getString(R.string.FAV_WA_ERR), Toast.LENGTH_LONG);
        }

    }

}
