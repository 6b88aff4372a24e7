package com.obtevia.android.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.obtevia.enigma.R;

/**
 * Asks how to save the data: over the current name, or under a new one that the user types. It
 * only collects the choice; the callback does the saving and checks the name.
 */
public class SaveDialog {

	public interface Callback {
		void onClickOverwrite(SaveDialog dialog);

		void onClickSaveAs(SaveDialog dialog, String inputText);
	}

	private Activity activity;
	private Callback callback;
	private boolean canOverwrite = true;

	private SaveDialog(Activity activity) {
		this.activity = activity;
	}

	public static SaveDialog getDialog(Activity activity) {
		return new SaveDialog(activity);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * False leaves out the overwrite choice.
	 */
	public void setCanOverwrite(boolean canOverwrite) {
		this.canOverwrite = canOverwrite;
	}

	/**
	 * Offers overwrite and save as; save as goes on to the name entry.
	 */
	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
		.setTitle(R.string.title_save_data)
		.setNeutralButton(R.string.action_save_as, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showTextInputDialog();
			}
		})
		.setNegativeButton(R.string.action_cancel, null);
		if (canOverwrite) {
			builder.setPositiveButton(R.string.action_overwrite, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					callback.onClickOverwrite(SaveDialog.this);
				}
			});
		}
		builder.show();
	}

	/**
	 * Asks for the new name; OK hands it to onClickSaveAs.
	 */
	public void showTextInputDialog() {
		final EditText input = new EditText(activity);
		input.setSingleLine();
		input.setHint(R.string.hint_data_name);
		new AlertDialog.Builder(activity)
		.setTitle(R.string.action_save_as)
		.setView(input)
		.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				callback.onClickSaveAs(SaveDialog.this, input.getText().toString());
			}
		})
		.setNegativeButton(R.string.action_cancel, null)
		.show();
	}
}
