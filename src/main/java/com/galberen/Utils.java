/*
 * Two ShowRatePopUp variants record a counter in preferences, then ask whether the user likes the
 * app in a dialog that cannot be cancelled. In the first variant, Yes opens RateDialogFragment and
 * only low star ratings reach the caller's callback. In the second, Yes opens a dialog with
 * longText whose Rate button opens the store page and finishes the activity. In both variants,
 * declining dismisses the dialog and invokes the callback.
 */
package com.galberen;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;

public class Utils {
	public static void ShowRatePopUp(SharedPreferences preferences, final FragmentActivity a,
			final android.view.View.OnClickListener onClickListener) {
		// commit writes synchronously and sets the counter to 1 on every call rather than
		// incrementing it.
		preferences.edit().putInt("show_rate_counter", 1).commit();
	
		// With cancelling off, back or an outside touch cannot close it; one of the two buttons
		// must be chosen.
		new AlertDialog.Builder(new ContextThemeWrapper(a, android.R.style.Theme_DeviceDefault_Dialog)).setTitle("Rating")
				.setMessage("Do you like this app?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, int which) {
						RateDialogFragment.ShowDialog(a, new RateDialogFragment.OnRateListener() {
							
							@Override
							public void OnRate(float stars) {
								// Ratings above 3 get no callback here; at 4 or more
								// RateDialogFragment itself opens the store and finishes a.
								if (stars <= 3) {
									dialog.dismiss();
									// The callback is passed a null view in every path, so
									// implementations must not use their argument.
									if (onClickListener != null)
										onClickListener.onClick(null);
								} 
							}
						});

					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					
						dialog.dismiss();
						if (onClickListener != null)
							onClickListener.onClick(null);
					}
				}).setCancelable(false).show();
	}

	public static void ShowRatePopUp(SharedPreferences preferences, final FragmentActivity a, final android.view.View.OnClickListener onClickListener, final String longText) {
		preferences.edit().putInt("show_rate_counter", 1).commit();

		new AlertDialog.Builder(new ContextThemeWrapper(a, android.R.style.Theme_DeviceDefault_Dialog)).setTitle("Rating")
				.setMessage("Do you like this app?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Here Yes leads to a second non-cancelable dialog showing longText
						// instead of the star picker.
						new AlertDialog.Builder(new ContextThemeWrapper(a, android.R.style.Theme_DeviceDefault_Dialog)).setTitle("Rating")
								.setMessage(longText)
								.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// The market scheme is tried first; if no app handles it,
										// the https page opens, and a is finished either way.
										Intent i = new Intent(Intent.ACTION_VIEW);
										i.setData(Uri.parse("market://details?id=" + a.getPackageName()));
										try {
											a.startActivity(i);
										} catch (ActivityNotFoundException anfe) {
											a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + a.getPackageName())));
										}
										a.finish();
									}
								}).setNegativeButton("Don't rate", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										if (onClickListener != null)
											onClickListener.onClick(null);
									}
								}).setCancelable(false).show();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (onClickListener != null)
							onClickListener.onClick(null);
					}
				}).setCancelable(false).show();
	}
}
