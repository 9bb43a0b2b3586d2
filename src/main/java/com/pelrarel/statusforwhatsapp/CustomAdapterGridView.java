/*
 * Supplies a grid of square images loaded from the network. The constructor builds every image URL
 * for one category once, and getView asks Picasso to load the URL for each cell asynchronously.
 * The list is fixed after construction, so getCount and getItem simply read it.
 */
package com.pelrarel.statusforwhatsapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomAdapterGridView extends BaseAdapter {
	private final static String TAG = CustomAdapterGridView.class.getSimpleName();
	private final List<String> urls = new ArrayList<>();
	private final Context context;
	private ProgressDialog progress;

	/**
	 * Builds the URLs from the host path, folder, cleaned category plus "/", an index and the
	 * extension. The folder is concatenated directly, so it must end with its own separator. A
	 * null numImages throws when unboxed.
	 */
	public CustomAdapterGridView(Context context, String cat, String folder, Integer numImages, String extension) {
		this.context = context;

		// The loading dialog is shown and dismissed within this synchronous constructor, so it
		// appears only while the URLs are built, not while images load.
		progress = Utilities.loadingFrame(context);
		progress.show();

		Log.e(TAG, "cat:" + cat);
		Log.e(TAG, "folder:" + folder);
		// With zero images only a toast is shown, the list stays empty, and the grid has no cells.
		if (numImages == 0) {
			Utilities.showToast(context, context.getResources().getString(R.string.LBL_MSG_NO_IMAGES), Toast.LENGTH_SHORT);
		} else {
			String txtCategory = Utilities.cleanCategoryFullImage(cat.split("&")[0]);
			txtCategory += "/";
			String[] URLS = new String[numImages];
			// Indices run backwards so the highest number comes first. With numImages 3, the URLs
			// end in 2, 1 and 0 in that order.
			for (int i = numImages-1, j = 0; i >= 0; i--, j++) {
				Log.e(TAG, "ANTES:" + "http://imagehost.example/img/images/" + folder + txtCategory + i + extension);
				URLS[j] = "http://imagehost.example/img/images/" + folder + txtCategory + i + extension;
			}

			for (int i = 0; i < URLS.length; i++) {
				Log.e(TAG, "i:" + i + ". URL: " + URLS[i]);
			}

			Collections.addAll(urls, URLS);
		}

		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled cell when there is one. This works only because every cell this
		// adapter creates is a SquaredImageView.
		SquaredImageView view = (SquaredImageView) convertView;
		if (view == null) {
			view = new SquaredImageView(context);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		// Get the image URL for the current position.
		String url = getItem(position);

		// Trigger the download of the URL asynchronously into the image view.
		Picasso.with(context)
				.load(url)
				.placeholder(R.drawable.placeholder)
				.error(R.drawable.error)
				.fit()
				.tag(context)
				.into(view, new Callback() {
					// Picasso shows the placeholder while loading and the error drawable on
					// failure. It tags each request with the context so requests can be managed
					// per screen. These callbacks only log.
					@Override
					public void onSuccess() {
						Log.e("MGX", "Success");
					}

					@Override
					public void onError() {
						Log.e("MGX", "Error");
					}
				});

		return view;
	}

	@Override public int getCount() {
		return urls.size();
	}

	@Override public String getItem(int position) {
		return urls.get(position);
	}

	/**
	 * The position doubles as the id, because the URL list never changes after construction.
	 */
	@Override public long getItemId(int position) {
		return position;
	}

}
