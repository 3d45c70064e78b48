/*
 * Stand-in for the native SpiderMonkey engine binding that Context and Scriptable call. It hands
 * on to the Nashorn engine (org.openjdk.nashorn): each script handle is an engine with its own
 * global, without Java access. Values cross in JsValue's string form (type digit, then text);
 * script objects, arrays and functions are known to Java by int handles. Java-backed objects and
 * classes are JSObjects whose member reads, writes, calls, construction and destruction go back
 * to the script's Context through onGetProp, onSetProp, onCallFunction(2),
 * onCallStaticFunction(2), onConstructObject(2) and onDestructorObject; script errors reach
 * Context.onJsError.
 */
package org.mozilla.javascript;

import org.openjdk.nashorn.api.scripting.AbstractJSObject;
import org.openjdk.nashorn.api.scripting.JSObject;
import org.openjdk.nashorn.api.scripting.NashornException;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;
import org.openjdk.nashorn.api.scripting.ScriptUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.script.ScriptContext;

public class SpiderMonkey
{
    public static SpiderMonkey gInstance = new SpiderMonkey();

    private NashornScriptEngineFactory mFactory = new NashornScriptEngineFactory();
    /** script handle to JScript */
    private HashMap mScripts = new HashMap();
    /** object handle to script object, and back */
    private HashMap mObjects = new HashMap();
    private HashMap mHandles = new HashMap();
    /** object handle to the JScript it belongs to */
    private HashMap mOwners = new HashMap();
    private int mNextScript = 1;
    private int mNextObject = 1;

    /** One script: an engine, its global and the handles made in it. */
    private class JScript
    {
        int handle;
        ScriptObjectMirror global;
        Object undefined;
        JSObject load;
        JSObject bindProp;
        JSObject toInt;
        HostObject window;
        ArrayList objects = new ArrayList();

        JScript(int handle)
        {
            this.handle = handle;
            global = (ScriptObjectMirror)mFactory.getScriptEngine(new String[] { "--no-java" })
                    .getBindings(ScriptContext.ENGINE_SCOPE);
            undefined = global.getMember("undefined");
            load = (JSObject)global.eval("(function(l) { return function(n, s) { return l({ name: n, script: s }); }; })(load)");
            bindProp = (JSObject)global.eval("(function(h, n) { Object.defineProperty(this, n, {"
                    + " get: function() { return h[n]; }, set: function(v) { h[n] = v; },"
                    + " configurable: true, enumerable: true }); })");
            toInt = (JSObject)global.eval("(function(v) { return v | 0; })");
        }
    }

    /**
     * A Java-backed script object (or, with isClass, a class: construction and static methods).
     * Members that the Java class does not have are kept here for the script.
     */
    private class HostObject extends AbstractJSObject
    {
        JScript script;
        int handle;
        String className;
        String propNames[];
        String methodNames[];
        String staticMethodNames[];
        int classId;
        boolean isClass;
        HashMap functions = new HashMap();
        HashMap expando = new HashMap();

        HostObject(JScript script, String className, String propNames[], String methodNames[],
                String staticMethodNames[], int classId, boolean isClass)
        {
            this.script = script;
            this.className = className;
            this.propNames = propNames == null ? new String[0] : propNames;
            this.methodNames = methodNames == null ? new String[0] : methodNames;
            this.staticMethodNames = staticMethodNames == null ? new String[0] : staticMethodNames;
            this.classId = classId;
            this.isClass = isClass;
            handle = register(script, this);
        }

        public Object getMember(String name)
        {
            int id = isClass ? -1 : indexOf(propNames, name);
            if(id >= 0)
            {
                Context ctx = contextOf(script);
                return ctx == null ? script.undefined : decode(script, ctx.onGetProp(handle, id));
            }
            if(functions.containsKey(name))
                return functions.get(name);
            id = indexOf(isClass ? staticMethodNames : methodNames, name);
            if(id >= 0)
            {
                HostFunction f = new HostFunction(this, name, id);
                functions.put(name, f);
                return f;
            }
            return expando.containsKey(name) ? expando.get(name) : script.undefined;
        }

        public void setMember(String name, Object value)
        {
            int id = isClass ? -1 : indexOf(propNames, name);
            if(id < 0)
            {
                expando.put(name, value);
                return;
            }
            Context ctx = contextOf(script);
            if(ctx != null)
            {
                String str = encode(script, value);
                ctx.onSetProp(handle, id, str.charAt(0) - '0', str.substring(1));
            }
        }

        public boolean hasMember(String name)
        {
            return !isClass && indexOf(propNames, name) >= 0
                    || indexOf(isClass ? staticMethodNames : methodNames, name) >= 0
                    || expando.containsKey(name);
        }

