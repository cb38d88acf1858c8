package com.welvevia.util;

import com.welvevia.apps.moneydance.model.CurrencyTable;
import com.welvevia.apps.moneydance.model.CurrencyType;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Contains a number of useful methods for manipulating Strings and
 * parsing tokens.
 */
public class StringUtils{
	private static boolean					systemUsesDotDecimal=true;
	static{
		// Parsing "5,5" as a Double only reaches 5.5 where comma is read as the decimal mark; any
		// exception leaves the default of true.
		try{systemUsesDotDecimal=((new Double("5,5")).doubleValue()==5.5)==false;}catch(Exception e){}
	}
	
	private static DecimalFormat dotDecimalFormat;
	private static DecimalFormat commaDecimalFormat;
	static{
		// Both formats are pinned to fixed symbols rather than the locale's, so the separator
		// argument alone decides which one is used.
		dotDecimalFormat=new DecimalFormat("#.#################");
		DecimalFormatSymbols symbols=dotDecimalFormat.getDecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		symbols.setGroupingSeparator(',');
		dotDecimalFormat.setDecimalFormatSymbols(symbols);
		
		// This pattern keeps one fraction digit fewer than the dot pattern.
		commaDecimalFormat=new DecimalFormat("#.################");
		symbols=commaDecimalFormat.getDecimalFormatSymbols();
		symbols.setDecimalSeparator(',');
		symbols.setGroupingSeparator('.');
		commaDecimalFormat.setDecimalFormatSymbols(symbols);
	}
	/**
	 * Tests to see if a String is an integer value or not by checking that every character
	 * of the trimmed string is a digit.
	 * 
	 * @param input input string
	 * @return true if the trimmed input is non-empty and contains only digits.
	 */
	public static final boolean isInteger(final String input){
		//trim surrounding whitespace
		final String newInput=input.trim();
		//bad input == empty string
		if(newInput.length()<=0){return false;}
		for(int i=0; i<newInput.length(); i++){
			final char charAt=newInput.charAt(i);
			if(charAt<'0' || charAt>'9'){
				return false;
			}
		}
		//good input == integer
		return true;
	}
	
	/**
	 * Returns field #<code>index</code> separated by <code>ch</code> characters.  Field's start counting at 0.
	 * 
	 * @param str input char sequence
	 * @param ch separator char
	 * @param index field # to look for
	 * @return <code>index</code>'th field.
	 */
	public static final String fieldIndex(final String str, final char ch, final int index){
		int pos=0;
		final int firstPos=str.indexOf(ch);
		int count=0;
		int last=0;
		int lastPos=0;
		int len=str.length();
		//last field will be blank by default
		String lastStr="";
		while(true){
			if(count==index){
				// The wanted field runs from last up to the next separator, or to the end of the
				// string when none follows.
				lastPos=str.indexOf(ch, last);
				if(lastPos>=0){
					return str.substring(last, lastPos);
				}else{
					return str.substring(last, len);
				}
			}
			// Each pass skips one separator; index 2 on "a/b/c" passes twice, then returns "c".
			pos=str.indexOf(ch, last);
			if(pos<0){
				break;
			}
			count++;
			last=pos+1;
			// A trailing separator means the requested field lies past the end, so the blank
			// default is returned.
			if(last>=len){
				break;
			}
		}
		return lastStr;
	}
	
