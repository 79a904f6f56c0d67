package com.ralsalor.androidgap.plugin;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Helpers that convert JSON transaction values into maps and escape or unescape Java-style strings.
public class EzTokenSDKPlugin extends CordovaPlugin {

    /**
     * Convert JSON string to an ArrayList of LinkedHashMaps
     */
    // Attention: This part is not generic, but only converts from one specific format
    // 1st version for clump of reformatting
    @SuppressWarnings("unused")
    private ArrayList<LinkedHashMap<LinkedHashMap<String,String>,LinkedHashMap<String, String>>> convertFromJSON(String json) {
    	System.out.println("+++++++++++++ convertFromJSON enters..." );
    	System.out.println("++++++++++++ " + json);
    	char[] quotes = {'\'', '"'};
    	String xtractedSigValues0 = null;
    	Matcher matcher0 = Pattern.compile("\"sigValues\":\\[.*\\],").matcher(json);
    	if (matcher0.find()) {
    		xtractedSigValues0 = matcher0.group(0);
    		System.out.println(">> xtractesSigValues0 " + xtractedSigValues0);
    	}
    	// escape quotes found inside values enclosed in escaped quotes
    	Matcher valueMatcher = Pattern.compile(":(\\\\[\"'])(?:(?=(\\\\?))\\2.)*?\\1").matcher(xtractedSigValues0);
    	String escapedJSON = null;
    	boolean found = false;
    	while (valueMatcher.find()) {
    		String match = valueMatcher.group(0);
    		String rest = match.substring(match.indexOf("\\\"") + 2);
    		String value = rest.substring(0, rest.indexOf("\\\""));
    		if (value.indexOf(quotes[0]) > -1 || value.indexOf(quotes[1]) > -1) {
    			String escapedValue = value.replace("" + quotes[0], "\\u0027").replace("" + quotes[1], "\\u0022");
    			if (escapedJSON == null) {
    				escapedJSON = json.replace(value, escapedValue);
    			} else {
    				escapedJSON = escapedJSON.replace(value, escapedValue);
    			}
    		}
    		found = true;
    	}
    	String updatedjson = found ? escapedJSON : json;
    	System.out.println(">> updatedjson " + updatedjson);
    	String trimmedJSON = json;
    	String xtractedSigValues = null, xtractedDispValues = null;
    	try {
            System.out.println(">> trimmedJSON " + json);

    		if (trimmedJSON.startsWith("\"")) {
    			trimmedJSON = trimmedJSON.substring(1);
    		}
    		if(trimmedJSON.endsWith("\"")) {
    			trimmedJSON = trimmedJSON.substring(0, trimmedJSON.length() - 1);
    		}
    		if (trimmedJSON.contains(":\"{\"sigValues")){ //remove leading quote before embedded JSON
    			trimmedJSON = trimmedJSON.replace(":\"{\"sigValues", ":{\"sigValues");
    		}
    		if (trimmedJSON.contains(":\"{\"displayValues")){
    			trimmedJSON = trimmedJSON.replace(":\"{\"displayValues", ":{\"displayValues"); // remove leading quote
    		}
    		if (trimmedJSON.endsWith("]}\"}")){
    			int idx = trimmedJSON.lastIndexOf("]}\"}"); //remove trailing quote
    			String sub = trimmedJSON.substring(0, idx);
    			trimmedJSON = sub + "]}}";
    		}
    		boolean first = false, second = false, third = false;
    		if (trimmedJSON.contains("{\"sigValues\":[\"{\"")){
    			trimmedJSON = trimmedJSON.replace("{\"sigValues\":[\"{\"","{\"sigValues\":[{\"");  // remove quote
    			first = true;
    		}
    		if (trimmedJSON.contains("\"}\"],\"displayValues\":[\"{\"")){
        		trimmedJSON = trimmedJSON.replace("\"}\"],\"displayValues\":[\"{\"","\"}],\"displayValues\":[{\"");  // remove quote
        		second = true;
    		}
    		if (trimmedJSON.contains("\"}\"]}}") && first && second){
    			trimmedJSON = trimmedJSON.replace("\"}\"]}}", "\"}]}}"); // rid of trailing quote
    			third = true;
    		}
    		// remove the quotes between the array elements
    		if (first && second && third){
	    		StringBuffer sTemp = new StringBuffer();
				sTemp.append("\"}\',\'{\""); 
				StringBuffer sTemp2 = new StringBuffer();
				sTemp2.append("\"},{\"");
				while (trimmedJSON.indexOf(sTemp.toString()) != -1) {
					System.out.println(">> while loop " );
					trimmedJSON = trimmedJSON.replace(sTemp.subSequence(0, sTemp.length()),
								sTemp2.subSequence(0, sTemp2.length()));
				}
				sTemp = new StringBuffer();
				sTemp.append("\"}\"" + "," + "\"{\"");
				while (trimmedJSON.indexOf(sTemp.toString()) != -1) {
					System.out.println(">> while loop 2 " );
					trimmedJSON = trimmedJSON.replace(sTemp.subSequence(0, sTemp.length()),
								sTemp2.subSequence(0, sTemp2.length()));
				}
    		}
    		System.out.println("json " + "<" + trimmedJSON + ">");
            JSONObject jObject = new JSONObject(trimmedJSON);

            // isolate sigValues
    		Pattern pattern = Pattern.compile("\"sigValues\":\\[.*\\],");
    		Matcher matcher = pattern.matcher(trimmedJSON);
    		if (matcher.find()) {
    			xtractedSigValues = matcher.group(0); //retrieve from offset 0 only if the group is found
    		}
    		System.out.println(">> xtractedSigValues " + xtractedSigValues);
    		String sigSplits[] = xtractedSigValues.split("\\}\",\"\\{");
    		for (String s:sigSplits) {
    			System.out.println(">> splitSigVal " + s);
    		}
    		// isolate displayValues
    		pattern = Pattern.compile("\"displayValues\":\\[.*\\](,*)");
    		matcher = pattern.matcher(trimmedJSON);
    		if (matcher.find()) {
    			xtractedDispValues = matcher.group(0); //retrieve from offset 0 only if the group is found
    		}
    		System.out.println(">> xtractedDispValues " + xtractedDispValues);
    		String dispSplits[] = xtractedDispValues.split("\\}\",\"\\{");
    		for (String s:dispSplits) {
    			System.out.println(">> splitDispValue " + s);
    		}

            JSONObject txobj = jObject.getJSONObject("txValues");

            //retrieve the sigValues array
            JSONArray jArrayForsigValues = txobj.getJSONArray("sigValues");
            System.out.println(">> sigValues str " + jArrayForsigValues.toString());
            //retrieve the displayValues array
            JSONArray jArrayForDisplayValues = txobj.getJSONArray("displayValues");

            int sigArrLen = jArrayForsigValues.length();
    		System.out.println(">>> sigArrLen " + sigArrLen);
            int dispArrLen = jArrayForDisplayValues.length();
            if (sigArrLen != dispArrLen) {
            	// sigValues and displayValues should have the same size
            	return null;
            }
            // prep up the object to return
            ArrayList<LinkedHashMap<LinkedHashMap<String,String>,
            	LinkedHashMap<String, String>>> superArrayList = new ArrayList<LinkedHashMap<LinkedHashMap<String,String>, LinkedHashMap<String, String>>>();

            for (int i = 0; i < sigArrLen; i++) {
            	LinkedHashMap<LinkedHashMap<String,String>,
            		LinkedHashMap<String, String>> mapMap =
            			new LinkedHashMap<LinkedHashMap<String,String>, LinkedHashMap<String, String>>();

            	//fetches the i'th transaction
            	JSONObject sigEltObj = null;
            	try {
            		sigEltObj = jArrayForsigValues.getJSONObject(i); // for array of JSON elements
            		System.out.println(">> json obj converted ok...");
            	} catch(JSONException jsone) { // element is a JSON string
            		System.out.println(">> json obj not converted, using string...");
            		String sigEltString = jArrayForsigValues.getString(i); // array of JSON string
            		System.out.println(">> raw sigVal string from sigValues " + sigEltString);
            		sigEltString = escapeJavaStyleString(sigEltString);
            		System.out.println(">> escaped sigVal string from sigValues " + sigEltString);
            		sigEltObj = new JSONObject(sigEltString);
            	}

            	String sigEltJSONString = sigEltObj.toString();
            	System.out.println(">> sigEltJSONString " + sigEltJSONString);

                @SuppressWarnings("unchecked")
				Iterator<String> keys = sigEltObj.keys();
                TreeMap<Integer, String> indexMap = new TreeMap<Integer, String>();

                // track index of each key in this element's part of the string,
                // and store the keys in a sorted map and use it instead.
                while(keys.hasNext()) {
                    String key = keys.next();
                    System.out.println(">> searching in " + sigSplits[i]);
                    int idx = sigSplits[i].indexOf('"' + key + '"');
                    System.out.println(">> processing key " + key +", " + idx);
                    if (idx == -1) {
                    	System.out.println(">> key " + key + " not found, retrying...");
                    	idx = sigSplits[i].indexOf(key); // key without surrounding quotes
                    }
                    System.out.println(">> indexing key " + key +", " + idx);
                    indexMap.put(idx, key);
                }
                System.out.println(">> indexMap " + indexMap);

                // iterate in order of key occurences in string, use ordered map but not mandatory
                // and set corresponding values
                LinkedHashMap<String, String> sigElt = new LinkedHashMap<String, String>();
                Set<Integer> set = indexMap.keySet();

                // pull json keys in order and add to map
                for (int idx: set) {
                	String key = indexMap.get(idx);
                	String val = sigEltObj.getString(key);
                	sigElt.put(key, val);
                	System.out.println(">> added " + key + "," + val);
                }
                // not lexical order though...

                sigElt.clear();
                //Setting corresponding values to the keys, know their keys by now but not their order
        		Integer[] array = set.toArray(new Integer[0]);

        		int size = set.size();
        		String[] vals = new String[size];
        		String arrayofkeyvals = sigSplits[i];
				for (int j = 0; j < array.length - 1; j++) {
					// for a given key startIndex id the start of its value.
					// in the split part of xtractedSigValues as it was retrieved from the original JSON object
					int startIndex = array[j] + indexMap.get(array[j]).length();
					vals[j] = arrayofkeyvals.substring(startIndex, array[j + 1]);
					int start = vals[j].indexOf("\":\"");
					System.out.println(">> start for prefix " + start + ", " + vals[j]);
					if (start < 0) {
						start = vals[j].indexOf("\\\":\\\"");
					}
					System.out.println(">>> start for prefix " + start + ", " + vals[j]);
					int end = vals[j].indexOf("\\\",");
					if (end == 1) {
						end = vals[j].indexOf("\\\",");
					}
					vals[j] = vals[j].substring(start + 5, end);
					System.out.println(">>" + vals[j]);
					vals[j] = unEscapeJava(vals[j]);
					sigElt.put(indexMap.get(array[j]), vals[j]);
				}

				int currentLastIndex = array.length - 1;

				int startLast = array[currentLastIndex] + indexMap.get(indexMap.lastKey()).length();
				vals[size - 1] = arrayofkeyvals.substring(startLast);
				System.out.println(">> last elt " + vals[size - 1]);
	    		int start1 = vals[size - 1].indexOf("\\\":\\\"");
	    		int end1;
				if (i == sigArrLen - 1) {
				    end1 = vals[size - 1].indexOf("\\\"}\"]");
				} else {
					System.out.println(">> not the last elt in sigArr");
					end1 = vals[size - 1].lastIndexOf("\\\"");
				}
				System.out.println(">>> start " + start1 + ", " + vals[size - 1]);
				System.out.println(">>> end  " + end1 + ", " + vals[size - 1]);
	    		if (i == sigArrLen - 1) {
	    			vals[size - 1] = vals[size - 1].substring(start1 + 5, end1);
	    		} else {
	    			vals[size - 1] = vals[size - 1].substring(start1 + 5, end1);
	    		}

	    		vals[size - 1] = unEscapeJava(vals[size - 1]);

				sigElt.put(indexMap.get(array[array.length - 1]), vals[size - 1]);
				for (int j = 0; j < size; j++) {
					String vall = vals[j];
					System.out.println(">> extracted value "+ vall);
				}

            	// similarly for display values
				JSONObject dispEltObj = null;
	            	try {
				dispEltObj = jArrayForDisplayValues.getJSONObject(i); // for array of JSON elements
	            	} catch(JSONException jsone) { // element is a JSON string
	            		String dispEltString = jArrayForDisplayValues.getString(i); // array of JSON string
	            		dispEltObj = new JSONObject(dispEltString);
	            	}

           	String dispEltJSONString = dispEltObj.toString();

                @SuppressWarnings("unchecked")
				Iterator<String> keys2 = dispEltObj.keys();
                TreeMap<Integer, String> indexMap2 = new TreeMap<Integer, String>();

                while(keys2.hasNext()) {
                    String key = keys2.next();
                    int idx = dispSplits[i].indexOf(key);
                    indexMap2.put(idx, key);
                }
                LinkedHashMap<String, String> dispElt = new LinkedHashMap<String, String>();
                Set<Integer> set2 = indexMap2.keySet();
                for (int idx: set2) {
                	String key = indexMap2.get(idx);
                	String val = dispEltObj.getString(key);
                	dispElt.put(key, val);
                }

                mapMap.put(sigElt, dispElt);
                superArrayList.add(mapMap);
            }
            System.out.println("superArrayList : " + superArrayList);
            return superArrayList;

        } catch (Exception e) {
            System.out.println("exception in convertToJSON " + e.getMessage());
        }

        return null;
    }

