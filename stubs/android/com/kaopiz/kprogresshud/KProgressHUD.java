// Stand-in for the KProgressHUD library, which no registry serves: a plain progress dialog that
// shows its label and details label, with only the members the app calls.
package com.kaopiz.kprogresshud;

import android.app.ProgressDialog;
import android.content.Context;

public class KProgressHUD {

	public enum Style { SPIN_INDETERMINATE }

	private final ProgressDialog dialog;
	private String label = "";
	private String details = "";

	private KProgressHUD(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
	}

	public static KProgressHUD create(Context context) {
		return new KProgressHUD(context);
	}

	public KProgressHUD setStyle(Style style) {
		return this;
	}

	public KProgressHUD setLabel(String label) {
		this.label = label;
		dialog.setMessage(details.isEmpty() ? label : label + "\n" + details);
		return this;
	}

	public KProgressHUD setDetailsLabel(String details) {
		this.details = details;
		return setLabel(label);
	}

	public KProgressHUD setCancellable(boolean cancellable) {
		dialog.setCancelable(cancellable);
		return this;
	}

	public KProgressHUD setAnimationSpeed(int scale) {
		return this;
	}

	public KProgressHUD setDimAmount(float dimAmount) {
		dialog.getWindow().setDimAmount(dimAmount);
		return this;
	}

	public KProgressHUD show() {
		dialog.show();
		return this;
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