	/**
	 * Returns a String where "\<char>" sequences are translated to <char> instead.
	 */
	public static final String decode(final String input){
		final int inputLength=input.length();
		final StringBuffer buffer=new StringBuffer(input.length());
		for(int i=0; i<inputLength; i++){
			char ch=input.charAt(i);
			if(ch=='\\'){
				// A lone backslash at the end is kept as is, not dropped.
				if(++i>=inputLength){
					buffer.append(ch);
					break;
				}else{
					ch=input.charAt(i);
					if(ch=='n'){
						buffer.append('\n');
					}else if(ch=='t'){
						buffer.append('\t');
					}else{
						// Any other escaped character, including a second backslash, is copied
						// without its backslash.
						buffer.append(ch);
					}
				}
			}else{
				buffer.append(ch);
			}
		}
		return buffer.toString();
	}
	/**
	 * translates chars of <code>'</code>'\t' and <code>'</code>'\n' to a multi-character string ("\t" and "\n" instead).
	 */
	public static final String encode(final String str){
		final StringBuffer buffer=new StringBuffer("");
		for(int i=0; i<str.length(); i++){
			final char ch=str.charAt(i);
			if(ch=='\t'){
				buffer.append("\\t");
			}else if(ch=='\n'){
				buffer.append("\\n");
			}else{
				buffer.append(ch);
			}
		}
		return buffer.toString();
	}
	/**
	 * Changes all non-alphanumeric characters to underscores.
	 * 
	 * @param someInput input String.
	 * @return De-fanged ("[a-zA-Z0-9_.]") String.
	 */
	public static final String makeFileName(final String someInput){
		final StringBuffer buffer=new StringBuffer("");
		for(int i=0; i<someInput.length(); i++){
			final char ch=someInput.charAt(i);
			// Dots and underscores are kept as well as letters and digits, so the result matches
			// [a-zA-Z0-9_.].
			if((ch>='A' && ch<='Z') || (ch>='a' && ch<='z') || (ch>='0' && ch<='9') || ch=='.' || ch=='_'){
				buffer.append(ch);
			}else{
				buffer.append('_');
			}
		}
		return buffer.toString();
	}
	/**
	 * Strips all characters except [0-9.-].
	 * 
	 * @param str String Input
	 * @return Input with non [0-9.-] characters removed.
	 */
	public static final String stripNonNumbers(final String str){
		return stripNonNumbers(str, '.');
	}
	