    // 2nd version for clump of reformatting
    @SuppressWarnings("unused")
	private ArrayList<LinkedHashMap<LinkedHashMap<String,String>,LinkedHashMap<String, String>>> convertFromJSON1(String json) {
    	System.out.println("+++++++++++++ convertFromJSON1 enters..." );
    	String trimmedJSON = json;
    	String xtractedSigValues = null, xtractedDispValues = null;
    	try {

    		if (trimmedJSON.startsWith("\"")) {
    			trimmedJSON = trimmedJSON.substring(1);
    		}
    		if(trimmedJSON.endsWith("\"")) {
    			trimmedJSON = trimmedJSON.substring(0, trimmedJSON.length() - 1);
    		}
    		if (trimmedJSON.contains(":\"{\"sigValues")){
    			trimmedJSON = trimmedJSON.replace(":\"{\"sigValues", ":{\"sigValues");
    		}
    		if (trimmedJSON.contains(":\"{\"displayValues")){
    			trimmedJSON = trimmedJSON.replace(":\"{\"displayValues", ":{\"displayValues");
    		}
    		if (trimmedJSON.endsWith("]}\"}")){
    			int idx = trimmedJSON.lastIndexOf("]}\"}");
    			String sub = trimmedJSON.substring(0, idx);
    			trimmedJSON = sub + "]}}";
    		}
    		if (trimmedJSON.contains("{\"sigValues\":[\"{\"")){
    			trimmedJSON = trimmedJSON.replace("{\"sigValues\":[\"{\"","{\"sigValues\":[{'");  // both quotes since they will be converted
    		}
    		if (trimmedJSON.contains("\"}\"],\"displayValues\":[\"{\"")){
        		trimmedJSON = trimmedJSON.replace("\"}\"],\"displayValues\":[\"{\"","'}],\"displayValues\":[{'");  // both quotes since they will be converted
    		}
    		if (trimmedJSON.contains("\"}\"]}}")){
    			trimmedJSON = trimmedJSON.replace("\"}\"]}}", "'}]}}");
    		}
    		// use single quotes around keys and values
    		trimmedJSON = trimmedJSON.replaceAll("\":\"", "':'").replaceAll("\",\"", "','");
    		StringBuffer sTemp = new StringBuffer();
			sTemp.append("\"}\',\'{\"");
			StringBuffer sTemp2 = new StringBuffer();
			sTemp2.append("'},{'");
			while (trimmedJSON.indexOf(sTemp.toString()) != -1) {
				trimmedJSON = trimmedJSON.replace(sTemp.subSequence(0, sTemp.length()),
							sTemp2.subSequence(0, sTemp2.length()));
			}
			System.out.println("json " + "<" + trimmedJSON + ">");
            JSONObject jObject = new JSONObject(trimmedJSON);
            Pattern pattern = Pattern.compile("\"sigValues\":\\[.*\\],");
    		Matcher matcher = pattern.matcher(trimmedJSON);
    		if (matcher.find()) {
    			xtractedSigValues = matcher.group(0); //retrieve from offset 0 only if the group is found
    		}
    		System.out.println(">> xtractedSigValues " + xtractedSigValues);
    		String sigSplits[] = xtractedSigValues.split("\\},\\{");
    		for (String s:sigSplits) {
    			System.out.println(">> splitSigVal " + s);
    		}
    		// isolate displayValues
    		pattern = Pattern.compile("\"displayValues\":\\[.*\\](,*)");
    		matcher = pattern.matcher(trimmedJSON);
    		if (matcher.find()) {
    			xtractedDispValues = matcher.group(0); //retrieve from offset 0 only if the group is found
    		}
    		System.out.println(">> xtractedDispValues " + xtractedDispValues);
    		String dispSplits[] = xtractedDispValues.split("\\},\\{");
    		for (String s:dispSplits) {
    			System.out.println(">> splitDispValue " + s);
    		}

            JSONObject txobj = jObject.getJSONObject("txValues");

            //retrieve the sigValues array
            JSONArray jArrayForsigValues = txobj.getJSONArray("sigValues");
            System.out.println("sigValues str " + jArrayForsigValues.toString());
            //retrieve the displayValues array
            JSONArray jArrayForDisplayValues = txobj.getJSONArray("displayValues");

            int sigArrLen = jArrayForsigValues.length();
    		System.out.println(">>> sigArrLen " + sigArrLen);
            int dispArrLen = jArrayForDisplayValues.length();
            if (sigArrLen != dispArrLen) {
            	// sigValues and displayValues should have the same size
            	return null;
            }
            // prep up the object to return
            ArrayList<LinkedHashMap<LinkedHashMap<String,String>,
            	LinkedHashMap<String, String>>> superArrayList = new ArrayList<LinkedHashMap<LinkedHashMap<String,String>, LinkedHashMap<String, String>>>();

            for (int i = 0; i < sigArrLen; i++) {
            	LinkedHashMap<LinkedHashMap<String,String>,
            		LinkedHashMap<String, String>> mapMap =
            			new LinkedHashMap<LinkedHashMap<String,String>, LinkedHashMap<String, String>>();

            	//fetches the i'th transaction
            	JSONObject sigEltObj = null;
            	try {
            		sigEltObj = jArrayForsigValues.getJSONObject(i); // for array of JSON elements
            	} catch(JSONException jsone) { // element is a JSON string
            		String sigEltString = jArrayForsigValues.getString(i); // array of JSON string
            		sigEltObj = new JSONObject(sigEltString);
            	}

            	String sigEltJSONString = sigEltObj.toString();
            	System.out.println(">> sigEltJSONString " + sigEltJSONString);

                @SuppressWarnings("unchecked")
				Iterator<String> keys = sigEltObj.keys();
                TreeMap<Integer, String> indexMap = new TreeMap<Integer, String>();

                // track index of each key in this element's part of the string,
                // and store the keys in a sorted map and use it instead.
                while(keys.hasNext()) {
                    String key = keys.next();
                    int idx = sigSplits[i].indexOf("'" + key + "'");
                    indexMap.put(idx, key);
                }
                // iterate in order of key occurences in string, use ordered map but not mandatory
                // and set corresponding values
                LinkedHashMap<String, String> sigElt = new LinkedHashMap<String, String>();
                Set<Integer> set = indexMap.keySet();

                // pull json keys in order and add to map
                for (int idx: set) {
                	String key = indexMap.get(idx);
                	String val = sigEltObj.getString(key);
                	sigElt.put(key, val);
                	System.out.println(">> added " + key + "," + val);
                }
                // not lexical order though...

            	// similarly for display values
				JSONObject dispEltObj = null;
	            	try {
				dispEltObj = jArrayForDisplayValues.getJSONObject(i); // for array of JSON elements
	            	} catch(JSONException jsone) { // element is a JSON string
	            		String dispEltString = jArrayForDisplayValues.getString(i); // array of JSON string
	            		dispEltObj = new JSONObject(dispEltString);
	            	}

           	String dispEltJSONString = dispEltObj.toString();

                @SuppressWarnings("unchecked")
				Iterator<String> keys2 = dispEltObj.keys();
                TreeMap<Integer, String> indexMap2 = new TreeMap<Integer, String>();

                while(keys2.hasNext()) {
                    String key = keys2.next();
                    int idx = dispSplits[i].indexOf(key);
                    indexMap2.put(idx, key);
                }
                LinkedHashMap<String, String> dispElt = new LinkedHashMap<String, String>();
                Set<Integer> set2 = indexMap2.keySet();
                for (int idx: set2) {
                	String key = indexMap2.get(idx);
                	String val = dispEltObj.getString(key);
                	dispElt.put(key, val);
                }

                mapMap.put(sigElt, dispElt);
                superArrayList.add(mapMap);
            }
            System.out.println("superArrayList : " + superArrayList);
            return superArrayList;

        } catch (Exception e) {
            System.out.println("exception in convertToJSON " + e.getMessage());
        }

        return null;
    }

