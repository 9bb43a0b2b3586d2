/*
 * Builds one list row per received sentence string, whose '&'-separated fields are sentence,
 * author, like count, dislike count and an id. The id doubles as a shared-preferences key marking
 * that this device has voted, so the like and dislike handlers together allow one vote per
 * sentence. Each vote goes through Utilities.rate and bumps the displayed count. Past a threshold,
 * the handler asks Utilities to promote or delete the sentence.
 */
package com.pelrarel.statusforwhatsapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

class CustomAdapterRecibidas extends ArrayAdapter<String> {

    Context customContext;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;

    CustomAdapterRecibidas(Context context, List<String> frases) {
        super(context, R.layout.custom_row_recibidas, frases);
        this.customContext = context;
        this.preferences = context.getSharedPreferences("StatusForWhatsAppPreferences", Context.MODE_PRIVATE);
        this.editor = preferences.edit();
    }

    /**
     * Metodo para crear todo el item con el layout personalizado
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View customView = inflater.inflate(R.layout.custom_row_recibidas, parent, false);

        String frase = getItem(position);
        // Splitting without a limit drops trailing empty fields, so 'Hi&&&&' yields one element
        // and the else branch hides all vote controls.
        final String[] splitted = frase.split("&");

        TextView text = customView.findViewById(R.id.id_sentence);
        TextView autor = customView.findViewById(R.id.id_author);
        ImageButton like = customView.findViewById(R.id.id_like);
        final TextView txtlike = customView.findViewById(R.id.id_txtlike);
        ImageButton dislike = customView.findViewById(R.id.id_dislike);
        final TextView txtdislike = customView.findViewById(R.id.id_txtdislike);

        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/CaviarDreams_Bold.otf");
        text.setTypeface(tf);
        text.setTextSize(16f);
        text.setText(splitted[0]);

        if (splitted.length>1) {

            // The author shows only when present, not the literal text 'null' and longer than two
            // characters, so 'Al' is hidden while 'Ana' is shown.
            if (splitted[1] != null && !splitted[1].equals("null") && splitted[1].length() > 2)
                autor.setText(splitted[1]);
            else
                autor.setVisibility(View.GONE);

            if (splitted.length>2) {

                // A 'null' count from the data is shown as 0, so the click handler can still parse
                // the text as an integer.
                if (splitted[2] != null && !splitted[2].equals("null")) {
                    txtlike.setText(splitted[2]);
                } else {
                    txtlike.setText("0");
                }

                like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The vote flag is keyed by the sentence id in field 4 and is set by
                        // either button, so after a like the dislike button also shows the
                        // already-voted toast.
                        boolean voto = preferences.getBoolean(splitted[4], false);
                        if (!voto) {
                            Utilities.rate(splitted[4], true, "frasesRecibidas");
                            // The new count is the number on screen plus one, not a fresh value
                            // from elsewhere. With 6 likes shown, a click displays 7 and reaches
                            // the threshold for insertSentence.
                            int likes = Integer.parseInt(txtlike.getText().toString());
                            likes++;
                            txtlike.setText(String.valueOf(likes));
                            editor.putBoolean(splitted[4], true);
                            editor.commit();
                            // Enough likes promote the sentence
                            if (likes >= 7) {
                                Utilities.insertSentence(splitted[4]);
                            }
                        } else {
                            Utilities.showToast(customContext, customContext.getResources().getString(R.string.ERR_YA_VOTADO), Toast.LENGTH_SHORT);
                        }
                    }
                });

                if (splitted[3] != null && !splitted[3].equals("null")) {
                    txtdislike.setText(splitted[3]);
                } else {
                    txtdislike.setText("0");
                }

                dislike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean voto = preferences.getBoolean(splitted[4], false);
                        if (!voto) {
                            Utilities.rate(splitted[4], false, "frasesRecibidas");
                            // Dislikes follow the same path: with 2 shown, one click makes 3 and
                            // calls deleteSentence for this id.
                            int dislikes = Integer.parseInt(txtdislike.getText().toString());
                            dislikes++;
                            txtdislike.setText(String.valueOf(dislikes));
                            editor.putBoolean(splitted[4], true);
                            editor.commit();
                            // Enough dislikes remove the sentence
                            if (dislikes >= 3) {
                                Utilities.deleteSentence(splitted[4]);
                            }
                        } else {
                            Utilities.showToast(customContext, customContext.getResources().getString(R.string.ERR_YA_VOTADO), Toast.LENGTH_SHORT);
                        }

                    }
                });

            }

        } else {
            // A string with a single field carries no counts or id, so both vote buttons and their
            // counters are hidden.
            like.setVisibility(View.GONE);
            txtlike.setVisibility(View.GONE);
            dislike.setVisibility(View.GONE);
            txtdislike.setVisibility(View.GONE);
        }

        return customView;
    }

}