	/**
	 * Keeps digits, only the first separator, and a minus sign only when nothing has been kept
	 * before it; "-1.2.3" becomes "-1.23".
	 */
	final public static String stripNonNumbers(final String str, final char separator){
		final StringBuffer buffer=new StringBuffer("");
		final int length=str.length();
		boolean sawPeriod=false;
		boolean first=true;
		for(int i=0; i<str.length(); i++){
			final char ch=str.charAt(i);
			if(ch>='0' && ch<='9'){
				buffer.append(ch);
				first=false;
			}else if(ch==separator && sawPeriod==false){
				sawPeriod=true;
				buffer.append(ch);
				first=false;
			}else if(ch=='-' && first){
				buffer.append(ch);
				first=false;
			}
		}
		return buffer.toString();
	}
	/**
	 * Returns a String of length <code>n</code>.
	 * 
	 * @param n The length.
	 * @param ch The fill character.
	 * @return n-length String filled with <code>ch</code> characters.
	 */
	public static final String getNLengthString(final int n, final char ch){
		final StringBuffer buffer=new StringBuffer("");
		for(int i=0; i<n; i++){
			buffer.append(ch);
		}
		return buffer.toString();
	}
	/**
	 * Pad the <code>input</code> String with <code>pad</code> character to length <code>len</code>.
	 * If <code>input</code>'s length >= <code>len</code>, then <code>input</code> is truncated
	 * to <code>len</code> characters.
	 */
	public static final String fillLeft(final String input, int len, final char pad){
		if(input==null){
			return getNLengthString(len, pad);
		}else{
			int inputLen=input.length();
			if(inputLen>=len){
				// Input at or over len is cut to its first len characters, not padded.
				return input.substring(0, len);
			}else{
				return (getNLengthString(len-inputLen, pad)) + input;
			}
		}
	}
	/**
	 * Sorts input array of strings to ascending-alphabetical order.
	 */
	public static final void sortStringArray(String[] input){
		quicksortAscending(input, 0, input.length-1);
	}
	private static final void quicksortAscending(String[] input, int low, int high){
		if(low<high){
			// The returned index is the first slot of the upper part, so the right recursion
			// starts at mid, not mid+1.
			int mid=partitionAscending(input, low, high);
			quicksortAscending(input, low, mid-1);
			quicksortAscending(input, mid, high);
		}
	}
	private static final int partitionAscending(String[] input, int low, int high){
		// The pivot is taken from the middle slot, so already sorted input still splits evenly.
		String pivot=input[(low+high)/2];
		while(low<=high){
			while(input[low].compareTo(pivot)<0){
				low++;
			}
			while(input[high].compareTo(pivot)>0){
				high--;
			}
			if(low<=high){
				String tmp=input[low];
				input[low]=input[high];
				input[high]=tmp;
				low++;
				high--;
			}
		}
		return low;
	}
	/**
	 * Pad <code>input</code> with <code>pad</code> character to length <code>len</code>.
	 */
	public static final String fillRight(final String input, int len, final char pad){
		if(input==null){
			return getNLengthString(len, pad);
		}else{
			int inputLen=input.length();
			if(inputLen>=len){
				return input.substring(0, len);
			}else{
				String ret=input + (getNLengthString(len-inputLen, pad));
				return ret;
			}
		}
	}
	/**
	 * Parses a String as a possibly fractional value (ie formatted like so: "$number1 / $number2") and
	 * returns the double-precision value.
	 */
	public static final double parseFraction(String token, final char separator){
		try{
			double num1=0;
			double num2=0;
			double total=0;
			int slash=token.indexOf('/');
			// A slash at position 0 is not read as a fraction; the whole token goes to parseDouble
			// instead.
			if(slash>0){
				String num=token.substring(0, slash).trim();
				// A space before the slash splits a whole part from the numerator, as in "1 1/2"
				// giving 1.5.
				int space=num.indexOf(' ');
				if(space>=0){
					num1=parseDouble(num.substring(0, space).trim(), separator);
					// This slices token, not num; both start at the same index, so the numerator
					// string is the same.
					num=token.substring(space+1).trim();
				}
				num2=parseDouble(num.trim(), separator);
				
				//get divisor
				String result=token.substring(slash+1).trim();
				// The errors parseDouble reports come back as 1.0, so a bad divisor divides by
				// one.
				total=num1 + num2/parseDouble(result, separator);
			}else{
				total=parseDouble(token.trim(), separator);
			}
			return total;
		}catch(Exception e){}
		return 0;
	}
	public static void main(String[] args){
		for(int i=0; i<args.length; i++){
			System.err.println(args[i]+" = "+parseRate(args[i], '.') );
		}
	}
	/**
	 * Space-separated parts are summed, so "1 1/2" gives 1.5; parts that fail to parse add 1.0
	 * through parseDouble.
	 */
	public static final double parseRate(final String input, final char separator){
		double total=0.0;
		boolean parsed=false;
		String tmpInput=input.trim();
		do{
			String token=null;
			int space=tmpInput.indexOf(' ');
			if(space>=0){
				token=tmpInput.substring(0,space).trim();
				tmpInput=tmpInput.substring(space+1).trim();
			}else{
				token=tmpInput;
				tmpInput="";
			}
			
			if(token.indexOf('/')>=0){
				total+=parseFraction(token, separator);
				parsed=true;
			}else{
				try{
					total+=parseDouble(token, separator);
					parsed=true;
				}catch(Exception e){
				}
			}
		}while(tmpInput.length()>0);
		
		if(parsed){
			return total;
		}else{
			return total;
		}
	}
	public static final double parseDouble(final String token, final char separator){
		try{
			return parseDoubleWithException(token, separator);
		}catch(Exception e){
			System.err.println("Error parsing floating-point value (" + token + "): " + e);
			e.printStackTrace(System.err);
		}
		// Errors are printed and answered with 1.0, not 0, so callers cannot tell a failure from a
		// real 1.
		return 1.0d;
	}
	/**
	 * Parses a string as a double precision floating point value and throws an exception if a problem occurs.
	 * 
	 * @param token The string to be parsed as a double.
	 * @return double precision value.
	 */
	public static final double parseDoubleWithException(final String token, final char separator)throws Exception{
		if(separator=='.'){
			return dotDecimalFormat.parse(token).doubleValue();
		}else{
			return commaDecimalFormat.parse(token).doubleValue();
		}
	}
	/**
	 *  Takes a double precision rate and formats it as a percentage.  (eg: .045 => "4.50");
	 */
	public static final String formatPercentage(final double input, final char separator){
		// The result uses the separator passed in, while the output below always uses '.'; 0.045
		// gives "4.5", then "4.50".
		final String percentage=formatRate(input * 100, separator);
		final int dot=percentage.indexOf(separator);
		if(dot>=0){
			// The fraction is cut to two digits and padded with zeros, without rounding.
			return percentage.substring(0, dot)+ '.' + fillRight(percentage.substring(dot+1, Math.min(dot+3, percentage.length())), 2, '0');
		}else{
			return percentage+".00";
		}
	}
	/**
	 * Converts a rate (.045) to a String ("0.045")
	 */
	public static final String formatRate(final double input, final char separator){
		if(separator=='.'){
			return dotDecimalFormat.format(new Double(input));
		}else{
			return commaDecimalFormat.format(new Double(input));
		}
	}
	/**
	 * Convert <code>value</code> to a formatted string representation.
	 * 
	 * @param value The value to be converted to a String.
	 * @param commas True to include thousand separators in the output.
	 * @param separator Decimal delimiter (eg "." or ",").
	 * @param groupSeparator Thousands separator (eg "," or ".").
	 * @return String representing the <code>value</code> parameter, formatted.
	 */
	public static final String formatCurrency(final long value, final boolean commas, final char separator, final char groupSeparator){
		return formatCurrency(value, commas, separator, groupSeparator, 2);
	}
	public static final String formatCurrency(final long value, final boolean commas, final char separator, final char groupSeparator, int trailerLen){
		// The divisor is 10 to the power trailerLen; a trailerLen of 2 gives 100.
		return formatCurrency(value, commas, separator, groupSeparator, trailerLen, (int)Math.round(Math.pow(10, trailerLen)));
	}
	public static final String formatCurrency(final long value, final boolean commas, final char separator, final char groupSeparator, int trailerLen, int divisor){
		String val="";
		String trailer="";
		String ret="";
		
		boolean isNeg=value<0;
		long use=value;
		// Negating Long.MIN_VALUE overflows and stays negative.
		if(use<0){
			use=use*-1;
		}
		if(!commas){
			if(trailerLen>0){
				// The remainder is left-padded, so 1205 with divisor 100 gives "12" and ".05".
				trailer=fillLeft(String.valueOf(use % divisor), trailerLen, '0');
				trailer=""+separator+trailer;
			}else{
				trailer="";
			}
			val = String.copyValueOf(((""+((isNeg)?"-":"")) + (use / divisor)).toCharArray());
			ret=val + trailer;
		}else{
			StringBuffer buffer=new StringBuffer(""+(use / divisor));
			int commaCount=0;
			for(int i=0; i<buffer.length(); i++){
				//after every third digit from the right, write a separator
				if(commaCount==2 && i<buffer.length()-1){
					buffer.insert(buffer.length()-i-1, groupSeparator);
					//offset by 1 to accommodate comma
					i++;
					commaCount=-1;
				}
				commaCount++;
			}
			ret = ((isNeg)?"-":"")+ buffer + ((trailerLen>0)?(""+separator+fillLeft(""+(use % divisor), trailerLen, '0')):"");
		}
		return ret;
	}
	public static final long parseQuickenDate(final String value){
		final Calendar calendar=Calendar.getInstance();
		// Noon is set so small zone or daylight shifts keep the same calendar day; milliseconds
		// are left as they are.
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		String year=null, month=null, day=null;
		
		// Slash and dash dates are read month first, dot dates day first; with no separator all
		// three fields stay null.
		if(value.indexOf('/')>=0){
			//month
			month=fieldIndex(value, '/', 0).trim();
			//day
			day=fieldIndex(value, '/', 1).trim();
			//year
			year=fieldIndex(value, '/', 2).trim();
		}else if(value.indexOf('.')>=0){
			//day
			day=fieldIndex(value, '.', 0).trim();
			//month
			month=fieldIndex(value, '.', 1).trim();
			//year
			year=fieldIndex(value, '.', 2).trim();
		}else if(value.indexOf('-')>=0){
			//month
			month=fieldIndex(value, '-', 0).trim();
			//day
			day=fieldIndex(value, '-', 1).trim();
			//year
			year=fieldIndex(value, '-', 2).trim();
		}
		
		// A field that fails to parse keeps the value of the current date.
		try{
			calendar.set(Calendar.MONTH, Integer.parseInt(month)-1);
		}catch(Exception e){}
		
		try{
			calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
		}catch(Exception e){}
		
		try{
			final int parseYear=Integer.parseInt(year);
			// Years over 1800 are taken whole, below 50 as 20xx, and everything else as 19xx, so
			// 99 gives 1999 and 49 gives 2049.
			if(parseYear>1800){
				calendar.set(Calendar.YEAR, parseYear);
			}else if(parseYear<50){
				calendar.set(Calendar.YEAR, parseYear+2000);
			}else{
				calendar.set(Calendar.YEAR, parseYear+1900);
			}
		}catch(Exception e){}
		
		return calendar.getTime().getTime();
	}
		