    /**
	 * <p>
	 * Unescapes any Java literals found in the <code>String</code>.
	 * </p>
	 * <p>
	 * For example, it will turn a sequence of <code>'\'</code> and <code>'n'</code> into a newline
	 * character, unless the <code>'\'</code> is preceded by another <code>'\'</code>.
	 * </p>
	 * @param str
	 *            the <code>String</code> to unescape
	 * @throws Exception
	 *             if a unicode escape cannot be parsed
	 */
    /*
		 * if backslash is found then mark its occurrence and go to next iteration
		 * if backslash was found earlier then
		 *   if then char is
		 *      n, then replace with newline char and update backslash flag to false
		 *      r, then same with CR
		 *      f, same with form feed
		 *      b, same with backspace
		 *      t, same with tab
		 *      u, then you are expected to have 4 following hex Unicode values. Set a flag that it is Unicode
		 *         and the next 4 chars are accumulated into a String buffer
		 *      ", ' or \, then write that char and update backslash flag to false
		 */
	private String unEscapeJava(String str) throws Exception {
		StringWriter out = new StringWriter(str.length());
		int sz;
		sz = str.length();
		StringBuffer unicode = new StringBuffer(4);
		boolean hadSlash = false;
		boolean inUnicode = false;
		for (int i = 0; i < sz; i++) {
			char ch = str.charAt(i);
			if (inUnicode) {
				// if in unicode, then we're reading unicode
				// values in somehow
				unicode.append(ch);
				if (unicode.length() == 4) {
					// unicode now contains the four hex digits
					// which represents our unicode character
					try {
						int value = Integer.parseInt(unicode.toString(), 16);
						out.write((char) value);
						unicode.setLength(0);
						inUnicode = false;
						hadSlash = false;
					} catch (NumberFormatException nfe) {
						throw new Exception("Unable to parse unicode value: " + unicode, nfe);
					}
				}
				continue;
			}

			if (hadSlash) {
				hadSlash = false;
				switch (ch) {
				case '\\':
					out.write('\\');
					break;
				case '\'':
					out.write('\'');
					break;
				case '\"':
					out.write('"');
					break;
				case 'r':
					out.write('\r');
					break;
				case 'f':
					out.write('\f');
					break;
				case 't':
					out.write('\t');
					break;
				case 'n':
					out.write('\n');
					break;
				case 'b':
					out.write('\b');
					break;
				case 'u':
					{
						// uh-oh, we're in unicode country....
						inUnicode = true;
						break;
					}
				default :
					out.write(ch);
					break;
				}
				continue;
			} else if (ch == '\\') {
				hadSlash = true;
				continue;
			}
			out.write(ch);
		}
		if (hadSlash) {
			out.write('\\');
		}
		System.out.println(">> unescaped "+out.toString());
		return out.toString();
	}