        public void removeMember(String name)
        {
            expando.remove(name);
        }

        public Set keySet()
        {
            Set keys = new LinkedHashSet();
            if(!isClass)
                for(int i = 0; i < propNames.length; i++)
                    keys.add(propNames[i]);
            keys.addAll(expando.keySet());
            return keys;
        }

        public boolean isFunction()
        {
            return isClass;
        }

        public Object call(Object thiz, Object args[])
        {
            return newObject(args);
        }

        /** Makes the script object first, then lets the Context build the Java one on it. */
        public Object newObject(Object args[])
        {
            if(!isClass)
                return super.newObject(args);
            HostObject obj = new HostObject(script, className, propNames, methodNames, null, classId, false);
            Context ctx = contextOf(script);
            if(ctx != null)
            {
                if(args.length == 0)
                    ctx.onConstructObject(classId, obj.handle);
                else
                    ctx.onConstructObject2(classId, obj.handle, argTypes(script, args), argValues(script, args));
            }
            return obj;
        }

        public String getClassName()
        {
            return className;
        }

        public Object getDefaultValue(Class hint)
        {
            return isClass ? "function " + className + "() { [native code] }" : "[object " + className + "]";
        }
    }

    /** A method (or a static method of a class) of a Java-backed object. */
    private class HostFunction extends AbstractJSObject
    {
        HostObject owner;
        String name;
        int id;

        HostFunction(HostObject owner, String name, int id)
        {
            this.owner = owner;
            this.name = name;
            this.id = id;
        }

        public boolean isFunction()
        {
            return true;
        }

        public Object call(Object thiz, Object args[])
        {
            JScript s = owner.script;
            Context ctx = contextOf(s);
            if(ctx == null)
                return s.undefined;
            String ret;
            if(owner.isClass)
                ret = args.length == 0 ? ctx.onCallStaticFunction(owner.classId, id)
                        : ctx.onCallStaticFunction2(owner.classId, id, argTypes(s, args), argValues(s, args));
            else
                ret = args.length == 0 ? ctx.onCallFunction(owner.handle, id)
                        : ctx.onCallFunction2(owner.handle, id, argTypes(s, args), argValues(s, args));
            return decode(s, ret);
        }

        public String getClassName()
        {
            return "Function";
        }

        public Object getDefaultValue(Class hint)
        {
            return "function " + name + "() { [native code] }";
        }
    }

    public synchronized int newJScript()
    {
        JScript s = new JScript(mNextScript++);
        mScripts.put(Integer.valueOf(s.handle), s);
        return s.handle;
    }

    /**
     * Calls onDestructorObject for each Java-backed object of the script, then drops the script
     * and all its handles. An unknown handle is ignored.
     */
    public synchronized void destroyJScript(int handle)
    {
        JScript s = (JScript)mScripts.remove(Integer.valueOf(handle));
        if(s == null)
            return;
        Context ctx = contextOf(s);
        for(int i = 0; i < s.objects.size(); i++)
        {
            Object h = s.objects.get(i);
            Object obj = mObjects.get(h);
            if(ctx != null && obj instanceof HostObject && !((HostObject)obj).isClass)
                ctx.onDestructorObject(((Integer)h).intValue());
        }
        for(int i = 0; i < s.objects.size(); i++)
        {
            Object h = s.objects.get(i);
            mHandles.remove(mObjects.remove(h));
            mOwners.remove(h);
        }
    }

    /** Destroys every script that is left. */
    public synchronized void destroyInstance()
    {
        Iterator iterator = new TreeSet(mScripts.keySet()).iterator();
        while(iterator.hasNext())
            destroyJScript(((Integer)iterator.next()).intValue());
    }

    /**
     * Evaluates the script, whose first line is line lineno of sourceName, and returns its value
     * in JsValue's string form; after an error, reported to onJsError, void.
     */
    public synchronized String parseScript(int handle, String script, String sourceName, int lineno)
    {
        JScript s = script(handle);
        StringBuilder src = new StringBuilder();
        for(int i = 0; i < lineno; i++)
            src.append('\n');
        src.append(script);
        try
        {
            return encode(s, s.load.call(null, new Object[] { String.valueOf(sourceName), src.toString() }));
        }
        catch(NashornException e)
        {
            report(s, e);
            return JsValue.newVoid();
        }
    }

    /**
     * Defines the class under className in the script's global: constructing it and calling its
     * static methods go to the Context with classId.
     */
    public synchronized void jsInitClass(int handle, String className, String propNames[], String methodNames[],
            String staticMethodNames[], int classId)
    {
        JScript s = script(handle);
        s.global.setMember(className, new HostObject(s, className, propNames, methodNames, staticMethodNames, classId, true));
    }