	/**
	 *  Returns true if:<ol>
	 *  	<li>The String contains a digit, followed later by an operator, followed later by another digit</li>
	 *  </ol>
	 */
	public static final boolean looksLikeFormula(final String input){
		boolean gotNumber=false, gotDot=false, gotOper=false;
		for(int i=0; i<input.length(); i++){
			char ch=input.charAt(i);
			if(ch>='0' && ch<='9'){
				gotNumber=true;
				if(gotOper){
					return true;
				}
			}else if(ch=='-' || ch=='*' || ch=='x' || ch=='X' || ch=='/' || ch=='+'){
				if(gotNumber){
					gotOper=true;
				}
			}
		}
		return false;
	}
	/**
	 * Parses a currency in the specified format and returns a long with the value expressed in "cents"
	 */
	public static final long parseCurrencyExpression(String value, final char separator, final CurrencyType targetType, final CurrencyTable table)throws Exception{
		long cents = 0;
		// String.valueOf turns a null value into "null" rather than throwing.
		final String trimmedValue = String.valueOf(value).trim();
		CurrencyType sourceCurrency=null;
		//find last space
		String valueStr=trimmedValue;
		final int lastSpacePos = valueStr.lastIndexOf(' ');
		
		// A space at position 0 is never seen as a currency suffix; the final word is dropped only
		// when the table knows it.
		if(table!=null && lastSpacePos>0){
			//some user-entered values may be "101010.0 SEK" indicating a base 10 value
			//in a foreign currency. We need to parse these into the format("10101.0") and translate
			//the currency (SEK) into the current data file's currency type.
			
			final CurrencyType tmpSource=table.getCurrencyType( valueStr.substring(lastSpacePos+1) );

			if(tmpSource!=null){
				sourceCurrency=tmpSource;
				valueStr=valueStr.substring(0,lastSpacePos).trim();
			}
		}
		
		if(looksLikeFormula(valueStr)){
			System.err.println("\""+valueStr+"\" looks like a formular...");
			double num = parseFormula(valueStr, separator);
			if(sourceCurrency==null){
				//no exchange necessary, source and target
				//are of the same type.
				cents = Math.round(num * Math.pow(10, targetType.getDecimalPlaces()) );
			}else{
				//exchange source currency to target (local)
				//currency's value.
				cents = table.convertValue(Math.round(num * Math.pow(10, sourceCurrency.getDecimalPlaces()) ), sourceCurrency, targetType);
			}
		}else{
			if(sourceCurrency==null){	
				cents = parseCurrency(valueStr, separator, targetType.getDecimalPlaces());
			}else{
				cents = table.convertValue(parseCurrency(valueStr, separator, sourceCurrency.getDecimalPlaces()), sourceCurrency, targetType);
			}
		}
		return cents;
	}
	
