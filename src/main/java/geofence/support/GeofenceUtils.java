/*
 * Reads a field-based binary layout from Parcels. Each field begins with an int holding a field id
 * in the low 16 bits and a payload size in the high 16 bits, or the marker 0xFFFF meaning the size
 * follows in the next int. readObjectHeader opens an object and returns its end offset. Each
 * reader calls readSize and then repositions to start plus size, and ensureAtEnd confirms the end
 * was reached. Beside this sit location permission checks, a file-backed debug logger, an error
 * broadcast to owner apps, and index checks whose messages come from ParcelWriter.format.
 */
package geofence.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.i_2;

import futures.FutureState;
import futures.ListenerNode;
import futures.Waiter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.reflect.KClass;

public abstract class GeofenceUtils {

    /**
     * Prefixes the message with the local time as month-day hour:minute:second and puts each extra
     * argument in its own brackets, so buildLogMessage("scan", 2, null) ends with "scan [2]
     * [null]".
     */
    public static StringBuilder buildLogMessage(String s, Object... objects) {
        final String d = new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date());
        final StringBuilder sb = new StringBuilder(d);
        sb.append(": ").append(s);
        for (int i = 0; i < objects.length; i++) {
            sb.append(" [").append(objects[i]).append("]");
        }
        return sb;
    }

    /**
     * A zero-size field returns null and nothing is created. start is taken after readSize, which
     * for a long-form header has already consumed the extra size int. After the creator runs, the
     * position jumps to start plus size, so bytes the creator left unread are skipped.
     */
    public static Parcelable readParcelable(Parcel parcel, int header, Parcelable.Creator creator) {
        final int size = readSize(parcel, header);
        final int start = parcel.dataPosition();
        if (size == 0){
            return null;
        }
        Parcelable parcelable = (Parcelable) creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return parcelable;
    }

    /**
     * Stays null until the first debugLog call loads the preference. After that the loaded value
     * is kept for the process, so later preference changes are not seen unless this field is
     * reset.
     */
    public static Boolean debugLogEnabled;

    /**
     * Same pattern as readParcelable: zero size gives null, and the final reposition keeps the
     * parcel aligned to the next field whatever readString consumed.
     */
    public static String readString(Parcel parcel, int header) {
        final int size = readSize(parcel, header);
        final int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        String readString = parcel.readString();
        parcel.setDataPosition(start + size);
        return readString;
    }

    public static Object[] readTypedArray(Parcel parcel, int header, Parcelable.Creator creator) {
        final int size = readSize(parcel, header);
        final int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        Object[] array = parcel.createTypedArray(creator);
        parcel.setDataPosition(start + size);
        return array;
    }

    public static ArrayList readTypedList(Parcel parcel, int header, Parcelable.Creator creator) {
        final int size = readSize(parcel, header);
        final int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        ArrayList list = parcel.createTypedArrayList(creator);
        parcel.setDataPosition(start + size);
        return list;
    }

    /**
     * Any difference from the end offset returned by readObjectHeader, whether short of it or past
     * it, raises a ParseException.
     */
    public static void ensureAtEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new ParseException("Overread allowed size end=" + end, parcel);
        }
    }

    /**
     * Maps a primitive to its boxed class, for example int to Integer and void to Void, and
     * returns any non-primitive class unchanged. The cast requires the KClass to also be a
     * ClassBasedDeclarationContainer, otherwise it throws ClassCastException.
     */
    public static final Class getWrapperClass(KClass kClass) {
        Class type = ((ClassBasedDeclarationContainer) kClass).getJClass();
        if (type.isPrimitive()) {
            switch (type.getName()) {
                case "int":  return Integer.class;
                case "void": return Void.class;
                case "byte": return Byte.class;
                case "float": return Float.class;
                case "short": return Short.class;
                case "long": return Long.class;
                case "double": return Double.class;
                case "boolean": return Boolean.class;
                case "char": return Character.class;
            }
        }
        return type;
    }

    /**
     * Coarse and fine location are always required. The background permission is checked only when
     * the build flag is set, and && skips that check once the first one fails.
     */
    public static boolean hasLocationPermissions(Context ctx) {
        if (!LocationPermissions.backgroundLocationEnabled) {
            return checkPermissions(ctx, LocationPermissions.locationPermissions);
        }
        return checkPermissions(ctx, LocationPermissions.locationPermissions)
                && checkPermissions(ctx, LocationPermissions.backgroundLocationPermissions);
    }

    public static void notifyObservers(List list, LifecycleOwner owner, Lifecycle.Event event, i_2 target) {
        if ( list != null) {
            int i = list.size() - 1;
            if (i >= 0) {
                ((androidx.lifecycle.a_2) list.get(i)).getClass();
                throw null;
            }
        }
    }

    /**
     * The loop returns false at the first missing permission, and an empty array counts as
     * granted.
     */
    public static boolean checkPermissions(Context ctx, String[] permissions) {
        final int length = permissions.length;
        for (int i = 0; i < length; i++) {
            if (ctx.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: header 0x00040003 gives size 4 and reads nothing more, while 0xFFFF0003 consumes
     * the next int as the size. The parcel advances only in the second case, so callers must
     * record their start position after this call.
     */
    public static int readSize(Parcel parcel, int header) {
        // a size of 0xffff in the header means the real size follows as a separate int
        if ((header & 0xFFFF0000) != 0xFFFF0000) {
            return (header >> 16) & 0x0000FFFF;
        }
        return parcel.readInt();
    }

    /**
     * Sends an explicit broadcast, carrying the resolved error text, to each owner package whose
     * stored registration time is later than the estimated boot time. Keys of the owners
     * preferences are package names, and each value must be stored as a long for getLong to read
     * it.
     */
    public static void sendGeofenceError(Context ctx, int errorTextId, int reasonId) {
        final String errorText = ctx.getString(errorTextId);
        final SharedPreferences owners = ctx.getSharedPreferences("owners", Context.MODE_PRIVATE);
        ctx.getSharedPreferences("geofences", Context.MODE_PRIVATE);
        ctx.getSharedPreferences("debugstore", Context.MODE_PRIVATE);

        // notify owner apps registered since the last boot
        ArrayList<String> receivers = new ArrayList<String>();
        // Estimated boot time: with currentTimeMillis 1,000,000 and elapsedRealtime 400,000 this
        // is 600,000. An owner stamped 650,000 is notified, and one stamped 500,000, from before
        // the last boot, is not.
        long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        Map<String, ?> ownerBatch = owners.getAll();
        for (String key : ownerBatch.keySet()) {
            long timestamp = owners.getLong(key, 0);
            if (timestamp > bootTime) {
                receivers.add(key);
            }
        }
        for (String key : receivers) {
            // The component names a fixed class inside each owner package, so only that class gets
            // the intent, carrying error code -2 and the caller's reason id.
            final Intent responseIntent = new Intent();
            responseIntent.setComponent(new ComponentName(key, "com.fendatix.timerecording.PublicServices"));
            responseIntent.setAction("com.fendatix.timerecording.GEOFENCE_TRANSITION_EVENT");
            responseIntent.putExtra("com.fendatix.timerec.plugin9.TRANSITION_ERROR_CODE", -2);
            responseIntent.putExtra("com.fendatix.timerec.plugin9.TRANSITION_ERROR_EXTRA_TEXT", errorText);
            responseIntent.putExtra("com.fendatix.timerec.plugin9.TRANSITION_ERROR_REASON_ID", reasonId);
            ctx.sendBroadcast(responseIntent);
        }
    }

    /**
     * For a long-form header readSize first consumes the size int, so the skip starts right after
     * it.
     */
    public static  void skipUnknownField(Parcel parcel, int header) {
        final int fieldSize = readSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + fieldSize);
    }

    /**
     * readSize runs before the check on the low 16 bits, so a long-form size int is consumed even
     * when that check then fails. end < start catches an int overflow or a negative size, and end
     * beyond dataSize catches a truncated parcel.
     */
    public static int readObjectHeader(Parcel parcel) {
        final int value = parcel.readInt();
        final int size = readSize(parcel, value);
        final int start = parcel.dataPosition();
        if ((65535 & value) != 20293) {
            throw new ParseException("Expected object header. Got 0x".concat(String.valueOf(Integer.toHexString(value))), parcel);
        }
        final int end = start + size;
        if (end < start || end > parcel.dataSize()) {
            throw new ParseException("Size read is invalid start=" + start + " end=" + end, parcel);
        }
        return end;
    }

    /**
     * The size must be exactly 4, which a long-form header declaring 4 also satisfies, and any
     * nonzero int reads as true.
     */
    public static boolean readBoolean(Parcel parcel, int header) {
        enforceSize(parcel, header, 4);
        return parcel.readInt() != 0;
    }

    public static int readInt(Parcel parcel, int header) {
        enforceSize(parcel, header, 4);
        return parcel.readInt();
    }
    /**
     * The class lock keeps writers in this process from interleaving. Once the file reaches
     * 102,400 bytes the append flag turns false, so the file is truncated and restarted with this
     * line. Any Throwable is caught and dropped, so logging never throws to the caller.
     */
    public static void debugLog(Context ctx, String s, Object... objects) {
        if (debugLogEnabled == null) {
            debugLogEnabled = ctx.getSharedPreferences("globalprefs", Context.MODE_PRIVATE).getBoolean("DEBUG_LOGFILE_ENABLED", false);
        }
        if (debugLogEnabled != null && debugLogEnabled) {
            synchronized (GeofenceUtils.class) {
                try {
                    final File logFile = new File(ctx.getExternalFilesDir(null), "debug.txt");
                    final StringBuilder line = buildLogMessage(s, objects);
                    line.append("\n");
                    try (FileOutputStream fileOutputStream = new FileOutputStream(logFile, logFile.length() < 100*1024)) {
                        fileOutputStream.write(line.toString().getBytes());
                        fileOutputStream.flush();
                    }
                    System.err.println("GeofencePlugin: " + line.toString());
                } catch (Throwable t) { }
            }
         }
    }

    public static void enforceSize(Parcel parcel, int header, int expectedSize) {
        final int size = readSize(parcel, header);
        if (size != expectedSize) {
            throw new ParseException("Expected size " + expectedSize + " got " + size + " (0x" + Integer.toHexString(size) + ")", parcel);
        }
    }

    /**
     * Accepts 0 <= index < size. Index 3 with size 3 gives "index (3) must be less than size (3)".
     * A negative size is reported only when index is not negative.
     */
    public static void checkIndex(int index, int size) {
        if (index < 0 || index >= size) {
            String message;
            if (index < 0) {
                message = ParcelWriter.format("%s (%s) must not be negative", "index", index);
            } else if (size < 0) {
                throw new IllegalArgumentException("negative size: " + size);
            } else { // index >= size
                message = ParcelWriter.format("%s (%s) must be less than size (%s)", "index", index, size);
            }
            throw new IndexOutOfBoundsException(message);
        }
    }

    /**
     * Accepts 0 <= from <= to <= arrayLength. The message blames the start if it is out of range,
     * then an out-of-range end, and otherwise the ordering: from 2, to 1, length 5 gives "end
     * index (1) must not be less than start index (2)".
     */
    public static void checkFromToIndex(int from, int to, int arrayLength) {
        if (from < 0 || to < from || to > arrayLength) {
            String message;
            if (from < 0 || from > arrayLength) {
                message = badPositionMessage(from, arrayLength, "start index");
            } else { // from is valid: must be to that's the problem
                message = (to < 0 || to > arrayLength)
                        ? badPositionMessage(to, arrayLength, "end index")
                        : ParcelWriter.format("end index (%s) must not be less than start index (%s)", to, from);
            }
            throw new IndexOutOfBoundsException(message);
        }
    }

    /**
     * Here a position equal to size is valid, so the message says greater than, and a negative
     * size throws instead of returning a message.
     */
    public static String badPositionMessage(int index, int size, String desc) {
        if (index < 0) {
            return ParcelWriter.format("%s (%s) must not be negative", desc, index);
        } else if (size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        } else { // index > size
            return ParcelWriter.format("%s (%s) must not be greater than size (%s)", desc, index, size);
        }
    }

    /**
     * These five abstract operations on FutureState and Waiter objects have no body in this class,
     * so a concrete subclass must supply all of them.
     */
    public abstract boolean compareAndSetEntry(FutureState owner, ListenerNode entry);

    public abstract boolean compareAndSetValue(FutureState owner, Object expected, Object update);

    public abstract boolean compareAndSetNode(FutureState owner, Waiter expected, Waiter update);

    public abstract void setNext(Waiter node, Waiter next);

    public abstract void setThread(Waiter node, Thread thread);

}