    /**
     * A Java-backed object. The first one made in a script is its window: its properties and
     * methods become the script's globals.
     */
    public synchronized int jsNewObject(int handle, String className, String propNames[], String methodNames[],
            String staticMethodNames[], int classId)
    {
        JScript s = script(handle);
        HostObject obj = new HostObject(s, className, propNames, methodNames, staticMethodNames, classId, false);
        if(s.window == null)
        {
            s.window = obj;
            for(int i = 0; i < obj.propNames.length; i++)
                s.bindProp.call(null, new Object[] { obj, obj.propNames[i] });
            for(int i = 0; i < obj.methodNames.length; i++)
                s.global.setMember(obj.methodNames[i], obj.getMember(obj.methodNames[i]));
        }
        return obj.handle;
    }

    /** A script array of the elements, each in JsValue's string form. */
    public synchronized int jsNewArray(int handle, String elements[])
    {
        JScript s = script(handle);
        JSObject array = (JSObject)s.global.eval("[]");
        for(int i = 0; i < elements.length; i++)
            array.setSlot(i, decode(s, elements[i]));
        return register(s, array);
    }

    /** Evaluates the text (NativeJson's eval form) to a script object; 0 when it gives none. */
    public synchronized int jsNewJson(int handle, String text)
    {
        JScript s = script(handle);
        try
        {
            Object obj = s.global.eval(text);
            return obj instanceof JSObject ? register(s, obj) : 0;
        }
        catch(NashornException e)
        {
            report(s, e);
            return 0;
        }
    }

    /** JSON.stringify of the object; null when it has no JSON form. */
    public synchronized String jsonToString(int handle, int objectHandle)
    {
        JScript s = script(handle);
        Object str = ((ScriptObjectMirror)s.global.getMember("JSON")).callMember("stringify",
                new Object[] { mObjects.get(Integer.valueOf(objectHandle)) });
        return str instanceof CharSequence ? str.toString() : null;
    }

    /** String(object) in the script. */
    public synchronized String jsobjtoString(int handle, int objectHandle)
    {
        JScript s = script(handle);
        return stringOf(s, mObjects.get(Integer.valueOf(objectHandle)));
    }

    /** The array's elements in JsValue's string form; none for an unknown handle. */
    public synchronized String[] jsArrayToArray(int handle, int objectHandle)
    {
        JScript s = script(handle);
        Object obj = mObjects.get(Integer.valueOf(objectHandle));
        if(!(obj instanceof JSObject))
            return new String[0];
        JSObject array = (JSObject)obj;
        String result[] = new String[toInt(s, array.getMember("length"))];
        for(int i = 0; i < result.length; i++)
            result[i] = encode(s, array.getSlot(i));
        return result;
    }

    /** String(element) of the first size elements of the array. */
    public synchronized String[] jsArrayToStringArray(int arrayHandle, int size)
    {
        JScript s = (JScript)mOwners.get(Integer.valueOf(arrayHandle));
        if(s == null)
            throw new IllegalStateException("no array " + arrayHandle);
        JSObject array = (JSObject)mObjects.get(Integer.valueOf(arrayHandle));
        String result[] = new String[size];
        for(int i = 0; i < size; i++)
            result[i] = stringOf(s, array.getSlot(i));
        return result;
    }

    /** Calls the global function f without arguments; its value in JsValue's string form. */
    public synchronized String callFunction(int handle, String f)
    {
        JScript s = script(handle);
        return encode(s, call(s, s.global.getMember(f), f, new Object[0]));
    }

    /** Calls the global function f; its value as a script int (v | 0). */
    public synchronized int callFunction2(int handle, String f, String args[])
    {
        JScript s = script(handle);
        return toInt(s, call(s, s.global.getMember(f), f, decode(s, args)));
    }

    public synchronized int callJSFunction(int handle, int functionId)
    {
        JScript s = script(handle);
        return toInt(s, call(s, mObjects.get(Integer.valueOf(functionId)), "#" + functionId, new Object[0]));
    }

    public synchronized int callJSFunction2(int handle, int functionId, String args[])
    {
        JScript s = script(handle);
        return toInt(s, call(s, mObjects.get(Integer.valueOf(functionId)), "#" + functionId, decode(s, args)));
    }

    /**
     * Calls a script function with the global as this; an error is reported and gives void. A
     * name that is no function has no script line: it is reported at line -1, which quotes none.
     */
    private Object call(JScript s, Object f, String name, Object args[])
    {
        if(!(f instanceof JSObject) || !((JSObject)f).isFunction())
        {
            Context ctx = contextOf(s);
            if(ctx != null)
                ctx.onJsError("", -1, "TypeError: " + name + " is not a function");
            return s.undefined;
        }
        try
        {
            return ((JSObject)f).call(s.global, args);
        }
        catch(NashornException e)
        {
            report(s, e);
            return s.undefined;
        }
    }

