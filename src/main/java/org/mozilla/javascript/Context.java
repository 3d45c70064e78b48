/*
 * Bridges Java objects and a native script engine, with one engine context per Context instance.
 * enter() creates and registers a context, whose constructor opens a native script handle, and
 * exit() releases it and drops it from the list. Outgoing Java values get native counterparts from
 * the createJs methods and are encoded as type-prefixed strings with JsValue. The on* methods are
 * engine callbacks keyed by native object handle: each looks up the Java wrapper in mJsObjects and
 * calls its reflected methods from ClassManager tables. initStandardObjects must run before object
 * arguments are serialized or objects are constructed, since those steps read glob_.
 */
package org.mozilla.javascript;

import android.util.Log;

import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.common.StringResources;
import com.welmerex.gaea.client.util.AppUtils;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSWindowValue;

import org.mozilla.javascript.ClassManager.ClassInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Context
{
    /**
     * Maps each native object handle (a boxed Integer) to its Java wrapper. Every callback finds
     * its target here, and an unknown handle makes the callback log and return a void or zero
     * result.
     */
    private HashMap mJsObjects = new HashMap();
    /**
     * Contexts in the order they were entered; the last one is the current context.
     */
    static List gContexts = new ArrayList();
    /**
     * Most recently released context. Its native script is kept until the next release or
     * destroyJSRuntime destroys it.
     */
    static Context releasedContext = null;
    /**
     * Native script handle from the engine, set once in the constructor and matched by
     * getContextByHandle.
     */
    public int handle;
    private ScriptableObject glob_;
    /**
     * Converts a Java return value to the wire string. Arrays, JSON wrappers and other scriptable
     * objects first get a native counterpart so the encoded string can carry their handle.
     * NativeArray and NativeJson are tested before ScriptableObject because both extend it.
     * Example: a new array given handle 12 encodes as "512".
     */
    private String createJs(ScriptableObject thisObj, Object ret) {
		
		// null maps to the null type code, giving "8".
		if(ret == null){
			return JsValue.TYPE_Null + "";
		}
		if (ret instanceof NativeArray) {
			NativeArray nativeArray = (NativeArray) ret;
			createJsArray(thisObj, nativeArray);
		} else if (ret instanceof NativeJson) {
			NativeJson nativeJson = (NativeJson) ret;
			createJsJson(thisObj, nativeJson);
		} else if (ret instanceof ScriptableObject) {
			ScriptableObject scriptableObject = (ScriptableObject) ret;
			createJsObject(thisObj, scriptableObject);
		}

		return JsValue.serialize(ret);
	}

	/**
	 * Each element is encoded first, so nested arrays and objects get handles before the engine
	 * builds the outer array from the encoded strings. An object whose handle is already a
	 * registry key is left as is.
	 */
	private void createJsArray(ScriptableObject thisObj,
			NativeArray nativeArray) {

		if (mJsObjects.containsKey(nativeArray.jsObjectHandle)) {
			return;
		}

		String[] str = serialize(thisObj, nativeArray.arrayList_.toArray());
		nativeArray.jsContext = this;
		nativeArray.glob_ = thisObj.glob_;
		nativeArray.jsObjectHandle = SpiderMonkey.gInstance.jsNewArray(
				this.handle, str);

		mJsObjects.put(nativeArray.jsObjectHandle, nativeArray);
	}

	private void createJsJson(ScriptableObject thisObj, NativeJson nativeJson) {

		if (mJsObjects.containsKey(nativeJson.jsObjectHandle)) {
			return;
		}

		nativeJson.jsContext = this;
		nativeJson.glob_ = thisObj.glob_;
		nativeJson.jsObjectHandle = SpiderMonkey.gInstance.jsNewJson(
				this.handle, nativeJson.getValue());

		mJsObjects.put(nativeJson.jsObjectHandle, nativeJson);
	}

	/**
	 * Only classes known to ClassManager get a native object; others keep their current handle
	 * unchanged. The engine receives the property, method and static-method name lists from the
	 * class info, and the callbacks later pick methods from these tables by index id.
	 */
	private void createJsObject(ScriptableObject thisObj,
			ScriptableObject object) {

		if (mJsObjects.containsKey(object.jsObjectHandle)) {
			return;
		}
		ClassInfo classInfo = ClassManager.gInstance
				.getClassInfoByClass(object.getClass());
		if (classInfo != null) {
			object.jsContext = this;
			// Objects of the same class as the global's window value keep their own glob_; all
			// others take the caller's.
			if (object.getClass() != glob_.glob_.getClass())
				object.glob_ = thisObj.glob_;

			object.jsObjectHandle = SpiderMonkey.gInstance.jsNewObject(
					this.handle, classInfo.className, classInfo.propNames,
					classInfo.methodNames, classInfo.staticMethodNames, 0);

			System.out.println("Context createJsObject "+classInfo.className);
			mJsObjects.put(object.jsObjectHandle, object);
		}
	}
    /**
     * Destroys the native script still held by the last released context, then the engine instance
     * itself.
     */
    public static void destroyJSRuntime(){
    	if(releasedContext != null)
    		releasedContext.release();
    	SpiderMonkey.gInstance.destroyInstance();
    }
    
    /**
     * Each call makes a new native context and appends it, so it is getCurrentContext's result
     * until another is entered.
     */
    public static  Context enter()
    {
        Context context = new Context();
        gContexts.add(context);
        return context;
    }
    
    /**
     * Release defers native destruction: the script of the previously released context is
     * destroyed and this one takes its place.
     */
    public static void exit(Context context)
    {
        context.release();
        gContexts.remove(context);
    }
    
    /**
     * Linear scan of entered contexts. It returns the first one with a matching handle, or null
     * when none matches.
     */
    public static Context getContextByHandle(int handle)
    {
        Iterator iterator = gContexts.iterator();
        Context context;
        do
        {
            if(!iterator.hasNext())
                break;
            context = (Context)iterator.next();
            if(context.handle != handle)
                continue;
            return context;
        } while(true);
        return null;
    }
    
    /**
     * With no context entered, get(-1) throws IndexOutOfBoundsException.
     */
    public static Context getCurrentContext()
    {
        return (Context)gContexts.get(gContexts.size() - 1);
    }

    /**
     * Calls a reflected method and encodes its result. With null args the method is called without
     * parameters. Otherwise the whole array is passed as one argument, so such methods take a
     * single Object[] parameter. Any exception, including one thrown by the method itself, yields
     * the void string "0".
     */
    private String invoke(Method method, ScriptableObject thisObj, Object args[])
    {
    	Log.e("call functionName:::",method.getName());
    	Object ret = null;
		try {
			if(args == null){
				ret = method.invoke(thisObj);
			}else{
				// the script arguments are passed as a single Object[] parameter
				ret = method.invoke(thisObj, new Object[]{args});
			}
		} catch (Exception e) {
			Log.e("Context", "invoke method fail " + method);
			return JsValue.newVoid();
		}
		return createJs(thisObj, ret);
    }
    /**
     * Asks the engine to stringify a script object by its context and handle; input that is not
     * scriptable gives null.
     */
    public static String  jsonToString(Object obj){
    	if (obj instanceof ScriptableObject) {
    		ScriptableObject obj2 = (ScriptableObject) obj;
    		return SpiderMonkey.gInstance.jsonToString(obj2.jsContext.handle, obj2.jsObjectHandle);
			
		}
    	return null;
    }
    /**
     * Only one released context stays alive at a time: the previous one's native script is
     * destroyed before this one is stored.
     */
    private void release()
    {
        if(releasedContext != null)
        	SpiderMonkey.gInstance.destroyJScript(releasedContext.handle);
        releasedContext = this;
    }
    /**
     * Encodes each value with createJs, so any objects get native counterparts under thisObj's
     * glob_. Null args give an empty array.
     */
    private String[] serialize(ScriptableObject thisObj, Object args[])
    {
        ArrayList listArgs = new ArrayList();
        if(args != null)
        {
            for(int i = 0; i < args.length; i++)
            {
            	 String js = createJs(thisObj, args[i]);
                 listArgs.add(js);
            }

        }
        return (String[]) listArgs.toArray(new String[listArgs.size()]);
    }
    
    /**
     * Only text equal to "true", ignoring case, gives true; null gives false.
     */
    public static boolean toBoolean(Object arg)
    {
    	return arg == null ? false : Boolean.parseBoolean(arg.toString());
    }
    
    /**
     * null gives 0, and text that is not an integer, such as "3.5", throws NumberFormatException.
     */
    public static int toInteger(Object arg){
    	return arg == null ? 0 : Integer.parseInt(arg.toString());
    }
	/**
	 * Matches the parameter type name that onSetProp passes. Primitive types report "boolean" and
	 * "int", so a boxed parameter such as java.lang.Integer falls through and gets obj unchanged.
	 */
	public static Object toObjectByType(Object obj, String typeName) {

		if (typeName.equals("boolean")) {
			return toBoolean(obj);
		}
		if (typeName.equals("int")) {
			return toInteger(obj);
		}
		if (typeName.equals("java.lang.String")) {
			return toString(obj);
		}
		return obj;
	}
    /**
     * Script objects are stringified by the engine, and String, Boolean, Integer and Double use
     * their standard text. null and any other type, such as Long, give "".
     */
    public static String toString(Object obj)
    {
    	if (obj instanceof ScriptableObject) {
    		ScriptableObject obj2 = (ScriptableObject) obj;
    		return SpiderMonkey.gInstance.jsobjtoString(obj2.jsContext.handle, obj2.jsObjectHandle);
			
		}
        if(obj instanceof String)
            return obj + "";
        if(obj instanceof Boolean)
        {
            boolean b = ((Boolean)obj).booleanValue();
            return Boolean.toString(b);
        }
        if(obj instanceof Integer)
        {
            int i = ((Integer)obj).intValue();
            return Integer.toString(i);
        }
        if(obj instanceof Double)
        {
            double d = ((Double)obj).doubleValue();
            return Double.toString(d);
        } else
        {
            return "";
        }
    }

    /**
     * Object arguments are encoded against glob_, so initStandardObjects must have run first. The
     * engine's integer result is returned without decoding.
     */
    public int callFunction(String f, Object args[])
    {
        String a[] = serialize(glob_, args);
        return SpiderMonkey.gInstance.callFunction2(handle, f, a);
    }
    
    /**
     * Unlike the overload with arguments, this one decodes the result string into a Java value,
     * resolving handles through the registry.
     */
    public Object callFunction(String f)
    {
        String str = SpiderMonkey.gInstance.callFunction(handle, f);
        return JsValue.deserialize(this, mJsObjects, str);
    }

    public int callJSFunction(int functionId)
    {
        return SpiderMonkey.gInstance.callJSFunction(handle, functionId);
    }

    /**
     * Calls a script function by its native handle, with arguments encoded against glob_ as in
     * callFunction.
     */
    public int callJSFunction(int functionId, Object args[])
    {
        String a[] = serialize(glob_, args);
        return SpiderMonkey.gInstance.callJSFunction2(handle, functionId, a);
    }

    public final Object evaluateString(Scriptable scope, String script, String sourceName, int lineno)
    {
        // The script runs under this context's native handle, and the result string is decoded
        // like a call result.
        String str = SpiderMonkey.gInstance.parseScript(handle, script, sourceName, lineno);
        return JsValue.deserialize(this, mJsObjects, str);
    }

    /**
     * Once glob_ exists it is returned and the arguments are ignored. Otherwise the class is
     * imported, instantiated with args, given a native object and registered. A failed
     * instantiation returns null and leaves glob_ unset.
     */
    public ScriptableObject initStandardObjects(Object args[], Class cls, String className)
    {
        if(glob_ != null)
            return glob_;
        ClassInfo classInfo = ClassManager.gInstance.importClass(cls, className);
        Object ret = classInfo.newInstance(args);
        if(ret == null)
        {
            System.out.println("!!!!!Can not create instance of Globle ");
            return null;
        } else
        {
            glob_ = (ScriptableObject)ret;
            glob_.jsContext = this;
            glob_.jsObjectHandle = SpiderMonkey.gInstance.jsNewObject(handle, classInfo.className, classInfo.propNames, classInfo.methodNames, classInfo.staticMethodNames, 0);
            mJsObjects.put(Integer.valueOf(glob_.jsObjectHandle), glob_);
            return glob_;
        }
    }

    public String[] jsArrayToArray(int objectHandle)
    {
        return SpiderMonkey.gInstance.jsArrayToArray(handle, objectHandle);
    }

    /**
     * Unlike jsArrayToArray, this passes no context handle; the engine gets only the array handle
     * and size.
     */
    public String[] jsArrayToStringArray(int arrayHandle, int size)
    {
        return SpiderMonkey.gInstance.jsArrayToStringArray(arrayHandle, size);
    }

    /**
     * Engine callback for a method call without script arguments; id indexes the class's
     * functionMethods. A method that declares parameters still receives an empty argument array.
     */
    public String onCallFunction(int objectHandle, int id)
    {
        ScriptableObject obj = (ScriptableObject)mJsObjects.get(Integer.valueOf(objectHandle));
        String str;
        if(obj == null)
        {
            str = JsValue.newVoid();
            Log.e("Context", "can not find object " + objectHandle);
            return str;
        }
        ClassInfo classInfo = ClassManager.gInstance.getClassInfoByClass(obj.getClass());
        if(classInfo == null)
        {
            str = JsValue.newVoid();
            return str;
        }
        Method m = classInfo.functionMethods[id];
        Class params[] = m.getParameterTypes();
        
        if(params != null && params.length >0)
        	return invoke(m, obj, new Object[]{});
        else 
        	return invoke(m, obj, null);
    }

    /**
     * Callback for a method call with arguments. types and values are parallel arrays, decoded
     * together and passed to the method as one Object[].
     */
    public String onCallFunction2(int objectHandle, int id, int types[], String values[])
    {
        ScriptableObject obj = (ScriptableObject)mJsObjects.get(Integer.valueOf(objectHandle));
        String str;
        if(obj == null)
        {
            str = JsValue.newVoid();
            Log.e("Context", "can not find object " + objectHandle);
            return str;
        }
        ClassInfo classInfo = ClassManager.gInstance.getClassInfoByClass(obj.getClass());
        if(classInfo == null)
            return JsValue.newVoid();
        Method m = classInfo.functionMethods[id];
        Object args[] = JsValue.deserialize(this, mJsObjects, types, values);
        return invoke(m, obj, args);
    }

    /**
     * Static counterpart of onCallFunction. The receiver is null, which reflection ignores for
     * static methods.
     */
    public String onCallStaticFunction(int classId, int id)
    {
        ClassInfo classInfo = ClassManager.gInstance.getClassById(classId); 
        if(classInfo == null)
            return JsValue.newVoid();
        Method m = classInfo.getStaticMethod(id);

        Class params[] = m.getParameterTypes();
        if(params != null && params.length > 0)
        	return invoke(m, null,new Object[]{});
        else
        	return invoke(m, null, null);
    }

    public String onCallStaticFunction2(int classId, int id, int types[], String values[])
    {
        ClassInfo classInfo = ClassManager.gInstance.getClassById(classId);
        if(classInfo == null)
            return JsValue.newVoid();
        Method m = classInfo.getStaticMethod(id);
        Object args[] = JsValue.deserialize(this, mJsObjects, types, values);
        return invoke(m, null, args);
    }

    /**
     * Script-side construction without arguments. The engine has already allocated objectHandle.
     * The new Java instance receives the global's window value and an empty argument array, and is
     * registered under that handle. Failures are only printed, and the result is 0 either way.
     */
    public int onConstructObject(int classId, int objectHandle)
    {
        ClassInfo classInfo = ClassManager.gInstance.getClassById(classId);
        if(classInfo == null)
        {
            System.out.println("!!!!!Can not find class by id " + classId);
            return 0;
        }
        Object ret = classInfo.newInstance(new Object[] { glob_.glob_, new Object[0] });
        if(ret == null)
            System.out.println("!!!!!Can not create instance of  " + classInfo.className);
        else
        {
            ScriptableObject obj = (ScriptableObject)ret;
            obj.jsContext = this;
            obj.jsObjectHandle = objectHandle;
            mJsObjects.put(Integer.valueOf(obj.jsObjectHandle), obj);
        }
        return 0;
    }

    /**
     * Same as onConstructObject, except the constructor arguments are decoded from the parallel
     * types and values arrays first.
     */
    public int onConstructObject2(int classId, int objectHandle, int types[], String values[])
    {
        ClassInfo classInfo = ClassManager.gInstance.getClassById(classId);
        if(classInfo == null)
        {
            System.out.println("!!!!!Can not find class by id " + classId);
            return 0;
        }
        Object args[] = JsValue.deserialize(this, mJsObjects, types, values);
        Object ret = classInfo.newInstance(new Object[] {
            glob_.glob_, args
        });
        if(ret == null)
            System.out.println("!!!!!Can not create instance of  " + classInfo.className);
        else
        {
            ScriptableObject obj = (ScriptableObject)ret;
            obj.jsContext = this;
            obj.jsObjectHandle = objectHandle;
            mJsObjects.put(Integer.valueOf(obj.jsObjectHandle), obj);
        }
        return 0;
    }

    /**
     * Runs the wrapper's onDestroy hook, then drops it from the registry so later callbacks with
     * this handle find nothing.
     */
    public int onDestructorObject(int objectHandle)
    {
        Scriptable object = (Scriptable)mJsObjects.get(Integer.valueOf(objectHandle));
        if(object == null)
            Log.e("Context", "can not find object " + objectHandle);
        else
        {
            Log.d("Context", "Destroy object " + objectHandle + " " + object);
            object.onDestroy();
            mJsObjects.remove(Integer.valueOf(objectHandle));
        }
        return 0;
    }

    /**
     * Property read: getMethods[id] is called without arguments, and its result is encoded with
     * obj as the owner of any new native objects.
     */
    public String onGetProp(int objectHandle, int id)
    {
        ScriptableObject obj = (ScriptableObject)mJsObjects.get(Integer.valueOf(objectHandle));
        String str;
        if(obj == null)
        {
            str = JsValue.newVoid();
            Log.e("Context", "can not find object " + objectHandle);
            return str;
        }
        ClassInfo classInfo = ClassManager.gInstance.getClassInfoByClass(obj.getClass());
        if(classInfo == null)
            return JsValue.newVoid();
        Method m = classInfo.getMethods[id];
        Object ret = null;
        try
        {
            ret = m.invoke(obj);
        }
        catch(Exception e)
        {
            Log.e("Context", "invoke method fail " + m);
            return JsValue.newVoid();
        }
        
        return createJs(obj, ret);
    }

    /**
     * Shows a script error as an alert made of the message plus the page's text at line lineNo +
     * 1. glob_ must be a JSWindowValue, and the result is always 1.
     */
    public int onJsError(String url, int lineNo, String message)
    {
    	StringBuffer bufferMessage = new StringBuffer();
    	bufferMessage.append(message).append("\r\n");
    	HtmlPage htmlPage = ((JSWindowValue)glob_).getPageWindow();
    	bufferMessage.append(htmlPage.getLineText(lineNo+1));
    	String titleMessage = "Javascript"+StringResources.getString("error", htmlPage.appContext);
    	AppUtils.showAlert(AlertType.ALERT_INFO, titleMessage,bufferMessage.toString(), "", null, 0, htmlPage.appContext);
        return 1;
    }

    /**
     * Property write. The value is decoded by its type code. Function, array and object codes
     * carry a handle that is looked up in the registry or wrapped fresh, and fresh wrappers are
     * not registered. The null code gives null, and other codes go through JsValue. The setter
     * setMethods[id] then gets the value converted to its first parameter's type. A missing class
     * info or setter makes the write do nothing.
     */
    public int onSetProp(int objectHandle, int id, int type, String value)
    {
        Scriptable obj = (Scriptable)mJsObjects.get(Integer.valueOf(objectHandle));
        if(obj == null)
        {
            Log.e("Context", "can not find object " + objectHandle);
            return 0;
        }
        Object newValue = null;
        if(type == JsValue.TYPE_Function)
        {
            // For these codes the value text is the decimal native handle.
            int jsObjectHandle = Integer.parseInt(value);
            Object func = mJsObjects.get(Integer.valueOf(jsObjectHandle));
            if(func == null)
            {
                Function function = new Function();
                function.jsObjectHandle = jsObjectHandle;
                function.jsContext = this;
                func = function;
            }
            newValue = func;
        } else
        if(type == JsValue.TYPE_Array)
        {
            int jsObjectHandle = Integer.parseInt(value);
            Object arrayObj = mJsObjects.get(Integer.valueOf(jsObjectHandle));
            if(arrayObj == null)
            {
                // An unregistered array is copied from the engine element by element, and each
                // element string is decoded recursively.
                String jsArray[] = jsArrayToArray(jsObjectHandle);
                Object arr[] = new Object[jsArray.length];
                for(int i = 0; i < jsArray.length; i++)
                {
                    String jsObjStr = jsArray[i];
                    Object obj2 = JsValue.deserialize(this, mJsObjects, jsObjStr);
                    arr[i] = obj2;
                }

                NativeArray array = new NativeArray(arr);
                array.jsObjectHandle = jsObjectHandle;
                array.jsContext = this;
                arrayObj = array;
            }
            newValue = arrayObj;
        }
        else if(type == JsValue.TYPE_Object)
        {
        	int jsObjectHandle = Integer.parseInt(value);
            Object jsObject = mJsObjects.get(Integer.valueOf(jsObjectHandle));
            if(jsObject == null){
            	ScriptableObject obj2 = new ScriptableObject();
            	obj2.jsObjectHandle = jsObjectHandle;
            	obj2.jsContext = this;
            	jsObject = obj2;
            }
            newValue = jsObject;
        }
        else if(type == JsValue.TYPE_Null) //null
        {
        	newValue = null;
        }
        else
        {
            JsValue value2 = new JsValue(type, value);
            newValue = value2.getObj();
        }
        ClassInfo classInfo = ClassManager.gInstance.getClassInfoByClass(obj.getClass());
        if(classInfo == null)
            return 0;
        Method m = classInfo.setMethods[id];
        if(m == null)
            return 0;
        Class params[] = m.getParameterTypes();
        Object param = newValue;
        try
        {
            // Example: value "5" of the int code decodes to Integer 5, and an int setter gets
            // toInteger(5), which is 5. A boolean setter given "yes" gets false.
            if(params != null && params.length > 0)
            {
            	param = toObjectByType(newValue, params[0].getName());
            }
            m.invoke(obj, param);
        }
        catch(Exception e)
        {
            Log.e("Context", "invoke method fail " + m, e);
        }
        return 0;
    }

    /**
     * null gives 0.0, and text that is not numeric throws NumberFormatException.
     */
    public double toNumber(Object p)
    {
        return p == null ? 0.0D : Double.parseDouble(p.toString());
    }


    /**
     * Private, so contexts come only from enter(), which registers them in gContexts.
     */
    private Context()
    {
        handle = SpiderMonkey.gInstance.newJScript();
    }
}
