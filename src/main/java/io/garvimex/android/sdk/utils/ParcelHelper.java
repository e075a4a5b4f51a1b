package io.garvimex.android.sdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import io.garvimex.android.sdk.utils.map.MapParcelerReader;
import io.garvimex.android.sdk.utils.map.MapParcelerWriter;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ParcelHelper {
	private static final byte NULL = -1;
	private static final byte NOT_NULL = 1;

	protected ParcelHelper() {
	}

	/**
	 * Syntax helper for UUID in order to write them to a {@link android.os.Parcel}
	 *
	 * @param out  The Parcel in which the object have to be write
	 * @param uuid UUID to be written in the parcel
	 */
	public static void writeUUID(Parcel out, UUID uuid) {
		// A null parcel writes nothing at all, not even the marker, and the matching read on a
		// null parcel returns null.
		if (out == null) {
			return;
		}
		// Every nullable value is preceded by a marker byte, NOT_NULL (1) or NULL (-1), and the
		// payload follows only when the value is not null. Reads must happen in exactly the same
		// order and with the same helpers as the writes, or every later field is misread.
		out.writeByte((null != uuid) ? NOT_NULL : NULL);
		if (null != uuid) {
			out.writeString(uuid.toString());
		}
	}

	/**
	 * Syntax helper for UUID in order to read and construction the object
	 *
	 * @param in Parcel to read, the pointer needs to be(!) at the UUID
	 * @return UUID read in the parcel
	 */
	public static UUID readUUID(Parcel in) {
		if (in == null) {
			return null;
		}
		// Any marker other than NOT_NULL reads as null and consumes no payload.
		return (in.readByte() == NOT_NULL) ? UUID.fromString(in.readString()) : null;
	}

	/**
	 * Syntax helper for Boolean in order to write them to a {@link android.os.Parcel}
	 *
	 * @param out      The Parcel in which the object have to be write
	 * @param sboolean Boolean to be written in the parcel
	 */
	public static void writeBoolean(Parcel out, Boolean sboolean) {
		if (out == null) {
			return;
		}
		out.writeByte((null != sboolean) ? NOT_NULL : NULL);
		if (null != sboolean) {
			out.writeByte(sboolean ? (byte) 1 : (byte) 0);
		}
	}

	/**
	 * Syntax helper for boolean in order to read and construction the object
	 *
	 * @param in Parcel to read, the pointer needs to be(!) at the boolean
	 * @return boolean read in the parcel
	 */
	public static Boolean readBoolean(Parcel in) {
		if (in == null) {
			return null;
		}
		return (in.readByte() == NOT_NULL) ? (in.readByte() == 1) : null;
	}

	/**
	 * Syntax helper for Long in order to write them to a {@link android.os.Parcel}
	 *
	 * @param out  The Parcel in which the object have to be write
	 * @param slong Long to be written in the parcel
	 */
	public static void writeLong(Parcel out, Long slong) {
		if (out == null) {
			return;
		}
		out.writeByte((null != slong) ? NOT_NULL : NULL);
		if (null != slong) {
			out.writeLong(slong);
		}
	}

	/**
	 * Syntax helper for Long in order to read and construction the object
	 *
	 * @param in Parcel to read, the pointer needs to be(!) at the Long
	 * @return Long read in the parcel
	 */
	public static Long readLong(Parcel in) {
		if (in == null) {
			return null;
		}
		return (in.readByte() == NOT_NULL) ? in.readLong() : null;
	}

	/**
	 * Syntax helper for Integer in order to write them to a {@link android.os.Parcel}
	 *
	 * @param out  The Parcel in which the object have to be write
	 * @param sint sint to be written in the parcel
	 */
	public static void writeInt(Parcel out, Integer sint) {
		if (out == null) {
			return;
		}
		out.writeByte((null != sint) ? NOT_NULL : NULL);
		if (null != sint) {
			out.writeInt(sint);
		}
	}

	/**
	 * Syntax helper for sint in order to read and construction the object
	 *
	 * @param in Parcel to read, the pointer needs to be(!) at the sint
	 * @return sint read in the parcel
	 */
	public static Integer readInt(Parcel in) {
		if (in == null) {
			return null;
		}
		return (in.readByte() == NOT_NULL) ? in.readInt() : null;
	}

	/**
	 * Syntax helper for Short in order to write them to a {@link android.os.Parcel}
	 *
	 * @param out The Parcel in which the object have to be write
	 * @param sshort Short to be written in the parcel
	 */
	public static void writeShort(Parcel out, Short sshort) {
		if (out == null) {
			return;
		}
		out.writeByte((null != sshort) ? NOT_NULL : NULL);
		if (null != sshort) {
			// A short is stored as a full int and narrowed back on read, so the value round-trips
			// unchanged while it stays in short range.
			out.writeInt(sshort);
		}
	}

	/**
	 * Syntax helper for Short in order to read and construction the object
	 *
	 * @param in Parcel to read, the pointer needs to be(!) at the short
	 * @return Short read in the parcel
	 */
	public static Short readShort(Parcel in) {
		if (in == null) {
			return null;
		}
		// The cast drops high bits only if the int was not written by writeShort.
		return (in.readByte() == NOT_NULL) ? (short) in.readInt() : null;
	}

	/**
	 * Syntax helper for String in order to write them to a {@link android.os.Parcel}
	 *
	 * @param out The Parcel in which the object have to be write
	 * @param s String to be written in the parcel
	 */
	public static void writeString(Parcel out, String s) {
		if (out == null) {
			return;
		}
		out.writeByte((null != s) ? NOT_NULL : NULL);
		if (null != s) {
			out.writeString(s);
		}
	}

	/**
	 * Syntax helper for String in order to read and construction the object
	 *
	 * @param in Parcel to read, the pointer needs to be(!) at the string
	 * @return String read in the parcel
	 */
	public static String readString(Parcel in) {
		if (in == null) {
			return null;
		}
		return (in.readByte() == NOT_NULL) ? in.readString() : null;
	}

	/**
	 * Syntax helper for List in order to write them to a {@link android.os.Parcel}
	 *
	 * @param out     The Parcel in which the object have to be write
	 * @param objects List of objects to be written in the parcel
	 */
	@SuppressWarnings("rawtypes")
	public static void writeList(Parcel out, List objects) {
		if (out == null) {
			return;
		}
		out.writeByte((null != objects) ? NOT_NULL : NULL);
		if (null != objects) {
			out.writeList(objects);
		}
	}

	/**
	 * Syntax helper for List in order to read and construction the object
	 *
	 * @param in Parcel to read, the pointer needs to be(!) at the list
	 * @return List of objects read in the parcel
	 */
	public static <T> List<T> readList(Parcel in) {
		if (in == null) {
			return null;
		}
		if (in.readByte() == NOT_NULL) {
			final List<T> list = new ArrayList<>();
			// A null class loader is passed, so elements needing an application class loader may
			// fail to load.
			in.readList(list, null);
			return list;
		}
		return null;
	}

	/**
	 * Syntax helper for Typed List in order to write them to a {@link android.os.Parcel}
	 *
	 * @param out     The Parcel in which the object have to be write
	 * @param objects List of objects to be written in the parcel
	 */
	public static <T extends Parcelable> void writeTypedList(Parcel out, List<T> objects) {
		if (out == null) {
			return;
		}
		out.writeByte((null != objects) ? NOT_NULL : NULL);
		if (null != objects) {
			out.writeTypedList(objects);
		}
	}

	/**
	 * Syntax helper for Typed List in order to read and construction the object
	 *
	 * @param in
	 *            Parcel to read, the pointer needs to be(!) at the list
	 * @param creator
	 *            Creator to be send as reader
	 *
	 * @return List of objects read in the parcel
	 */
	public static <T extends Parcelable> List<T> readTypedList(Parcel in, Parcelable.Creator<T> creator) {
		if (in == null) {
			return null;
		}
		List<T> ts = null;
		if (in.readByte() == NOT_NULL) {
			ts = new ArrayList<>();
			// A list written empty reads back as an empty list, while a null list reads back as
			// null.
			in.readTypedList(ts, creator);
		}
		return ts;
	}

	/**
	 * Syntax helper for {@link java.util.Date} in order to write them to a {@link android.os.Parcel}
	 *
	 * @param out  The Parcel in which the object have to be write
	 * @param sdate Date to be written in the parcel
	 */
	public static void writeDate(Parcel out, Date sdate) {
		if (out == null) {
			return;
		}
		out.writeByte((null != sdate) ? NOT_NULL : NULL);
		if (null != sdate) {
			// A date is stored as epoch milliseconds, so only millisecond precision survives the
			// round trip.
			out.writeLong(sdate.getTime());
		}
	}

	/**
	 * Syntax helper for {@link java.util.Date} in order to read and construction the object
	 *
	 * @param in Parcel to read, the pointer needs to be(!) at the date
	 * @return Date read in the parcel
	 */
	public static Date readDate(Parcel in) {
		if (in == null) {
			return null;
		}
		return (in.readByte() == NOT_NULL) ? new Date(in.readLong()) : null;
	}

	/**
	 * Syntax helper for {@link java.lang.Enum} in order to write them to a {@link android.os.Parcel}
	 *
	 * @param out The Parcel in which the object have to be write
	 * @param e Enum to be written in the parcel
	 */
	public static void writeEnum(Parcel out, Enum<?> e) {
		if (out == null) {
			return;
		}
		out.writeByte((null != e) ? NOT_NULL : NULL);
		if (null != e) {
			// An enum is stored by name, not by ordinal, so reordering constants is compatible,
			// but renaming one makes the reader return null.
			out.writeString(e.name());
		}
	}

	/**
	 * Syntax helper for Enum in order to read and construction the object
	 *
	 * @param in Parcel to read, the pointer needs to be(!) at the Enum
	 * @param clazz Class of the Enum, the enum in parcel should be instance of the class T
	 * @param <T> Subclass of Enum
	 * @return Constant of ENUM read in the parcel
	 */
	public static <T extends Enum<T>> T readEnum(Parcel in, Class<T> clazz) {
		if (in == null) {
			return null;
		}
		if (in.readByte() == NOT_NULL) {
			try {
				// A name that no longer exists in the enum, or a null string, yields null instead
				// of throwing. The string has already been consumed, so the parcel stays aligned.
				return Enum.valueOf(clazz, in.readString());
			} catch (NullPointerException | IllegalArgumentException e) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Syntax helper for {@link android.os.Parcelable} in order to write them to a {@link android.os.Parcel}
	 *
	 * @param out     The Parcel in which the object have to be write
	 * @param object  Parcelable to be written in the parcel
	 * @param flags {@see Parcelable#writeToParcel}
	 */
	public static <T extends Parcelable> void writeParcelable(Parcel out, T object, int flags) {
		if (out == null) {
			return;
		}
		out.writeByte((object != null) ? NOT_NULL : NULL);
		if (object != null) {
			out.writeParcelable(object, flags);
		}
	}

	/**
	 * Syntax helper for {@link android.os.Parcelable} in order to read and construction the object
	 *
	 * @param in    Parcel to read, the pointer needs to be(!) at the parcelable
	 * @param clazz Class of the parcelable to readthe parcel
	 * @return Parcelable read in the parcel
	 */
	public static <T extends Parcelable> T readParcelable(Parcel in, Class<T> clazz) {
		if (in == null) {
			return null;
		}
		if (in.readByte() == NOT_NULL) {
			// The class loader of the expected class is used so that parcelables defined in the
			// application can be resolved.
			final ClassLoader loader = clazz.getClassLoader();
			return in.readParcelable(loader);
		} else {
			return null;
		}
	}

	/**
	 * Syntax helper for {@link java.util.Currency} in order to write them to a {@link android.os.Parcel}
	 *
	 * @param out The Parcel in which the object have to be write
	 * @param s Currency to be written in the parcel
	 */
	public static void writeCurrency(Parcel out, Currency s) {
		if (out == null) {
			return;
		}
		out.writeByte((null != s) ? NOT_NULL : NULL);
		if (null != s) {
			// The code is upper-cased with the English locale on both sides, so locale-specific
			// case rules cannot alter it.
			out.writeString(s.getCurrencyCode().toUpperCase(Locale.ENGLISH));
		}
	}

	/**
	 * Syntax helper for {@link java.util.Currency} in order to read and construction the object
	 *
	 * @param in Parcel to read, the pointer needs to be(!) at the currency
	 * @return Currency read in the parcel
	 */
	public static Currency readCurrency(Parcel in) {
		if (in == null) {
			return null;
		}
		// An unknown code makes Currency.getInstance throw an IllegalArgumentException, which is
		// not caught here.
		return (in.readByte() == NOT_NULL) ? Currency.getInstance(in.readString().toUpperCase(Locale.ENGLISH)) : null;
	}

	/**
	 * Syntax helper for {@link java.util.Map} in order to write them to a {@link android.os.Parcel}
	 *
	 * @param out         The Parcel in which the object have to be write
	 * @param map         Map to be written in the parcel
	 * @param flags       Flags for the writer of the value
	 * @param keyWriter   Function to write the generic of the key to the parcel
	 * @param valueWriter Function to write the generic of the value to the parcel
	 * @param <K>         Key class of the key of the Map
	 * @param <MK>        Class of the map key writer
	 * @param <V>         Key Class of the value
	 * @param <MV>        Class of the map value writer
	 */
	public static <K, MK extends MapParcelerWriter<K>, V, MV extends MapParcelerWriter<V>> void writeMap(Parcel out,
																										 Map<K, V> map, int flags, MK keyWriter, MV valueWriter) {
		if (out == null) {
			return;
		}
		out.writeByte((null != map) ? NOT_NULL : NULL);
		if (null != map) {
			// The entry count is written before the entries so the reader knows how many key and
			// value pairs to consume. Each key is written immediately before its value.
			out.writeInt(map.size());
			for (Map.Entry<K, V> entry : map.entrySet()) {
				keyWriter.write(out, entry.getKey(), flags);
				valueWriter.write(out, entry.getValue(), flags);
			}
		}
	}

	/**
	 * @param in          Parcel to read, the pointer needs to be(!) at the map
	 * @param keyReader   Function to read the generic of the key from the parcel
	 * @param valueReader Function to read the generic of the value from the parcel
	 * @param <K>         Key class of the key of the Map
	 * @param <MK>        Class of the map key reader
	 * @param <V>         Key Class of the value
	 * @param <MV>        Class of the map value reader
	 * @return Map read in the parcel
	 * @see ParcelHelper#writeMap
	 */
	public static <K, MK extends MapParcelerReader<K>, V, MV extends MapParcelerReader<V>> Map<K, V> readMap(Parcel in,
																											 MK keyReader, MV valueReader) {
		if (in == null) {
			return null;
		}
		if (in.readByte() == NOT_NULL) {
			final Map<K, V> map = new HashMap<>();
			// A zero count yields an empty map, not null, which is different from the NULL marker.
			final int length = in.readInt();
			for (int i = 0; i < length; i++) {
				// Entries are read back in written order into a HashMap. The writer's ordering is
				// lost, and duplicate keys keep the last value read.
				map.put(keyReader.read(in), valueReader.read(in));
			}
			return map;
		}
		return null;
	}
}
