/*
 * Weather snapshot for a city: two temperature strings, type, wind and date, made Parcelable so it
 * can travel inside a Bundle or Intent. Only the temperature and type have getters.
 */
package com.brararen.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WeatherData implements Parcelable {

	private String city;
	private String wendu;
	private String wendus;
	private String type;
	private String feng;
	private String date;

	public void setCity(String city) {
		this.city = city;
	}

	public String getWendu() {
		return wendu;
	}

	public void setWendu(String wendu) {
		this.wendu = wendu;
	}

	public void setWendus(String wendus) {
		this.wendus = wendus;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setFeng(String feng) {
		this.feng = feng;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public WeatherData() {
	}

	/**
	 * Reads the six strings in exactly the order writeToParcel writes them; adding or reordering a
	 * field means changing both places together, or values land in the wrong fields.
	 */
	protected WeatherData(Parcel in) {
		city = in.readString();
		wendu = in.readString();
		wendus = in.readString();
		type = in.readString();
		feng = in.readString();
		date = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(city);
		dest.writeString(wendu);
		dest.writeString(wendus);
		dest.writeString(type);
		dest.writeString(feng);
		dest.writeString(date);
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written into the parcel.
		return 0;
	}

	/**
	 * The Parcelable contract needs this static field, named CREATOR, so the system can rebuild
	 * single instances and arrays.
	 */
	public static final Creator<WeatherData> CREATOR = new Creator<WeatherData>() {
		@Override
		public WeatherData createFromParcel(Parcel in) {
			return new WeatherData(in);
		}

		@Override
		public WeatherData[] newArray(int size) {
			return new WeatherData[size];
		}
	};
}
