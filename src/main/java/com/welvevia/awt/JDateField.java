/*
 * Edits a date as text in a caller-supplied DateFormat, with keyboard shortcuts that step it by
 * whole days. The field listens to its own typed keys: '+' or '=' moves one day forward and '-' or
 * '_' one day back, each reading the date through getDate and writing it back through setDate,
 * while letters and the listed symbols are consumed so they never reach the text.
 */
package com.welvevia.awt;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTextField;

public class JDateField extends JTextField implements KeyListener {
    private DateFormat dateFormat = null;

    private final void initHotKeys(){
        addKeyListener(this);
    }

    public Date setDate(Date date){
        setText(dateFormat.format(date));
        return date;
    }

    public Date getDate(){
        Date date = null;
        try{
            Date d = dateFormat.parse(getText());
            // Shifts the parsed instant forward by a fixed 46,400,000 ms before returning it; on
            // any parse failure date stays null and the current time is returned instead.
            date = new Date(d.getTime() + 46400000L);
        }
        catch(Exception e){}

        if (date == null)
            return new Date();
        else
            return date;
    }

    public void incrementDate(){
        Date date = this.getDate();
        if (date == null)
            getToolkit().beep();
        else{
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Calendar.add carries into the next month or year, so stepping from a month's last
            // day lands on the first of the next.
            cal.add(Calendar.DATE, 1);
            this.setDate(cal.getTime());
        }
    }

    public void decrementDate(){
        Date date = this.getDate();
        if (date == null)
            getToolkit().beep();
        else{
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DATE, -1);
            this.setDate(cal.getTime());
        }
    }

    public void keyPressed(KeyEvent e){}
  
    public void keyReleased(KeyEvent e){}
  
    public void keyTyped(KeyEvent e){
        char typed = e.getKeyChar();
          
        if (typed == '+' || typed== '='){
            //consume the event so the key is not passed to the text field
            e.consume();
            //increment the date
            this.incrementDate();
        }
        else if (typed == '-' || typed=='_'){
            //consume the event so the key is not passed to the text field
            e.consume();
            //decrement the date
            this.decrementDate();
        }
        else if ((typed >= 'a' && typed <= 'z') || (typed >= 'A' && typed <= 'Z') || typed=='!' || typed=='@' || typed=='#' || typed=='$' || typed=='%' || typed=='^' || typed=='&' || typed=='*' || typed=='(' || typed==')' || typed=='{' || typed=='}' || typed=='[' || typed==']' || typed==';' || typed=='\'' || typed=='"' || typed=='<' || typed=='>' || typed=='?' || typed=='~' || typed=='`'){
            //if it is a character, or special character
            e.consume();
        }
    }

    public JDateField(DateFormat dateFormat){
        // The width is the length of today's formatted date plus four columns, so a ten-character
        // format gives 14 columns.
        this(dateFormat, dateFormat.format(new Date()).length()+4);
    }

    public JDateField(DateFormat dateFormat, int cols){
        super(cols);

        this.dateFormat = dateFormat;

        this.initHotKeys();
    }
}
