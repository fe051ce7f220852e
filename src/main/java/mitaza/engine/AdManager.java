/*
 * Fills an ad banner view from ads stored on disk. getAd reads the ad file, parses it with
 * TAdXmlParser and takes the first ad of the list whose position matches; if there is none, the
 * banner is hidden. The image loads through the optional ImageManager, with a default placeholder
 * shown first. Tapping the banner opens the ad's link, rewritten by UiUtils.buildRedirectUrl,
 * through a view intent.
 */
package mitaza.engine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.List;

import mitaza.act.R;
import mitaza.entity.TAd;
import mitaza.entity.TAdList;
import mitaza.res.FileResources;
import mitaza.tools.UiUtils;
import mitaza.xmlParsing.TAdXmlParser;

public class AdManager {
	private Context m_context;
	private ImageManager imageManager;

	public AdManager(Context context) {
		m_context = context;
	}

	public void setImageManager(ImageManager imageManager) {
		this.imageManager = imageManager;
	}

	public void getAd(int position, View container) {
		// A null container is a silent no-op, so callers may pass a view that their layout does
		// not have.
		if (container == null) {
			return;
		}
		final TAd ad = findAd(position);
		if (ad == null) {
			container.setVisibility(View.GONE);
			return;
		}
		container.setVisibility(View.VISIBLE);
		ImageView imgview_ad = (ImageView) container.findViewById(R.id.imgview_ad);
		TextView txt_ad = (TextView) container.findViewById(R.id.txt_ad);
		txt_ad.setText(ad.getContent());
		// The placeholder is set first, so a reused banner does not show an older ad's image while
		// the new one loads.
		imgview_ad.setImageResource(R.drawable.default_ad);
		if (ad.getADPic() != null && ad.getADPic().picUrl != null && imageManager != null) {
			imageManager.fetchDrawableOnThread(ad.getADPic().picUrl, imgview_ad);
		}
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = ad.getLink();
				// A blank or missing link leaves the tap doing nothing.
				if (url != null && url.trim().length() > 0) {
					url = UiUtils.buildRedirectUrl(url.trim());
					m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});
	}

	private TAd findAd(int position) {
		// The file is read and parsed again on every call; nothing is kept between banners.
		byte[] bytes = FileEngine.readtobytes(m_context.getFilesDir() + FileResources.FILE_AD);
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		List<TAdList> adlists = new TAdXmlParser().getTAd(new ByteArrayInputStream(bytes));
		if (adlists != null) {
			for (TAdList adlist : adlists) {
				if (adlist.getAdPos() == position && adlist.getAds() != null && adlist.getAds().size() > 0) {
					// Only the first ad of a matching list is ever used.
					return adlist.getAds().get(0);
				}
			}
		}
		return null;
	}
}