    private JScript script(int handle)
    {
        JScript s = (JScript)mScripts.get(Integer.valueOf(handle));
        if(s == null)
            throw new IllegalStateException("no script " + handle);
        return s;
    }

    /**
     * The Context of a script: an entered one, or the released one whose script is destroyed
     * last.
     */
    private static Context contextOf(JScript s)
    {
        Context ctx = Context.getContextByHandle(s.handle);
        if(ctx == null && Context.releasedContext != null && Context.releasedContext.handle == s.handle)
            ctx = Context.releasedContext;
        return ctx;
    }

    /**
     * Line numbers go to onJsError counted from 0, as scripts were given with lineno. A syntax
     * error's place is in its parser cause.
     */
    private static void report(JScript s, NashornException e)
    {
        NashornException at = e.getCause() instanceof NashornException ? (NashornException)e.getCause() : e;
        Context ctx = contextOf(s);
        if(ctx != null)
            ctx.onJsError(at.getFileName(), at.getLineNumber() - 1, e.getMessage());
    }

    private int register(JScript s, Object obj)
    {
        Integer h = (Integer)mHandles.get(obj);
        if(h != null)
            return h.intValue();
        h = Integer.valueOf(mNextObject++);
        mObjects.put(h, obj);
        mHandles.put(obj, h);
        mOwners.put(h, s);
        s.objects.add(h);
        return h.intValue();
    }

    /** A script value in JsValue's string form; objects get a handle. */
    private String encode(JScript s, Object v)
    {
        if(v == null)
            return String.valueOf(JsValue.TYPE_Null);
        if(ScriptObjectMirror.isUndefined(v))
            return JsValue.newVoid();
        if(v instanceof Boolean)
            return "" + JsValue.TYPE_Bool + v;
        if(v instanceof Number)
        {
            double d = ((Number)v).doubleValue();
            return d == (int)d ? JsValue.newInt((int)d) : "" + JsValue.TYPE_Double + d;
        }
        if(!(v instanceof JSObject))
            return "" + JsValue.TYPE_String + v;
        JSObject obj = (JSObject)v;
        int type = obj.isFunction() ? JsValue.TYPE_Function : obj.isArray() ? JsValue.TYPE_Array : JsValue.TYPE_Object;
        return "" + type + register(s, obj);
    }

    /** A value in JsValue's string form as a script value; unknown handles give undefined. */
    private Object decode(JScript s, String str)
    {
        if(str == null || str.length() == 0)
            return s.undefined;
        String val = str.substring(1);
        switch(str.charAt(0) - '0')
        {
        case JsValue.TYPE_Bool:
            return Boolean.valueOf("true".equals(val));
        case JsValue.TYPE_Int:
            return Integer.valueOf(val);
        case JsValue.TYPE_Double:
            return Double.valueOf(val);
        case JsValue.TYPE_String:
            return val;
        case JsValue.TYPE_Object:
        case JsValue.TYPE_Function:
        case JsValue.TYPE_Array:
            Object obj = mObjects.get(Integer.valueOf(val));
            return obj == null ? s.undefined : ScriptUtils.unwrap(obj);
        case JsValue.TYPE_Null:
            return null;
        default:
            return s.undefined;
        }
    }

    private Object[] decode(JScript s, String args[])
    {
        Object values[] = new Object[args == null ? 0 : args.length];
        for(int i = 0; i < values.length; i++)
            values[i] = decode(s, args[i]);
        return values;
    }

    private int[] argTypes(JScript s, Object args[])
    {
        int types[] = new int[args.length];
        for(int i = 0; i < args.length; i++)
            types[i] = encode(s, args[i]).charAt(0) - '0';
        return types;
    }

    private String[] argValues(JScript s, Object args[])
    {
        String values[] = new String[args.length];
        for(int i = 0; i < args.length; i++)
            values[i] = encode(s, args[i]).substring(1);
        return values;
    }

    private int toInt(JScript s, Object v)
    {
        return ((Number)s.toInt.call(null, new Object[] { v })).intValue();
    }

    private String stringOf(JScript s, Object v)
    {
        return String.valueOf(((JSObject)s.global.getMember("String")).call(null, new Object[] { v }));
    }

    private static int indexOf(String names[], String name)
    {
        for(int i = 0; i < names.length; i++)
            if(names[i].equals(name))
                return i;
        return -1;
    }
}
