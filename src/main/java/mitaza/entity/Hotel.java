/*
 * Parcelable hotel record with identity, price, star rating, score, address and coordinates,
 * availability and favourite flags, and a list of HotelIntro entries.
 */
package mitaza.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Hotel implements Parcelable {
	//酒店id
	public String hotelId;
	//酒店名字
	public String hotelName;
	//价格
	public String price;
	//酒店logo图片链接
	public String logo;
	//等级（星级）
	public float star;
	//评分
	public String hotelScore;
	//地址
	public String address;
	//地址纬度
	public String latitude;
	//地址经度
	public String longitude;
	//城市名
	public String city;
	//是否有房间
	public String isHasRoom;
	//是否收藏
	public int isCollection;
	//地址描述
	public String addressDes;
	//距离
	public String distance;
	//优惠信息
	public String preferential;
	//酒店介绍
	public List<HotelIntro> introList;
	//酒店列表里的介绍
	public String hotelContent;
	//酒店列表里的图片路径
	public List<String> imgInfoList;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(hotelId);
		dest.writeString(hotelName);
		dest.writeString(price);
		dest.writeString(logo);
		dest.writeFloat(star);
		dest.writeString(hotelScore);
		dest.writeString(address);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(city);
		dest.writeString(isHasRoom);
		dest.writeInt(isCollection);
		dest.writeString(addressDes);
		dest.writeString(distance);
		dest.writeString(preferential);
		// writeList writes each HotelIntro through its own Parcelable methods; as the last write
		// it must stay matched with the last read in createFromParcel.
		dest.writeList(introList);
	}
	public static final Parcelable.Creator<Hotel> CREATOR = new Creator<Hotel>() {
		
		@Override
		public Hotel[] newArray(int size) {
			return new Hotel[size];
		}
		
		@Override
		public Hotel createFromParcel(Parcel source) {
			Hotel hotel = new Hotel();
			hotel.hotelId = source.readString();
			hotel.hotelName = source.readString();
			hotel.price = source.readString();
			hotel.logo = source.readString();
			hotel.star = source.readFloat();
			hotel.hotelScore = source.readString();
			hotel.address = source.readString();
			hotel.latitude = source.readString();
			hotel.longitude = source.readString();
			hotel.city = source.readString();
			hotel.isHasRoom = source.readString();
			hotel.isCollection = source.readInt();
			hotel.addressDes = source.readString();
			hotel.distance = source.readString();
			hotel.preferential = source.readString();
			// readList adds into the list it is given, so a fresh ArrayList is created first; the
			// Creator's class loader resolves HotelIntro while reading.
			hotel.introList = new ArrayList<HotelIntro>();
			source.readList(hotel.introList, getClass().getClassLoader());
			return hotel;
		}
	};
	
}
