/*
 * Reads contact profiles from XML with a pull parser. ReadContact gathers each item element into a
 * list, and parseSingleContact builds one Contact from a user element. Both send child tags to
 * Contact setters, turn counts and the authorized flag into ints with UiUtils.str2int, and turn
 * avatar ids into a Picture with UiUtils.buildPicLink. Neither method catches exceptions or closes
 * the stream.
 */
package mitaza.xmlParsing;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import mitaza.entity.Contact;
import mitaza.entity.Picture;
import mitaza.tools.UiUtils;

public class ContactXmlParser {

	/**
	 * Parser state is local here, so separate calls share no data. Child tags seen before any
	 * item, or after one closes, are skipped because contact is null at those points.
	 */
	public List<Contact> ReadContact(InputStream input) throws Exception {
		List<Contact> contactlist = null;
		Contact contact = null;

		XmlPullParser xmlpull = Xml.newPullParser();
		xmlpull.setInput(input, "utf-8");
		int eventcode = xmlpull.getEventType();

		while (eventcode != XmlPullParser.END_DOCUMENT) {
			switch (eventcode) {
			case XmlPullParser.START_DOCUMENT: {
				// The list exists from the first event, so a document with no item elements yields
				// an empty list rather than null.
				contactlist = new ArrayList<Contact>();
				break;
			}
			case XmlPullParser.START_TAG: {
				if ("item".equals(xmlpull.getName())) {
					contact = new Contact();
				} else if (contact != null) {
					if ("username".equals(xmlpull.getName())) {
						contact.setName(xmlpull.nextText());
					} else if ("nickname".equals(xmlpull.getName())) {
						contact.setNickname(xmlpull.nextText());
					} else if ("avatarId".equals(xmlpull.getName())) {
						// When buildPicLink returns null, no avatar is set, rather than a Picture
						// wrapping null.
						String avatarUrl = UiUtils.buildPicLink(xmlpull.nextText(), 1);
						if (avatarUrl != null)
							contact.setAvatar(new Picture(avatarUrl, null));
					} else if ("star".equals(xmlpull.getName())) {
						contact.setLevel(xmlpull.nextText());
					} else if ("authorized".equals(xmlpull.getName())) {
						contact.setAuthorized(UiUtils.str2int(xmlpull.nextText()));
					} else if ("piaoCnt".equals(xmlpull.getName())) {
						contact.setPiaoCount(UiUtils.str2int(xmlpull.nextText()));
					} else if ("newPiaoCnt".equals(xmlpull.getName())) {
						contact.setNewPiaoCount(UiUtils.str2int(xmlpull
								.nextText()));
					} else if ("fanCnt".equals(xmlpull.getName())) {
						contact.setFanCount(UiUtils.str2int(xmlpull.nextText()));
					} else if ("followCnt".equals(xmlpull.getName())) {
						contact.setAttentionCount(UiUtils.str2int(xmlpull
								.nextText()));
					} else if ("note".equals(xmlpull.getName())) {
						contact.note = xmlpull.nextText();
					}
				}
				break;
			}
			case XmlPullParser.END_TAG: {
				// The null check keeps a closing item that has no open contact from adding null to
				// the list.
				if ("item".equals(xmlpull.getName()) && contact != null) {
					contactlist.add(contact);
					contact = null;
				}
				break;
			}
			}
			eventcode = xmlpull.next();
		}

		return contactlist;

	}
	
	/**
	 * Returns null when no user element is found. If several appear, each user start tag begins a
	 * fresh Contact, and the last one is returned.
	 */
	public Contact parseSingleContact(InputStream input) throws Exception {

		Contact contact = null;

		XmlPullParser xmlpull = Xml.newPullParser();
		xmlpull.setInput(input, "utf-8");
		int eventcode = xmlpull.getEventType();

		while (eventcode != XmlPullParser.END_DOCUMENT) {
			switch (eventcode) {
			// Unlike ReadContact there is no END_TAG handling, so matching tags that appear after
			// user closes still write into the same Contact.
			case XmlPullParser.START_TAG: {
				if ("user".equals(xmlpull.getName())) {
					contact = new Contact();
				} else if ("username".equals(xmlpull.getName()) && contact != null) {
					contact.setName(xmlpull.nextText());
				} else if ("nickname".equals(xmlpull.getName()) && contact != null) {
					contact.setNickname(xmlpull.nextText());
				} else if ("avatarId".equals(xmlpull.getName()) && contact != null) {
					String avatarUrl = UiUtils.buildPicLink(xmlpull.nextText(), 1);
					if (avatarUrl != null)
						contact.setAvatar(new Picture(avatarUrl, null));
				} else if ("star".equals(xmlpull.getName()) && contact != null) {
					contact.setLevel(xmlpull.nextText());
				} else if ("authorized".equals(xmlpull.getName()) && contact != null) {
					contact.setAuthorized(UiUtils.str2int(xmlpull.nextText()));
				} else if ("piaoCnt".equals(xmlpull.getName()) && contact != null) {
					contact.setPiaoCount(UiUtils.str2int(xmlpull.nextText()));
				} else if ("newPiaoCnt".equals(xmlpull.getName()) && contact != null) {
					contact.setNewPiaoCount(UiUtils.str2int(xmlpull
							.nextText()));
				} else if ("fanCnt".equals(xmlpull.getName()) && contact != null) {
					contact.setFanCount(UiUtils.str2int(xmlpull.nextText()));
				} else if ("followCnt".equals(xmlpull.getName()) && contact != null) {
					contact.setAttentionCount(UiUtils.str2int(xmlpull
							.nextText()));
				} else if ("note".equals(xmlpull.getName()) && contact != null) {
					contact.note = xmlpull.nextText();
				} else if ("followed".equals(xmlpull.getName())) {
					contact.isFollow = UiUtils.str2int(xmlpull.nextText());
				}
				break;
			}
		
			}
			eventcode = xmlpull.next();
		}

		return contact;

	}

}
