/*
 * Reads skin settings XML, taken either from a bundled raw resource or from a setting.xml under a
 * named directory on external storage, into root metadata and a list of ThemeConfig entries for
 * one resolution. loadSkinConfig must run before getCurrentSkin or clearSkins, because it creates
 * the skin list, which starts as null. Each matching SingleScreenSetting becomes one ThemeConfig,
 * with its DrawText children as TextStyle items and its DrawPicture children as CityInfo items,
 * all kept in document order. getCurrentSkin then picks one of those entries by resolution string
 * and widget type. loadSkinConfigFromSdcard reads only the root metadata and leaves the list
 * empty.
 */
package com.dradenix.weather;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class SkinLoader {
	/**
	 * Neither loader resets author, description or skinName, so an attribute missing from a later
	 * file keeps the value from an earlier load. skinEngineVersion stays 1 unless
	 * loadSkinConfigFromSdcard reads one.
	 */
	public SkinLoader() {
		this.document = null;
		this.skins = null;

		this.author = "";
		this.description = "";
		this.skinName = "";
		this.skinEngineVersion = 1;
	}

	/**
	 * Last successfully parsed DOM. A failed parse never assigns it, so it keeps the previous
	 * document.
	 */
	private Document document;

	// 皮肤的总标签
	public String author; // 作者
	public String description; // 描述
	public String skinName; // 皮肤名字
	public int skinEngineVersion; // 皮肤引擎版本

	/**
	 * ThemeConfig entries are null until the first load, and every load replaces them with a fresh
	 * list at its start, even a load that then fails.
	 */
	private ArrayList skins;

	/**
	 * 根据分辨率和样式，返回主题
	 */
	public final ThemeConfig getCurrentSkin(ScreenSize inType, SkinType iType) {
		Log.d("********GetCurrentSkin*********", "GetCurrentSkin inType = " + inType);
		String szSearchName = "";
		// The search string has the width*height form, for example SR_480_800 becomes "480*800".
		// It can only match skins whose strRes was written the same way.
		switch (inType) {
			case SR_240_320: {
				szSearchName = "240*320";
				break;
			}
			case SR_320_480: {
				szSearchName = "320*480";
				break;
			}
			case SR_480_800: {
				szSearchName = "480*800";
				break;
			}
			case SR_480_854: {
				szSearchName = "480*854";
				break;
			}
			case SR_360_640: {
				szSearchName = "360*640";
				break;
			}
			default :
				break;
		}

		ThemeConfig foundSkin;
		// Linear scan in load order where the first entry matching both resolution and widget type
		// wins, so a later duplicate pair is never returned. The result is null when nothing
		// matches, including after loadSkinConfigFromSdcard.
		for (int i = 0; i < skins.size(); ++i) {
			foundSkin = (ThemeConfig) skins.get(i);
			Log.d("********GetCurrentSkin*********", "foundSkin.m_Resolution = "
					+ foundSkin.resolution);
			// resolution is never null here, because only settings whose Resolution attribute
			// equals strRes are stored and that attribute is copied in.
			if ((foundSkin.resolution.equals(szSearchName)) && (foundSkin.widgetType == iType)) {
				return foundSkin;
			}
		}

		return null;
	}

	/**
	 * Empties the list in place. It needs a prior load, since skins is null before one.
	 */
	public final void clearSkins() {
		skins.clear();
	}

	public final boolean loadSkinConfig(Context context, String theName, String strRes) throws ParserConfigurationException {
		Log.d("moji-----------", "LoadSkinConfingFile");
		// The list is replaced before parsing, so a failed load drops the skins from earlier
		// calls.
		skins = new ArrayList();

		// A ParserConfigurationException from here reaches the caller instead of becoming a false
		// result.
		DocumentBuilder parser = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder();
		InputStream dis = null;
		try {

			// Only the exact name ORG selects the bundled resource. Any other name is read as a
			// directory under the fixed storage path that holds setting.xml.
			if ("ORG".equals(theName)) {
				//加载设置文件
				dis = context.getResources().openRawResource(R.drawable.org);
				this.document = parser.parse(dis);
			} else {
				this.document = parser.parse(new File("//sdcard//moji//" + theName + "//setting.xml"));
			}
		} catch (Exception e) {
			// Any parse or I/O failure lands here; only the resource branch has a stream to close,
			// and the load ends with false.
			try {
				if (dis != null)
					dis.close();
			} catch (Exception ex) {

				e.printStackTrace();
			}

			Log.d("moji-----------", "LoadSkinConfingFile::LoadSkinConfingFile load file error :"
					+ e.toString());

			e.printStackTrace();
			return false;
		}

		// Of the root attributes, Author, Description and Name are copied, DirectoryName is
		// recognised but ignored, and SkinEngineVersion is not read by this loader.
		NamedNodeMap mapRoot = document.getDocumentElement().getAttributes();

		for (int i = 0; i < mapRoot.getLength(); ++i) {
			Node nodeItem = mapRoot.item(i);
			String nodeName = nodeItem.getNodeName();
			String nodeValue = nodeItem.getNodeValue();
			Log.d("moji-----------", "root, " + nodeName + " = " + nodeValue);
			if (nodeName.equals("Author")) {
				this.author = nodeValue;
			} else if (nodeName.equals("Description")) {
				this.description = nodeValue;
			} else if (nodeName.equals("DirectoryName")) {
			} else if (nodeName.equals("Name")) {
				this.skinName = nodeValue;
			}
		}

		// getElementsByTagName searches the whole tree, so settings at any depth count, taken in
		// document order.
		NodeList itemSettingList =  document.getElementsByTagName("SingleScreenSetting");

		for (int i = 0; i < itemSettingList.getLength(); ++i) {

			Node nodeItem = itemSettingList.item(i);
			NamedNodeMap mapItem = nodeItem.getAttributes();
			Node attrRes = mapItem.getNamedItem("Resolution");

			// A setting with no Resolution attribute, or one not exactly equal to strRes, is
			// skipped; for example, strRes "480*800" skips a "320*480" block.
			if ((attrRes == null) || (!strRes.equals(attrRes.getNodeValue()))) {
				// this resolution is not match
				String nodeName = "";
				if (attrRes != null) {
					nodeName = attrRes.getNodeValue();
				}
				Log.d("moji-----------", "jump " + nodeName);
			} else {
				// load all config, this resolution is what we want.
				ThemeConfig newSkin = new ThemeConfig();
				for (int j = 0; j < mapItem.getLength(); ++j) {
					Node attrItem = mapItem.item(j);
					String nodeName = attrItem.getNodeName();
					String nodeValue = attrItem.getNodeValue();
					Log.d("moji-----------", "SingleScreenSetting, " + nodeName
							+ " = " + nodeValue);
					if (nodeName.equals("DefaultMaskAlpha") == true) {
						// The parsed value is dropped, but non-numeric text still throws
						// NumberFormatException. That happens outside the try above, so it leaves
						// the method rather than returning false.
						Integer.parseInt(nodeValue);
					} else if (nodeName.equals("DefaultMaskColor") == true) {
						Integer.parseInt(nodeValue);
					} else if (nodeName.equals("Resolution") == true) {
						newSkin.resolution = nodeValue;
					} else if (nodeName.equals("useIconClock") == true) {
						// Flags are true only for "true" in any letter case, such as "TRUE". Any
						// other text, "yes" included, gives false.
						if (nodeValue.toLowerCase().equals("true")) {
							newSkin.useIconClock = true;
						} else {
							newSkin.useIconClock = false;
						}
					} else if (nodeName.equals("useTextClock") == true) {
						if (nodeValue.toLowerCase().equals("true")) {
							newSkin.useTextClock = true;
						} else {
							newSkin.useTextClock = false;
						}
					} else if (nodeName.equals("UseColorMask") == true) {
						if (nodeValue.toLowerCase().equals("true")) {
						} else {
						}
					} else if (nodeName.equals("useOrgNumberIcon") == true) {
						if (nodeValue.toLowerCase().equals("true")) {
							newSkin.useOrgNumberIcon = true;
						} else {
							newSkin.useOrgNumberIcon = false;
						}
					} else if (nodeName.equals("useOrgWeahterIcon") == true) {
						if (nodeValue.toLowerCase().equals("true")) {
							newSkin.useOrgWeatherIcon = true;
						} else {
							newSkin.useOrgWeatherIcon = false;
						}
					} else if (nodeName.equals("useOrgBackground") == true) {
						if (nodeValue.toLowerCase().equals("true")) {
							newSkin.useOrgBackground = true;
						} else {
							newSkin.useOrgBackground = false;
						}
					} else if (nodeName.equals("WidgetType") == true) {
						// Any value other than 4x2, 4x1 or 2x1 maps to ST_UNKNOWN, which
						// getCurrentSkin can still match if asked for that type.
						if (nodeValue.equals("4x2")) {
							newSkin.widgetType = SkinType.ST_4x2;
						} else if (nodeValue.equals("4x1")) {
							newSkin.widgetType = SkinType.ST_4x1;
						} else if (nodeValue.equals("2x1")) {
							newSkin.widgetType = SkinType.ST_2x1;
						} else {
							newSkin.widgetType = SkinType.ST_UNKNOWN;
						}
					}
				}

				// Child nodes include whitespace text nodes, and the name checks below pass over
				// anything that is not a DrawText or DrawPicture element.
				NodeList itemSubList = nodeItem.getChildNodes();

				for (int j = 0; j < itemSubList.getLength(); ++j) {
					Node subItem = itemSubList.item(j);

					if ("DrawText".equals(subItem.getNodeName()) == true) {
						TextStyle newText = new TextStyle();
						NamedNodeMap subMapItem = subItem.getAttributes();
						String nodeName = "";
						for (int k = 0; k < subMapItem.getLength(); ++k) {
							Node attrItem = subMapItem.item(k);
							nodeName = attrItem.getNodeName();

							String nodeValue = attrItem.getNodeValue();

							if (nodeName.equals("TextKey") == true) {
								newText.template = nodeValue;
							} else if (nodeName.equals("Color") == true) {
								// The hex text is parsed as a long and narrowed to int, so
								// eight-digit ARGB fits: "FF00FF00" is 4278255360 as a long and
								// -16711936 as an int, with the same bits. Integer.parseInt with
								// radix 16 would reject that value.
								newText.color = (int) Long.parseLong(
										nodeValue, 16);
							} else if (nodeName.equals("Font") == true) {
							} else if (nodeName.equals("Align") == true) {
								// Only lowercase "left" and "center" are recognised; any other
								// value, including "Left" or a missing match, gives RIGHT.
								if ("left".equals(nodeValue) == true) {
									newText.align = Paint.Align.LEFT;
								} else if ("center".equals(nodeValue) == true) {
									newText.align = Paint.Align.CENTER;
								} else {
									newText.align = Paint.Align.RIGHT;
								}
							} else if (nodeName.equals("ShadowBlurSize") == true) {
								// Numeric text attributes use Integer.parseInt, so a malformed
								// value throws out of the method.
								newText.shadowRadius = Integer.parseInt(nodeValue);
							} else if (nodeName.equals("ShadowColor") == true) {
								newText.shadowColor = (int) Long.parseLong(nodeValue,16);
							} else if (nodeName.equals("ShadowOffsetX") == true) {
								newText.shadowDx = Integer.parseInt(nodeValue);
							} else if (nodeName.equals("ShadowOffsetY") == true) {
								newText.shadowDy = Integer.parseInt(nodeValue);
							} else if (nodeName.equals("Size") == true) {
								newText.textSize = Integer.parseInt(nodeValue);
							} else if (nodeName.equals("UseShadow") == true) {
								if (nodeValue.toLowerCase().equals("true")) {
									newText.hasShadow = true;
								} else {
									newText.hasShadow = false;
								}
							} else if (nodeName.equals("X") == true) {
								newText.x = Integer.parseInt(nodeValue);
							} else if (nodeName.equals("Y") == true) {
								newText.y = Integer.parseInt(nodeValue);
							} else if (nodeName.equals("ShadowSize") == true) {
								Integer.parseInt(nodeValue);
							} else if (nodeName.equals("Type") == true) {
								// Only the exact value CT_TIME gives a time item; every other
								// value is treated as custom.
								if (nodeValue.equals("CT_TIME") == true) {
									newText.type = ClockType.CT_TIME;
								} else {
									newText.type = ClockType.CT_CUSTOM;
								}
							}
						}
						// Every DrawText child adds one TextStyle, even one with no attributes,
						// keeping document order.
						newSkin.textItems.add(newText);
					} else if ("DrawPicture".equals(subItem.getNodeName()) == true) {
						// DrawPicture data is held in CityInfo objects: file name, width, height,
						// position and type.
						CityInfo newPicture = new CityInfo();
						NamedNodeMap subMapItem = subItem.getAttributes();
						String nodeName = "";
						for (int k = 0; k < subMapItem.getLength(); ++k) {
							Node attrItem = subMapItem.item(k);
							nodeName = attrItem.getNodeName();
							String nodeValue = attrItem.getNodeValue();

							if (nodeName.equals("FileName") == true) {
								newPicture.fileName = nodeValue;
							} else if (nodeName.equals("Height") == true) {
								newPicture.height = Integer.parseInt(nodeValue);
							} else if (nodeName.equals("Type") == true) {
								// An unrecognised Type string leaves the type at whatever CityInfo
								// starts with.
								if (nodeValue.equals("CT_CUSTOM") == true) {
									newPicture.type = ComponentType.CT_CUSTOM;
								} else if (nodeValue.equals("CT_TIME_HOUR_TENS") == true) {
									newPicture.type = ComponentType.CT_TIME_HOUR_TENS;
								} else if (nodeValue.equals("CT_TIME_HOUR_UNITS") == true) {
									newPicture.type = ComponentType.CT_TIME_HOUR_UNITS;
								} else if (nodeValue.equals("CT_TIME_MINUTE_TENS") == true) {
									newPicture.type = ComponentType.CT_TIME_MINUTE_TENS;
								} else if (nodeValue.equals("CT_TIME_MINUTE_UNITS") == true) {
									newPicture.type = ComponentType.CT_TIME_MINUTE_UNITS;
								} else if (nodeValue.equals("CT_TIME_COLON") == true) {
									newPicture.type = ComponentType.CT_TIME_COLON;
								} else if (nodeValue.equals("CT_TIME_COLON_AUTO") == true) {
									newPicture.type = ComponentType.CT_TIME_COLON_AUTO;
								} else if (nodeValue.equals("CT_TIME_AMPM") == true) {
									newPicture.type = ComponentType.CT_TIME_AMPM;
								} else if (nodeValue.equals("CT_BACKGROUND") == true) {
									newPicture.type = ComponentType.CT_BACKGROUND;
								} else if (nodeValue.equals("CT_BACKGROUND_MASK") == true) {
									newPicture.type = ComponentType.CT_BACKGROUND_MASK;
								} 
								else if (nodeValue.equals("CT_WEATHER_ICON_CURRENT") == true) {
									newPicture.type = ComponentType.CT_WEATHER_ICON_CURRENT;
								} else if (nodeValue.equals("CT_WEATHER_ICON_FORECAST_00_12") == true) {
									newPicture.type = ComponentType.CT_WEATHER_ICON_FORECAST_00_12;
								} else if (nodeValue.equals("CT_WEATHER_ICON_FORECAST_12_24") == true) {
									newPicture.type = ComponentType.CT_WEATHER_ICON_FORECAST_12_24;
								} else if (nodeValue.equals("CT_WEATHER_ICON_FORECAST_DAY_1") == true) {
									newPicture.type = ComponentType.CT_WEATHER_ICON_FORECAST_DAY_1;
								} else if (nodeValue.equals("CT_WEATHER_ICON_FORECAST_DAY_2") == true) {
									newPicture.type = ComponentType.CT_WEATHER_ICON_FORECAST_DAY_2;
								} else if (nodeValue.equals("CT_WEATHER_ICON_FORECAST_DAY_3") == true) {
									newPicture.type = ComponentType.CT_WEATHER_ICON_FORECAST_DAY_3;
								} else if (nodeValue.equals("CT_WEATHER_ICON_FORECAST_DAY_4") == true) {
									newPicture.type = ComponentType.CT_WEATHER_ICON_FORECAST_DAY_4;
								} else if (nodeValue.equals("CT_WEATHER_ICON_FORECAST_DAY_5") == true) {
									newPicture.type = ComponentType.CT_WEATHER_ICON_FORECAST_DAY_5;
								} else if (nodeValue.equals("CT_WEATHER_ICON_FORECAST_NIGHT_1") == true) {
									newPicture.type = ComponentType.CT_WEATHER_ICON_FORECAST_NIGHT_1;
								} else if (nodeValue.equals("CT_WEATHER_ICON_FORECAST_NIGHT_2") == true) {
									newPicture.type = ComponentType.CT_WEATHER_ICON_FORECAST_NIGHT_2;
								} else if (nodeValue.equals("CT_WEATHER_ICON_FORECAST_NIGHT_3") == true) {
									newPicture.type = ComponentType.CT_WEATHER_ICON_FORECAST_NIGHT_3;
								} else if (nodeValue.equals("CT_WEATHER_ICON_FORECAST_NIGHT_4") == true) {
									newPicture.type = ComponentType.CT_WEATHER_ICON_FORECAST_NIGHT_4;
								} else if (nodeValue.equals("CT_WEATHER_ICON_FORECAST_NIGHT_5") == true) {
									newPicture.type = ComponentType.CT_WEATHER_ICON_FORECAST_NIGHT_5;
								}
							} else if (nodeName.equals("Width") == true) {
								newPicture.width = Integer.parseInt(nodeValue);
							} else if (nodeName.equals("X") == true) {
								newPicture.x = Integer.parseInt(nodeValue);
							} else if (nodeName.equals("Y") == true) {
								newPicture.y = Integer.parseInt(nodeValue);
							} else if (nodeName.equals("NeedScale") == true) {
								if (nodeValue.toLowerCase().equals("true")) {
								} else {
								}
							} else if (nodeName.equals("") == true) {
							} else if (nodeName.equals("") == true) {
							}
						}
						newSkin.items.add(newPicture);
					}
				}
				// Only matching settings are added, so every stored entry's resolution equals
				// strRes.
				skins.add(newSkin);
			}
		}

		// In the file branch dis is still null, so only the resource stream is closed here.
		if (dis != null) {
			try {
				dis.close();
			} catch (Exception e) {
			}
		}
		// true means the file parsed, even when no setting matched and the list is empty.
		return true;
	}

	// 加载SD卡里面的皮肤文件
	public final boolean loadSkinConfigFromSdcard(String skinDir) throws ParserConfigurationException {

		Log.d("moji-----------", "LoadSkinConfingFile");
		// The list is reset to empty and never filled here, so getCurrentSkin returns null until
		// loadSkinConfig runs.
		skins = new ArrayList();

		DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();

		try {
			this.document = parser.parse(new File("//sdcard//moji//" + skinDir + "//setting.xml"));
		} catch (Exception e) {
			Log.d("moji-----------", "LoadSkinConfingFile::LoadSkinConfingFile load file error :"
					+ e.toString());

			e.printStackTrace();
			return false;
		}

		NamedNodeMap mapRoot = document.getDocumentElement().getAttributes();

		for (int i = 0; i < mapRoot.getLength(); ++i) {
			Node nodeItem = mapRoot.item(i);
			String nodeName = nodeItem.getNodeName();
			String nodeValue = nodeItem.getNodeValue();
			Log.d("moji-----------", "root, " + nodeName + " = " + nodeValue);
			if (nodeName.equals("Author")) {
				this.author = nodeValue;
			} else if (nodeName.equals("Description")) {
				this.description = nodeValue;
			} else if (nodeName.equals("DirectoryName")) {
			} else if (nodeName.equals("Name")) {
				this.skinName = nodeValue;
			} else if (nodeName.equals("SkinEngineVersion")) {
				// Integer.valueOf unboxes into the int field, and non-numeric text throws
				// NumberFormatException out of the method instead of returning false.
				this.skinEngineVersion = Integer.valueOf(nodeValue);
			}
		}

		return true;
	}

}
