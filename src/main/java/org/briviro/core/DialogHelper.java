package org.briviro.core;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Plain dialogs of the runtime.
 */
public final class DialogHelper {

	private DialogHelper() {
	}

	/**
	 * Shows, on the UI thread, a dialog that only its one button closes.
	 */
	public static void showAlert(final String title, final String message, final String button,
			final DialogInterface.OnClickListener listener) {
		Platform.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(Platform.getActivity())
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(button, listener)
						.setCancelable(false)
						.show();
			}
		});
	}
}
