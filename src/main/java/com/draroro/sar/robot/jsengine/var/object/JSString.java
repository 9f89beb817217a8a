/*
 * Wraps a Java String together with a ScriptContext and gives scripts JavaScript-like string
 * methods plus helpers that extract numbers. Most methods return a new JSString carrying the same
 * context and leave this one unchanged. setStr and setRSContext are the only methods that change
 * fields after construction. Overloads that take a JSString unwrap its text and defer to the
 * String versions. fetchNumber and the fetchInteger family scan the text with a two-state loop
 * that collects runs beginning with a minus sign or a digit.
 */
package com.draroro.sar.robot.jsengine.var.object;

import android.text.TextUtils;

import app.context.ScriptContext;

import com.draroro.sar.common.AppLogger;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;

import java.io.UnsupportedEncodingException;

public class JSString {

	private String str;
	ScriptContext rsContext;
	private static final String TAG = "JSString";
	
	public  JSString(ScriptContext rsContext,String str){
		this.rsContext=rsContext;
		this.str = str;
	}
	
	public JSString changeCharset(String charSet){
		JSString s = null;
		try {
			// The text is encoded and decoded with the same charset, so characters that charset
			// cannot represent come back replaced. An unknown charset name returns this object.
			byte[] bytes = this.str.getBytes(charSet);
			s = new JSString(this.rsContext,new String(bytes, charSet));
		} catch (UnsupportedEncodingException e) {
			s = this;
		}
		return s;
	}

	public String concat(Object ...args){
		// Each argument is appended through String.valueOf, so a null argument adds "null". The
		// result is a plain String, not a JSString.
		StringBuilder stringBuilder = new StringBuilder(str);
		for(Object obj : args){
			stringBuilder.append(obj);
		}
		return stringBuilder.toString();
	}
	
	public JSString charAt(long i){
		return new JSString(this.rsContext,""+this.str.charAt((int)i));
	}
	
	public long charCodeAt(long i){
		// Returns the UTF-16 code unit, for example 65 for "A".
		return this.str.charAt((int)i);
	}
	
	public boolean endsWith(String str){
		return this.str.endsWith(str);
	}

	public boolean endsWith(JSString str){
		return this.str.endsWith(str.str);
	}

	public JSArray fetchInteger(){
		return fetchInteger(false);
	}

