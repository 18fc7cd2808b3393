/*
 * Writes the field layout that GeofenceUtils reads back. Each non-null value gets a long-form
 * header with a zero size placeholder, then its payload, and then finishObjectHeader patches in
 * the payload length; null values write nothing. The class also holds a lenient %s formatter used
 * for index error messages, a URL opener, and a client factory hook whose default throws.
 */
package geofence.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.fendatix.timerec.plugin9.ui.GeofenceSupportMainActivity;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import v.g_2;
import v.h_2;

import w.l;

public abstract class ParcelWriter {

    /**
     * Any exception from starting the view intent, such as there being no app to handle it,
     * becomes a short toast instead of propagating.
     */
    public static void openUrl(GeofenceSupportMainActivity activity, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "Cannot open web browser", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Because a null value writes no header, the reader never meets this field id.
     * beginObjectHeader and finishObjectHeader must bracket the payload in this order for the size
     * to be correct.
     */
    public static void writeParcelable(Parcel parcel, int fieldId, Parcelable value, int flags) {
        if (value == null) {
            return;
        }
        int start = beginObjectHeader(parcel, fieldId);
        value.writeToParcel(parcel, flags);
        finishObjectHeader(parcel, start);
    }

    public static void writeString(Parcel parcel, int fieldId, String value) {
        if (value == null) {
            return;
        }
        int start = beginObjectHeader(parcel, fieldId);
        parcel.writeString(value);
        finishObjectHeader(parcel, start);
    }


    /**
     * Payload is the element count followed by one entry per element: 0 for null, otherwise a
     * length int and the element's bytes.
     */
    public static void writeTypedArray(Parcel parcel, int fieldId, Parcelable[] values, int flags) {
        if (values == null) {
            return;
        }
        int start = beginObjectHeader(parcel, fieldId);
        int length = values.length;
        parcel.writeInt(length);
        for (int i = 0; i < length; i++) {
            Parcelable parcelable = values[i];
            if (parcelable == null) {
                parcel.writeInt(0);
            } else {
                // A 1 is written as a placeholder and overwritten with the element's byte length
                // after writeToParcel. The position then returns to the element's end so the next
                // element follows it.
                int lengthPosition = parcel.dataPosition();
                parcel.writeInt(1);
                int elementStart = parcel.dataPosition();
                parcelable.writeToParcel(parcel, flags);
                int elementEnd = parcel.dataPosition();
                parcel.setDataPosition(lengthPosition);
                parcel.writeInt(elementEnd - elementStart);
                parcel.setDataPosition(elementEnd);
            }
        }
        finishObjectHeader(parcel, start);
    }

    /**
     * Same layout as writeTypedArray, but every element is written with flags 0, and an item that
     * is not Parcelable throws ClassCastException.
     */
    public static void writeTypedList(Parcel parcel, int fieldId, List values) {
        int i = 0;
        if (values == null) {
            return;
        }
        int start = beginObjectHeader(parcel, fieldId);
        int size = values.size();
        parcel.writeInt(size);
        while (i < size) {
            Parcelable parcelable = (Parcelable) values.get(i);
            if (parcelable == null) {
                parcel.writeInt(0);
            } else {
                int lengthPosition = parcel.dataPosition();
                parcel.writeInt(1);
                int elementStart = parcel.dataPosition();
                parcelable.writeToParcel(parcel, 0);
                int elementEnd = parcel.dataPosition();
                parcel.setDataPosition(lengthPosition);
                parcel.writeInt(elementEnd - elementStart);
                parcel.setDataPosition(elementEnd);
            }
            i++;
        }
        finishObjectHeader(parcel, start);
    }

    /**
     * Returns the payload start, just past the placeholder: called at position 0, the header int
     * lands at 0, the placeholder at 4, and 8 is returned.
     */
    public static int beginObjectHeader(Parcel parcel, int fieldId) {
        // size marker 0xffff, the real size is written later by finishObjectHeader
        parcel.writeInt(0xFFFF0000 | fieldId);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /**
     * Only the exact %s counts as a placeholder, and the caller's args array is overwritten with
     * the string forms. A placeholder with no argument left stays literal, and extra arguments go
     * in brackets: format("%s and %s", "a") gives "a and %s", and format("x %s", 1, 2) gives "x 1
     * [2]".
     */
    public static String format(String template, Object... args) {
        // convert every argument to a string first, tolerating a failing toString()
        for (int index = 0; index < args.length; index++) {
            Object o = args[index];
            String text;
            if (o == null) {
                text = "null";
            } else {
                try {
                    text = o.toString();
                } catch (Exception e) {
                    // Default toString() behavior - see Object.toString()
                    String objectToString =
                            o.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(o));
                    Logger.getLogger("com.google.common.base.Strings")
                            .logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString",
                                    "Exception during lenientFormat for " + objectToString, e);
                    // A throwing toString is logged and replaced by the class name, identity hash
                    // and exception class, so one bad argument never makes formatting fail.
                    text = "<" + objectToString + " threw " + e.getClass().getName() + ">";
                }
            }
            args[index] = text;
        }

        // start substituting the arguments into the '%s' placeholders
        StringBuilder builder = new StringBuilder(template.length() + 16 * args.length);
        int templateStart = 0;
        int i = 0;
        while (i < args.length) {
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(args[i++]);
            templateStart = placeholderStart + 2;
        }
        builder.append(template, templateStart, template.length());

        // if we run out of placeholders, append the extra args in square braces
        if (i < args.length) {
            builder.append(" [");
            builder.append(args[i++]);
            while (i < args.length) {
                builder.append(", ");
                builder.append(args[i++]);
            }
            builder.append(']');
        }

        return builder.toString();
    }

    /**
     * Continuing the example: a 12-byte payload after start 8 ends at 20, so 12 is written at
     * position 4 and the position returns to 20. start must be the value beginObjectHeader
     * returned.
     */
    public static void finishObjectHeader(Parcel parcel, int start) {
        int dataPosition = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(dataPosition - start);
        parcel.setDataPosition(dataPosition);
    }

    /**
     * This writes only a header with no payload, and readers take size as the size of the payload
     * that follows. Both values must fit in 16 bits: fieldId=3 and size=4 give 0x00040003.
     */
    public static void writeIntWithShort(Parcel parcel, int fieldId, int size) {
        // field id in the low 16 bits, size in the high 16 bits
        parcel.writeInt((size << 16) | fieldId);
    }



    /**
     * Both listeners are cast to l before delegating, and createClient must be overridden because
     * its default throws UnsupportedOperationException.
     */
    public v.c_2 buildClient(Context ctx, Looper looper, x.c_2 clientKey, Object apiOptions, g_2 callbacks, h_2 connectionFailedListener) {
        return createClient(ctx, looper, clientKey, apiOptions, (l) callbacks, (l) connectionFailedListener);
    }

    public v.c_2 createClient(Context ctx, Looper looper, x.c_2 clientKey, Object apiOptions, l callbacks, l connectionFailedListener) {
        throw new UnsupportedOperationException("buildClient must be implemented");
    }
}
