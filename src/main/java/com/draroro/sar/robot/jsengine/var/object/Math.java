/*
 * Exposes math functions and constants to scripts through one shared object, and each method
 * forwards to java.lang.Math. Overloads cover each mix of long and double arguments, so whole and
 * fractional script numbers both find a match. ceil, floor and round return long, and for a long
 * input they return it unchanged. Trigonometric, exponential and root functions always return
 * double.
 */
package com.draroro.sar.robot.jsengine.var.object;

public class Math {

    private static volatile Math sThis;

    public static Math getInstance() {
        // Same double-checked creation as the other shared objects in this package, with the
        // volatile field publishing the finished instance.
        if (sThis == null) {
            synchronized (Math.class) {
                if (sThis == null) {
                    sThis = new Math();
                }
            }
        }

        return sThis;
    }

    public double random() {
        return java.lang.Math.random();
    }

    public double abs(double a) {
        return java.lang.Math.abs(a);
    }

    /**
     * The long widens to double before the call, so acos(2) gives NaN because 2 lies outside -1 to
     * 1.
     */
    public double acos(long a) {
        return java.lang.Math.acos(a);
    }

    public double asin(long a) {
        return java.lang.Math.asin(a);
    }

    public double atan(long a) {
        return java.lang.Math.atan(a);
    }

    public double atan2(long a, long b) {
        return java.lang.Math.atan2(a, b);
    }

    /**
     * The cast truncates the double result, so ceil(2.1) gives 3. A NaN input becomes 0, and
     * results beyond the long range clamp to Long.MAX_VALUE or Long.MIN_VALUE.
     */
    public long ceil(double a) {
        return (long) java.lang.Math.ceil(a);
    }

    public double cos(long a) {
        return java.lang.Math.cos(a);
    }

    public double exp(long a) {
        return java.lang.Math.exp(a);
    }

    /**
     * floor(-2.5) gives -3 as a long, and out-of-range doubles are clamped by the cast in the same
     * way as in ceil.
     */
    public long floor(double a) {
        return (long) java.lang.Math.floor(a);
    }

    /**
     * log(0) returns negative infinity and a negative argument returns NaN.
     */
    public double log(long a) {
        return java.lang.Math.log(a);
    }

    /**
     * Two longs give a long result, so max(3, 7) stays the integer 7.
     */
    public long max(long a, long b) {
        return java.lang.Math.max(a, b);
    }

    public long min(long a, long b) {
        return java.lang.Math.min(a, b);
    }

    /**
     * The result is double even for two longs, so pow(2, 10) gives 1024.0.
     */
    public double pow(long a, long b) {
        return java.lang.Math.pow(a, b);
    }

    /**
     * java.lang.Math.round already returns long and rounds halves upward: round(2.5) is 3 and
     * round(-2.5) is -2.
     */
    public long round(double a) {
        return java.lang.Math.round(a);
    }

    public double sin(long a) {
        return java.lang.Math.sin(a);
    }

    /**
     * A negative argument returns NaN.
     */
    public double sqrt(long a) {
        return java.lang.Math.sqrt(a);
    }

    public double tan(long a) {
        return java.lang.Math.tan(a);
    }


    /**
     * The constant is autoboxed to Double, and a getter-style name carries it.
     */
    public Double getE() {
        return java.lang.Math.E;
    }

    public Double getPI() {
        return java.lang.Math.PI;
    }



    /**
     * abs(Long.MIN_VALUE) stays negative because its positive value does not fit in a long.
     */
    public long abs(long a) {
        return java.lang.Math.abs(a);
    }

    public double acos(double a) {
        return java.lang.Math.acos(a);
    }

    public double asin(double a) {
        return java.lang.Math.asin(a);
    }

    public double atan(double a) {
        return java.lang.Math.atan(a);
    }

    public double atan2(long a, double b) {
        return java.lang.Math.atan2(a, b);
    }

    /**
     * A long is already whole, so ceil, floor and round return it unchanged.
     */
    public long ceil(long a) {
        return a;
    }

    public double cos(double a) {
        return java.lang.Math.cos(a);
    }

    public double exp(double a) {
        return java.lang.Math.exp(a);
    }

    public long floor(long a) {
        return a;
    }

    public double log(double a) {
        return java.lang.Math.log(a);
    }

    /**
     * The long widens to double before the comparison, so max(3, 2.5) gives 3.0 rather than a
     * long.
     */
    public double max(long a, double b) {
        return java.lang.Math.max(a, b);
    }

    public double min(long a, double b) {
        return java.lang.Math.min(a, b);
    }

    public double pow(long a, double b) {
        return java.lang.Math.pow(a, b);
    }

    public long round(long a) {
        return a;
    }

    public double sin(double a) {
        return java.lang.Math.sin(a);
    }

    public double sqrt(double a) {
        return java.lang.Math.sqrt(a);
    }

    public double tan(double a) {
        return java.lang.Math.tan(a);
    }

    public double atan2(double a, long b) {
        return java.lang.Math.atan2(a, b);
    }

    public double max(double a, long b) {
        return java.lang.Math.max(a, b);
    }

    public double min(double a, long b) {
        return java.lang.Math.min(a, b);
    }

    public double pow(double a, long b) {
        return java.lang.Math.pow(a, b);
    }

    public double atan2(double a, double b) {
        return java.lang.Math.atan2(a, b);
    }

    public double max(double a, double b) {
        return java.lang.Math.max(a, b);
    }

    public double min(double a, double b) {
        return java.lang.Math.min(a, b);
    }

    public double pow(double a, double b) {
        return java.lang.Math.pow(a, b);
    }



}
