/*
 * Builds the shared dialogs and hands them back without showing them, so the caller decides when
 * to call show(). It also hides the soft keyboard and opens a user's personal centre by starting
 * SlideContentActivity by name with a MenuTargetView and the user's id as Intent extras.
 */
package com.welravio.app.shitai.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.bean.menu.MenuTargetView;
import com.welravio.app.shitai.bean.menu.Params;
import com.welravio.app.shitai.widget.dialog.CustomProgressDialog;

/**
 * Dialogs the screens share (progress while sending, confirm, notice), hiding the soft keyboard,
 * and the jump to a user's personal centre.
 */
public class UiUtil {

	/** Menu id and flavour under which SlideContentActivity shows a user's personal centre. */
	private static final String PERSON_CENTER_MENU_ID = "personalcenter";
	/**
	 * Serves as the flavor of the Params; the target's own flavor is set to "content" separately.
	 */
	private static final String PERSON_CENTER_FLAVOR = "personalCenterContent";

	/**
	 * Full class name, used with setClassName below.
	 */
	private static final String SLIDE_CONTENT_ACTIVITY =
			"com.welravio.app.shitai.activity.SlideContentActivity";

	/**
	 * A spinner with the loading text, shown while a request is on its way; the back key closes
	 * it, a touch outside does not. Not shown yet.
	 */
	public static ProgressDialog getProgressDialog(Context context) {
		// Uses R.string.loading as its message.
		return getProgressDialog(context, R.string.loading);
	}

	/**
	 * As getProgressDialog(Context), with the given message.
	 */
	public static ProgressDialog getProgressDialog(Context context, int msgRes) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		dialog.setMessage(context.getString(msgRes));
		// Cancelable true lets the back key close the dialog; a touch outside is turned off on the
		// next line.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * A plain rectangular spinner with the loading text, for a search that may be cancelled by a
	 * touch outside. Not shown yet.
	 */
	public static ProgressDialog getRectProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		dialog.setMessage(context.getString(R.string.loading));
		dialog.setCancelable(true);
		// The only difference from getProgressDialog: a touch outside the box also cancels it.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * The app's own small progress box (widget.dialog.CustomProgressDialog) with the given text.
	 */
	public static CustomProgressDialog getCustomProgressDialog1(Context context, int msgRes) {
		// Shows the given message text instead of the default.
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setMessage(context.getString(msgRes));
		return dialog;
	}

	/**
	 * A confirm dialog: OK runs ok, Cancel runs cancel (either may be null, then the button only
	 * closes it). Not shown yet.
	 */
	public static Dialog getDialog(Context context, int titleRes, int msgRes,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		// Turns both string resources into text, then builds the same dialog as the String
		// overload.
		return getDialog(context, context.getString(titleRes), context.getString(msgRes), ok,
				cancel);
	}

	public static Dialog getDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		// A null listener is allowed by AlertDialog.Builder; the button then only closes the
		// dialog.
		builder.setPositiveButton(R.string.dialog_ok, ok);
		builder.setNegativeButton(R.string.cancel, cancel);
		return builder.create();
	}

	/**
	 * A notice with a single OK button. Not shown yet.
	 */
	public static Dialog getOkDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener ok) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.dialog_ok, ok);
		return builder.create();
	}

	/**
	 * Hides the soft keyboard of the activity's focused view, if it shows.
	 */
	public static void hideSoftInput(Activity activity) {
		if (activity == null) {
			return;
		}
		// With nothing focused, the decor view stands in, because any view of the window carries
		// the same window token.
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		hideSoftInput(view);
	}

	/**
	 * Hides the soft keyboard that the view's window shows.
	 */
	public static void hideSoftInput(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Flags 0 hides the keyboard whether it was opened by the user or by the app.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Opens the personal centre of the user uid: SlideContentActivity with a native "content"
	 * target whose params carry the menu id "personalcenter", and the user in
	 * INTENT_KEY_PERSON_ID. An empty uid does nothing.
	 */
	public static void JumpToPersonCenter(Context context, String uid) {
		// A null context or an empty uid ends here without starting anything.
		if (context == null || TextUtils.isEmpty(uid)) {
			return;
		}
		// The Params and target below name the personal centre content; the receiving screen looks
		// up what to show from them.
		Params params = new Params();
		params.setId(PERSON_CENTER_MENU_ID);
		params.setFlavor(PERSON_CENTER_FLAVOR);
		MenuTargetView target = new MenuTargetView();
		target.setType("native");
		target.setFlavor("content");
		target.setTitle(context.getString(R.string.person_center));
		target.setParams(params);

		Intent intent = new Intent();
		// Named rather than referenced, so this class does not depend on the screen that hosts
		// the personal centre.
		intent.setClassName(context, SLIDE_CONTENT_ACTIVITY);
		// MenuTargetView is Serializable, so it travels as a Serializable extra.
		intent.putExtra("INTENT_KEY_MENU_TARGETVIEW", target);
		// The receiving screen reads these extras by their exact names, so each key, the spelling
		// pagetTitle included, must stay as it is.
		intent.putExtra("INTENT_KEY_MENU_ID", PERSON_CENTER_MENU_ID);
		intent.putExtra("INTENT_KEY_PERSON_ID", uid);
		intent.putExtra("page", context.getString(R.string.person_center));
		intent.putExtra("pagetTitle", context.getString(R.string.person_center));
		intent.putExtra("tabTitle", "-");
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK, or Android refuses the start; an Activity context keeps the
		// screen in its own task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
