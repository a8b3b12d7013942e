/*
 * Reads and writes a flat key/value list as XML shaped as elements, then element, then key and
 * value, all in UTF-8. getElements walks a pull parser, creating an XmlElement at each element
 * start tag, filling it from the key and value tags and collecting it at the element end tag, then
 * folds the list into a HashMap. save writes the same shape from a list of XmlElement, so its
 * output can be read back by getElements, and closes the stream it is given.
 */
package com.galratix.doa.util;

import android.util.Xml;

import com.galratix.doa.util.entity.XmlElement;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class XmlParseUtil {

	public static Map<String, String> getElements(InputStream xml)
			throws XmlPullParserException, IOException {
		List<XmlElement> elements = null;
		XmlElement element = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(xml, "UTF-8");// 设置pull解析器的要解析的xml文件
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				elements = new ArrayList<XmlElement>();
				break;
			case XmlPullParser.START_TAG:
				if ("element".equals(pullParser.getName())) {
					element = new XmlElement();
				}
				// key and value tags must sit inside an element tag; outside one, element is null
				// and the setter call throws NullPointerException.
				if ("key".equals(pullParser.getName())) {
					// nextText returns the tag's text and leaves the parser on its end tag, so the
					// next() at the loop's end moves past it.
					String key = pullParser.nextText();
					element.setKey(key);
				}
				if ("value".equals(pullParser.getName())) {
					String value = pullParser.nextText();
					element.setValue(value);
				}
				break;
			case XmlPullParser.END_TAG:
				if ("element".equals(pullParser.getName())) {
					elements.add(element);
					element = null;
				}
				break;
			}
			event = pullParser.next();
		}
		Map<String, String> map = new HashMap<String, String>();
		// A repeated key keeps the value of its last element; an element lacking a key or value
		// tag is stored with null there, which HashMap accepts.
		for(XmlElement e : elements){
			map.put(e.getKey(), e.getValue());
		}
		return map;
	}

	public static void save(List<XmlElement> elements, OutputStream out)
			throws IllegalArgumentException, IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(out, "UTF-8");
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "elements");
		for (XmlElement element : elements) {
			serializer.startTag(null, "element");
			serializer.startTag(null, "key");
			serializer.text(element.getKey());
			serializer.endTag(null, "key");
			serializer.startTag(null, "value");
			serializer.text(element.getValue());
			serializer.endTag(null, "value");
			serializer.endTag(null, "element");
		}
		serializer.endTag(null, "elements");
		serializer.endDocument();
		// The stream is closed here, so callers must not write to it afterwards.
		out.flush();
		out.close();
	}
}
