/*
 * Pairs an int type code with an arbitrary payload object and can be passed in a Parcel.
 */
package com.quavidex.uzao.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ObserverEntity implements Parcelable {

	/**
	 * Not written to the parcel, so an instance rebuilt through CREATOR has obj null.
	 */
	public Object obj;

	public int type;

	public ObserverEntity() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
	}
	
	public static final Parcelable.Creator<ObserverEntity> CREATOR = new Parcelable.Creator<ObserverEntity>() {
		public ObserverEntity createFromParcel(Parcel in) {
			return new ObserverEntity(in);
		}

		public ObserverEntity[] newArray(int size) {
			return new ObserverEntity[size];
		}
	};
	
	// Only the type is carried through the parcel
	protected ObserverEntity(Parcel in) { 
		this.type = in.readInt();
	}
}
