/*
 * Script array backed by a Java List. When the array is exposed to the engine, Context reads
 * arrayList_ to encode its elements.
 */
package org.mozilla.javascript;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class NativeArray extends ScriptableObject
{

    /**
     * Arrays.asList wraps arr without copying, so the list has a fixed size and writes go through
     * to arr. null gives an empty growable list.
     */
    public NativeArray(Object arr[])
    {
        if(arr != null)
            arrayList_ = Arrays.asList(arr);
        else
            arrayList_ = new ArrayList();
    }

    public NativeArray(List arr)
    {
        arrayList_ = arr;
    }

    public NativeArray()
    {
        arrayList_ = new ArrayList();
    }

    /**
     * Indexes out of range give null instead of throwing.
     */
    public Object get(int i)
    {
        if(i < 0 || i >= arrayList_.size())
            return null;
        else
            return arrayList_.get(i);
    }

    public int getLength()
    {
        return arrayList_.size();
    }

    /**
     * Example: elements 1, "a" and true give "1,a,true". The trailing comma is removed, and an
     * empty array gives "".
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        Iterator iterator = arrayList_.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            Object obj = iterator.next();
            sb.append(Context.toString(obj));
            sb.append(",");
        } while(true);
        if(sb.length() > 0)
            sb.delete(sb.length() - 1, sb.length());
        return sb.toString();
    }

    /**
     * String.valueOf renders null elements as "null".
     */
    public String[] toStringArray()
    {
        String result[] = new String[arrayList_.size()];
        for(int i = 0; i < result.length; i++)
            try
            {
                Object obj = arrayList_.get(i);
                result[i] = String.valueOf(obj);
            }
            catch(Exception e) { }
        return result;
    }

    public List arrayList_;
}
