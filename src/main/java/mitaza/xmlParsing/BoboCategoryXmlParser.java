/*
 * Turns category XML into entity objects with an Android pull parser. getCategory builds
 * categories, each holding its ads and businesses, and each business holding its phones and SMS
 * entries; getBusiness builds a flat list of businesses from a similar feed. Both methods walk the
 * events in a single loop and keep the open objects in instance fields that they share. They fill
 * those objects from child elements as each element starts, and attach each finished object to its
 * parent's list on its end tag. Each method closes the stream it receives and returns null on
 * parse or read errors.
 */
package mitaza.xmlParsing;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.entity.Ad;
import mitaza.entity.BoboCategory;
import mitaza.entity.Business;
import mitaza.entity.Phone;
import mitaza.entity.Picture;
import mitaza.entity.Sms;
import mitaza.tools.UiUtils;

public class BoboCategoryXmlParser {

	private List<BoboCategory> mCateList;//分类
	private List<Business> mBusiList;
	private List<Ad> mAdList;
	private List<Phone> mPhoneList;
	private List<Sms> mSmsList;
	/**
	 * These cursors point at the object currently open in the document, and null means none is
	 * open; the nested branches below rely on this to decide which object a child element belongs
	 * to.
	 */
	private BoboCategory mCate;
	private Business mBusi;
	private Ad mAd;
	private Phone mPhone;
	private Sms mSms;
	/**
	 * Read from the list element's attributes and copied into every category when its item ends,
	 * so all categories parsed after that element share the same values.
	 */
	private String ts;
	private String locId;
	/**
	 * Expects nesting list > item > (ad | tag > (phone | sms)); because the list is created at
	 * START_DOCUMENT, a document with no items yields an empty list rather than null.
	 */
	public List<BoboCategory> getCategory(InputStream in) {
		Log.e("category", "read xml...");
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					mCateList = new ArrayList<BoboCategory>();
					break;
				case XmlPullParser.START_TAG:
					if ("list".equals(parser.getName())) {
						ts = parser.getAttributeValue(null, "ts");
						locId = parser.getAttributeValue(null, "locId");
					}
					if ("item".equals(parser.getName())) {
						mCate = new BoboCategory();
						// Fresh lists for each item keep one category's ads and businesses out of
						// the next category.
						mBusiList = new ArrayList<Business>();
						mAdList = new ArrayList<Ad>();
						String id = parser.getAttributeValue(null, "id");
						String name = parser.getAttributeValue(null, "name");
						String b_piclink = parser.getAttributeValue(null, "logoId");
						// The logoId attribute is turned into a picture link by
						// UiUtils.buildPicLink before it is wrapped in a Picture.
						b_piclink = UiUtils.buildPicLink(b_piclink, 0);
						String des = parser.getAttributeValue(null, "des");
						mCate.id = id;
						mCate.name = name;
						mCate.des = des;
						mCate.pic = new Picture(b_piclink,null);
					}else if("tag".equals(parser.getName())){
						mBusi = new Business();
						mPhoneList = new ArrayList<Phone>();
						mSmsList = new ArrayList<Sms>();
						mBusi.b_id = parser.getAttributeValue(null, "id");
						mBusi.traderType = UiUtils.str2int(parser.getAttributeValue(null, "traderType"));
					}else if ("name".equals(parser.getName())) {
						// The innermost open object wins: an SMS name first, then a phone name,
						// then the business name; a name element with none of them open is
						// dropped.
						if(mSms != null){
							mSms.sms_name = parser.nextText();
						}else if(mPhone != null){
							mPhone.p_name = parser.nextText();
						}else if(mBusi != null){
							mBusi.b_name = parser.nextText();
						}
					} else if ("des".equals(parser.getName())) {
						mBusi.b_des = parser.nextText();
					} else if("logoId".equals(parser.getName())){
						// For logoId and url, an open ad takes precedence over the enclosing
						// business, which is why the ad end tag must clear mAd.
						if(mAd != null){
							String b_piclink = parser.nextText();
							b_piclink = UiUtils.buildPicLink(b_piclink, 0);
							mAd.ad_pic = new Picture(b_piclink,null);
						}else if(mBusi != null){
							String b_piclink = parser.nextText();
							b_piclink = UiUtils.buildPicLink(b_piclink, 0);
							mBusi.b_pic = new Picture(b_piclink,null);
						}
					} else if("url".equals(parser.getName())){
						if(mAd != null){
							mAd.ad_url = parser.nextText();
						}else if(mBusi != null){
							mBusi.b_url = parser.nextText();
						}
					} else if("adTitle".equals(parser.getName())){
						mBusi.adTitle= parser.nextText();
					}else if ("adLink".equals(parser.getName())) {
						mBusi.adLink = parser.nextText();
					}else if ("picUrl".equals(parser.getName())) {
						String picurl = parser.nextText();
						picurl = UiUtils.buildPicLink(picurl, 0);
						mBusi.picUrl = new Picture(picurl,null);
					}else if ("picLink".equals(parser.getName())) {
						mBusi.picLink = parser.nextText();
					}else if ("clientTitle".equals(parser.getName())) {
						mBusi.clientTitle = parser.nextText();
					}else if ("clientLink".equals(parser.getName())) {
						mBusi.clientLink = parser.nextText();
					}else if ("clientLogo".equals(parser.getName())) {
						String logoUrl = parser.nextText();
						logoUrl = UiUtils.buildPicLink(logoUrl, 0);
						mBusi.clientLogo = logoUrl;
					}else if("phone".equals(parser.getName())){
						mPhone = new Phone();
					}else if ("number".equals(parser.getName())) {
						if(mSms != null){
							mSms.sms_num = parser.nextText();
						}else if(mPhone != null){
							mPhone.p_number = parser.nextText();
						}
					} else if("sms".equals(parser.getName())){
						mSms = new Sms();
					}else if ("content".equals(parser.getName())) {
						// content goes to an open ad before an SMS; phones never receive content.
						if(mAd != null){
							mAd.ad_context = parser.nextText();
						}else if(mSms != null){
							mSms.sms_content = parser.nextText();
						}
					}else if("ad".equals(parser.getName())){
						mAd = new Ad();
					}else if ("id".equals(parser.getName())) {
						// An id element is read only as an ad id; business ids in this method come
						// from the tag attribute instead.
						mAd.ad_id = parser.nextText();
					}
					break;
				// Elements read through nextText never reach this case, because nextText stops on
				// their end tag and the next() below steps past it; only container elements are
				// closed here.
				case XmlPullParser.END_TAG:
					if ("ad".equals(parser.getName())) {
						mAdList.add(mAd);
						// Clearing the cursor is what lets later child elements fall through to
						// the outer object.
						mAd = null;
					}else if("sms".equals(parser.getName())){
						mSmsList.add(mSms);
						mSms = null;
					}else if("phone".equals(parser.getName())){
						mPhoneList.add(mPhone);
						mPhone = null;
					}else if ("tag".equals(parser.getName())) {
						// The phone and SMS lists are attached to the business only when its tag
						// closes.
						mBusi.phonelist = mPhoneList;
						mBusi.smslist = mSmsList;
						mBusiList.add(mBusi);
						mBusi = null;
					} else if ("item".equals(parser.getName())) {
						// ts and locId carry the last values seen on a list element.
						mCate.ts = ts;
						mCate.locId = locId;
						mCate.adlist = mAdList;
						mCate.businesslist = mBusiList;
						mCateList.add(mCate);
						mCate = null;
					}
					break;

				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Parse and read errors return null and discard whatever was built so far; the finally
			// block still closes the stream.
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mCateList;
	}

