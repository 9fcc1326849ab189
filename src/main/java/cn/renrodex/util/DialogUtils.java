/*
 * Builds app dialogs: a full-width bottom sheet around a given view, a centred confirm dialog with
 * one or two buttons, a two-button dialog with custom labels, and a looping animated progress
 * dialog. The confirm variants share the dialog_exit layout, the MyDialog style and pixel sizes
 * from dimension resources, and they call show() themselves. showActionSheet only configures its
 * dialog and returns it, so the caller must show it.
 */
package cn.renrodex.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import cn.renrodex.R;

public class DialogUtils {
    private static final String TAG = DialogUtils.class.getSimpleName();

    public static Dialog showActionSheet(Context context, View view) {
        Dialog dialog = new Dialog(context);
        DisplayMetrics dm = DisplayUtils.getDisplayMetrics(context);

        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The transparent background and full screen width let the supplied view span the bottom
        // edge without the default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        lp.width = dm.widthPixels;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public static Dialog show(Activity acitivity, String text,
                              boolean isOneButton, OnClickListener listener) {
        View contentView = acitivity.getLayoutInflater().inflate(
                R.layout.dialog_exit, null);
        final Dialog dialog = new Dialog(acitivity, R.style.MyDialog);
        dialog.setContentView(contentView);

        TextView title = (TextView) contentView.findViewById(R.id.dialog_title);
        title.setText(text);

        TextView dialogCancelBtn = (TextView) contentView
                .findViewById(R.id.left_button);
        // In one-button mode the cancel button and the divider line are hidden together, which
        // leaves only the right button wired to the listener.
        dialogCancelBtn.setVisibility(isOneButton ? View.GONE : View.VISIBLE);

        contentView.findViewById(R.id.verticalLine).setVisibility(
                !isOneButton ? View.VISIBLE : View.GONE);

        dialogCancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The left button only closes the dialog, and the caller's listener is not told
                // about the cancel.
                dialog.dismiss();
            }
        });
        // The listener is not wrapped, so it must dismiss the returned dialog itself if the dialog
        // should close.
        contentView.findViewById(R.id.right_button).setOnClickListener(listener);

        Window dialogWindow = dialog.getWindow();
        LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        lp.width = acitivity.getResources().getDimensionPixelSize(
                R.dimen.dialog_width);
        lp.height = acitivity.getResources().getDimensionPixelSize(
                R.dimen.dialog_hight);

        dialogWindow.setAttributes(lp);

        dialog.show();
        return dialog;

    }

    public static Dialog showNoTitleDialog(Activity acitivity,
                                           String cancelText, String confirmText, String text,
                                           OnClickListener listener) {
        View contentView = acitivity.getLayoutInflater().inflate(
                R.layout.dialog_exit, null);
        final Dialog dialog = new Dialog(acitivity, R.style.MyDialog);
        dialog.setContentView(contentView);

        TextView title = (TextView) contentView.findViewById(R.id.dialog_title);
        title.setText(text);

        TextView dialogCancelBtn = (TextView) contentView
                .findViewById(R.id.left_button);
        dialogCancelBtn.setText(cancelText);

        // Both buttons share one listener, so it has to tell left_button and right_button apart by
        // the clicked view's id and dismiss the dialog itself.
        dialogCancelBtn.setOnClickListener(listener);

        TextView confirmBtn = (TextView) contentView
                .findViewById(R.id.right_button);
        confirmBtn.setText(confirmText);

        confirmBtn.setOnClickListener(listener);

        Window dialogWindow = dialog.getWindow();
        LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        lp.width = acitivity.getResources().getDimensionPixelSize(
                R.dimen.dialog_width);
        lp.height = acitivity.getResources().getDimensionPixelSize(
                R.dimen.dialog_hight_196);

        dialogWindow.setAttributes(lp);

        // Outside touches do not close this dialog; only the back key or the listener can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;

    }

    public static Dialog show(Activity acitivity, String text,
                              OnClickListener listener) {
        // Defaults to the two-button form.
        return show(acitivity, text, false, listener);
    }

    public static Dialog showAnimationProgress(Activity activity) {
        View contentView = activity.getLayoutInflater().inflate(
                R.layout.dialog_animation, null);
        final Dialog animationDialog = new Dialog(activity,
                R.style.AnimationDialog);
        animationDialog.setCancelable(true);
        animationDialog.setContentView(contentView);

        View animationImage = contentView
                .findViewById(R.id.animation_image);
        // The animation_image background must be an AnimationDrawable, or this cast throws
        // ClassCastException; the animation is started before the dialog is shown.
        AnimationDrawable ad = (AnimationDrawable) animationImage
                .getBackground();
        ad.start();
        try {
            // If show() fails, the error is logged and the dialog is still returned, unshown.
            animationDialog.show();
        } catch (Exception e) {
            LogUtils.logE(TAG, "showAnimation", e);
        }
        return animationDialog;
    }
}
