/*
 * Holds display values for one column heading (text, color, size, width, alignment and sort type)
 * and can be parcelled. writeToParcel and the Parcel constructor handle the six values in the same
 * order, text first, so the two must always change together.
 */
package obnonia.qlmobile.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TableHeadStyle implements Parcelable {

	String text;
	int color;
	int size;
	int cellWidth;
	int align;
	int sortType;
	
	

	/**
	 * Package-private, so only code in this package can build an empty instance; text then stays
	 * null and every int stays 0.
	 */
	TableHeadStyle() {

	}

	public TableHeadStyle(String text, int color, int size, int cellWidth,
			int align, int sortType) {
		this.text = text;
		this.color = color;
		this.cellWidth = cellWidth;
		this.size = size;
		this.align = align;
		this.sortType = sortType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getCellWidth() {
		return cellWidth;
	}

	public void setCellWidth(int cellWidth) {
		this.cellWidth = cellWidth;
	}

	public int getAlign() {
		return align;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public int getSortType() {
		return sortType;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}
	
	/**
	 * Unlike FieldStyle.getCreator this is an instance method, but it returns the same static
	 * CREATOR.
	 */
	public Parcelable.Creator getCreator()
	{
	return CREATOR;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(text);
		dest.writeInt(color);
		dest.writeInt(size);
		dest.writeInt(cellWidth);
		dest.writeInt(align);
		dest.writeInt(sortType);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public TableHeadStyle createFromParcel(Parcel in) {
			return new TableHeadStyle(in);
		}

		public TableHeadStyle[] newArray(int size) {
			return new TableHeadStyle[size];
		}
	};

	/**
	 * Reads text, color, size, cellWidth, align and sortType, which is the writeToParcel order.
	 */
	public TableHeadStyle(Parcel in) {

		text = in.readString();
		color = in.readInt();
		size = in.readInt();
		cellWidth = in.readInt();
		align = in.readInt();
		sortType = in.readInt();

	}

}
