/*
 * Reads district.xml from the app assets with a pull parser and builds one District per item
 * element. The districtId, regionname and parentid children set its id, name and parent city id.
 * Entries accumulate in an instance list, so calling loadDistricts twice on one instance appends a
 * second copy.
 */
package com.briteren.chaungxinmei.utils.area;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DistrictParser {

	private List<District> districts = new ArrayList<District>();
	/**
	 * Holds the District for the item being read, from its start tag until its end tag adds it to
	 * districts.
	 */
	private District currentDistrict;

	public List<District> loadDistricts(Context context) {
		// 与文件进行关联
		try (InputStream inputStream = context.getAssets().open("district.xml")) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			// Only start and end tags act; text and other events fall through to parser.next().
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("item".equals(parser.getName())) {
						currentDistrict = new District();
					} else if ("districtId".equals(parser.getName())) {
						// The tag name is matched case-sensitively as districtId. Non-numeric text
						// throws NumberFormatException out of this method.
						currentDistrict.setId(Integer.parseInt(parser
								.nextText()));
					} else if ("regionname".equals(parser.getName())) {
						currentDistrict.setName(parser.nextText());
					} else if ("parentid".equals(parser.getName())) {
						currentDistrict.setParentId(Integer.parseInt(parser
								.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					// A District is added only when its item element closes.
					if ("item".equals(parser.getName())) {
						districts.add(currentDistrict);
						currentDistrict = null;
					}
					break;
				}
				eventType = parser.next();
			}
			return districts;
		} catch (IOException e) {
			// On a read or XML error, the list is returned with the districts finished before the
			// failure.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return districts;
	}
}
