/*
 * Reads city.xml from the app assets with a pull parser and turns each item element into a City.
 * Its id, name and parent province id come from the cityid, cityname and parentid child elements.
 * Results collect in an instance list, so repeated calls on the same instance append to it.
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

/**
 * 城市列表解析器
 *
 */

public class CityParser {

	private List<City> cities = new ArrayList<City>();
	/**
	 * Set on an item start tag and cleared once that item's end tag has added it to cities.
	 */
	private City currentCity;

	/**
	 * 获取城市信息
	 * 初始化，读取城市地址列表
	 * @param context
	 * @return 城市信息列表
     */
	public List<City> loadCities(Context context) {
		// 与文件进行关联
		try (InputStream inputStream = context.getAssets().open("city.xml")) {
			// 得到一个pull对象
			XmlPullParser parser = Xml.newPullParser();
			// 指定解析器xml文件的流
			parser.setInput(inputStream, "UTF-8");
			// 获取事件的类型
			int eventType = parser.getEventType();
			// Only start and end tags act; text and other events fall through to parser.next().
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("item".equals(parser.getName())) {
						currentCity = new City();
					} else if ("cityid".equals(parser.getName())) {
						// nextText returns the element's text and leaves the parser on its end
						// tag. Non-numeric text makes parseInt throw NumberFormatException, which
						// is not caught here.
						currentCity.setId(Integer.parseInt(parser.nextText()));
					} else if ("cityname".equals(parser.getName())) {
						currentCity.setName(parser.nextText());
					} else if ("parentid".equals(parser.getName())) {
						currentCity.setParentId(Integer.parseInt(parser
								.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					// Only the closing item tag commits the City, so all of its child elements are
					// read before it is added.
					if ("item".equals(parser.getName())) {
						cities.add(currentCity);
						currentCity = null;
					}
					break;
				}
				eventType = parser.next();
			}
			return cities;
		} catch (IOException e) {
			// On a missing asset or malformed XML, the error is printed and the list is returned
			// holding the items completed before the failure.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return cities;
	}

}
