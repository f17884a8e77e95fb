/*
 * Wraps a list of reference items with the inherited error code and message and carries them
 * through a Parcel. The list goes in as one Serializable, then errorCode, then message, and the
 * private Parcel constructor reads the three back in that order. nextUrl is not part of the
 * parcel.
 */
package com.zalbeno.prm.go.api.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalbeno.prm.go.model.IPrmReference;

import java.util.ArrayList;

public class ReferenceDataApiResponse extends BaseApiResponse implements Parcelable {

  private ArrayList<IPrmReference> referenceItems;

  public ReferenceDataApiResponse(ArrayList<IPrmReference> items) {
    this.referenceItems = items;
  }

  public ArrayList<IPrmReference> getReferenceItems() {
    return referenceItems;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Java serialization of the ArrayList requires every element to be Serializable.
    dest.writeSerializable(referenceItems);
    dest.writeString(errorCode);
    dest.writeString(message);
  }

  private ReferenceDataApiResponse(Parcel in) {
    // The cast is unchecked, so element types are not verified here.
    referenceItems = (ArrayList<IPrmReference>) in.readSerializable();
    errorCode = in.readString();
    message = in.readString();
  }

  public static final Parcelable.Creator<ReferenceDataApiResponse> CREATOR = new Parcelable.Creator<ReferenceDataApiResponse>() {
    public ReferenceDataApiResponse createFromParcel(Parcel source) {
      return new ReferenceDataApiResponse(source);
    }

    public ReferenceDataApiResponse[] newArray(int size) {
      return new ReferenceDataApiResponse[size];
    }
  };
}
