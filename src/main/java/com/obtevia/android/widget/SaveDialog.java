package com.obtevia.android.widget;

import android.app.Activity;

/**
 * Declared so that its callers compile; its own issue fills it in.
 */
public class SaveDialog {

	public interface Callback {
		void onClickOverwrite(SaveDialog dialog);

		void onClickSaveAs(SaveDialog dialog, String inputText);
	}

	public static SaveDialog getDialog(Activity activity) {
		return new SaveDialog();
	}

	public void setCallback(Callback callback) {
	}

	public void setCanOverwrite(boolean canOverwrite) {
	}

	public void show() {
	}

	public void showTextInputDialog() {
	}
}
