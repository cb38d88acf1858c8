package com.welvevia.awt;

import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;
import com.welvevia.util.StringUtils;

import javax.swing.JTextField;

/**A specialized text field for editing amounts of money. The field is always rightjustified. Values are stored
 * internally as a long, and changed via setValue() and returned in getValue. If using get and set text, the
 * string value is converted automatically in the setValue and getValue methods.
 *
 */
public class JCurrencyField extends JTextField {
    private CurrencyType currencyType;
    private int numDecimals;
    /**
     * Scale factor between stored long and displayed amount, e.g. 2 decimal places gives 100, so
     * 1234 shows as 12.34.
     */
    private int centMult;
    private char dec, groupSeparator;
    /**
     * When set, typed amounts may be formulas or end in another currency's id, such as
     * "100 EUR", and are converted through this table.
     */
    private CurrencyTable currencyTable;

    public CurrencyType getCurrencyType(){
        return currencyType;
    }

    /**
     * Reformats the current text for the new decimal count; the old text is parsed with the new
     * settings, so a value read before the change is not preserved. Calls
     * currencyType.getDecimalPlaces, so null is not accepted.
     */
    public synchronized void setCurrencyType(CurrencyType currencyType){
        this.currencyType = currencyType;
        numDecimals = currencyType.getDecimalPlaces();
        centMult = (int)Math.round(Math.pow(10, numDecimals));
        setValue(getValue());
    }

    /**Set the value of the text box as a long.
     *@param value The value to set, stored as a long. */
    public void setValue(long value){
        super.setText(StringUtils.formatCurrency(value, false, dec, groupSeparator, numDecimals, centMult));
    }

    /**
     * Normalizes any incoming text through parse and format, so the field only holds formatted
     * amounts. Parse errors here propagate to the caller, unlike getValue.
     */
    public void setText(String value){
        long longVal = StringUtils.parseCurrency(value, dec, numDecimals, centMult);
        setValue(longVal);
    }

    /**
     * Returns the reformatted parsed value, not the raw typed text; unparseable text reads back as
     * the zero amount.
     */
    public String getText(){
        long longVal = getValue();
        String value = StringUtils.formatCurrency(longVal, false, dec, groupSeparator, numDecimals, centMult);
        return value;
    }

    /**Attempt to parse the current text in the field and return it as a long. If no text is located, or the
     * string cannot be parsed, return 0. */
    public long getValue(){
        String value = super.getText().trim();
        if (value.length() > 0){
            try{
                long longVal = currencyTable != null
                    ? StringUtils.parseCurrencyExpression(value, dec, currencyType, currencyTable)
                    : StringUtils.parseCurrency(value, dec, numDecimals, centMult);
                return longVal;
            }
            catch (Exception e){
                //if there was an error parsing the text into a long, beep and return 0
                try{
                    // Beep failure is ignored so a parse error still yields 0.
                    getToolkit().beep();
                }
                catch (Exception e1){

                }
                return 0;
            }
        }
        else
            return 0;
    }

    public JCurrencyField(CurrencyType currencyType, char dec, char groupSeparator){
        this(12, currencyType, dec, groupSeparator);
    }

    public JCurrencyField(CurrencyType currencyType, CurrencyTable currencyTable, char dec, char groupSeparator){
        this(12, currencyType, dec, groupSeparator);
        this.currencyTable = currencyTable;
    }

    public JCurrencyField(int columns, CurrencyType currencyType, char dec, char groupSeparator){
        super(columns);

        // Separators must be set before setCurrencyType, which formats text using them.
        this.dec = dec;
        this.groupSeparator = groupSeparator;

        setHorizontalAlignment(JTextField.RIGHT);

        setCurrencyType(currencyType);
    }
}
