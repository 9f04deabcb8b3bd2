/*
 * Shows a star-rating dialog and routes the result. ShowDialog adds at most one instance under its
 * tag and hands it the listener. Each rating change is reported to that listener. The dialog then
 * either just closes or, for high ratings, closes, opens the app's store page and finishes the
 * host activity. openmarket tries the market scheme and falls back to the web page.
 */
package com.galberen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.custom.andr.ads.lib.R;

public class RateDialogFragment extends DialogFragment {
	TextView tvTitle, tvDesc;
	RatingBar rateBar;
	OnRateListener onRateListener;

	public interface OnRateListener {
		void OnRate(float stars);
	}

	public static RateDialogFragment newInstance() {
		RateDialogFragment f = new RateDialogFragment();

		Bundle args = new Bundle();

		// Arguments are empty; ShowDialog sets the listener directly on the field.
		f.setArguments(args);
		return f;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	public static void ShowDialog(final FragmentActivity a, final OnRateListener onRateListener) {
		if (a == null)
			return;

		// The tag lookup means a call while the dialog is still attached shows nothing new.
		Fragment prev = a.getSupportFragmentManager().findFragmentByTag("rateee_dialog");
		if (prev == null) {
			RateDialogFragment df = RateDialogFragment.newInstance();
			df.onRateListener = onRateListener;
			df.show(a.getSupportFragmentManager(), "rateee_dialog");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int style = DialogFragment.STYLE_NO_TITLE, theme = android.R.style.Theme_DeviceDefault_Dialog;

		setStyle(style, theme);

	}

	/**
	 * NewApi is suppressed because setTint is reached only behind the LOLLIPOP check below.
	 */
	@SuppressLint("NewApi")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Dialog));
		builder.setTitle("Rate");

		AlertDialog b = builder.create();

		View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_rate, null, false);

		rateBar = v.findViewById(R.id.ratingBar);
		LayerDrawable stars = (LayerDrawable) rateBar.getProgressDrawable();
		// From LOLLIPOP the whole progress drawable is tinted. Before that, the same color is
		// applied to layers 0 to 2 with SRC_ATOP, and only when there are at most three layers.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			stars.setTint(0xfff57f17);
		} else if (stars.getNumberOfLayers() <= 3) {
			stars.getDrawable(2).setColorFilter(0xfff57f17, PorterDuff.Mode.SRC_ATOP);
			stars.getDrawable(1).setColorFilter(0xfff57f17, PorterDuff.Mode.SRC_ATOP);
			stars.getDrawable(0).setColorFilter(0xfff57f17, PorterDuff.Mode.SRC_ATOP);

		}

		rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The listener runs before any dismissal and on every change, since fromUser is
				// not checked.
				if (onRateListener != null)
					onRateListener.OnRate(rating);

				// high ratings go to the store page, low ones just close
				if (rating >= 4) {
					// With 4.0 stars the dialog closes, the store opens and the host activity
					// finishes; 3.5 only closes it.
					dismiss();
					openmarket();
					getActivity().finish();
				} else {
					dismiss();
				}
			}
		});

		b.setView(v);

		return b;
	}
	public void openmarket() {
		String appPackageName = getActivity().getPackageName();
		try {
			// If no app handles the market scheme, the same package page is opened over https
			// instead.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

}
