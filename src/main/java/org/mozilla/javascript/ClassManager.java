/*
 * Keeps one shared registry, gInstance, of the Java classes that scripts may use, each described
 * by a ClassInfo. importClass builds a class's ClassInfo once and numbers classes from 1 in import
 * order; getClassById maps a number back to its class. ClassInfo reads the public methods once and
 * sorts them, so the same class always yields the same arrays. It then splits them by name prefix
 * into properties, methods and static methods, each with index-aligned name and method arrays.
 * newInstance picks a constructor by checking the argument types at call time.
 */
package org.mozilla.javascript;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Java classes made visible to scripts. A class's public members named as in Rhino become script
 * members: jsGet_x() and jsSet_x(value) the property x, jsFunction_f() or jsFunction_f(Object[])
 * the method f, jsStaticFunction_f() or jsStaticFunction_f(Object[]) the static method f.
 * Instances are built through a public constructor that takes the given arguments; objects made
 * by scripts get the window and an Object[] of the script arguments.
 */
public class ClassManager
{
    public static ClassManager gInstance = new ClassManager();

    private HashMap mClassInfos = new HashMap();
    /**
     * Imported classes in import order; class ids start at 1, 0 stands for no class.
     */
    private ArrayList mClasses = new ArrayList();

    /**
     * Returns the class's info, made on the first import. Importing again keeps the class id and
     * takes the new script name. Null for a class that is not a Scriptable.
     */
    public synchronized ClassInfo importClass(Class cls, String className)
    {
        // Classes that are not Scriptable are refused.
        if(cls == null || !Scriptable.class.isAssignableFrom(cls))
            return null;
        ClassInfo classInfo = (ClassInfo)mClassInfos.get(cls);
        if(classInfo == null)
        {
            // Example: the first import gets id 1 and the third gets 3; getClassById(3) then reads
            // index 2.
            classInfo = new ClassInfo(cls, mClasses.size() + 1);
            mClasses.add(classInfo);
            mClassInfos.put(cls, classInfo);
        }
        classInfo.className = className;
        return classInfo;
    }

    public synchronized ClassInfo getClassInfoByClass(Class cls)
    {
        return (ClassInfo)mClassInfos.get(cls);
    }

    public synchronized ClassInfo getClassById(int classId)
    {
        // 0, negative ids and ids past the last import give null.
        if(classId < 1 || classId > mClasses.size())
            return null;
        return (ClassInfo)mClasses.get(classId - 1);
    }

    public static class ClassInfo
    {
        public String className;
        public int classId;
        public Class cls;
        /**
         * Property names; getMethods and setMethods hold their getter and setter at the same
         * index, null where there is none.
         */
        public String propNames[];
        public Method getMethods[];
        public Method setMethods[];
        /**
         * Method names, with functionMethods at the same index.
         */
        public String methodNames[];
        public Method functionMethods[];
        /**
         * Static method names, with their methods at the same index (see getStaticMethod).
         */
        public String staticMethodNames[];
        public Method staticMethods[];

        ClassInfo(Class cls, int classId)
        {
            this.cls = cls;
            this.classId = classId;
            TreeMap getters = new TreeMap();
            TreeMap setters = new TreeMap();
            TreeMap functions = new TreeMap();
            TreeMap statics = new TreeMap();
            Method methods[] = cls.getMethods();
            // the same order on every run, so that the ids do not change
            Arrays.sort(methods, new Comparator() {
                public int compare(Object a, Object b)
                {
                    return ((Method)a).toString().compareTo(((Method)b).toString());
                }
            });
            for(int i = 0; i < methods.length; i++)
            {
                Method m = methods[i];
                String name = m.getName();
                Class params[] = m.getParameterTypes();
                boolean isStatic = Modifier.isStatic(m.getModifiers());
                // Functions must take no arguments or exactly one Object[].
                boolean scriptArgs = params.length == 0 || params.length == 1 && params[0] == Object[].class;
                // Prefixes of length 6, 11 and 17 are cut off: jsGet_width becomes width and
                // jsFunction_load becomes load. A jsSet_ method may take any single parameter
                // type.
                if(name.startsWith("jsGet_") && params.length == 0 && !isStatic)
                    putFirst(getters, name.substring(6), m);
                else if(name.startsWith("jsSet_") && params.length == 1 && !isStatic)
                    putFirst(setters, name.substring(6), m);
                else if(name.startsWith("jsFunction_") && scriptArgs && !isStatic)
                    putFirst(functions, name.substring(11), m);
                else if(name.startsWith("jsStaticFunction_") && scriptArgs && isStatic)
                    putFirst(statics, name.substring(17), m);
            }
            // Property names are the sorted union of getter and setter names. Example: jsGet_a,
            // jsSet_a and jsSet_b give names [a, b], getters [jsGet_a, null] and setters [jsSet_a,
            // jsSet_b].
            TreeMap props = new TreeMap(getters);
            props.putAll(setters);
            propNames = (String[])props.keySet().toArray(new String[props.size()]);
            getMethods = new Method[propNames.length];
            setMethods = new Method[propNames.length];
            for(int i = 0; i < propNames.length; i++)
            {
                getMethods[i] = (Method)getters.get(propNames[i]);
                setMethods[i] = (Method)setters.get(propNames[i]);
            }
            // A TreeMap's keySet and values iterate in the same key order, so each name and its
            // method share an index.
            methodNames = (String[])functions.keySet().toArray(new String[functions.size()]);
            functionMethods = (Method[])functions.values().toArray(new Method[functions.size()]);
            staticMethodNames = (String[])statics.keySet().toArray(new String[statics.size()]);
            staticMethods = (Method[])statics.values().toArray(new Method[statics.size()]);
        }

        /**
         * Keeps the method that sorts first for a name. For jsFunction_f() and
         * jsFunction_f(Object[]) with the same modifiers and return type, the no-argument one
         * wins, because ')' sorts before 'j' in toString.
         */
        private static void putFirst(TreeMap map, String name, Method m)
        {
            if(!map.containsKey(name))
                map.put(name, m);
        }

        /**
         * The static method with this id; an id out of range throws
         * ArrayIndexOutOfBoundsException.
         */
        public Method getStaticMethod(int id)
        {
            // Unlike class ids, this index starts at 0.
            return staticMethods[id];
        }

        /**
         * Builds an instance with the first public constructor that takes these arguments.
         * Null when none does or the constructor fails.
         */
        public Object newInstance(Object args[])
        {
            if(args == null)
                args = new Object[0];
            // getConstructors gives no fixed order, so when several constructors accept the
            // arguments, which one is tried first is not fixed.
            Constructor constructors[] = cls.getConstructors();
            for(int i = 0; i < constructors.length; i++)
            {
                Class params[] = constructors[i].getParameterTypes();
                if(!accepts(params, args))
                    continue;
                try
                {
                    // A constructor that throws ends the search with null; later constructors are
                    // not tried.
                    return constructors[i].newInstance(args);
                }
                catch(Exception e)
                {
                    System.out.println("ClassManager newInstance " + className + " fail " + e);
                    return null;
                }
            }
            return null;
        }

        private static boolean accepts(Class params[], Object args[])
        {
            if(params.length != args.length)
                return false;
            for(int i = 0; i < params.length; i++)
            {
                // null fits any non-primitive parameter. A primitive parameter fits nothing,
                // because isInstance is false for primitive types even when given a boxed value.
                if(args[i] == null ? params[i].isPrimitive() : !params[i].isInstance(args[i]))
                    return false;
            }
            return true;
        }
    }
}
