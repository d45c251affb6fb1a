/*
 * Shows a modal confirm dialog built from a custom layout and reports which of its two buttons was
 * pressed to a caller-supplied callback, as DONE or CANCEL. The constructor stores the callback
 * and then builds and shows the window at once, so the callback is in place before any click can
 * arrive.
 */
package com.quavidex.uzao.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quavidex.uzao.R;

public class BleDialog {

	private DialogCallback mDialogCallback;

	Button done;
	private TextView cancel;
	private TextView dialog_content;
	public AlertDialog dialog;

	public static final int DONE = 0;
	public static final int CANCEL = 1;

	public BleDialog(Context context, String content, String string,
			DialogCallback mDialogCallback) {
		this.mDialogCallback = mDialogCallback;
		showDialog(context, content, string);
	}

	private void showDialog(Context context, String content, String string) {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(context).create();
			// Clearing these flags makes the window focusable and able to interact with the input
			// method.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));	
			dialog.show();
			// Set after show() so the custom layout replaces the window's content; the
			// findViewById calls below rely on it.
			dialog.getWindow().setContentView(R.layout.dialog_view);
			dialog.setCanceledOnTouchOutside(false);
		}

		cancel = dialog.findViewById(R.id.dialog_cancle);
		done = dialog.findViewById(R.id.dialog_done);
		dialog_content = dialog.findViewById(R.id.dialog_content);
		dialog_content.setText(string);

		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses before calling back, so the callback sees the dialog already closed.
				dialog.dismiss();
				mDialogCallback.onDialogSelect(DONE);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mDialogCallback.onDialogSelect(CANCEL);
			}
		});
	}

	public interface DialogCallback {
		void onDialogSelect(int select);
	}

}
