/*
 * Base of script-visible Java objects, holding the native object handle and the owning context.
 * defineClass imports a Java class through ClassManager and declares its property and method names
 * to the engine in scope's context.
 */
package org.mozilla.javascript;

import android.util.Log;

import org.mozilla.javascript.ClassManager.ClassInfo;

public abstract class Scriptable
{
    public int jsObjectHandle;
    public Context jsContext;

    /**
     * Uses the Java class name as the script class name.
     */
    public static void defineClass(Scriptable scope, Class cls)
    {
        defineClass(scope, cls, cls.getName());
    }

    public static void defineClass(Scriptable scope, Class cls, String className)
    {
        ClassInfo classInfo = ClassManager.gInstance.importClass(cls, className);
        if(classInfo == null)
        {
            Log.e("Scriptable", (new StringBuilder()).append("Can not find class info ").append(cls).toString());
            return;
        } else
        {
            SpiderMonkey.gInstance.jsInitClass(scope.jsContext.handle, classInfo.className, classInfo.propNames, classInfo.methodNames, classInfo.staticMethodNames, classInfo.classId);
            return;
        }
    }

    public Scriptable()
    {
    }

    /**
     * Called by Context.onDestructorObject before the wrapper is unregistered.
     */
    public void onDestroy()
    {
    }

    public String getClassName()
    {
        return getClass().getName();
    }
}
