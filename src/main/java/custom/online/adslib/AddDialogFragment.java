/*
 * Shows a promoted app's picture in a dialog with no title bar. Tapping the picture opens the
 * app's store page and closes the dialog. newInstance puts the picture, package id and listener on
 * plain fields rather than in the argument Bundle, so only instance retention carries them past a
 * configuration change. Cancelling the dialog, for example with back, tells the listener; the
 * dismiss after a tap does not.
 */
package custom.online.adslib;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class AddDialogFragment extends DialogFragment {
    Bitmap bitmap;
    String packageId;
    OnDialogClickListener onDialogClickListener;

    public interface OnDialogClickListener {
        void onCancelClick();
    }

    public static AddDialogFragment newInstance(Bitmap bitmap, String packageId, OnDialogClickListener onDialogClickListener) {
        AddDialogFragment f = new AddDialogFragment();
        f.bitmap = bitmap;
        f.packageId = packageId;
        f.onDialogClickListener = onDialogClickListener;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the picture, package and listener across rotation; restored without them, the ad can't show.
        setRetainInstance(true);
        // A copy rebuilt from saved state rather than retained has no picture, so it closes at
        // once; TaskFragmentTest checks this case.
        if (bitmap == null) {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // the rotated-away dialog's late dismiss message would otherwise remove the retained fragment
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageId)));
                }
                // dismiss rather than cancel, so onCancel and the listener are not called after a
                // tap.
                dismiss();
            }
        });
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(imageView);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The listener is null when newInstance was given none.
        if (onDialogClickListener != null) {
            onDialogClickListener.onCancelClick();
        }
    }
}
