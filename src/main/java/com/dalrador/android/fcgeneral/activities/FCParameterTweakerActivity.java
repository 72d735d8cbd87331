/*
 * Builds a screen of labelled number fields for tuning integer and float parameters at run time.
 * Values are kept in static maps, which getInt and getFloat read, and in a private
 * SharedPreferences file. onCreate creates the maps if needed and then runs three hooks in order;
 * subclasses call bindInt or bindFloat from these hooks to add rows. Each bind restores a value
 * and writes it straight back. When the activity pauses, writeValues parses every field and stores
 * it the same way, so edits survive a restart.
 */
package com.dalrador.android.fcgeneral.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.android.fcgeneral.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FCParameterTweakerActivity extends FCActivity{
	protected static final int TYPE_INTEGER = 0;
	protected static final int TYPE_FLOAT = 1;
	/**
	 * Container found in onCreate. Each bind call appends one row to it, so binding must happen
	 * after onCreate has set it.
	 */
	protected LinearLayout m_layout;
	
	/**
	 * The type and number maps are static, so values outlive the activity and getInt/getFloat can
	 * read them from other classes; the fields belong to this activity's own views.
	 */
	protected static HashMap<String, Integer> m_typeBindings = null;
	protected static HashMap<String, Number> m_numberBindings = null;
	/**
	 * Per-instance map from parameter name to its field. Binding a name twice leaves the old row
	 * on screen, but only the newest field is written back.
	 */
	protected HashMap<String, EditText> m_editTextBindings = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fc_parameter_tweaker_activity_layout);
		
		// Create the hashmap of bindings if it doesn't exist already
		if(m_typeBindings == null || m_numberBindings == null){
			m_typeBindings = new HashMap<String, Integer>();
			m_numberBindings = new HashMap<String, Number>();
		}
		m_editTextBindings = new HashMap<String, EditText>();
		
		m_layout = (LinearLayout)findViewById(R.id.parameterTweakerLinearLayout);
		
		// The hooks run after the layout and all three maps exist, in pre, bind, post order.
		onPreBindParameters();
		onBindParameters();
		onPostBindParameters();
	}
	
	/**
	 * The name must already be bound in this process, because a missing key makes number null. A
	 * float stored under the name is truncated, so 2.7 gives 2.
	 */
	public static int getInt(String intName){
		Number number = m_numberBindings.get(intName);
		return number.intValue();
	}
	
	/**
	 * An int stored under the name converts too, so 3 gives 3.0.
	 */
	public static float getFloat(String floatName){
		Number number = m_numberBindings.get(floatName);
		return number.floatValue();
	}
	
	protected void writeInt(String key, int value){
		// Add the int to the hashmaps
		m_numberBindings.put(key, new Integer(value));
		// This type record tells writeValues which parser to use for the key.
		m_typeBindings.put(key, new Integer(TYPE_INTEGER));
		
		// Save to shared preferences
        SharedPreferences numbers = getSharedPreferences("ParameterTweakerNumbers", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = numbers.edit();
        editor.putInt(key, value);
        // commit saves synchronously before returning.
        editor.commit();
	}
	
	protected void writeFloat(String key, float value){
		// Add the float to the hashmaps
		m_numberBindings.put(key, new Float(value));
		m_typeBindings.put(key, new Integer(TYPE_FLOAT));
		
		// Save to shared preferences
        SharedPreferences numbers = getSharedPreferences("ParameterTweakerNumbers", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = numbers.edit();
        editor.putFloat(key, value);
        editor.commit();
	}
	
	protected void writeValues(){
		Iterator<Map.Entry<String, EditText>> editTextIterator = m_editTextBindings.entrySet().iterator();
		while(editTextIterator.hasNext()){
			Map.Entry<String, EditText> pair = editTextIterator.next();
			String key = pair.getKey();
			EditText value = pair.getValue();
						
			// Every key in the edit-text map was given a type by its bind call, so this lookup
			// always finds an entry.
			int type = m_typeBindings.get(key).intValue();
			// Empty or malformed text keeps that parameter's last value; the other fields are
			// still written.
			try{
				if(TYPE_INTEGER == type){
					// The text is trimmed first, so " 12 " parses as 12.
					int textNumber = Integer.parseInt(value.getText().toString().trim());
					writeInt(key, textNumber);
				}
				else if(TYPE_FLOAT == type){
					float textNumber = Float.parseFloat(value.getText().toString().trim());
					writeFloat(key, textNumber);
				}
			}
			catch(NumberFormatException e){
			}
		}
	}
	
	protected void bindFloat(final String parameterName, float initialValue){
		// Restore preferences
        SharedPreferences numbers = getSharedPreferences("ParameterTweakerNumbers", Context.MODE_PRIVATE);
        // Precedence is the value already in memory, then the saved preference, then the caller's
        // initialValue. Example: a default of 0.5 with a saved 0.8 and nothing in memory gives
        // 0.8.
        if(m_numberBindings.containsKey(parameterName)){
        	// Get it from numberBindings.
    		initialValue = getFloat(parameterName);
    	}
        else if(numbers.contains(parameterName)){
        	// If the shared preferences has a record for it, retrieve it.
        	initialValue = numbers.getFloat(parameterName, initialValue);
        }
        // Writing back records the type and saves the chosen value, even when that value was only
        // the default.
        writeFloat(parameterName, initialValue);
        
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(14,14,14,14);
        
        TextView textView = new TextView(this);
        textView.setText("  " + parameterName + ":      ");
        
        final EditText editText = new EditText(this);
        editText.setText(initialValue + "");
        editText.setMinimumWidth(150);
        // The input type allows a sign and a decimal point, which matches the float text produced
        // above, such as "0.8".
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        
        m_editTextBindings.put(parameterName, editText);
        
        linearLayout.addView(textView);
        linearLayout.addView(editText);
        
        m_layout.addView(linearLayout);
	}
	
	protected void bindInt(final String parameterName, int initialValue){
		// Restore preferences
        SharedPreferences numbers = getSharedPreferences("ParameterTweakerNumbers", Context.MODE_PRIVATE);
        if(m_numberBindings.containsKey(parameterName)){
        	// Get it from numberBindings.
    		initialValue = getInt(parameterName);
    	}
        else if(numbers.contains(parameterName)){
        	// If the shared preferences has a record for it, retrieve it.
        	initialValue = numbers.getInt(parameterName, initialValue);
        }
        writeInt(parameterName, initialValue);
        
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(14,14,14,14);
        
        TextView textView = new TextView(this);
        textView.setText("  " + parameterName + ":      ");
        
        final EditText editText = new EditText(this);
        editText.setText(initialValue + "");
        editText.setMinimumWidth(150);
        // There is no decimal flag here, so the field accepts only signed whole numbers.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        
        m_editTextBindings.put(parameterName, editText);
        
        Button minusButton = new Button(this);
        minusButton.setText("    -    ");
        // The buttons change only the field text. The value is stored when writeValues runs.
        minusButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// An empty or non-numeric field is left as it is; Integer.MAX_VALUE + 1 wraps to
				// Integer.MIN_VALUE.
				try{
					int currVal = Integer.parseInt(editText.getText().toString());
					editText.setText("" + (currVal - 1));
				}
				catch(NumberFormatException e){
				}
			}
		});
        
        Button plusButton = new Button(this);
        plusButton.setText("    +    ");
        plusButton.setOnClickListener(new View.OnClickListener() {
			
			// Unlike writeValues, these handlers do not trim, so text such as " 5" is left
			// unchanged.
			public void onClick(View v) {
				try{
					int currVal = Integer.parseInt(editText.getText().toString());
					editText.setText("" + (currVal + 1));
				}
				catch(NumberFormatException e){
				}
			}
		});
        
        linearLayout.addView(textView);
        linearLayout.addView(editText);
        linearLayout.addView(minusButton);
        linearLayout.addView(plusButton);
        
        m_layout.addView(linearLayout);
	}
	
	/**
	 * Empty by default. Any of the three hooks may call bindInt or bindFloat, because m_layout and
	 * the maps exist by then.
	 */
	protected void onPreBindParameters(){
		
	}
	
	protected void onBindParameters(){
		
	}
	
	protected void onPostBindParameters(){
		
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
		// A field that does not parse keeps its last value (see writeValues).
		try{
			// Pausing is the point where on-screen edits reach the maps and the preferences file.
			writeValues();
		}
		catch(Exception e){
		}
	}
}
