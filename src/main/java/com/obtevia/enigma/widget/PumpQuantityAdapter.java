/*
 * Binds one list row per pump quantity item: it shows the throttle position, puts the quantity in
 * an EditText limited by PumpQuantityModel.getYMax(), and reports each edit as a whole number, or
 * null when the text does not parse, together with the row position through OnValueChanged. A row
 * view gets its watcher once, when it is inflated; when the view is recycled, the watcher finds
 * the current position in the EditText's tag.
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

import com.obtevia.android.text.IntRangeInputFilter;
import com.obtevia.enigma.R;
import com.obtevia.enigma.entity.PumpQuantityData;
import com.obtevia.enigma.model.PumpQuantityModel;

/**
 * List adapter for whole-number pump quantities, one editable row per throttle position. It uses
 * the pump percent row layout and clears that row's unit.
 */
public class PumpQuantityAdapter extends PumpAdapter<PumpQuantityData> {

	private OnValueChanged onValueChanged;

	public PumpQuantityAdapter(Context context, int textViewResourceId, PumpQuantityData[] objects) {
		super(context, textViewResourceId, objects);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view keeps its watcher, so getView must not add another one.
		View view = convertView != null ? convertView : inflater.inflate(layoutId, parent, false);
		PumpQuantityData quantityData = getItem(position);

		EditText editText = (EditText) view.findViewById(R.id.pumpPercentEditText);
		// A recycled row keeps its watcher, which reads the row position from the tag.
		editText.setTag(position);
		if (convertView == null) {
			editText.addTextChangedListener(new Watcher(editText));
		}
		// Filters are replaced on every bind, so there is only ever one.
		editText.setFilters(new InputFilter[] {new IntRangeInputFilter(PumpQuantityModel.getYMax())});
		((TextView) view.findViewById(R.id.pumpEngineSpeedTextView)).setText(String.valueOf(quantityData.throttlePosition));
		((TextView) view.findViewById(R.id.pumpPercentUnitTextView)).setText("");
		// setText runs the watcher, so each bind also reports the value shown to onValueChanged.
		editText.setText(String.valueOf(quantityData.quantity));

		if (position == 0) {
			// Only the first row sets the layout size.
			setLayoutSize(view);
		}
		return view;
	}

	public void setOnValueChanged(OnValueChanged onValueChanged) {
		this.onValueChanged = onValueChanged;
	}

	class Watcher implements TextWatcher {
		private EditText editText;

		Watcher(EditText editText) {
			this.editText = editText;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			Integer quantity;
			try {
				quantity = Integer.valueOf(s.toString());
			} catch (NumberFormatException n) {
				// Empty text is passed on as null, as in PumpPercentAdapter.
				quantity = null;
			}
			if (onValueChanged != null) {
				// The tag is read when the text changes, so it gives the row the view is bound to
				// at that moment.
				onValueChanged.pumpQuantityChanged(quantity, (Integer) editText.getTag());
			}
		}
	}

	public interface OnValueChanged {
		public void pumpQuantityChanged(Integer value, int position);
	}
}
