/*
 * Shows each category as a row holding its name and an icon. The icon is a drawable whose resource
 * name comes from the category's first "&" field after Utilities.cleanCategory. When no drawable
 * has that name, a default icon is used, so missing artwork never leaves a row without an image.
 */
package com.pelrarel.statusforwhatsapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class CustomAdapterCategories extends ArrayAdapter<String> {
    Context customContext;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    CustomAdapterCategories(Context context, String[] categories)
    {
        super(context, R.layout.custom_row_categories, categories);
        customContext=context;
        preferences = context.getSharedPreferences("StatusForWhatsAppPreferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater=LayoutInflater.from(getContext());
        View customView=inflater.inflate(R.layout.custom_row_categories, parent, false);
        ImageView photo_category=(ImageView)customView.findViewById(R.id.id_photo_category);
        TextView category=(TextView)customView.findViewById(R.id.id_category);
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/CaviarDreams_Bold.otf");
        category.setTypeface(font);
        category.setTextSize(18);

        // Only the part before the first "&" is the category name.
        String txtCategory = getItem(position).split("&")[0];
        // The two leading spaces only pad the label on screen. The name used for the drawable
        // lookup has no padding.
        category.setText("  " + txtCategory);
        txtCategory = Utilities.cleanCategory(txtCategory);
        // getIdentifier returns 0 when no drawable has that name, and that case falls back to
        // iconomin. On a hit the lookup is repeated to set the image.
        if (customContext.getResources().getIdentifier(txtCategory, "drawable", customContext.getPackageName()) != 0) {
            photo_category.setImageResource(customContext.getResources().getIdentifier(txtCategory, "drawable", customContext.getPackageName()));
        } else {
            photo_category.setImageResource(R.drawable.iconomin);
        }

        return customView;
    }
}
