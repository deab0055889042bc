/*
 * Builder gathers a title, a message and each button's text and listener in its fields. create
 * then inflates dialog_custom into a new CustomDialog with the Dialog style, fills the two text
 * views, wires or hides each button, and sizes the window. The setters may come in any order but
 * must all come before create, which reads the text fields once; the click handlers read the
 * listener fields only when a button is pressed.
 */
package com.brararen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brararen.activity.R;

/**
 * 提示对话框: a title, a message and up to two buttons. It is built only through Builder; a button
 * that was not set is hidden. A button reports to its listener with the dialog and
 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE; the listener closes the dialog itself.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Every setter stores its argument and returns this, so calls chain; any field not set stays
	 * null.
	 */
	public static class Builder {

		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		/**
		 * The context serves the inflater, the dialog and the screen metrics in create.
		 */
		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 创建自定义对话框.
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_custom, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			((TextView) layout.findViewById(R.id.custom_dialog_title)).setText(title);
			((TextView) layout.findViewById(R.id.custom_dialog_message)).setText(message);

			Button positiveButton = (Button) layout.findViewById(R.id.custom_dialog_positive);
			// A button shows only when its text is non-null; an empty string still shows it.
			if (positiveButtonText != null) {
				positiveButton.setText(positiveButtonText);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// dialog is final so this handler can capture it; the listener is read
						// from the builder when the button is pressed.
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			} else {
				positiveButton.setVisibility(View.GONE);
			}

			Button negativeButton = (Button) layout.findViewById(R.id.custom_dialog_negative);
			if (negativeButtonText != null) {
				negativeButton.setText(negativeButtonText);
				negativeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			} else {
				negativeButton.setVisibility(View.GONE);
			}

			dialog.setContentView(layout);
			// Width is 600/720 of the screen.
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			// Multiplying before dividing keeps integer precision: a 1080-pixel-wide screen gives
			// 1080 * 600 / 720 = 900 pixels.
			params.width = dm.widthPixels * 600 / 720;
			// Only the width is changed; the other window attributes are written back as read.
			dialog.getWindow().setAttributes(params);
			return dialog;
		}
	}
}
