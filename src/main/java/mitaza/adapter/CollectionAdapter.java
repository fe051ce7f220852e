/*
 * Lists Collection entries by hotel name, one TextView per row in the layout_mycenter layout. The
 * list is supplied through setCollList, and with no list the adapter is empty.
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
import mitaza.entity.Collection;

public class CollectionAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<Collection> collList;
	
	public CollectionAdapter(Context context){
		mContext = context;
	}
	
	public void setCollList(List<Collection> collList){
		this.collList = collList;
	}

	@Override
	public int getCount() {
		if(collList == null){
			return 0;
		}else{
			return collList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null for any position outside the list or when there is no list; with three
		// items, positions 3 and -1 both give null.
		if(position < getCount() && position >= 0 && collList !=null && collList.size() >= 1){
			return collList.get(position);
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
		
		TextView txt_hotelname = (TextView) convertView.findViewById(R.id.txt_name);
		// The list is indexed directly, which relies on the list view asking only for positions
		// below getCount.
		Collection coll = collList.get(position);
		txt_hotelname.setText(coll.hotelName);
		return convertView;
	}

}