	/**
	 * Same event walk as getCategory, but with a flatter schema: the id comes from a child
	 * element, time is parsed to a long, image ids are stored as given without buildPicLink, and
	 * ad elements are not recognised.
	 */
	public List<Business> getBusiness(InputStream in) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					mBusiList = new ArrayList<Business>();
					break;
				case XmlPullParser.START_TAG:
					// The list element carries nothing used here, and this empty branch keeps it
					// out of the chain below.
					if ("list".equals(parser.getName())) {
						
					}else if("tag".equals(parser.getName())){
						mBusi = new Business();
						mPhoneList = new ArrayList<Phone>();
						mSmsList = new ArrayList<Sms>();
						mBusi.traderType = UiUtils.str2int(parser.getAttributeValue(null, "traderType"));
					}else if ("id".equals(parser.getName())) {
						mBusi.b_id= parser.nextText();
					}else if ("name".equals(parser.getName())) {
						if(mSms != null){
							mSms.sms_name = parser.nextText();
						}else if(mPhone != null){
							mPhone.p_name = parser.nextText();
						}else if(mBusi != null){
							mBusi.b_name = parser.nextText();
						}
					} else if ("des".equals(parser.getName())) {
						mBusi.b_des = parser.nextText();
					}else if ("time".equals(parser.getName())) {
						mBusi.time = UiUtils.str2long(parser.nextText());
					} else if("logoId".equals(parser.getName())){
						mBusi.b_pic = new Picture(parser.nextText(),null);
					} else if("url".equals(parser.getName())){
						mBusi.b_url = parser.nextText();
					} else if("adTitle".equals(parser.getName())){
						mBusi.adTitle= parser.nextText();
					}else if ("adLink".equals(parser.getName())) {
						mBusi.adLink = parser.nextText();
					}else if ("picUrl".equals(parser.getName())) {
						mBusi.picUrl = new Picture(parser.nextText(),null);
					}else if ("picLink".equals(parser.getName())) {
						mBusi.picLink = parser.nextText();
					}else if ("clientTitle".equals(parser.getName())) {
						mBusi.clientTitle = parser.nextText();
					}else if ("clientLink".equals(parser.getName())) {
						mBusi.clientLink = parser.nextText();
					}else if ("clientLogo".equals(parser.getName())) {
						mBusi.clientLogo = parser.nextText();
					}else if("phone".equals(parser.getName())){
						mPhone = new Phone();
					}else if ("number".equals(parser.getName())) {
						if(mSms != null){
							mSms.sms_num = parser.nextText();
						}else if(mPhone != null){
							mPhone.p_number = parser.nextText();
						}
					} else if("sms".equals(parser.getName())){
						mSms = new Sms();
					}else if ("content".equals(parser.getName())) {
						if(mAd != null){
							mAd.ad_context = parser.nextText();
						}else if(mSms != null){
							mSms.sms_content = parser.nextText();
						}
					}
					
					break;
				case XmlPullParser.END_TAG:
					if("sms".equals(parser.getName())){
						mSmsList.add(mSms);
						mSms = null;
					}else if("phone".equals(parser.getName())){
						mPhoneList.add(mPhone);
						mPhone = null;
					}else if ("tag".equals(parser.getName())) {
						mBusi.phonelist = mPhoneList;
						mBusi.smslist = mSmsList;
						mBusiList.add(mBusi);
						mBusi = null;
					} 
					break;

				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mBusiList;
	}

}
