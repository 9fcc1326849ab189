/*
 * Both public methods build the dialog through createDialog, which inflates the shared timeline
 * layout, fills in the title and message, and sizes and centres the window. They then wire the
 * left and right buttons and show the dialog. The two-button version leaves dismissal to the
 * caller's listeners and returns the dialog so the caller can close it. The wish version hides the
 * left button and dismisses itself on confirm.
 */
package cn.renrodex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import cn.renrodex.R;

/**
 * Dialogs of the timeline screens: a title, a message and one or two buttons.
 */
public class TLDialogUtil {

    /**
     * Shows a two-button dialog. The first listener is the right (confirm) button's, the second
     * the left (cancel) button's; neither dismisses the dialog by itself.
     */
    public static Dialog showTimeLineDialog(Activity activity, String cancelText, String confirmText,
                                            String title, String message,
                                            OnClickListener confirmListener, OnClickListener cancelListener) {
        Dialog dialog = createDialog(activity, title, message);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.left_button);
        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(cancelListener);
        TextView confirmButton = (TextView) dialog.findViewById(R.id.right_button);
        confirmButton.setText(confirmText);
        confirmButton.setOnClickListener(confirmListener);
        dialog.show();
        return dialog;
    }

    /**
     * Tells the user the blessing was counted, or that it had already been given.
     */
    public static void showTimeLineWishDialog(Activity activity, String blessCount, boolean wished) {
        final Dialog dialog = createDialog(activity, wished ? "您已经送过祝福了" : "祝福成功",
                String.format("已有%1$s人送上祝福", blessCount));
        // Hiding the left button and the divider leaves the confirm button alone in the row.
        dialog.findViewById(R.id.left_button).setVisibility(View.GONE);
        dialog.findViewById(R.id.verticalLine).setVisibility(View.GONE);
        TextView confirmButton = (TextView) dialog.findViewById(R.id.right_button);
        confirmButton.setText("确定");
        // The dialog is final so this listener can close it, since createDialog stops outside
        // touches from cancelling it.
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private static Dialog createDialog(Activity activity, String title, String message) {
        // Inflated with a null parent, so the root's layout params are dropped; the window width
        // set below sizes the dialog instead.
        View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_timeline, null);
        Dialog dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setContentView(contentView);
        ((TextView) contentView.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) contentView.findViewById(R.id.dialog_message)).setText(message);

        Window dialogWindow = dialog.getWindow();
        // The window attributes are changed after setContentView and written back; the width is
        // the dialog_width dimension in pixels.
        LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = activity.getResources().getDimensionPixelSize(R.dimen.dialog_width);
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
