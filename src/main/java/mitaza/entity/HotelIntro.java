/*
 * Parcelable pair of an introduction title and its content, carried inside Hotel.introList.
 */
package mitaza.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class HotelIntro implements Parcelable {
	//介绍 主题
	public String title;
	//介绍 内容
	public String content;
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Title is written before content and read back in that order by createFromParcel;
		// changing the order on one side swaps the two values.
		dest.writeString(title);
		dest.writeString(content);
	}
	public static final Parcelable.Creator<HotelIntro> CREATOR = new Creator<HotelIntro>() {
		
		@Override
		public HotelIntro[] newArray(int size) {
			return new HotelIntro[size];
		}
		
		@Override
		public HotelIntro createFromParcel(Parcel source) {
			HotelIntro hotelIntro = new HotelIntro();
			hotelIntro.title = source.readString();
			hotelIntro.content = source.readString();
			return hotelIntro;
		}
	};
	
}