	private static boolean isOperator(Object token){
		if(token instanceof Character){
			return true;
		}
		return false;
	}
	public static final double parseFormula(final String inputExpression, final char separator)throws Exception{
		final Vector evalStack = new Vector();
		// Delimiters are returned as tokens, so spaces also come back as tokens and are skipped
		// below.
		final String expDelim=" +-/*x()";
		
		final StringTokenizer tokenizer = new StringTokenizer(inputExpression, expDelim, true);
		boolean expectValue = true;
		Vector vec = new Vector();
		
		while(tokenizer.hasMoreTokens()){
			String nextToken = tokenizer.nextToken().trim();
			if(nextToken.length()<=0){
				continue;
			}
			if(!expectValue && "+-/*x".indexOf(nextToken)>=0){
				//if expecting operator, and got one
				vec.addElement(new Character(nextToken.charAt(0)));
				expectValue = true;
				continue;
			}else if(expectValue && "-".indexOf(nextToken)>=0){
				//if expecting a value and got a '-', then convert to -1.000*...
				vec.addElement(new Double(-1));
				vec.addElement(multChar1);
				expectValue = false;
				continue;
			}else if(expectValue && "(".indexOf(nextToken)>=0){
				//grouping begin character
				vec.addElement(new Character(nextToken.charAt(0)));
				expectValue = true;
				continue;
			}else if(!expectValue && ")".indexOf(nextToken)>=0){
				//grouping end character
				vec.addElement(new Character(nextToken.charAt(0)));
				expectValue = false;
				continue;
			}else if("+-/*x".indexOf(nextToken)>=0){
				System.err.println("not expecting operator: "+nextToken);
				throw new Exception("Invalid token: \""+nextToken+"\", expecting value not operator");
			}else{
				vec.addElement(new Double(parseDoubleWithException(nextToken, separator)));
				expectValue = false;
			}
		}
		
		final double result = evaluateFormula(vec);
		
		return result;
	}

