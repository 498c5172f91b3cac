/*
 * Carries style values for one field in one of two shapes: a tagLocalStockData reference with
 * width and alignment, or text with two colors, two sizes, width, alignment, background and sort
 * type. It is a Parcelable, so it can travel in a Parcel. writeToParcel writes ten values in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. The stock reference is never written, so an instance rebuilt from a Parcel always has a
 * null stock.
 */
package obnonia.qlmobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import obnonia.qlmobile.data.tagLocalStockData;

public class FieldStyle implements Parcelable {
	private tagLocalStockData stock;
	private int id;
	private String text;
	private int color1;
	private int color2;
	private int size1;
	private int size2;
	private int cellWidth;
	private int align;
	private int background;
	private int sortType;

	public tagLocalStockData getStock() {
		return stock;
	}

	public void setStock(tagLocalStockData stock) {
		this.stock = stock;
	}

	public int getBackground() {
		return background;
	}

	public void setBackground(int background) {
		this.background = background;
	}

	public FieldStyle() {

	}

	/**
	 * Leaves text null and every other int at 0 until a setter or setField fills them.
	 */
	public FieldStyle(tagLocalStockData stock, int cellWidth, int align) {
		this.stock = stock;
		this.cellWidth = cellWidth;
		this.align = align;
	}

	/**
	 * Sets every field except stock, which stays null.
	 */
	public FieldStyle(int id, String text, int color1, int color2, int size1,
			int size2, int cellWidth, int align, int background, int sortType) {
		this.id = id;
		this.text = text;
		this.color1 = color1;
		this.color2 = color2;
		this.size1 = size1;
		this.size2 = size2;
		this.cellWidth = cellWidth;
		this.align = align;
		this.background = background;
		this.sortType = sortType;
	}

	/**
	 * Overwrites only stock, cellWidth and align; text, colors, sizes, id and sortType keep
	 * whatever they held before, so a reused instance can mix both shapes.
	 */
	public void setField(tagLocalStockData stock, int cellWidth, int align) {
		this.stock = stock;
		this.cellWidth = cellWidth;
		this.align = align;
	}

	/**
	 * Reassigns everything except stock, id and sortType, which keep their prior values.
	 */
	public void setField(String text, int color1, int color2, int size1,
			int size2, int cellWidth, int align, int background) {
		this.text = text;
		this.color1 = color1;
		this.color2 = color2;
		this.size1 = size1;
		this.size2 = size2;
		this.cellWidth = cellWidth;
		this.align = align;
		this.background = background;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getColor1() {
		return color1;
	}

	public void setColor1(int color1) {
		this.color1 = color1;
	}

	public int getColor2() {
		return color2;
	}

	public void setColor2(int color2) {
		this.color2 = color2;
	}

	public int getSize1() {
		return size1;
	}

	public void setSize1(int size) {
		size1 = size;
	}

	public int getSize2() {
		return size2;
	}

	public void setSize2(int size) {
		this.size2 = size;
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
	 * Static accessor returning the same CREATOR object that Android looks up by name.
	 */
	public static Parcelable.Creator getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The order here must match the Parcel constructor exactly; a new field has to go at the
		// same position in both, or every later value is read into the wrong field.
		dest.writeInt(id);
		dest.writeString(text);
		dest.writeInt(color1);
		dest.writeInt(color2);
		dest.writeInt(size1);
		dest.writeInt(size2);
		dest.writeInt(cellWidth);
		dest.writeInt(align);
		dest.writeInt(background);
		dest.writeInt(sortType);

	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public FieldStyle createFromParcel(Parcel in) {
			return new FieldStyle(in);
		}

		public FieldStyle[] newArray(int size) {
			return new FieldStyle[size];
		}
	};

	/**
	 * Reads in the writeToParcel order; a null text written by writeString comes back as null.
	 */
	public FieldStyle(Parcel in) {

		id = in.readInt();
		text = in.readString();
		color1 = in.readInt();
		color2 = in.readInt();
		size1 = in.readInt();
		size2 = in.readInt();
		cellWidth = in.readInt();
		align = in.readInt();
		background = in.readInt();
		sortType = in.readInt();

	}

}
