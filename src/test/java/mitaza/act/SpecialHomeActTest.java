/*
 * Shows the special-offers tab for a logged-in user. The special hotels, the bulletins and the ad
 * load separately, so the test waits for all three before checking any of them. The hotel list
 * pages by ten with a "more" row. A tapped hotel opens its detail with the hotel passed along.
 * Bulletins stored on the device are also read when their file places a type element before its
 * items.
 */
package mitaza.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import mitaza.AppTest;
import mitaza.engine.FileEngine;
import mitaza.entity.Hotel;
import mitaza.res.FileResources;

/** The specials tab: the located city's special-offer hotels, the bulletins and the ad. */
public class SpecialHomeActTest extends AppTest {
	/**
	 * Renders one list row through the adapter with no recycled view and returns the text of one
	 * of its child views.
	 */
	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheLocatedCitysOffersPagedByTenBulletinsAndAdAndAHotelOpensHotelDetail() {
		login();
		SpecialHomeAct specials = start(SpecialHomeAct.class, null);
		ListView hotels = specials.findViewById(R.id.listview_special);
		ListView bulletins = specials.findViewById(R.id.listview_bulletin);
		View ad = specials.findViewById(R.id.inc_ad1);
		waitFor(() -> hotels.getAdapter().getCount() > 1 && bulletins.getAdapter().getCount() > 0 && ad.getVisibility() == View.VISIBLE);
		// The count of 11 is ten hotels plus the "more" row, which is rendered at position 10.
		assertEquals(11, hotels.getAdapter().getCount());
		assertEquals("西湖大酒店[西湖区之江路10号]", text(hotels, 0, R.id.txt_hotelname));
		assertEquals("￥298起", text(hotels, 0, R.id.txt_price));
		assertEquals(3, bulletins.getAdapter().getCount());
		assertEquals("五一假期预订提醒", ((TextView) bulletins.getAdapter().getView(0, null, bulletins)).getText());
		assertEquals(View.VISIBLE, specials.findViewById(R.id.img_notice).getVisibility());
		assertEquals("特惠专场 周末低至五折", ((TextView) ad.findViewById(R.id.txt_ad)).getText());

		View more = hotels.getAdapter().getView(10, null, hotels);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor(() -> hotels.getAdapter().getCount() > 11);
		// After "more", the count grows from 11 to 13 and the "more" row is hidden, so no further
		// page is offered.
		assertEquals(13, hotels.getAdapter().getCount());
		assertEquals(View.GONE, more.getVisibility());
		assertEquals("断桥商务酒店[拱墅区钱江路94号]", text(hotels, 11, R.id.txt_hotelname));

		// A null view is allowed because only the position is used to choose the hotel; position 1
		// is the hotel with id 1008.
		hotels.performItemClick(null, 1, 1);
		Intent detail = shadowOf(specials).getNextStartedActivity();
		assertEquals(HotelDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1008", ((Hotel) detail.getParcelableExtra("hotel")).hotelId);
	}

	@Test
	public void storedBulletinsWhoseTypeComesBeforeTheirItemsAreShown() {
		login();
		// The stored file is written before the screen starts, so the bulletins shown come from
		// this file. The type element before the items must not stop the item from being read.
		FileEngine.write(app.getFilesDir() + FileResources.FILE_BULLETIN,
				"<list><type>0</type><item><id>9</id><type>0</type><title>春节预订提醒</title><content>请提前预订。</content></item></list>", false);
		SpecialHomeAct specials = start(SpecialHomeAct.class, null);
		ListView bulletins = specials.findViewById(R.id.listview_bulletin);
		waitFor(() -> bulletins.getAdapter().getCount() > 0);
		assertEquals("春节预订提醒", ((TextView) bulletins.getAdapter().getView(0, null, bulletins)).getText());
	}
}
