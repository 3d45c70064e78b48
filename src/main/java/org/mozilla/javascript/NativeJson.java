package org.mozilla.javascript;

public class NativeJson extends ScriptableObject{
	
	public NativeJson(){
	}
	
	/**
	 * The text is escaped as a script string (backslashes, double quotes and line breaks) and
	 * wrapped in an eval call; for example {"a":1} becomes eval("({\"a\":1})").
	 */
	public NativeJson(String jsonText){

		StringBuffer text = new StringBuffer();
		text.append("eval(\"(");
		jsonText = jsonText.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
				.replace("\r", "\\r");
		text.append(jsonText);
		text.append(")\")");
		jsonString_ = text.toString();
	}
	
	public String getValue(){
		return jsonString_;
	}
	
	public void setValue(String jsonString){
		jsonString_ = jsonString;
	}
	
	private String jsonString_;
}
