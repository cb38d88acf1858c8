package com.welvevia.awt;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import com.welvevia.util.StringUtils;

import javax.swing.JTextField;

/**A specialized text field for editing interest/exchange rates. The field is right-justified.
 * Values are stored internally as a double, and changed via setValue() and returned in getValue(). If
 * using get and set text, the string value is converted automatically in the setValue and
 * getValue methods.
 *
 */
public class JRateField extends JTextField {
	private char dec;

	/**Set the value of the text box as a double.
	 * @param value The rate value to set, stored as a double. */
	public void setValue(double value){
		super.setText(StringUtils.formatRate(value, dec));
	}

	public void setText(String value){
		double rate = StringUtils.parseRate(value, dec);
		setValue(rate);
	}

	public String getText(){
		// Like the currency field, returns reformatted parsed text rather than what was typed.
		return StringUtils.formatRate(getValue(), dec);
	}

	/**Attempt to parse the current text in the field and return it as a double. If no text is located,
	 * return 0; if the string cannot be parsed, return 1. */
	public double getValue(){
		String value = super.getText().trim();
		if (value.length() > 0){
			try{
				double rate = StringUtils.parseRate(value, dec);
				return rate;
			}
			catch (Exception e){
				//if there was an error parsing the text into a double, beep and return 1
				try{
					getToolkit().beep();
				}
				catch (Exception e1){

				}

				// Beep failure is swallowed so this fallback value is still returned.
				return 1;
			}
		}
		else
			return 0;
	}

	/**Change the decimal character, keeping the value shown. */
	public void setDecimalCharacter(char dec){
		double rate = getValue();
		this.dec = dec;
		setValue(rate);
	}

	public JRateField(char dec){
		this(8, dec);
	}

	public JRateField(int columns, char dec){
		super(columns);

		this.dec = dec;

		setHorizontalAlignment(JTextField.RIGHT);

		//add a focus listener for the text field, to revalidate the
		//text of this control if it loses focus
		this.addFocusListener(new FocusAdapter(){
			// Reformats on focus loss, so invalid text is replaced with 1 and empty text with the
			// formatted 0.
			public final void focusLost(FocusEvent e){
				setValue(getValue());
			}
		});
	}
}
