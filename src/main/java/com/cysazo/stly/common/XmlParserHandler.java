/*
 * Builds the province tree as SAX events arrive, relying on document nesting: each city joins the
 * most recently started province and each district the most recently started city. End tags are
 * not handled, so the current province and city stay set until the next one starts.
 */
package com.cysazo.stly.common;

import com.cysazo.stly.bean.Bean_CityData;
import com.cysazo.stly.bean.DistrictModel;
import com.cysazo.stly.bean.ProvinceModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析assets/area.xml：province(name) → city(name) → district(name, zipcode)
 */
public class XmlParserHandler extends DefaultHandler {

	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
	private ProvinceModel provinceModel;
	private Bean_CityData cityModel;

	/**
	 * Returns the live list, which is complete only after parsing finishes.
	 */
	public List<ProvinceModel> getDataList() {
		return provinceList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		if (qName.equals("province")) {
			provinceModel = new ProvinceModel(attributes.getValue("name"));
			provinceList.add(provinceModel);
		} else if (qName.equals("city")) {
			cityModel = new Bean_CityData(attributes.getValue("name"));
			provinceModel.getCityList().add(cityModel);
		} else if (qName.equals("district")) {
			cityModel.getDistrictList().add(
					new DistrictModel(attributes.getValue("name"), attributes.getValue("zipcode")));
		}
	}
}
