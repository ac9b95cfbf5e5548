/*
 * Reads province.xml from the app assets with a pull parser and builds one Province per item
 * element, taking its id from provinceid and its name from provincename. Provinces have no parent
 * id, unlike cities and districts. Results accumulate in an instance list, so repeated calls on
 * the same instance append to it.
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

public class ProvinceParser {

	private List<Province> provinces = new ArrayList<Province>();
	/**
	 * Holds the Province being read, from its item start tag until its end tag.
	 */
	private Province currentProvince;

	public List<Province> loadProvinces(Context context) {
		try (InputStream inputStream = context.getAssets()
					.open("province.xml")) { // 与文件进行关联
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "UTF-8"); // 指定解析器xml文件的流
			int eventType = parser.getEventType();  // 获取事件类型
			while (eventType != XmlPullParser.END_DOCUMENT) { // 文档解析完成为止
				switch (eventType) {
				// 判断当前事件是否是开始标签
				case XmlPullParser.START_TAG:
					if ("item".equals(parser.getName())) { // 所有省
						currentProvince = new Province();
					} else if ("provinceid".equals(parser.getName())) { // 所有省
						// Integer.valueOf throws NumberFormatException on non-numeric text, and
						// that exception is not caught here.
						currentProvince.setId(Integer.valueOf(parser.nextText()));
					} else if ("provincename".equals(parser.getName())) { // 所有省
						currentProvince.setName(parser.nextText());
					}
					break;
					// 判断当前事件是否是结束标签
				case XmlPullParser.END_TAG:
					if ("item".equals(parser.getName())) { // 所有省
						// The Province joins the list only when its item element closes.
						provinces.add(currentProvince);
						currentProvince = null;
					}
					break;
				}
				eventType = parser.next(); // 获取下一个事件
			}
			return provinces;
		} catch (IOException e) {
			// On a missing asset or malformed XML, the list is returned holding the provinces
			// completed before the failure.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return provinces;
	}
}
