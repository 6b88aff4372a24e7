/*
 * Binds PumpPercentData to list rows holding the engine speed and an editable whole-number value,
 * shown and parsed as a plain integer. Rows are reused via a ViewHolder stored in the view's tag.
 * The EditText's own tag holds the row's current position, so its one watcher reports edits for
 * the item now shown to OnValueChanged as pumpPercentChanged.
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
import com.obtevia.enigma.entity.PumpPercentData;
import com.obtevia.enigma.model.PumpPercentModel;

public class PumpPercentAdapter extends PumpAdapter<PumpPercentData> {
    private static final String LOG_TAG = "PumpPercentAdapter";

    PumpPercentData[] datas;

    private OnValueChanged onValueChanged;
    private OnFocusChangedListener onFocusChangedListener;

    /**
     * Set as the row's tag at the end of getView and read back when the row is recycled.
     */
    class ViewHolder {
        TextView engineSpeedTextView;
        EditText percentEditText;
        TextView unitTextView;
        Watcher watcher;

        public void setPercentEditText(EditText percentEditText, int position) {
            this.percentEditText = percentEditText;
            // Refreshed on every bind so the watcher reports the position of the item currently
            // shown, not the one the row was created for.
            this.percentEditText.setTag(position);
            // The watcher is added on the first bind only; a recycled row keeps it.
            if (watcher == null) {
                watcher = new Watcher(percentEditText);
                this.percentEditText.addTextChangedListener(watcher);
            }
        }
    }


    public PumpPercentAdapter(Context context, int textViewResourceId, PumpPercentData[] objects) {
        super(context, textViewResourceId, objects);

        datas = objects;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = null;
        if (convertView == null) {
            view = inflater.inflate(layoutId, parent, false);
            viewHolder = new ViewHolder();
        }
        else {
            view = convertView;
            // The holder was stored by view.setTag at the end of an earlier getView for this row.
            viewHolder = (ViewHolder) view.getTag();
        }

        PumpPercentData percentData = getItem(position);

        viewHolder.engineSpeedTextView = (TextView) view.findViewById(R.id.pumpEngineSpeedTextView);
        viewHolder.setPercentEditText((EditText) view.findViewById(R.id.pumpPercentEditText), position);
        // Only the model's current upper limit is passed, and the filter is rebuilt on each bind.
        viewHolder.percentEditText.setFilters(getInputFilters());
        viewHolder.unitTextView = (TextView) view.findViewById(R.id.pumpPercentUnitTextView);

        setListeners(viewHolder);

        viewHolder.engineSpeedTextView.setText(String.valueOf(percentData.engineSpeed));
        // Shown as-is, e.g. 35 as "35"; the watcher is attached before this call, so it fires and
        // reports the bound value for this position.
        viewHolder.percentEditText.setText(String.valueOf(percentData.percent));

        view.setTag(viewHolder);

        if (position == 0) {
            // Only the first row's layout size is recorded.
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
        return new InputFilter[] {new IntRangeInputFilter(PumpPercentModel.getYMax())};
    }

    private void setListeners(ViewHolder viewHolder) {
    }

    class Watcher implements TextWatcher {
        public EditText editText;

        public Watcher(EditText et) {
            editText = et;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Unboxes the position stored at the latest bind.
            int position = (Integer) this.editText.getTag();
            Integer percent;
            try {
                // Only plain integers parse: "35" gives 35, while "", "-" or "3.5" throw and are
                // reported as null.
                percent = Integer.valueOf(this.editText.getText().toString());
            } catch (NumberFormatException n) {
                percent = null;
            }

            // Edits are dropped when no listener is set.
            if (onValueChanged != null) {
                onValueChanged.pumpPercentChanged(percent, position);
            }
        }
    }

    public interface OnValueChanged {
        public void pumpPercentChanged(Integer value, int position);
    }

    public interface OnFocusChangedListener {
        public void pumpPercentEditorFucusChanged(boolean hasFocus);
    }

}
