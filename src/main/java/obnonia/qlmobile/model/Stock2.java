/*
 * Wraps an array of FieldStyle objects, one per column, and parcels it as a whole, leaving each
 * element to FieldStyle's own parcel code.
 */
package obnonia.qlmobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class Stock2 implements Parcelable {

	private FieldStyle[] fields;

	public FieldStyle[] getFields() {
		return fields;
	}

	public void setFields(FieldStyle[] fields) {
		this.fields = fields;
	}

	/**
	 * Every slot starts null until callers fill it through getFields or setFields.
	 */
	public Stock2(int colCount) {
		fields = new FieldStyle[colCount];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeParcelableArray(fields, flags);

	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Stock2 createFromParcel(Parcel in) {
			return new Stock2(in);
		}

		public Stock2[] newArray(int size) {
			return new Stock2[size];
		}
	};

	public Stock2(Parcel in) {

		Parcelable[] read = in.readParcelableArray(getClass().getClassLoader());
		// readParcelableArray yields Parcelable[], so copyOf with FieldStyle[].class converts it
		// to the typed array; any element of another class throws ArrayStoreException.
		fields = Arrays.copyOf(read, read.length, FieldStyle[].class);

	}

}