	private static final double evaluateFormula(final Vector tokenVector) throws Exception{
		final Stack evalStack=new Stack();
		final Stack buffer = new Stack();
		
		double result=0;
		
		// Tokens are pushed in reverse so the first token ends on top of the buffer.
		for(int i=tokenVector.size()-1; i>=0; i--){
			buffer.push(tokenVector.elementAt(i));
		}
		
		//parse parens
		processFormula(evalStack, buffer, PARENS);
		
		// Each pass leaves its output reversed on evalStack; popping it back into buffer restores
		// left-to-right order for the next pass.
		for(;!evalStack.empty();){
			buffer.push(evalStack.pop());
		}
		//parse mult first
		processFormula(evalStack, buffer, MULT_DIV);
		
		for(;!evalStack.empty();){
			buffer.push(evalStack.pop());
		}
		//parse add/subtract
		processFormula(evalStack, buffer, ADD_SUB);
		
		for(;!evalStack.empty();){
			buffer.push(evalStack.pop());
		}
		
		// A well-formed expression reduces to exactly one Double.
		if(buffer.size()>1){
			throw new Exception("Invalid numeric expression: Too many tokens!");
		}else if(buffer.size()<1){
			throw new Exception("Invalid numeric expression: not enough tokens!");
		}
		
		double currentValue=0;
		
		Object endToken=buffer.pop();
		if(endToken instanceof Double){
			currentValue = ((Double)endToken).doubleValue();
		}else{
			throw new Exception("Invalid numeric expression: \""+endToken+"\"");
		}
		return currentValue;
	}
	private static final byte PARENS=0, MULT_DIV=1, ADD_SUB=2;
	private static final Character multChar1=new Character('*');
	private static final Character multChar2=new Character('x');
	private static final Character divChar=new Character('/');
	private static final Character plusChar=new Character('+');
	private static final Character minusChar=new Character('-');
	private static final Character leftParenChar=new Character('(');
	private static final Character rightParenChar=new Character(')');
	
