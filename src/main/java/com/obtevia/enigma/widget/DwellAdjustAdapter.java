/*
 * Binds DwellData to list rows showing the engine speed and an editable value that is stored in
 * tenths and shown with one decimal place. Rows are reused through a ViewHolder kept in the row's
 * tag. Each row's EditText carries its current position in its own tag, so one watcher can report
 * edits for whichever item the row now shows. Edits are parsed back into tenths and passed, with
 * that position, to the OnValueChanged listener.
 */
package com.obtevia.enigma.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obtevia.android.text.DecimalRangeInputFilter;
import com.obtevia.enigma.R;
import com.obtevia.enigma.entity.DwellData;
import com.obtevia.enigma.model.DwellAdjustModel;

import java.math.BigDecimal;
import java.util.Locale;

public class DwellAdjustAdapter extends PumpAdapter<DwellData> {
	private static final String LOG_TAG = "DwellAdjustAdapter";

	DwellData[] datas;

	private OnValueChanged onValueChanged;
	private OnFocusChangedListener onFocusChangedListener;

	/**
	 * Stored as the row view's tag at the end of getView and read back when the row is recycled.
	 */
	class ViewHolder {
		TextView engineSpeedTextView;
		EditText percentEditText;
		TextView unitTextView;
		Watcher watcher;

		public void setPercentEditText(EditText percentEditText, int position) {
			this.percentEditText = percentEditText;
			// Updated on every bind, including recycled rows, so the watcher reads the position of
			// the item currently shown.
			this.percentEditText.setTag(position);
			// The watcher is added on the first bind only; a recycled row keeps it.
			if (watcher == null) {
				watcher = new Watcher(percentEditText);
				this.percentEditText.addTextChangedListener(watcher);
			}
		}
	}

	public DwellAdjustAdapter(Context context, int textViewResourceId, DwellData[] objects) {
		super(context, textViewResourceId, objects);

		datas = objects;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view = null;
		if (convertView == null) {
			view = inflater.inflate(layoutId, parent, false);
			viewHolder = new ViewHolder();
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		DwellData dwellData = getItem(position);

		viewHolder.engineSpeedTextView = (TextView) view.findViewById(R.id.dwellEngineSpeedTextView);
		viewHolder.setPercentEditText((EditText) view.findViewById(R.id.dwellPercentEditText), position);
		// Rebuilt on every bind from the model's current limits, divided by 10 like the value
		// itself.
		viewHolder.percentEditText.setFilters(getInputFilters());
		viewHolder.unitTextView = (TextView) view.findViewById(R.id.dwellPercentUnitTextView);

		setListeners(viewHolder);

		viewHolder.engineSpeedTextView.setText(String.valueOf(dwellData.engineSpeed));
		// Locale.ROOT keeps '.' as the separator so Float.valueOf can read it back; percent 125
		// shows as 12.5. The watcher is already attached, so this setText also reports the bound
		// value for this position.
		viewHolder.percentEditText.setText(String.format(Locale.ROOT, "%.1f",dwellData.percent / 10.0f));

		view.setTag(viewHolder);

		// Only the first row's layout size is recorded.
		if (position == 0) {
			setLayoutSize(view);
		}
		return view;

	}

	public void setOnValueChanged(OnValueChanged onValueChanged) {
		this.onValueChanged = onValueChanged;
	}

	public void setOnFocusChangedListener(OnFocusChangedListener onFocusChangedListener) {
		this.onFocusChangedListener = onFocusChangedListener;
	}

	private InputFilter[] getInputFilters() {
		// FIXME 条件によって動的に変わるのはおかしくない？
		float yMax = DwellAdjustModel.getYMax() / 10.0f;
		float yMin = DwellAdjustModel.getYMin() / 10.0f;
		return new InputFilter[]{new DecimalRangeInputFilter(BigDecimal.valueOf(yMax), BigDecimal.valueOf(yMin))};
	}

	private void setListeners(ViewHolder viewHolder) {
	}

	class Watcher implements TextWatcher {
		public EditText editText;

		public Watcher(EditText et) {
			editText = et;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			int position = (Integer) this.editText.getTag();
			Integer percent = null;
			try {
				// Scaled back to tenths and truncated: 12.5 gives 125, 12.34 gives 123; empty text
				// or a lone '.' throws, leaving percent null.
				percent = (int) (Float.valueOf(this.editText.getText().toString()) * 10);
			} catch (NumberFormatException n) {
				// 数値でない入力はnullとして通知する
			}

			// With no listener set, edits are dropped.
			if (onValueChanged != null) {
				onValueChanged.dwellChanged(percent, position);
			}
		}
	}

	public interface OnValueChanged {
		public void dwellChanged(Integer value, int position);
	}

	public interface OnFocusChangedListener {
		public void dwellPercentEditorFucusChanged(boolean hasFocus);
	}
}
