package org.briviro.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Puts the views of the runtime into the activity, on the UI thread.
 */
public final class ViewManager {

	public interface ManagedView {
		View getView();

		boolean isTransparent();

		void showNotify();

		void hideNotify();
	}

	/**
	 * The view in the activity now.
	 */
	private static ManagedView shown;

	private static Dialog dialog;

	private static final Runnable dismissal = new Runnable() {
		@Override
		public void run() {
			if (dialog != null) dialog.dismiss();
			dialog = null;
		}
	};

	private ViewManager() {
	}

	static void reset() {
		shown = null;
	}

	/**
	 * Hides the shown view, puts this one in its place, shows it, then sends 23041 with it.
	 */
	public static void showView(final ManagedView v) {
		Platform.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (shown != null && shown != v) shown.hideNotify();
				shown = v;
				Platform.getActivity().setContentView(v.getView());
				v.showNotify();
				MessageDispatcher.send(23041, v);
			}
		});
	}

	/**
	 * Puts the view in place only; the caller hides and shows.
	 */
	public static void switchView(final ManagedView v) {
		Platform.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shown = v;
				Platform.getActivity().setContentView(v.getView());
			}
		});
	}

	/**
	 * Shows a dialog, with no buttons, in place of the one shown before.
	 */
	public static void showDialog(final String title, final String message, final View view,
			final boolean cancelable, final DialogInterface.OnClickListener listener) {
		Platform.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) dialog.dismiss();
				final AlertDialog.Builder builder = new AlertDialog.Builder(Platform.getActivity())
						.setTitle(title)
						.setMessage(message)
						.setCancelable(cancelable);
				if (view != null) builder.setView(view);
				dialog = builder.show();
			}
		});
	}

	public static void dismissDialog() {
		Platform.getActivity().runOnUiThread(dismissal);
	}

	/**
	 * Dismisses the dialog after {@code ms} milliseconds.
	 */
	public static void dismissDialogAfter(final int ms) {
		Platform.getHandler().postDelayed(dismissal, ms);
	}
}
