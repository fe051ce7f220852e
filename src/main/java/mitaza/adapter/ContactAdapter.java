/*
 * Lists GuestInfo entries by guest name, one TextView per row in the same layout_mycenter layout.
 * The list is supplied through setGuestList, and with no list the adapter is empty.
 */
package mitaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mitaza.act.R;
import mitaza.entity.GuestInfo;

public class ContactAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<GuestInfo> guestList;
	
	public ContactAdapter(Context context){
		mContext = context;
	}
	
	public void setGuestList(List<GuestInfo> guestList){
		this.guestList = guestList;
	}

	@Override
	public int getCount() {
		if(guestList == null){
			return 0;
		}else{
			return guestList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null for any position outside the list or when there is no list; with two
		// guests, positions 2 and -1 both give null.
		if(position < getCount() && position >= 0 && guestList !=null && guestList.size() >= 1){
			return guestList.get(position);
		}else{
			return null;
		}
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {   
        	LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        	// A reused view is kept as it is, and only its text is replaced below.
        	convertView = factory.inflate(R.layout.layout_mycenter, null);   
        }
		
		TextView txt_contact = (TextView) convertView.findViewById(R.id.txt_name);
		// The list is indexed directly, which relies on the list view asking only for positions
		// below getCount.
		GuestInfo info = guestList.get(position);
		txt_contact.setText(info.guestName);
		return convertView;
	}

}
