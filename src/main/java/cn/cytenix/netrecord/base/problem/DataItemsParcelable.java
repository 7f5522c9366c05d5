package cn.cytenix.netrecord.base.problem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the samples of an online test back to the report screen as one intent extra.
 */
public class DataItemsParcelable implements Parcelable {

	public static final Parcelable.Creator<DataItemsParcelable> CREATOR = new Creator<DataItemsParcelable>() {
		@Override
		public DataItemsParcelable createFromParcel(Parcel in) {
			DataItemsParcelable items = new DataItemsParcelable();
			items.data = in.createTypedArrayList(DataItem.CREATOR);
			return items;
		}

		@Override
		public DataItemsParcelable[] newArray(int size) {
			return new DataItemsParcelable[size];
		}
	};

	private List<DataItem> data = new ArrayList<DataItem>();

	public DataItemsParcelable() {
	}

	public List<DataItem> getData() {
		return data;
	}

	public void setData(List<DataItem> data) {
		this.data = data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(data);
	}
}
