/*
 * Parcelable creator for ProgressWheel's saved wheel state: it rebuilds one state from a parcel or
 * makes a typed array of the requested size.
 */
package com.norveza;

import android.os.Parcel;
import android.os.Parcelable;

  final class WheelSavedStateCreator implements Parcelable.Creator
  {
    @Override
    public final Object createFromParcel(Parcel in)
    {
      return new ProgressWheel.WheelSavedState(in);
    }

    @Override
    public final Object[] newArray(int size)
    {
      return new ProgressWheel.WheelSavedState[size];
    }
  }
