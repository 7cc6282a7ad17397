/*
 * Builds "javascript:" URL strings that call a named page function, with arguments given as one
 * JSON object or as a list of values. It also builds a typeof check for a global. Text arguments
 * are wrapped in single quotes and escaped so each stays one JavaScript string literal.
 */
package net.ixvino.amsdk.impl.utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class AMHdkPluginFunctionGenerator {

	public static final String HDK_PROTOCOL = "hdk://";

    public static String generateJSFunction(String funcName) {
    	return "javascript:" +  funcName + "()";
    }

    private static String generateJSFunction(String funcName, String args) {
    	String retVal = "";
    	if(args != null) {
    		retVal = "javascript:" +  funcName + "(" + args + ")";
    	} else {
    		// A null argument string falls back to an empty call, such as javascript:f().
    		retVal = generateJSFunction(funcName);
    	}

    	return retVal;
    }

    public static String generateHdkFunctionWithJSONParams(String funcName, JSONObject args) {
    	String retVal = "";

    	if(args != null) {
    		// The JSON is passed as one quoted string, so the page receives text to parse, for
    		// example javascript:f('{"a":1}').
    		retVal = generateJSFunction(funcName, "'" + escapeForQuotes(args.toString()) + "'");
    	} else {
    		retVal = generateJSFunction(funcName);
    	}

    	return retVal;
    }

    public static String generateHdkFunctionWithArrayParams(String funcName, ArrayList paramsArr) {
    	String retVal = "";

    	if(paramsArr != null && paramsArr.size() > 0) {
    		StringBuffer paramsStrBuff = new StringBuffer();

    		for(int i = 0; i <  paramsArr.size(); i++) {
    			Object param = paramsArr.get(i);
    			// Float, Integer, Double and Long are emitted as bare numbers. Everything else is
    			// quoted, including null, Boolean and Short, so [1, "x"] gives
    			// javascript:f(1,'x').
    			if(!(param instanceof Float) && !(param instanceof Integer) && !(param instanceof Double) && !(param instanceof Long)) {
    				param = "'" + escapeForQuotes(String.valueOf(param)) + "'";
    			}
    			paramsStrBuff.append(param);
    			if(i < paramsArr.size() - 1) {
    				paramsStrBuff.append(",");
    			}
    		}
    		retVal = generateJSFunction(funcName, paramsStrBuff.toString());
    	} else {
    		retVal = generateJSFunction(funcName);
    	}

    	return retVal;
    }

    /**
     * Escapes backslashes and apostrophes, so the text stays one single-quoted JavaScript string
     * and the page reads it unchanged.
     */
    private static String escapeForQuotes(String text) {
    	// Backslashes are doubled first, because doing apostrophes first would double their added
    	// backslashes and end the string early. For example, it's becomes it\'s.
    	return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    public static String generateJSCodeIsObjectExists(String objNameToCheck, String objType) {
        // For example, ("foo", "function") gives javascript:typeof foo === 'function';.
        return "javascript:typeof " + objNameToCheck + " === '" + objType + "';";
    }
}
