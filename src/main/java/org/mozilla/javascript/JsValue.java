/*
 * Encodes values passed between Java and the script engine as a one-digit type code followed by
 * the value text, and decodes such strings back. Object, function and array codes carry a native
 * handle. Decoding first looks the handle up in the caller's registry. Otherwise it wraps the
 * handle in a new, unregistered ScriptableObject, Function or NativeArray, fetching array elements
 * from the context and decoding them recursively. All other codes become plain Java values through
 * getObj.
 */
package org.mozilla.javascript;

import java.util.HashMap;

public class JsValue
{

    /**
     * Type codes. Each fits in one digit, which the encoders rely on, and deserialize reads only
     * the first character as the code.
     */
    public static final int TYPE_VOID = 0;
    public static final int TYPE_Bool = 1;
    public static final int TYPE_Int = 2;
    public static final int TYPE_Double = 3;
    public static final int TYPE_String = 4;
    public static final int TYPE_Object = 5;
    public static final int TYPE_Function = 6;
    public static final int TYPE_Array = 7;
	public static final int TYPE_Null = 8;
    int type;
    String value;

    public JsValue(int t, String v)
    {
        type = t;
        value = v;
    }

    public static Object deserialize(Context ctx, HashMap objects, String jsObjectStr)
    {
        // Example: "242" gives type 2 and value "42", which decodes to Integer 42. An empty string
        // throws StringIndexOutOfBoundsException.
        int type = Integer.parseInt(jsObjectStr.substring(0, 1));
        String val = jsObjectStr.substring(1);
        Object obj = null;
        if(type == TYPE_Object)
        {
            int jsObjectHandle = Integer.parseInt(val);
            obj = objects.get(Integer.valueOf(jsObjectHandle));
            if(obj == null)
            {
                obj = new ScriptableObject();
                ((ScriptableObject)obj).jsObjectHandle = jsObjectHandle;
                ((ScriptableObject)obj).jsContext = ctx;
            }
        } else
        if(type == TYPE_Function)
        {
            int jsObjectHandle = Integer.parseInt(val);
            obj = objects.get(Integer.valueOf(jsObjectHandle));
            if(obj == null)
            {
                obj = new Function();
                ((Function)obj).jsObjectHandle = jsObjectHandle;
                ((Function)obj).jsContext = ctx;
            }
        } else
        if(type == TYPE_Array)
        {
            int jsObjectHandle = Integer.parseInt(val);
            Object arrayObj = objects.get(Integer.valueOf(jsObjectHandle));
            if(arrayObj == null)
            {
                String jsArray[] = ctx.jsArrayToArray(jsObjectHandle);
                Object arr[] = new Object[jsArray.length];
                for(int i = 0; i < jsArray.length; i++)
                {
                    String jsObjStr = jsArray[i];
                    Object obj2 = deserialize(ctx, objects, jsObjStr);
                    arr[i] = obj2;
                }

                NativeArray array = new NativeArray(arr);
                array.jsObjectHandle = jsObjectHandle;
                array.jsContext = ctx;
                arrayObj = array;
            }
            obj = arrayObj;
        } else
        {
            JsValue value2 = new JsValue(type, val);
            obj = value2.getObj();
        }
        return obj;
    }

    /**
     * types and values are parallel arrays. The loop runs over types, so values must be at least
     * as long. The branches match the single-string overload.
     */
    public static Object[] deserialize(Context ctx, HashMap objects, int types[], String values[])
    {
        Object obj[] = new Object[types.length];
        for(int i = 0; i < types.length; i++)
            if(types[i] == TYPE_Object)
            {
                int jsObjectHandle = Integer.parseInt(values[i]);
                obj[i] = objects.get(Integer.valueOf(jsObjectHandle));
                if(obj[i] == null)
                {
                    ScriptableObject scriptableObject = new ScriptableObject();
                    scriptableObject.jsObjectHandle = jsObjectHandle;
                    scriptableObject.jsContext = ctx;
                    obj[i] = scriptableObject;
                }
            } else
            if(types[i] == TYPE_Function)
            {
                int jsObjectHandle = Integer.parseInt(values[i]);
                obj[i] = objects.get(Integer.valueOf(jsObjectHandle));
                if(obj[i] == null)
                {
                    Function function = new Function();
                    function.jsObjectHandle = jsObjectHandle;
                    function.jsContext = ctx;
                    obj[i] = function;
                }
            } else
            if(types[i] == TYPE_Array)
            {
                int jsObjectHandle = Integer.parseInt(values[i]);
                obj[i] = objects.get(Integer.valueOf(jsObjectHandle));
                if(obj[i] == null)
                {
                    String jsArray[] = ctx.jsArrayToArray(jsObjectHandle);
                    Object arr[] = new Object[jsArray.length];
                    for(int j = 0; j < jsArray.length; j++)
                    {
                        String jsObjStr = jsArray[j];
                        Object obj2 = deserialize(ctx, objects, jsObjStr);
                        arr[j] = obj2;
                    }

                    NativeArray array = new NativeArray(arr);
                    array.jsObjectHandle = jsObjectHandle;
                    array.jsContext = ctx;
                    obj[i] = array;
                }
            } else
            {
                obj[i] = (new JsValue(types[i], values[i])).getObj();
            }

        return obj;
    }

    /**
     * Example: newInt(7) gives "27".
     */
    public static String newInt(int i)
    {
        return TYPE_Int + "" + i;
    }

    /**
     * A bare "0" with no value text, which getObj turns back into "".
     */
    public static String newVoid()
    {
        return TYPE_VOID + "";
    }

    /**
     * Function is tested before Scriptable because Function extends Scriptable. NativeArray and
     * other Scriptables all encode with the object code. A Long uses the double code, so 5L gives
     * "35". Any other type gives "".
     */
    public static String serialize(Object o)
    {
    	if(o == null)
    		return JsValue.TYPE_Null+"";
        if(o instanceof Void)
            return newVoid();
        if(o instanceof Boolean)
            return TYPE_Bool + "" + o;
        if(o instanceof Integer)
            return TYPE_Int + "" + o;
        if(o instanceof Double)
            return TYPE_Double + "" + o;
        if(o instanceof Long)
            return TYPE_Double + "" + o;
        if(o instanceof String)
            return TYPE_String + "" + o;
        if(o instanceof Function)
        {
            Function a = (Function)o;
            return TYPE_Function + "" + a.jsObjectHandle;
        }
        if(o instanceof Scriptable)
        {
        	Scriptable a = (Scriptable)o;
        	return TYPE_Object + "" + a.jsObjectHandle;
        }
        return "";
    }
    
    /**
     * Booleans are true only for the exact text "true", and int or double text that does not parse
     * throws NumberFormatException. The null code yields the string "null". Object, function and
     * array codes yield null here because deserialize handles them.
     */
    public  Object getObj()
    {
    	Object obj = null;
        switch(type)
        {
        case TYPE_Bool:
            obj = new Boolean("true".equals(value));
            break;

        case TYPE_Int:
            obj = new Integer(value);
            break;

        case TYPE_Double:
            obj = new Double(value);
            break;

        case TYPE_String:
            obj = value;
            break;

        case TYPE_VOID:
            obj = "";
            break;
            
		case TYPE_Null:
			obj = "null";
			break;
        }

        return obj;
    }

    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        // 48 is the character '0', so type 4 with value "ab" prints "4ab", the same form serialize
        // produces.
        buffer.append((char)(48 + type));
        if(value != null)
            buffer.append(value);
        return buffer.toString();
    }
}