	public JSArray fetchNumber(){
		JSArray array = new JSArray(this.rsContext);
		String value;
		int index;
		if(!TextUtils.isEmpty(this.str)) {
			char ch;
			int len = this.str.length(), i;
			boolean hit;
			// State 0 waits for a minus sign or digit to start a run. State 1 extends the run over
			// digits and dots and ends it at any other character, which is not scanned again. For
			// "a-12.5b7" this pushes -12.5 and 7.0. In "12-3" the minus ends the first run, so the
			// values are 12.0 and 3.0.
			int state = 0;
			index = -1;
			hit = false;
			for (i = 0; i < len; i++) {
				ch = str.charAt(i);
				switch (state) {
					case 0:
						if (ch == '-' || (ch >= '0' && ch <= '9')) {
							hit = true;
							state = 1;
							index = i;
						}
						break;
					case 1:
						if (ch < '0' || ch > '9') {
							if (ch != '.') {
								value = str.substring(index, i).trim();
								try {
									// A run that does not parse, such as a lone minus sign or
									// "1.2.3", is logged and skipped.
									array.push(Double.parseDouble(value));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								hit = false;
								state = 0;
								break;
							}
						}
				}
			}
			// A run still open when the text ends is added here.
			if (hit) {
				value = str.substring(index).trim();
				try {
					array.push(Double.parseDouble(value));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}else {
			AppLogger.error(TAG, "str is empty");
		}

		return array;
	}

	public byte[] getBytes(){

		// Uses the platform default charset.
		return str!=null ? this.str.getBytes():null;
	}

	public long getLength(){
		return str.length();
	}
	
	public String getStr() {
		return this.str;
	}
	
	public boolean includes(String arg){
		return this.str.contains(arg);
	}

	public boolean includes(JSString arg){
		return this.str.contains(arg.str);
	}
	
	public JSArray match(RegExp regex){

		return regex.match(this.str);
	}

	public long indexOf(String arg){
		return indexOf(arg, 0);
	}

	public long indexOf(JSString arg){
		return indexOf(arg, 0);
	}

	public long indexOf(JSString arg, long from){
		return indexOf(arg.str, from);
	}

	public long indexOf(String arg, long from){
		if(arg != null)
			return this.str.indexOf(arg, (int)from);
		return -1;
	}

	public long lastIndexOf(String arg){
		// Starting from the length makes the search cover the whole string.
		return lastIndexOf(arg, this.getLength());
	}

	public long lastIndexOf(JSString arg){
		return lastIndexOf(arg, this.getLength());
	}

	public long lastIndexOf(JSString arg, long from){
		return lastIndexOf(arg.str, from);
	}

	public long lastIndexOf(String arg, long from){
		if(arg != null)
			return this.str.lastIndexOf(arg, (int)from);
		return -1;
	}
	
	public JSString removeAllWhitespace(){
		// The pattern \s+ removes every run of whitespace, including tabs and line breaks.
		return new JSString(this.rsContext,this.str.replaceAll("\\s+", ""));
	}

	/**
	 * Removes the span around the first occurrence of {@code end} that is delimited by
	 * occurrences of {@code start}; with an empty {@code start}, removes every {@code end}.
	 */
	public JSString removeString(String start,String end){
		if(!TextUtils.isEmpty(end)){
			int index = this.str.indexOf(end);
			if(index>=0) {
				if(!TextUtils.isEmpty(start)) {
					int lastIndex = this.str.lastIndexOf(start,index);
					int fromIndex = this.str.indexOf(start,index);
					lastIndex = lastIndex<0?-1:lastIndex;
					fromIndex = fromIndex<0?this.str.length()-1:fromIndex;
					// The span runs from just after the start that precedes end up to and
					// including the next start. For example, in "k=1;v=2;" with start ";" and end
					// "v": index is 4, lastIndex is 3 and fromIndex is 7, so "v=2;" is removed and
					// "k=1;" remains. With no later start, the span runs to the last character.
					end = this.str.substring(lastIndex+1, fromIndex+1);
				}
				// The replacement is literal and removes every occurrence of the span, not only
				// the one that was found.
				String str = this.str.replace(end, "");
				return new JSString(this.rsContext,str);
			}else{
				return this;
			}
		}else{
			return this;
		}
	}

	public JSString removeString(JSString start,JSString end){
		return removeString(start.str, end.str);
	}

	public JSString removeString(String start,JSString end){
		return removeString(start, end.str);
	}

	public JSString removeString(JSString start,String end){
		return removeString(start.str, end);
	}

	public JSString replace(String regex,String replacement){
		// Despite the parameter name, this is a literal replacement of every occurrence.
		// replaceAll is the regular-expression form.
		return new JSString(this.rsContext,this.str.replace(regex, replacement));
	}

	public String replace(RegExp regExp, String replaceWith) {
		return regExp.replace(this.str, replaceWith);
	}

	public JSString replace(String regex,JSString replacement){
		return replace(regex, replacement.str);
	}

	public JSString replace(JSString regex,String replacement){
		return replace(regex.str, replacement);
	}

	public JSString replace(JSString regex,JSString replacement){
		return replace(regex.str, replacement.str);
	}

	public JSString replace(RegExp regExp, JSString replaceWith){
		return new JSString(this.rsContext, replace(regExp,  replaceWith.str));
	}

	public JSString replaceAll(String regex,String replacement){
		return new JSString(this.rsContext,this.str.replaceAll(regex, replacement));
	}

	public JSString replaceAll(JSString regex,String replacement){
		return replaceAll(regex.str, replacement);
	}

	public JSString replaceAll(JSString regex,JSString replacement){
		return replaceAll(regex.str, replacement.str);
	}

	public JSString replaceAll(String regex,JSString replacement){
		return replaceAll(regex, replacement.str);
	}
	
	public void setRSContext(ScriptContext rsContext) {
		this.rsContext = rsContext;
	}
	
	public void setStr(String str) {
		this.str = str;
	}
	
	public JSString slice(long from){
		return slice(from, this.str.length());
	}

	public JSString slice(long from , long to){
		// A negative offset is counted once from the end: "hello".slice(-3) starts at 2 and gives
		// "llo". An offset still out of range after that makes substring throw.
		if(from<0)
			from+=this.str.length();
		if(to<0)
			to+=this.str.length();
		return new JSString(this.rsContext,this.str.substring((int)from, (int)to));
	}
	
	public JSArray split(String separator){
		String[] strs;
		// Only these four single characters are escaped. Any other separator is used as a regular
		// expression, and String.split drops trailing empty strings.
		if (separator.equals("$")) {
			separator = "\\$";
		} else if (separator.equals(".")) {
			separator = "\\.";
		} else if (separator.equals("|")) {
			separator = "\\|";
		} else if (separator.equals("(")) {
			separator = "\\(";
		}
		strs=this.str.split(separator);
		JSArray array=new JSArray(this.rsContext);
		for(String s:strs)
			array.push(s);
		return array;
	}

	public JSArray split(JSString separator){
		return split(separator.str);
	}
	
	public boolean startsWith(String str){
		return this.str.startsWith(str);
	}

	public boolean startsWith(JSString str){
		return this.str.startsWith(str.str);
	}
	
	public JSString substring(long from){
		if(from<0)
			from+=this.str.length();
		return new JSString(this.rsContext,this.str.substring((int)from));
	}

	public JSString substring(long from, long to){
		if(from<0)
			from+=this.str.length();
		if(to<0)
			to+=this.str.length();
		return new JSString(this.rsContext,this.str.substring((int)from, (int)to));
	}

	public JSString substringAfter(String separator){
		String result = "";
		if(!TextUtils.isEmpty(separator)){
			int index = this.str.indexOf(separator);
			// An empty separator, or one that is not found, gives an empty result. For example,
			// "a=b=c" after "=" gives "b=c".
			if(index>=0)
				result = this.str.substring(index+separator.length());
		}
		return new JSString(this.rsContext,result);
	}

	public JSString substringAfter(JSString separator){
		if(separator != null)
			return substringAfter(separator.str);
		return new JSString(this.rsContext,"");
	}

	public JSString substringAfterLast(String separator){
		String result = "";
		if(!TextUtils.isEmpty(separator)){
			int index = this.str.lastIndexOf(separator);
			// Uses the last occurrence, so "a=b=c" after the last "=" gives "c".
			if(index>=0)
				result = this.str.substring(index+separator.length());
		}
		return new JSString(this.rsContext,result);
	}

	public JSString substringAfterLast(JSString separator){
		if(separator != null)
			return substringAfterLast(separator.str);
		return new JSString(this.rsContext,"");
	}

	public JSString substringBefore(String separator){
		String result = "";
		if(!TextUtils.isEmpty(separator)){
			int index = this.str.indexOf(separator);
			if(index>=0)
				result = this.str.substring(0, index);
		}
		return new JSString(this.rsContext,result);
	}

	public JSString substringBefore(JSString separator){
		if(separator != null)
			return substringBefore(separator.str);
		return new JSString(this.rsContext,"");
	}

	public JSString substringBeforeLast(String separator){
		String result = "";
		if(!TextUtils.isEmpty(separator)){
			int index = this.str.lastIndexOf(separator);
			if(index>=0)
				result = this.str.substring(0, index);
		}
		return new JSString(this.rsContext,result);
	}

	public JSString substringBeforeLast(JSString separator){
		if(separator != null)
			return substringBeforeLast(separator.str);
		return new JSString(this.rsContext,"");
	}
	
	public JSString toLowerCase(){
		return new JSString(this.rsContext,this.str.toLowerCase());
	}
	
	@Override
	public String toString() {
		return str;
	}
	
	public  JSString toUpperCase() {
		return new JSString(this.rsContext,this.str.toUpperCase());
	}
	
	public JSString trim() {
		return new JSString(this.rsContext,this.str.trim());
	}

	@Override
	public boolean equals(Object o) {
		// Compares this text with the other object's toString, so a JSString equals a String or a
		// JSString with the same characters.
		return this.str.equals(o.toString());
	}

	public JSArray fetchInteger(long size){
		// One argument sets the minimum length with a maximum of 6. The no-argument and
		// Boolean-only forms use lengths 4 to 6. Runs are returned as numbers unless toStr is
		// true.
		return fetchInteger(size, false);
	}

	public JSArray fetchInteger(long min,long max){
		return fetchInteger(min,max,false);
	}

	public JSArray fetchInteger(Boolean toStr){
		return fetchInteger(4,toStr);
	}

	public JSArray fetchInteger(long minSize,Boolean toStr){
		return fetchInteger(minSize,6,toStr);
	}

	public JSArray fetchInteger(long minSize,long max,Boolean toStr){
		JSArray array = new JSArray(this.rsContext);
		String value;
		int index;
		if(!TextUtils.isEmpty(this.str)){
			char ch;
			int len = this.str.length(),i;
			int state = 0;
			index = -1;
			// The bounds must satisfy 0 <= minSize <= max; otherwise the array stays empty.
			if(minSize<=max && minSize>=0) {
				// One step past the end, as a space, ends a run that reaches the end of the string.
				for (i = 0; i <= len; i++) {
					ch = i < len ? str.charAt(i) : ' ';
					switch (state) {
						case 0:
							if (ch == '-' || (ch >= '0' && ch <= '9')) {
								state = 1;
								index = i;
							}
							break;
						case 1:
							if (ch < '0' || ch > '9') {
								// The length includes a leading minus sign. With the default
								// bounds 4 to 6, "id 12345, -123, 7" gives 12345 and -123, while 7
								// is too short.
								value = str.substring(index, i).trim();
								if (value.length() >= minSize && value.length() <= max) {
									if (toStr) {
										// With toStr the run is kept as text, so leading zeros are
										// preserved.
										array.push(new JSString(this.rsContext, value));
									} else {
										try {
											// A run that does not parse, such as a lone minus sign
											// or one too long for a long, is skipped.
											array.push(Long.parseLong(value));
										} catch (Exception e) {
										}
									}
								}
								state = 0;
							}
							break;
					}
				}
			}
		}else {
			AppLogger.error(TAG, "str is empty");
		}
		return array;
	}
}
