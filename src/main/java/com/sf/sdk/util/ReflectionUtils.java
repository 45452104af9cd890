/*
 * Creates an object from a class name through its no-argument constructor; a missing class or any
 * construction failure prints the stack trace and returns null.
 */
package com.sf.sdk.util;

public abstract class ReflectionUtils {

    public static Object newInstance(String className) {
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
