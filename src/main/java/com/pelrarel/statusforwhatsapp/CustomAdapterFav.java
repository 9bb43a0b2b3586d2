/*
 * Shows saved favourites, each an "&"-separated record, as rows with the text in the custom font
 * and the author below it. Records stored with their full field list show field 1 as the author.
 */
package com.pelrarel.statusforwhatsapp;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class CustomAdapterFav extends ArrayAdapter<String> {
    CustomAdapterFav(Context context, List<String> favs)
    {
        super(context, R.layout.custom_row_fav, favs);
    }
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater=LayoutInflater.from(getContext());
        View customView=inflater.inflate(R.layout.custom_row_fav, parent, false);
        String singleSentenceItem = getItem(position);
        String[] sentenceSplitted = singleSentenceItem.split("&");

        TextView sentenceText=(TextView)customView.findViewById(R.id.id_sentence);
        TextView authorText=(TextView)customView.findViewById(R.id.id_author);

        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/CaviarDreams_Bold.otf");
        sentenceText.setTypeface(font);
        sentenceText.setTextSize(16);
        // The text is always field 0. A record with no "&" shows in full.
        sentenceText.setText(sentenceSplitted[0]);

        // When there is no author field, or it is the literal "null", the author view keeps its
        // layout default and stays visible.
        if (sentenceSplitted.length > 1 && sentenceSplitted[1] != null && !sentenceSplitted[1].equals("null"))
            authorText.setText(sentenceSplitted[1]);

        return customView;
    }
}
