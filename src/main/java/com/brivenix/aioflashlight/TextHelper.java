/*
 * Static helpers, each a one-expression wrapper. Most build strings by appending their arguments
 * in order, either to a StringBuilder (pre-sized by capacity where given) or with +. The rest do
 * small arithmetic, set a button's state, log, read a styled integer, or unwrap a binder from a
 * Parcel. None keeps state, and MainActivity.interpolateBlink relies on scaledOffset for its
 * linear blend.
 */
package com.brivenix.aioflashlight;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.util.Log;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.google.android.gms.dynamic.IObjectWrapper;

import org.xmlpull.v1.XmlPullParser;

public class TextHelper {

    /**
     * capacity only pre-sizes the builder, and the result is the four values appended in order
     * with ints in decimal: ("a", 1, "b", 2) gives "a1b2".
     */
    public static String concatMixed5(int capacity, String first, int second, String third, int fourth) {
        return new StringBuilder(capacity).append(first).append(second).append(third).append(fourth).toString();
    }

    public static String concatWithCapacity2(int capacity, String first, String second) {
        return new StringBuilder(capacity).append(first).append(second).toString();
    }

    /**
     * The angles are summed in radians before the sine is taken, so (π/2, 0) and (0, π/2) both
     * give 1.
     */
    public static double absSinSum(double first, double second) {
        return Math.abs(Math.sin(first + second));
    }

    public static String concatWithCapacity3(int capacity, String first, String second, String third) {
        return new StringBuilder(capacity).append(first).append(second).append(third).toString();
    }

    public static String concatWithCapacity4(int capacity, String first, String second, String third, String fourth) {
        return new StringBuilder(capacity).append(first).append(second).append(third).append(fourth).toString();
    }

    public static String concatStringInt(String text, int number) {
        return text + number;
    }

    /**
     * Changes the caller's builder as a side effect and returns its whole contents, not just the
     * new char. An index outside text throws StringIndexOutOfBoundsException.
     */
    public static String appendCharAt(String text, int index, StringBuilder builder) {
        builder.append(text.charAt(index));
        return builder.toString();
    }

    public static String concatWithFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String concatStrings(String first, String second) {
        return first + second;
    }

    public static String concatThreeStrings(String first, String second, String third) {
        return first + second + third;
    }

    public static String appendIntAndString(StringBuilder builder, int number, String text) {
        builder.append(number);
        builder.append(text);
        return builder.toString();
    }

    public static String appendTwoStrings(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * Multiplies before dividing, with integer division, so (7, 3, 2, 1) gives 21 / 2 + 1 = 11.
     * The product can overflow int before the division happens.
     */
    public static int scaleAndOffsetInt(int value, int multiplier, int divisor, int offset) {
        return value * multiplier / divisor + offset;
    }

    public static String appendPositionDescription(XmlPullParser parser, StringBuilder builder, String suffix) {
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }

    public static StringBuilder newBuilderMixed5(int capacity, String first, int second, String third, int fourth) {
        return new StringBuilder(capacity).append(first).append(second).append(third).append(fourth);
    }

    public static StringBuilder newBuilderFour(int capacity, String first, String second, String third, String fourth) {
        return new StringBuilder(capacity).append(first).append(second).append(third).append(fourth);
    }

    public static StringBuilder newBuilderFrom(String text) {
        return new StringBuilder().append(text);
    }

    public static void setButtonState(ImageButton button, boolean enabled, int visibility, int imageRes) {
        button.setEnabled(enabled);
        button.setVisibility(visibility);
        button.setImageResource(imageRes);
    }

    /**
     * Appends to the caller's builder before logging, so the builder's contents grow with each
     * call.
     */
    public static void logFragment(StringBuilder builder, Fragment fragment, String tag) {
        builder.append(fragment);
        Log.d(tag, builder.toString());
    }

    /**
     * The resource integer is looked up even when the attribute is present, because Java evaluates
     * the default argument first.
     */
    public static int getIntegerOrDefault(Context context, int defaultRes, TypedArray typedArray, int index) {
        return typedArray.getInteger(index, context.getResources().getInteger(defaultRes));
    }

    /**
     * String.valueOf turns a null text into "null", so a null text counts as length 4.
     */
    public static int lengthPlus(String text, int extra) {
        return String.valueOf(text).length() + extra;
    }

    /**
     * The parcel is recycled after the binder is read, so the caller must not use it afterwards.
     */
    public static IObjectWrapper unwrapBinder(Parcel parcel) {
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    public static String newBuilderStringInt(int capacity, String text, int number) {
        return new StringBuilder(capacity).append(text).append(number).toString();
    }

    /**
     * With scale in 0..1 the result moves from offset toward value; interpolateBlink passes (300,
     * 1000, 0.5, 1000) and gets 650.
     */
    public static float scaledOffset(float value, float subtrahend, float scale, float offset) {
        return (value - subtrahend) * scale + offset;
    }

}