	/**
	 * One pass applies only the operators of the given level, left to right, and passes every
	 * other token through to evalStack.
	 */
	private static final void processFormula(final Stack evalStack, final Stack buffer, byte processing) throws Exception{
		byte currentLevel=processing;
		double currentValue=Double.NaN;
		for(;!buffer.empty();){
			final Object obj = buffer.pop();
			boolean doProcess=false, groupVector=false;
			if(currentLevel==MULT_DIV && (obj.equals(multChar1) || obj.equals(multChar2) || obj.equals(divChar))){
				//mult, divide requested and got a mult or divide token
				doProcess=true;
			}else if(currentLevel==ADD_SUB && (obj.equals(plusChar) || obj.equals(minusChar))){
				//add, subtract requested and got an add or subtract (+ or -) token
				doProcess=true;
			}else if(currentLevel==PARENS && obj.equals(leftParenChar)){
				//grouping requested and got a grouping
				groupVector=true;
			}
			
			if(groupVector){
				//build a vector of all of the symbols in the grouping
				int groupingCount=1;
				Vector groupTokens=new Vector();
				// Nested parentheses are counted, so only the matching ')' ends the group.
				while(groupingCount>0 && !buffer.empty() ){
					Object groupObj = buffer.pop();
					
					if(groupObj.equals(leftParenChar)){
						groupTokens.addElement(groupObj);
						groupingCount++;
					}else if(groupObj.equals(rightParenChar)){
						groupingCount--;
						if(groupingCount<=0){
							break;
						}else{
							groupTokens.addElement(groupObj);
						}
					}else{
						groupTokens.addElement(groupObj);
					}
				}
				
				if(groupingCount!=0){
					throw new Exception("Error: unmatched \"(\"");
				}
				//recursively process the inner tokens
				if(groupTokens.size()>0){
					currentValue=evaluateFormula(groupTokens);
					evalStack.push(new Double(currentValue));
				}
			}else if(doProcess){
				// now you can do some processing between
				// the number in the buffer and the stack
				// so long as the stack isn't empty
				if(!evalStack.empty() && (evalStack.peek() instanceof Double)){
					//only if there are more values (on the top of the buffer)
					//mult/add/divide/subtract the top of the stack by the top
					//of the buffer
					if(!buffer.empty() && buffer.peek() instanceof Double){
						if(currentLevel==MULT_DIV && (obj.equals(multChar2) || obj.equals(multChar1))){
							final double bufferValue = ((Double)buffer.pop()).doubleValue();
							final double stackValue = ((Double)evalStack.pop()).doubleValue();
							evalStack.push(new Double(stackValue * bufferValue));
						}else if(currentLevel==MULT_DIV && obj.equals(divChar)){
							final double bufferValue = ((Double)buffer.pop()).doubleValue();
							double stackValue = ((Double)evalStack.pop()).doubleValue();
							// A zero dividend is replaced by 0.00001, so 0/4 gives 0.0000025, not
							// 0.
							stackValue = (stackValue==0)?0.00001:stackValue;
							evalStack.push(new Double(stackValue / bufferValue));
						}else if(currentLevel==ADD_SUB && obj.equals(plusChar)){
							final double bufferValue = ((Double)buffer.pop()).doubleValue();
							final double stackValue = ((Double)evalStack.pop()).doubleValue();
							evalStack.push(new Double(stackValue + bufferValue));
						}else if(currentLevel==ADD_SUB && obj.equals(minusChar)){
							final double bufferValue = ((Double)buffer.pop()).doubleValue();
							final double stackValue = ((Double)evalStack.pop()).doubleValue();
							evalStack.push(new Double(stackValue - bufferValue));
						}else{
							if(obj.equals(rightParenChar)){
								throw new Exception("Error: got unopened grouping end char: "+obj);
							}
							//add it to the stack
							evalStack.push(obj);
						}
					}else{
						throw new Exception("Invalid expression: unexpected: \""+obj+"\"");
					}
				}else{
					throw new Exception("Invalid expression: unexpected: \""+obj+"\"");
				}
			}else{
				//stick all other values on the stack
				//for future processing...
				evalStack.push(obj);
			}
		}
	}
	/**
	 * Convert the input formatted currency String (comma- and period-delimited, in cents) over to
	 * an integer value representing the value in cents.
	 */
	public static final long parseCurrency(final String str, final char separator, final int decimalPlaces){
		// The divisor is 10 to the power decimalPlaces, 100 for two places.
		return parseCurrency(str, separator, decimalPlaces, (int)Math.round(Math.pow(10, decimalPlaces)));
	}
	public static final long parseCurrency(final String str, final char separator, final int decimalPlaces, final int divisor){
		String stripped=stripNonNumbers(str, separator).trim();
		long cents=0;
		boolean isNeg=false;
		if(stripped.length()<=0){
			return 0;
		}
		if(stripped.charAt(0)=='-'){
			isNeg=true;
			stripped=stripped.substring(1).trim();
		}
		if(stripped.length()<=0){
			return 0;
		}
		int dot;
		dot=stripped.indexOf(separator);
		if(dot<0){
			cents=Long.parseLong(stripped) * divisor;
		}else if(dot>0){
			cents=Long.parseLong(stripped.substring(0, dot)) * divisor;
			// Digits past decimalPlaces are dropped, not rounded: "1.239" with two places gives
			// 123.
			if(decimalPlaces>0 && stripped.length()-dot > decimalPlaces+1){
				//break tail off
				cents+=Integer.parseInt(stripped.substring(dot+1, dot+decimalPlaces+1));
			}else if(decimalPlaces>0){
				String digits=stripped.substring(dot+1, stripped.length()).trim();
				if(digits.length()>0){
					// Short fractions are padded on the right, so "1.5" gives 150, not 105.
					digits=fillRight(digits, decimalPlaces, '0');
					cents+=Integer.parseInt(digits);
				}
			}
		}else{
			//length is 1 or greater, and result is 0... (string=".xyz, use xyz)
			if(decimalPlaces>0){
				int value=0;
				// A leading separator means no whole part: ".5" with two places gives 50.
				String digits=stripped.substring(1, Math.min(decimalPlaces+1, stripped.length()));
				if(digits.length()>0){
					digits=fillRight(digits, decimalPlaces, '0');
					value=Integer.parseInt(digits);
				}
				cents=value;
			}
		}
		if(isNeg){
			cents=cents*-1;
		}
		return cents;
	}
	
	public static final char guessDecimalType(final String number){
		char ch=0;
		// The last '.' or ',' counts as the decimal mark, so "1.234,5" gives ','; with neither
		// present '.' is assumed.
		for(int i=number.length()-1; i>=0; i--){
			ch=number.charAt(i);
			if(ch=='.' || ch==','){
				return ch;
			}
		}
		return '.';
	}
	
}
