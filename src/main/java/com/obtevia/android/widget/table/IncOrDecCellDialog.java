/*
 * Dialog for editing table cells. The user types a number or builds one with preset buttons, then
 * sets, adds or subtracts it through TableView.setValue with a CellValueConverter that computes
 * the new cell value. Instances come from getDilog, which sets the layout before onCreate looks up
 * its views. A ValueFilter assigned before the dialog is first shown converts between ints and
 * display text, relabels buttons and decides which large presets appear. On dismiss the soft
 * keyboard is hidden.
 */
package com.obtevia.android.widget.table;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.obtevia.android.widget.TableView;
import com.obtevia.enigma.Logger;
import com.obtevia.enigma.R;

import java.math.BigDecimal;

public class IncOrDecCellDialog extends Dialog {
	TableView tableView;
	/**
	 * Assign this before the dialog is first shown, because onCreate reads it only once to set
	 * labels and hide buttons.
	 */
	public ValueFilter valueFilter;

	Activity activity;
	/**
	 * Private so that instances are built through getDilog, which attaches the layout and the
	 * table.
	 */
	private IncOrDecCellDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	/**
	 * setContentView runs here, before onCreate, so the findViewById calls in onCreate find the
	 * layout's views.
	 */
	public static IncOrDecCellDialog getDilog(Activity activity, TableView tableView) {
		IncOrDecCellDialog dilog = new IncOrDecCellDialog(activity);
        dilog.setTitle(R.string.title_inc_or_dec);
        dilog.setContentView(R.layout.inc_or_dec_cell);
        dilog.tableView = tableView;
        return dilog;
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The filter limits typing to 4 integer digits and 1 decimal digit.
        EditText editText = (EditText)findViewById(R.id.input_inc_or_dec);
        editText.setFilters(getInputFilters());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        
        // The set button always dismisses and ignores applyValue's result, while increment and
        // decrement stay open when setValue returns false.
        findViewById(R.id.action_input_value).setOnClickListener(new View.OnClickListener() {
            public void onClick(View  v) {
            	applyValue();
                dismiss();
            }
        });
        
        findViewById(R.id.action_inc).setOnClickListener(new View.OnClickListener() {
            public void onClick(View  v) {
            	if (applyIncValue(true)) {
	                dismiss();
            	}
            }
            
        });
        findViewById(R.id.action_dec).setOnClickListener(new View.OnClickListener() {
            public void onClick(View  v) {
            	if (applyIncValue(false)) {
	                dismiss();
            	}
            }
            
        });
        findViewById(R.id.action_clear_inc_or_dec).setOnClickListener(new View.OnClickListener() {
            public void onClick(View  v) {
            	((EditText)findViewById(R.id.input_inc_or_dec)).setText("");
            }
        });
        
        // Each preset adds its amount to the number currently in the field.
        findViewById(R.id.action_one).setOnClickListener(new View.OnClickListener() {
            public void onClick(View  v) {
                addValue(1);
            }
        });
        findViewById(R.id.action_ten).setOnClickListener(new View.OnClickListener() {
            public void onClick(View  v) {
                addValue(10);
            }
        });
        findViewById(R.id.action_fifty).setOnClickListener(new View.OnClickListener() {
            public void onClick(View  v) {
                addValue(50);
            }
        });
        findViewById(R.id.action_hundred).setOnClickListener(new View.OnClickListener() {
            public void onClick(View  v) {
                addValue(100);
            }
        });
        findViewById(R.id.action_five_hundred).setOnClickListener(new View.OnClickListener() {
            public void onClick(View  v) {
                addValue(500);
            }
        });
        findViewById(R.id.action_thousand).setOnClickListener(new View.OnClickListener() {
            public void onClick(View  v) {
                addValue(1000);
            }
        });
        // With a filter, preset labels show the filter's display form of each amount.
        if (valueFilter != null) {
            ((Button)findViewById(R.id.action_one)).setText(valueFilter.toDisplayValue(1));
            ((Button)findViewById(R.id.action_ten)).setText(valueFilter.toDisplayValue(10));
            ((Button)findViewById(R.id.action_fifty)).setText(valueFilter.toDisplayValue(50));
            ((Button)findViewById(R.id.action_hundred)).setText(valueFilter.toDisplayValue(100));
            {
	            Button act = (Button)findViewById(R.id.action_five_hundred);
	            // The 500 and 1000 presets appear only if the maximum exceeds them; a maximum of
	            // 500 hides both. INVISIBLE keeps their space in the layout.
	            if (valueFilter.getMaxValue() > 500) {
		            act.setText(valueFilter.toDisplayValue(500));
	            } else {
	            	act.setVisibility(View.INVISIBLE);
	            }
	        }
	        {
	            Button act = (Button)findViewById(R.id.action_thousand);
	            if (valueFilter.getMaxValue() > 1000) {
		            act.setText(valueFilter.toDisplayValue(1000));
	            } else {
	            	act.setVisibility(View.INVISIBLE);
	            }
        	}
        	{
        		// An empty title keeps the layout's default label. Each title must be non-null,
        		// because equals is called on it.
        		if (!valueFilter.getIncOrDecTitle().equals("")) {
        			setTitle(valueFilter.getIncOrDecTitle());
        		}
        		if (!valueFilter.getIncTitle().equals("")) {
            		((Button)findViewById(R.id.action_inc)).setText(valueFilter.getIncTitle());
        		}
        		if (!valueFilter.getDecTitle().equals("")) {
            		((Button)findViewById(R.id.action_dec)).setText(valueFilter.getDecTitle());
        		}
        		if (!valueFilter.getInputTitle().equals("")) {
            		((Button)findViewById(R.id.action_input_value)).setText(valueFilter.getInputTitle());
        		}
        	}
        }

        
        // Opens the table's context menu and closes this dialog.
        findViewById(R.id.action_clipboard).setOnClickListener(new View.OnClickListener() {
            public void onClick(View  v) {
            	Logger.v("IncOrDecCellDialog","open contextMenu");
            	tableView.openContextMenu();
                dismiss();
            }
        });
        setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Focus starts on the "1" preset rather than on the text field.
				findViewById(R.id.action_one).requestFocus();
			}
        });
        setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The keyboard is hidden through the input field's window token.
				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(findViewById(R.id.input_inc_or_dec).getWindowToken(), 0);
			}
        });
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    
    /**
     * Null leaves the field unchanged. The value is written with Integer.toString, not the
     * filter's display form, and the cursor goes to the end.
     */
    public void setValue(Integer value) {
        EditText input = (EditText)findViewById(R.id.input_inc_or_dec);
        if (value != null) {
            String sv = value.toString();
            input.setText(sv);
            input.setSelection(sv.toString().length());
        }
    }
    /**
     * Any parse failure yields 0; without a filter "12.5" fails Integer.valueOf and returns 0.
     */
    public Integer getValue() {
        EditText input = (EditText)findViewById(R.id.input_inc_or_dec);
        String sv = input.getText().toString();
        Integer value = 0;
        try {
            if (valueFilter != null) {
        		value = valueFilter.fromDisplayValue(sv);
        	} else {
        		value = Integer.valueOf(sv);
        	}
        } catch (Exception ex) {
            value = 0;
        }
        return value;
    }
    /**
     * Only the unfiltered parse is guarded; an exception from fromDisplayValue propagates. Without
     * a filter, "12" plus 10 gives "22", and "2.5" fails to parse, so 0 plus 10 gives "10".
     */
    private void addValue(int amount) {
        EditText input = (EditText)findViewById(R.id.input_inc_or_dec);

        String sv = input.getText().toString();
        int value = 0;
        if (valueFilter != null) {
        	value = valueFilter.fromDisplayValue(sv);
        } else {
        	try {
        		value = Integer.valueOf(sv);
        	} catch (Exception ex) {
        		value = 0;
        	}
        }
        value += amount;
        if (valueFilter != null) {
	        input.setText(valueFilter.toDisplayValue(value));
        } else {
	        input.setText(String.valueOf(value));
        }
        // Moves the cursor to the end so further typing appends.
        input.setSelection(input.getText().toString().length());
    }
    /**
     * Empty or non-numeric input becomes "0". The converter adds or subtracts in BigDecimal: old
     * "3.5" and input "2" give 5.5 or 1.5. If either value does not parse, the cell gets Integer
     * 0. The return value of setValue decides whether the dialog closes.
     */
    private boolean applyIncValue(boolean isInc) {
        EditText input = (EditText)findViewById(R.id.input_inc_or_dec);
        String sv = input.getText().toString();
        if (sv.length() == 0) {
            sv = "0";
        }
        // Fall back to zero when the input is not a number
        try {
            Float.valueOf(sv);
        } catch (Exception ex) {
            sv = "0";
        }
        // A final copy is needed because the anonymous converter can only capture final locals.
        final boolean inc = isInc;
        return tableView.setValue(sv, new CellValueConverter() {
            public Object convert(Object oldValue, Object newValue) {
                Object rtnValue = null;
                try {
                    // BigDecimal keeps decimal sums exact, so 0.1 plus 0.2 gives 0.3 rather than a
                    // binary approximation.
                    rtnValue = 
                        inc 
                            ? new BigDecimal(oldValue.toString()).add(new BigDecimal(newValue.toString()))
                            : new BigDecimal(oldValue.toString()).subtract(new BigDecimal(newValue.toString()));
                } catch (Exception ex) {
                    rtnValue = new Integer(0);
                }
                return rtnValue;
            }
        });
    }
    /**
     * The converter ignores the old value and stores the input as a BigDecimal, or Integer 0 if it
     * does not parse.
     */
    private boolean applyValue() {
        EditText input = (EditText)findViewById(R.id.input_inc_or_dec);
        String sv = input.getText().toString();
        if (sv.length() == 0) {
            sv = "0";
        }
        // Fall back to zero when the input is not a number
        try {
            Float.valueOf(sv);
        } catch (Exception ex) {
            sv = "0";
        }
        try {
            Float.valueOf(sv);
        } catch (Exception ex) {
        }
        return tableView.setValue(sv, new CellValueConverter() {
            public Object convert(Object oldValue, Object newValue) {
                Object rtnValue = null;
                try {
                    rtnValue = new BigDecimal(newValue.toString());
                } catch (Exception ex) {
                    rtnValue = new Integer(0);
                }
                return rtnValue;
            }
        });
    }
    
	/**
	 * Allows up to 4 integer digits and 1 decimal digit.
	 */
	private InputFilter[] getInputFilters() {
		return new InputFilter[] { new DecimalInputFilter(4, 1) };
	}
	/**
	 * Converts between stored ints and display text. getMaxValue controls which large presets
	 * show, and each title getter replaces a default label when it returns a non-empty string.
	 */
	public interface ValueFilter {
		public int fromDisplayValue(String displayValue);
		public String toDisplayValue(int value);
		public int getMaxValue();
		public String getIncOrDecTitle();
		public String getInputTitle();
		public String getIncTitle();
		public String getDecTitle();
	}
}