    private String hex(char ch) {
        return Integer.toHexString(ch).toUpperCase(Locale.ENGLISH);
    }

    /**
	 * <p>
	 * Escapes the characters in a <code>String</code> using JavaScript string rules
	 * (quotes, forward slash, backslash, control chars and non-ASCII chars),
	 * then unescapes the escaped result again with {@link #unEscapeJava(String)}.
	 * </p>
	 *
	 * @param str
	 *            String to escape values in
	 * @return the unescaped result, <code>null</code> if unescaping fails
	 */
	private String escapeJavaStyleString(String str) throws IOException {
		StringWriter out = new StringWriter(str.length() * 2);
		int sz;
		sz = str.length();
		for (int i = 0; i < sz; i++) {
			char ch = str.charAt(i);
			// handle unicode
			if (ch > 0xfff) {
				out.write("\\u" + hex(ch));
			} else if (ch > 0xff) {
				out.write("\\u0" + hex(ch));
			} else if (ch > 0x7f) {
				out.write("\\u00" + hex(ch));
			} else if (ch < 32) {
				switch (ch) {
				case '\b':

					out.write('\\');
					out.write('b');
					break;
				case '\n':
					out.write('\\');
					out.write('n');
					break;
				case '\t':
					out.write('\\');
					out.write('t');
					break;
				case '\f':
					out.write('\\');
					out.write('f');
					break;
				case '\r':
					out.write('\\');
					out.write('r');
					break;
				default :
					if (ch > 0xf) {
						out.write("\\u00" + hex(ch));
					} else {
						out.write("\\u000" + hex(ch));
					}
					break;
				}
			} else {
				switch (ch) {
					case '\'':
						out.write('\\');
						out.write('\'');
						break;
					case '"':
						out.write('\\');
						out.write('"');
						break;
					case '\\':
						out.write('\\');
						out.write('\\');
						break;
					case '/':
						out.write('\\');
						out.write('/');
						break;
					default :
						out.write(ch);
						break;
				}
			}
		}
		System.out.println(">> escaped "+ out.toString());
		try {
			String unescapedOut = unEscapeJava(out.toString());
			return unescapedOut;
		} catch(Exception cte) {
			System.out.println("@@@@ " + cte.getMessage());
		}
		return null;
	}

	// Builds the JSON response string
	private String getResponseString(int returnCode, String returnMessage) {

		return "{\"returnCode\":\"" + returnCode + "\",\"returnMessage\":\"" + returnMessage + "\"}";
	}

}
