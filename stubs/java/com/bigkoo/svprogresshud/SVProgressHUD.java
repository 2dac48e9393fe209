// Stand-in for SVProgressHUD: a platform ProgressDialog spinner.
package com.bigkoo.svprogresshud;

import android.app.ProgressDialog;
import android.content.Context;

public class SVProgressHUD {
	private final Context context;
	private ProgressDialog dialog;

	// The dialog is made on the first show(), which runs on the main thread, since this
	// constructor may be called from any thread.
	public SVProgressHUD(Context context) {
		this.context = context;
	}

	public void show() {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
		}
		dialog.show();
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
