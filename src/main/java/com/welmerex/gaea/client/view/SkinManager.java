/*
 * Keeps one process-wide list of control style entries, each keyed by a numeric tag id, and
 * decides which entry a view is drawn with. loadSkin clears the list, fills it with built-in
 * defaults, then derives oldTheme, a copy with tighter padding and sizes. getTagid and
 * tagNameToTagId turn views and theme XML element names into those ids. loadAppTheme reads an
 * app's theme XML into a ThemeInfo, and beginCss copies the element attributes into CSS tables,
 * wrapping image and icon values as url(...). getControlSkinInfo looks in the theme of the window
 * that owns the app first, merging class entries there, and falls back to the global list when
 * that fails.
 */
package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ThemeInfo;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SkinManager {
	
	/**
	 * The shared instance that getInstance creates on its first call; it stays null until then.
	 */
	private  static SkinManager gSkinInstance=null;
	/**
	 * A copy of theme with smaller paddings and sizes, created only by loadOldSkin; it is null
	 * until loadSkin has run.
	 */
	private ThemeInfo oldTheme;
	//当前正在使用的皮肤
	private ThemeInfo theme = new ThemeInfo(); 
	
	/**
	 * Public, so instances other than the shared one can be built; each starts with an empty
	 * ThemeInfo and holds no entries until loadSkin or loadDefaultSkin runs on it.
	 */
	public SkinManager(){
		
	}
	
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards; it
	 * loads no entries, so loadSkin must still be called before lookups find anything.
	 */
	public static SkinManager getInstance(){
		if (gSkinInstance==null){
			gSkinInstance = new SkinManager();
		}
		return gSkinInstance;
	}

	
	/**
	 * Resolves the style entry for a tag id, first in the theme of the window that owns appid and
	 * then in the global theme; it returns null when neither list has the id.
	 */
	public SkinInfo getControlSkinInfo(int tagid,String appid,String className) {
		SkinInfo returninfo = null;
		// A null or empty appid skips the window lookup and goes straight to the global list at
		// the end.
		if (appid != null&&appid.length()>0) {
			// Module slot 0 of the event manager is cast to the window manager, so this code
			// assumes that slot holds one.
			WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
			.getModule(0);
			Window window = wmm.getWindowByAppid(appid);
			// If no window has this appid, or the window's theme has no entry for the id, control
			// drops through to the global defaults below.
			if (window != null) {
					for (int i = 0; i < window.theme.skinInfo.size(); i++) {
						SkinInfo skin = window.theme.skinInfo.get(i);
						if (skin.tagid == tagid) {
							returninfo = skin;
							// This sets the unit type on the entry stored in the window's theme
							// itself, not on a copy, so the stored entry keeps the unit type of
							// the last window it was resolved for.
							returninfo.cssTable.setUnitType(window.getUnitType());
							// Class names are applied only to window themes; the global fallback
							// below ignores className.
							if (className!=null&&className.length()>0){
								//还有样式
								SkinInfo newinfo = returninfo.clone();
								// Splits on single spaces; for "red big" the tokens are "red" and
								// "big", and each is compared with a class entry's name ignoring
								// case, so an entry named "Red" matches.
								String[] classNameArray = className.split(" ");
								// Walks the class entries in stored order, not in the order of
								// className; with entries [a, b] and className "b a", a is merged
								// first and b is merged second, so b's value wins for any key both
								// define.
								for (int j = 0;j < returninfo.classList_.size();j++){
									SkinInfo child =  returninfo.classList_.get(j);
									boolean exist = false;
									for (int k = 0; k<classNameArray.length; k++)
									{
										if (classNameArray[k].equalsIgnoreCase(child.className_)){
											exist = true;
											break;
										}
									}
									if (!exist) continue;
									HashMap<String,String> csstablab =	child.cssTable.getCSSTab();
									// A matching class entry with an empty table adds nothing to
									// the merge.
									if (csstablab!=null&&csstablab.size()>0){
										newinfo.cssTable.getCSSTab().putAll(csstablab);
									}
								}
								// If no class name matched, the returned clone holds only the tag
								// entry's own values.
								returninfo = newinfo;
							}
							return returninfo;
						}
					}
						
				
			}
			
		}
		// The global fallback returns the first entry with this id and neither sets a unit type
		// nor merges classes; when ids repeat, as the two entries with id 18 do, only the first
		// one can be reached here.
		for (int i = 0; i < theme.skinInfo.size(); i++) {
			SkinInfo skin = theme.skinInfo.get(i);
			if (skin.tagid == tagid) {
				returninfo = skin;
				return returninfo;
			}
		}
		return null;
	}
	
	//加载默认皮肤方法
	public void loadDefaultSkin() {
		// Entries are appended to the global list in this order, and their ids are the ones
		// getTagid and tagNameToTagId produce, e.g. 80 for a button. Nothing here clears the list,
		// so a call made without loadSkin's clear adds a second copy of every entry, and lookups
		// keep returning the first copies.
		SkinInfo skin80 = new SkinInfo();
		skin80.tagid = 80;
		// Sizes carry a dp suffix, while padding and margin take four space-separated numbers.
		skin80.cssTable.put("font-size", "20dp");
		skin80.cssTable.put("padding", "12 16 12 16");
		skin80.cssTable.put("margin", "4 4 4 4");
		skin80.cssTable.put("border-color", "#aaaaaa");
		skin80.cssTable.put("border-size", "1dp");
		skin80.cssTable.put("border-radius", "4dp");
		skin80.cssTable.put("background-color", "#EEEEEE");
		skin80.cssTable.put("color", "#333333");
		this.theme.skinInfo.add(skin80);
		
		SkinInfo skin111 = new SkinInfo();
		skin111.tagid = 111;
		skin111.cssTable.put("font-size", "20dp");
		skin111.cssTable.put("padding", "8 8 8 8");
		skin111.cssTable.put("border-size", "1dp");
		skin111.cssTable.put("color", "#333333");
		skin111.cssTable.put("rcolor", "#AAAAAA");
		skin111.cssTable.put("sndcolor", "#AAAAAA");
		skin111.cssTable.put("ricontextcolor", "#AAAAAA");
		skin111.cssTable.put("background-color","#EEEEEE");
		skin111.cssTable.put("border-color", "#AAAAAA");
		skin111.cssTable.put("background-click-color", "#FF8800");
		skin111.cssTable.put("label-color", "#FF8800");
		skin111.cssTable.put("sndfont-size", "16dp");
		skin111.cssTable.put("rcaptionvalign", "top");
		skin111.cssTable.put("background-color", "transparent");
		skin111.cssTable.put("rfont-size", "16dp");
		skin111.cssTable.put("border-radius", "0dp");
		skin111.cssTable.put("border-left-size", "0dp");
		skin111.cssTable.put("border-right-size", "0dp");
		skin111.cssTable.put("border-top-size", "0dp");
		skin111.cssTable.put("border-bottom-size", "0dp");
		this.theme.skinInfo.add(skin111);
		
		SkinInfo skin110 = new SkinInfo();
		skin110.tagid = 110;
		skin110.cssTable.put("font-size", "20dp");
		skin110.cssTable.put("padding", "8 8 8 8");
		skin110.cssTable.put("border-size", "1dp");
		skin110.cssTable.put("color", "#333333");
		skin110.cssTable.put("rcolor", "#AAAAAA");
		skin110.cssTable.put("ricontextcolor", "#AAAAAA");
		skin110.cssTable.put("sndcolor", "#AAAAAA");
		skin110.cssTable.put("background-color","#EEEEEE");
		skin110.cssTable.put("border-color", "#AAAAAA");
		skin110.cssTable.put("background-click-color", "#FF8800");
		skin110.cssTable.put("label-color", "#FF8800");
		skin110.cssTable.put("sndfont-size", "16dp");
		skin110.cssTable.put("rcaptionvalign", "top");
		skin110.cssTable.put("background-color", "transparent");
		skin110.cssTable.put("rfont-size", "16dp");
		skin110.cssTable.put("border-radius", "0dp");
		skin110.cssTable.put("border-left-size", "0dp");
		skin110.cssTable.put("border-right-size", "0dp");
		skin110.cssTable.put("border-top-size", "0dp");
		skin110.cssTable.put("border-bottom-size", "0dp");
		this.theme.skinInfo.add(skin110);
		
		SkinInfo skin101 = new SkinInfo();
		skin101.tagid = 101;
		skin101.cssTable.put("font-size", "20dp");
		skin101.cssTable.put("padding", "12 8 12 8");
		skin101.cssTable.put("margin", "4 4 4 4");
		skin101.cssTable.put("border-radius", "4dp");
		skin101.cssTable.put("border-size", "1dp");
		skin101.cssTable.put("color", "#333333");
		skin101.cssTable.put("background-color","#FFFFFF");
		skin101.cssTable.put("border-color", "#AAAAAA");
		skin101.cssTable.put("border-color-focus", "#AAAAAA");
		this.theme.skinInfo.add(skin101);
		
		SkinInfo skin137 = new SkinInfo();
		skin137.tagid = 137;
		skin137.cssTable.put("font-size", "20dp");
		skin137.cssTable.put("padding", "12 8 12 8");
		skin137.cssTable.put("margin", "4 4 4 4");
		skin137.cssTable.put("border-radius", "4dp");
		skin137.cssTable.put("border-size", "1dp");
		skin137.cssTable.put("color", "#333333");
		skin137.cssTable.put("background-color","#FFFFFF");
		skin137.cssTable.put("border-color", "#AAAAAA");
		skin137.cssTable.put("border-color-focus", "#AAAAAA");
		skin137.cssTable.put("button-background-color", "#EEEEEE");
		skin137.cssTable.put("prompt-color", "#AAAAAA");

		this.theme.skinInfo.add(skin137);

		
		SkinInfo skin700 = new SkinInfo();
		skin700.tagid = 700;
		skin700.cssTable.put("font-size", "20dp");
		skin700.cssTable.put("border-radius", "4dp");
		skin700.cssTable.put("margin", "8 4 8 4");
		skin700.cssTable.put("border-size", "1dp");
		skin700.cssTable.put("color", "#333333");
		skin700.cssTable.put("background-color","#FF8800");
		skin700.cssTable.put("border-color", "#AAAAAA");
		this.theme.skinInfo.add(skin700);
		
		SkinInfo skin701 = new SkinInfo();
		skin701.tagid = 701;
		skin701.cssTable.put("font-size", "20dp");
		skin701.cssTable.put("border-radius", "4dp");
		skin701.cssTable.put("margin", "8 4 8 4");
		skin701.cssTable.put("border-size", "1dp");
		skin701.cssTable.put("color", "#333333");
		skin701.cssTable.put("background-color","#FF8800");
		skin701.cssTable.put("border-color", "#AAAAAA");
		this.theme.skinInfo.add(skin701);
		
		SkinInfo skin702 = new SkinInfo();
		skin702.tagid = 702;
		skin702.cssTable.put("font-size", "20dp");
		skin702.cssTable.put("margin", "4 4 4 4");
		skin702.cssTable.put("padding", "12 8 12 8");
		skin702.cssTable.put("border-radius", "4dp");
		skin702.cssTable.put("color", "#333333");
		skin702.cssTable.put("border-size", "1dp");
		skin702.cssTable.put("background-color", "#FFFFFF");
		skin702.cssTable.put("border-color", "#AAAAAA");
		skin702.cssTable.put("border-color-focus", "#AAAAAA");
		this.theme.skinInfo.add(skin702);
		
		
		SkinInfo skin703 = new SkinInfo();
		skin703.tagid = 703;
		skin703.cssTable.put("font-size","20dp");
		skin703.cssTable.put("margin", "4 4 4 4");
		skin703.cssTable.put("padding", "12 8 12 8");
		skin703.cssTable.put("border-radius", "4dp");
		skin703.cssTable.put("border-size", "1dp");
		skin703.cssTable.put("color","#333333");
		skin703.cssTable.put("background-color","#FFFFFF");
		skin703.cssTable.put("border-color","#AAAAAA");
		skin703.cssTable.put("border-color-focus","#AAAAAA");
		skin703.cssTable.put("button-background-color", "#EEEEEE");
		this.theme.skinInfo.add(skin703);

		SkinInfo skin704 = new SkinInfo();
		skin704.tagid = 704;
		skin704.cssTable.put("font-size","20dp");
		skin704.cssTable.put("margin", "4 4 4 4");
		skin704.cssTable.put("padding", "12 8 12 8");
		skin704.cssTable.put("border-radius", "4dp");
		skin704.cssTable.put("border-size", "1dp");
		skin704.cssTable.put("color","#333333");
		skin704.cssTable.put("background-color","#FFFFFF");
		skin704.cssTable.put("border-color","#AAAAAA");
		skin704.cssTable.put("border-color-focus","#AAAAAA");
		skin704.cssTable.put("button-background-color", "#EEEEEE");
		this.theme.skinInfo.add(skin704);

		SkinInfo skin705 = new SkinInfo();
		skin705.tagid = 705;
		skin705.cssTable.put("padding", "16 16 16 16");
		skin705.cssTable.put("border-radius", "4dp");
		// The border and title colours of entry 705 (tagNameToTagId's "alert") depend on
		// Global.isEMP at load time; the entry keeps those colours after the flag changes, until
		// loadSkin runs again.
		if(Global.isEMP){
			skin705.cssTable.put("border-color", "#6689cc");
		}else
		    skin705.cssTable.put("border-color", "#d0d0d0");
		skin705.cssTable.put("font-size", "20dp");
		skin705.cssTable.put("title-font-size", "22dp");
		skin705.cssTable.put("button-font-size", "20dp");
		skin705.cssTable.put("background-color","#fafafa");
		
		if(Global.isEMP){
			skin705.cssTable.put("title-background-color", "#6689cc");
		}else
		    skin705.cssTable.put("title-background-color", "#575757");
		
		skin705.cssTable.put("title-color", "#FFFFFF");
		skin705.cssTable.put("color", "#666666");
		skin705.cssTable.put("button-color", "#333333");
		skin705.cssTable.put("button-click-color", "#333333");
		skin705.cssTable.put("button-background-color", "#f3f3f3");
		skin705.cssTable.put("button-background-click-color", "#ff8800");
		this.theme.skinInfo.add(skin705);
		
		SkinInfo skin707 = new SkinInfo();
		skin707.tagid = 707;
		skin707.cssTable.put("font-size","20dp");
		skin707.cssTable.put("margin", "4 4 4 4");
		skin707.cssTable.put("padding", "12 8 12 8");
		skin707.cssTable.put("border-radius", "4dp");
		skin707.cssTable.put("border-size", "1dp");
		skin707.cssTable.put("color","#333333");
		skin707.cssTable.put("background-color","#FFFFFF");
		skin707.cssTable.put("border-color","#AAAAAA");
		skin707.cssTable.put("border-color-focus","#AAAAAA");
		skin707.cssTable.put("button-background-color", "#EEEEEE");
		this.theme.skinInfo.add(skin707);

		SkinInfo skin55 = new SkinInfo();
		skin55.tagid = 55;
		skin55.cssTable.put("font-size", "20dp");
		skin55.cssTable.put("margin", "4 4 4 4");
		skin55.cssTable.put("padding", "12 8 12 8");
		skin55.cssTable.put("border-radius", "4dp");
		skin55.cssTable.put("border-size", "1dp");
		skin55.cssTable.put("color","#333333");
		skin55.cssTable.put("background-color","#FFFFFF");
		skin55.cssTable.put("border-color","#AAAAAA");
		skin55.cssTable.put("button-background-color", "#EEEEEE");
		this.theme.skinInfo.add(skin55);
		
		SkinInfo skin102 = new SkinInfo();
		skin102.tagid = 102;
		skin102.cssTable.put("font-size", "20dp");
		skin102.cssTable.put("margin", "4 4 4 4");
		skin102.cssTable.put("padding", "12 8 12 8");
		skin102.cssTable.put("border-size", "1dp");
		skin102.cssTable.put("color","#333333");
		skin102.cssTable.put("background-color","#FFFFFF");
		skin102.cssTable.put("border-color","#AAAAAA");
		skin102.cssTable.put("border-color-focus","#AAAAAA");
		skin102.cssTable.put("button-background-color", "#EEEEEE");
		this.theme.skinInfo.add(skin102);
		
		SkinInfo skin105 = new SkinInfo();
		skin105.tagid = 105;
		skin105.cssTable.put("font-size","20dp");
		skin105.cssTable.put("margin", "4 4 4 4");
		skin105.cssTable.put("padding", "12 8 12 8");
		skin105.cssTable.put("border-size", "1dp");
		skin105.cssTable.put("color","#333333");
		skin105.cssTable.put("background-color","#FFFFFF");
		skin105.cssTable.put("border-color","#AAAAAA");
		skin105.cssTable.put("border-color-focus","#AAAAAA");
		skin105.cssTable.put("button-background-color", "#EEEEEE");
		this.theme.skinInfo.add(skin105);
		SkinInfo skin108 = new SkinInfo();
		skin108.tagid = 108;
		skin108.cssTable.put("font-size","20dp");
		skin108.cssTable.put("margin", "4 4 4 4");
		skin108.cssTable.put("padding", "12 8 12 8");
		skin108.cssTable.put("border-size", "1dp");
		skin108.cssTable.put("color","#333333");
		skin108.cssTable.put("background-color","#FFFFFF");
		skin108.cssTable.put("border-color","#AAAAAA");
		skin108.cssTable.put("border-color-focus","#AAAAAA");
		skin108.cssTable.put("button-background-color", "#EEEEEE");
		this.theme.skinInfo.add(skin108);
		SkinInfo skin73 = new SkinInfo();
		skin73.tagid = 73;
		skin73.cssTable.put("font-size", "20dp");
		skin73.cssTable.put("margin", "4 4 4 4");
		skin73.cssTable.put("title-background-color","#3B3B3B");
		skin73.cssTable.put("title-color","#FFFFFF");
		skin73.cssTable.put("color", "#333333");
		skin73.cssTable.put("background-color","#EEEEEE");
		skin73.cssTable.put("border-color", "#999999");
		skin73.cssTable.put("background-click-color", "#FF8800");
		this.theme.skinInfo.add(skin73);
		SkinInfo skin706 = new SkinInfo();
		skin706.tagid = 706;
		skin706.cssTable.put("padding","16 16 16 16");
		skin706.cssTable.put("background-color","#3B3B3B");
		skin706.cssTable.put("color","#FFFFFF");
		skin706.cssTable.put("border-color", "#AAAAAA");
		skin706.cssTable.put("alpha","0.7");
		skin706.cssTable.put("border-size", "1dp");
		this.theme.skinInfo.add(skin706);
		
		SkinInfo skin709 = new SkinInfo();
		skin709.tagid = 709;
		skin709.cssTable.put("border-size","1dpx");
		skin709.cssTable.put("title-background-color","#575757");
		skin709.cssTable.put("title-color","#FFFFFF");
		skin709.cssTable.put("color", "#666666");
		skin709.cssTable.put("click-color","#333333");
		skin709.cssTable.put("background-color","#fafafa");
		skin709.cssTable.put("background-click-color","#ff8800");
		skin709.cssTable.put("background-selected-color", "#f3f3f3");
		skin709.cssTable.put("border-color","#575757");
		skin709.cssTable.put("border-radius","4dp");
		this.theme.skinInfo.add(skin709);
		
		SkinInfo skin708 = new SkinInfo();
		skin708.tagid = 708;
		skin708.cssTable.put("margin", "4 4 4 4");
		skin708.cssTable.put("padding", "4 8 4 8");
		skin708.cssTable.put("border-size", "1dp");
		skin708.cssTable.put("color","#333333");
		skin708.cssTable.put("background-color","#FFFFFF");
		skin708.cssTable.put("border-color","#AAAAAA");
		skin708.cssTable.put("border-color-focus","#AAAAAA");
		skin708.cssTable.put("button-background-color", "#EEEEEE");
		this.theme.skinInfo.add(skin708);
		
		SkinInfo skin56 = new SkinInfo();
		skin56.tagid = 56;
		skin56.cssTable.put("font-size", "20dp");
		skin56.cssTable.put("margin", "4 4 4 4");
		skin56.cssTable.put("padding", "12 8 12 8");
		skin56.cssTable.put("border-radius", "4dp");
		skin56.cssTable.put("border-size", "1dp");
		skin56.cssTable.put("color","#333333");
		skin56.cssTable.put("background-color","#FFFFFF");
		skin56.cssTable.put("border-color","#AAAAAA");
		skin56.cssTable.put("button-background-color", "#EEEEEE");
		this.theme.skinInfo.add(skin56);
		
		SkinInfo skin116 = new SkinInfo();
		skin116.tagid = 116;
		skin116.cssTable.put("sndfont-size", "16dp");
		skin116.cssTable.put("sndcolor", "#AAAAAA");
		skin116.cssTable.put("color","#333333");
		skin116.cssTable.put("font-size", "20dp");
		skin116.cssTable.put("padding", "8 8 8 8");
		skin116.cssTable.put("background-color","#f7f7f7");
		skin116.cssTable.put("background-click-color", "#FF8800");
		skin116.cssTable.put("border-color", "#AAAAAA");
		skin116.cssTable.put("border-color-focus","#AAAAAA");
		skin116.cssTable.put("select-button-background-color", "#EEEEEE");
		skin116.cssTable.put("select-border-color", "#AAAAAA");
		skin116.cssTable.put("select-border-radius","4dp");
		skin116.cssTable.put("back-button-background-color", "#EEEEEE");
		skin116.cssTable.put("back-border-color", "#AAAAAA");
		skin116.cssTable.put("back-border-radius", "4dp");
		skin116.cssTable.put("title-background-color", "#3b3b3b");
		
		this.theme.skinInfo.add(skin116);
		
		SkinInfo skin71 = new SkinInfo();
		skin71.tagid = 71;
		skin71.cssTable.put("font-size", "20dp");
		skin71.cssTable.put("background-color", "transparent");
		skin71.cssTable.put("color", "#333333");
		skin71.cssTable.put("color-focus","#ff8800");
		skin71.cssTable.put("margin", "4 4 4 4");
		this.theme.skinInfo.add(skin71);
		
		
		SkinInfo skin95 = new SkinInfo();
		skin95.tagid = 95;
		skin95.cssTable.put("title-font-size","24dp");
		skin95.cssTable.put("rfont-size", "20dp");
		skin95.cssTable.put("font-size", "20dp");
		skin95.cssTable.put("background-color", "#3b3b3b");
		skin95.cssTable.put("rcolor", "#f7f7f7");
		skin95.cssTable.put("color", "#f7f7f7");
		skin95.cssTable.put("title-color", "#ffffff");
		this.theme.skinInfo.add(skin95);
		
		
		SkinInfo skin100 = new SkinInfo();
		skin100.tagid = 100;
		skin100.cssTable.put("font-size", "20dp");
		skin100.cssTable.put("padding", "12 8 12 8");
		skin100.cssTable.put("margin", "4 4 4 4");
		skin100.cssTable.put("border-radius", "4dp");
		skin100.cssTable.put("border-size", "1dp");
		skin100.cssTable.put("color", "#333333");
		skin100.cssTable.put("background-color","#FFFFFF");
		skin100.cssTable.put("border-color", "#AAAAAA");
		skin100.cssTable.put("border-color-focus", "#AAAAAA");
		this.theme.skinInfo.add(skin100);
		
		SkinInfo skin35 = new SkinInfo();
		skin35.tagid = 35;
		skin35.cssTable.put("title-font-size","24dp");
		skin35.cssTable.put("rfont-size", "20dp");
		skin35.cssTable.put("font-size", "20dp");
		skin35.cssTable.put("background-color", "#3b3b3b");
		skin35.cssTable.put("rcolor", "#f7f7f7");
		skin35.cssTable.put("color", "#f7f7f7");
		skin35.cssTable.put("title-color", "#ffffff");
		this.theme.skinInfo.add(skin35);
		
		SkinInfo skin37 = new SkinInfo();
		skin37.tagid = 37;
		skin37.cssTable.put("margin","0 4 0 4");
		skin37.cssTable.put("color", "#333333");
		skin37.cssTable.put("color-focus", "#ff8800");
		skin37.cssTable.put("text-align", "left");
		skin37.cssTable.put("font-size", "20dp");
		this.theme.skinInfo.add(skin37);
		
		
		SkinInfo skin53 = new SkinInfo();
		skin53.tagid = 53;
		skin53.cssTable.put("border-size","1dp");
		skin53.cssTable.put("border-color","#AAAAAA");
		skin53.cssTable.put("gradually", "false");
		this.theme.skinInfo.add(skin53);
		
		SkinInfo skin22 = new SkinInfo();
		skin22.tagid = 22;
		skin22.cssTable.put("margin","0 0 0 0");
		skin22.cssTable.put("padding", "4 4 4 4");
		skin22.cssTable.put("background-color","#F7F7F7");
		skin22.cssTable.put("background-click-color", "transparent");
		skin22.cssTable.put("border-color", "transparent");
		skin22.cssTable.put("border-radius", "0dp");
		skin22.cssTable.put("border-size", "0dp");
		skin22.cssTable.put("background-fillmode", "fill");
		skin22.cssTable.put("background-opacity", "1");
		skin22.cssTable.put("border-left-size", "0");
		skin22.cssTable.put("border-right-size", "0");
		skin22.cssTable.put("border-top-size", "0");
		skin22.cssTable.put("border-bottom-size", "0");
		this.theme.skinInfo.add(skin22);
		
		SkinInfo skin23 = new SkinInfo();
		skin23.tagid = 23;
		skin23.cssTable.put("margin","0 0 0 0");
		skin23.cssTable.put("padding", "4 4 4 4");
		skin23.cssTable.put("background-color","#F7F7F7");
		skin23.cssTable.put("background-click-color", "transparent");
		skin23.cssTable.put("border-color", "transparent");
		skin23.cssTable.put("border-radius", "0dp");
		skin23.cssTable.put("border-size", "0dp");
		skin23.cssTable.put("background-fillmode", "fill");
		skin23.cssTable.put("background-opacity", "1");
		skin23.cssTable.put("border-left-size", "0");
		skin23.cssTable.put("border-right-size", "0");
		skin23.cssTable.put("border-top-size", "0");
		skin23.cssTable.put("border-bottom-size", "0");
		this.theme.skinInfo.add(skin23);
		
		SkinInfo skin18 = new SkinInfo();
		skin18.tagid = 18;
		skin18.cssTable.put("margin","0 0 0 0");
		skin18.cssTable.put("padding", "0 0 0 0");
		skin18.cssTable.put("background-color","transparent");
		skin18.cssTable.put("background-click-color", "transparent");
		skin18.cssTable.put("border-color", "transparent");
		skin18.cssTable.put("border-radius", "0dp");
		skin18.cssTable.put("border-size", "0dp");
		skin18.cssTable.put("background-fillmode", "fill");
		skin18.cssTable.put("background-opacity", "1");
		skin18.cssTable.put("border-left-size", "0");
		skin18.cssTable.put("border-right-size", "0");
		skin18.cssTable.put("border-top-size", "0");
		skin18.cssTable.put("border-bottom-size", "0");
		this.theme.skinInfo.add(skin18);
		
		SkinInfo skin14 = new SkinInfo();
		skin14.tagid = 14;
		skin14.cssTable.put("margin","0 0 0 0");
		skin14.cssTable.put("padding", "0 0 0 0");
		skin14.cssTable.put("background-color","#F7F7F7");
		skin14.cssTable.put("background-click-color", "transparent");
		skin14.cssTable.put("border-color", "transparent");
		skin14.cssTable.put("border-radius", "0dp");
		skin14.cssTable.put("border-size", "0dp");
		skin14.cssTable.put("background-fillmode", "fill");
		skin14.cssTable.put("background-opacity", "1");
		skin14.cssTable.put("border-left-size", "0");
		skin14.cssTable.put("border-right-size", "0");
		skin14.cssTable.put("border-top-size", "0");
		skin14.cssTable.put("border-bottom-size", "0");
		this.theme.skinInfo.add(skin14);
		
		SkinInfo skin15 = new SkinInfo();
		skin15.tagid = 15;
		skin15.cssTable.put("margin","0 0 0 0");
		skin15.cssTable.put("padding", "0 0 0 0");
		skin15.cssTable.put("background-color","#F7F7F7");
		skin15.cssTable.put("background-click-color", "transparent");
		skin15.cssTable.put("border-color", "transparent");
		skin15.cssTable.put("border-radius", "0dp");
		skin15.cssTable.put("border-size", "0dp");
		skin15.cssTable.put("background-fillmode", "fill");
		skin15.cssTable.put("background-opacity", "1");
		skin15.cssTable.put("border-left-size", "0");
		skin15.cssTable.put("border-right-size", "0");
		skin15.cssTable.put("border-top-size", "0");
		skin15.cssTable.put("border-bottom-size", "0");
		this.theme.skinInfo.add(skin15);
		
		SkinInfo skin4 = new SkinInfo();
		skin4.tagid = 4;
		skin4.cssTable.put("margin","0 0 0 0");
		skin4.cssTable.put("padding", "0 0 0 0");
		skin4.cssTable.put("background-color","transparent");
		skin4.cssTable.put("background-click-color", "transparent");
		skin4.cssTable.put("border-color", "#AAAAAA");
		skin4.cssTable.put("border-radius", "0dp");
		skin4.cssTable.put("border-size", "0dp");
		skin4.cssTable.put("background-opacity", "1");
		skin4.cssTable.put("background-fillmode", "fill");
		skin4.cssTable.put("border-left-size", "0");
		skin4.cssTable.put("border-right-size", "0");
		skin4.cssTable.put("border-top-size", "0");
		skin4.cssTable.put("border-bottom-size", "0");
		this.theme.skinInfo.add(skin4);
		
		SkinInfo skin33 = new SkinInfo();
		skin33.tagid = 33;
		skin33.cssTable.put("margin","0 0 0 0");
		skin33.cssTable.put("padding", "0 0 0 0");
		skin33.cssTable.put("background-color","transparent");
		skin33.cssTable.put("background-click-color", "transparent");
		skin33.cssTable.put("border-color", "#AAAAAA");
		skin33.cssTable.put("border-radius", "0dp");
		skin33.cssTable.put("border-size", "0dp");
		skin33.cssTable.put("background-opacity", "1");
		skin33.cssTable.put("background-fillmode", "fill");
		skin33.cssTable.put("border-left-size", "0");
		skin33.cssTable.put("border-right-size", "0");
		skin33.cssTable.put("border-top-size", "0");
		skin33.cssTable.put("border-bottom-size", "0");
		this.theme.skinInfo.add(skin33);
		
		SkinInfo skin10 = new SkinInfo();
		skin10.tagid = 10;
		skin10.cssTable.put("margin","0 0 0 0");
		skin10.cssTable.put("padding", "0 0 0 0");
		skin10.cssTable.put("background-color","transparent");
		skin10.cssTable.put("background-click-color", "transparent");
		skin10.cssTable.put("border-color", "#AAAAAA");
		skin10.cssTable.put("border-radius", "0dp");
		skin10.cssTable.put("border-size", "0dp");
		skin10.cssTable.put("background-opacity", "1");
		skin10.cssTable.put("background-fillmode", "fill");
		skin10.cssTable.put("background-opacity", "1");
		skin10.cssTable.put("border-left-size", "0");
		skin10.cssTable.put("border-right-size", "0");
		skin10.cssTable.put("border-top-size", "0");
		skin10.cssTable.put("border-bottom-size", "0");
		this.theme.skinInfo.add(skin10);
		
		SkinInfo skin9 = new SkinInfo();
		skin9.tagid = 9;
		skin9.cssTable.put("margin","0 0 0 0");
		skin9.cssTable.put("padding", "0 0 0 0");
		skin9.cssTable.put("background-color","transparent");
		skin9.cssTable.put("background-click-color", "transparent");
		skin9.cssTable.put("border-color", "#AAAAAA");
		skin9.cssTable.put("border-radius", "0dp");
		skin9.cssTable.put("border-size", "0dp");
		skin9.cssTable.put("background-opacity", "1");
		skin9.cssTable.put("background-fillmode", "fill");
		skin9.cssTable.put("background-opacity", "1");
		skin9.cssTable.put("border-left-size", "0");
		skin9.cssTable.put("border-right-size", "0");
		skin9.cssTable.put("border-top-size", "0");
		skin9.cssTable.put("border-bottom-size", "0");
		this.theme.skinInfo.add(skin9);
		
		SkinInfo skin44 = new SkinInfo();
		skin44.tagid = 44;
		skin44.cssTable.put("font-size", "20dp");
		skin44.cssTable.put("color","#333333");
		skin44.cssTable.put("margin","0 4 0 4");
		skin44.cssTable.put("text-align","left");
		skin44.cssTable.put("color-focus", "#ff8800");
		this.theme.skinInfo.add(skin44);

		SkinInfo skin143 = new SkinInfo();
		skin143.tagid = 143;
		skin143.cssTable.put("margin","0 4 0 4");
		skin143.cssTable.put("font-size", "20dp");
		skin143.cssTable.put("color","#333333");
		skin143.cssTable.put("color-focus", "#ff8800");
		skin143.cssTable.put("text-align","left");
		this.theme.skinInfo.add(skin143);
		
		// A second entry with id 18 and an empty table, added after the filled one. The per-tag
		// match in getControlSkinInfo and in loadAppTheme stops at the first id-18 entry, so this
		// one gets values only from a theme's shared attrs element.
		SkinInfo skin18scroll = new SkinInfo();
		skin18scroll.tagid = 18;
		this.theme.skinInfo.add(skin18scroll);
		
		SkinInfo skin8 = new SkinInfo();
		skin8.tagid = 8;
		skin8.cssTable.put("border-size","1dp");
		skin8.cssTable.put("border-color", "#aaaaaa");
		skin8.cssTable.put("cell-padding", "4dp");
		skin8.cssTable.put("margin","4 4 4 4");
		
		this.theme.skinInfo.add(skin8);
		
		SkinInfo skin68 = new SkinInfo();
		skin68.tagid = 68;
		skin68.cssTable.put("border-size","1dp");
		skin68.cssTable.put("border-color","#aaaaaa");
		skin68.cssTable.put("margin","4 4 4 4");
		skin68.cssTable.put("background-color","white");
		skin68.cssTable.put("pen-size","2");
		skin68.cssTable.put("pen-color","black");
		skin68.cssTable.put("prompt-color", "#AAAAAA");
		this.theme.skinInfo.add(skin68);
		
		SkinInfo skin120 = new SkinInfo();
		skin120.tagid = 120;
		skin120.cssTable.put("border-size","1dp");
		skin120.cssTable.put("border-color", "#aaaaaa");
		skin120.cssTable.put("margin","8 4 8 4");
		skin120.cssTable.put("off-background-color","#aaaaaa");
		skin120.cssTable.put("on-background-color", "#ff8800");
		skin120.cssTable.put("color","#ffffff");
		skin120.cssTable.put("button-background-color","#eeeeee");
		this.theme.skinInfo.add(skin120);
		
		SkinInfo skin45 = new SkinInfo();
		skin45.tagid = 45;
		skin45.cssTable.put("margin","0 4 0 4");
		skin45.cssTable.put("font-size", "20dp");
		skin45.cssTable.put("text-align","left");
		skin45.cssTable.put("color","#333333");
		skin45.cssTable.put("color-focus", "#ff8800");
		this.theme.skinInfo.add(skin45);


		// Id 54 ("option") gets an empty table, so a lookup for it still returns a non-null entry,
		// one with no values until a theme fills it.
		SkinInfo skin54 = new SkinInfo();
		skin54.tagid = 54;
		this.theme.skinInfo.add(skin54);
		
		
		SkinInfo skin84 = new SkinInfo();
		skin84.tagid = 84;
		// The default size for id 84 ("br") is "0dp"; loadOldSkin changes it to "2" in the old
		// theme.
		skin84.cssTable.put("size","0dp");
		this.theme.skinInfo.add(skin84);
		
		
		SkinInfo skin1 = new SkinInfo();
		skin1.tagid = 1;
		skin1.cssTable.put("margin","0 0 0 0");
		skin1.cssTable.put("padding", "0 0 0 0");
		skin1.cssTable.put("background-color","#F7F7F7");
		skin1.cssTable.put("background-click-color", "transparent");
		skin1.cssTable.put("border-color", "transparent");
		skin1.cssTable.put("border-radius", "0dp");
		skin1.cssTable.put("border-size", "0dp");
		skin1.cssTable.put("background-fillmode", "fill");
		skin1.cssTable.put("background-opacity", "1");
		skin1.cssTable.put("border-left-size", "0");
		skin1.cssTable.put("border-right-size", "0");
		skin1.cssTable.put("border-top-size", "0");
		skin1.cssTable.put("border-bottom-size", "0");
		this.theme.skinInfo.add(skin1);
		
		SkinInfo skin3 = new SkinInfo();
		skin3.tagid = 3;
		skin3.cssTable.put("margin","0 0 0 0");
		skin3.cssTable.put("padding", "4 4 4 4");
		skin3.cssTable.put("background-color","#F7F7F7");
		skin3.cssTable.put("background-click-color", "transparent");
		skin3.cssTable.put("border-color", "transparent");
		skin3.cssTable.put("border-radius", "0dp");
		skin3.cssTable.put("border-size", "0dp");
		skin3.cssTable.put("background-fillmode", "fill");
		skin3.cssTable.put("background-opacity", "1");
		skin3.cssTable.put("border-left-size", "0");
		skin3.cssTable.put("border-right-size", "0");
		skin3.cssTable.put("border-top-size", "0");
		skin3.cssTable.put("border-bottom-size", "0");
		this.theme.skinInfo.add(skin3);
		
		SkinInfo skin124 = new SkinInfo();
		skin124.tagid = 124;
		skin124.cssTable.put("background-color","transparent");
		skin124.cssTable.put("tab-background-color","#dddddd");
		skin124.cssTable.put("tab-background-click-color","#dddddd");
		skin124.cssTable.put("tab-background-current-color","#f7f7f7");
		skin124.cssTable.put("border-color","#d7d7d7");
		skin124.cssTable.put("border-current-color","#aaaaaa");
		skin124.cssTable.put("color","#aaaaaa");
		skin124.cssTable.put("current-color","#858585");
		skin124.cssTable.put("tabtype", "trapezia");
		skin124.cssTable.put("showtype","text");
		skin124.cssTable.put("col","3");
		this.theme.skinInfo.add(skin124);
		
		SkinInfo skin123 = new SkinInfo();
		skin123.tagid = 123;
		skin123.cssTable.put("background-color","transparent");
		skin123.cssTable.put("colspacing","0");
		skin123.cssTable.put("rowspacing","0");
		skin123.cssTable.put("color","#333333");
		skin123.cssTable.put("click-color","#ff8800");
		skin123.cssTable.put("current-color","#ff8800");
		skin123.cssTable.put("cell-background-color","transparent");
		skin123.cssTable.put("cell-background-click-color", "transparent");
		skin123.cssTable.put("cell-background-current-color","transparent");
		skin123.cssTable.put("cell-background-opacity","1");
		skin123.cssTable.put("showtype","mix");
		skin123.cssTable.put("col","4");
		this.theme.skinInfo.add(skin123);

		
		SkinInfo skin126 = new SkinInfo();
		skin126.tagid = 126;
		skin126.cssTable.put("border-radius", "4dp");
		skin126.cssTable.put("border-size","1dp");
		skin126.cssTable.put("background-color","#FF8800");
		skin126.cssTable.put("border-color","#AAAAAA");
		this.theme.skinInfo.add(skin126);
		
		
		SkinInfo skin16 = new SkinInfo();
		skin16.tagid = 16;
		skin16.cssTable.put("background-color","#222222");
		skin16.cssTable.put("menu-background-click-color","#000000");
		skin16.cssTable.put("menu-background-current-color","#000000");
		skin16.cssTable.put("menu-color","#bababa");
		skin16.cssTable.put("menu-click-color","#ff8400");
		skin16.cssTable.put("menu-current-color","#ff8400");
		skin16.cssTable.put("showtype","mix");
		skin16.cssTable.put("layout","horzontal");
		this.theme.skinInfo.add(skin16);
		
		
		SkinInfo skin127 = new SkinInfo();
		
		skin127.tagid = 127;
		
		skin127.cssTable.put("font-size", "20dp");
		skin127.cssTable.put("padding", "0 8 0 8");
		skin127.cssTable.put("border-size", "0dp");
		skin127.cssTable.put("color", "#333333");
		skin127.cssTable.put("rcolor", "#AAAAAA");
		skin127.cssTable.put("ricontextcolor", "#AAAAAA");
		skin127.cssTable.put("sndcolor", "#AAAAAA");
		skin127.cssTable.put("background-current-color", "transparent");
		skin127.cssTable.put("border-color", "#AAAAAA");
		skin127.cssTable.put("background-click-color", "#FF8800");
		skin127.cssTable.put("sndfont-size", "16dp");
		skin127.cssTable.put("rcaptionvalign", "top");
		skin127.cssTable.put("background-color", "transparent");
		skin127.cssTable.put("rfont-size", "16dp");
		skin127.cssTable.put("border-radius", "0dp");
		skin127.cssTable.put("border-left-size", "0dp");
		skin127.cssTable.put("border-right-size", "0dp");
		skin127.cssTable.put("border-top-size", "0dp");
		skin127.cssTable.put("border-bottom-size", "1dp");
		this.theme.skinInfo.add(skin127);
		
		
		SkinInfo skin29 = new SkinInfo();
		skin29.tagid = 29;
		skin29.cssTable.put("margin","0 0 0 0");
		skin29.cssTable.put("padding", "0 0 0 0");
		skin29.cssTable.put("background-color","transparent");
		skin29.cssTable.put("background-click-color", "transparent");
		skin29.cssTable.put("border-color", "#AAAAAA");
		skin29.cssTable.put("border-radius", "0dp");
		skin29.cssTable.put("border-size", "0dp");
		skin29.cssTable.put("background-fillmode", "fill");
		skin29.cssTable.put("background-opacity", "1");
		skin29.cssTable.put("border-left-size", "0");
		skin29.cssTable.put("border-right-size", "0");
		skin29.cssTable.put("border-top-size", "0");
		skin29.cssTable.put("border-bottom-size", "0");
		this.theme.skinInfo.add(skin29);
		
		SkinInfo skin31 = new SkinInfo();
		skin31.tagid = 31;
		skin31.cssTable.put("padding", "16 16 16 16");
		skin31.cssTable.put("border-radius", "4dp");
		skin31.cssTable.put("border-color", "#d0d0d0");
		skin31.cssTable.put("font-size", "20dp");
		skin31.cssTable.put("button-font-size", "20dp");
		skin31.cssTable.put("title-font-size", "22dp");
		skin31.cssTable.put("background-color","#fafafa");
		skin31.cssTable.put("title-background-color", "#575757");
		skin31.cssTable.put("title-color", "#FFFFFF");
		skin31.cssTable.put("color", "#666666");
		skin31.cssTable.put("button-color", "#333333");
		skin31.cssTable.put("button-click-color", "#333333");
		skin31.cssTable.put("button-background-color", "#f3f3f3");
		skin31.cssTable.put("button-background-click-color", "#ff8800");
		this.theme.skinInfo.add(skin31);
		

		// Id 139 ("download") also starts with an empty table but can still be found by lookups.
		SkinInfo skin139 = new SkinInfo();
		skin139.tagid = 139;
		this.theme.skinInfo.add(skin139);
		
		skin705 = new SkinInfo();
		skin705.cssTable.put("margin","0 4 0 4");
	}
	
	/**
	 * Rebuilds everything from scratch. The clear keeps loadDefaultSkin from adding duplicates,
	 * and loadOldSkin has to run last because it clones the list that was just filled.
	 */
	public void loadSkin() {
		this.theme.skinInfo.clear();
		this.loadDefaultSkin();
		this.loadOldSkin();
	}
	
	//input、日期、listitem 按 type 属性细分皮肤 id，其余沿用视图的 tag 类型
	public int getTagid(View view){
		// Starts from the view's tag type. Only 51, 52, 57 and 117 can be remapped, and every
		// other type comes back unchanged, whether or not it is listed in the cases below.
		final int tagtype = view.getTagType();
		int tagid = tagtype;
		
		switch(tagtype){
		case 3:
		case 4:
		case 14:
		case 15:
		case 18:
		case 33:
		case 37:
		case 44:
		case 53:
		case 54:
		case 55:
		case 56:
		case 71:
		case 84:
		case 95:
		case 120:
		case 123:
		case 124:
		case 706:
			tagid = tagtype;
			break;
		case 51:
			{	
				Element el = view.getElement();
				
				// Reads attribute 204 with "" as its default. The value is lowercased before it is
				// compared, so "Password" and "password" both map to 101.
				String type = el.attributes_.getAttribute_Str(204, "");
				if (type == "") type = "";
				type = type.toLowerCase();
				// A type that appears in none of these branches, including the empty default,
				// leaves tagid at 51, which has no default entry, so the global lookup for it
				// returns null.
				if (type.equals("button")||type.equals("reset")||type.equals("submit") ){
					tagid = 80;	
				}else if (type.equals("text")||type.equals("password")){
					tagid = 101;
				}else if (type.equals("record")){
					tagid = 137;
				}else if (type.equals("checkbox")){
					tagid = 700;
				}else if (type.equals("radio")){
					tagid = 701;
				}else if (type.equals("file")){
					tagid = 707;
				}else if (type.equals("camera")){
					tagid = 708;
				}else if (type.equals("decode")){
					tagid = 102;
				}else if (type.equals("hwscandecode")){
					tagid = 105;
				}else if (type.equals("printer")){
					tagid = 108;
				}else if (type.equals("autocompletetext")){
					tagid = 100;
				}
			}
			break;
		case 57:
			// 702 is also the id tagNameToTagId gives to "textarea", so a theme's textarea element
			// styles these views.
			tagid = 702;
			break;
		case 52:
			{
				Element el = view.getElement();
				
				String type = el.attributes_.getAttribute_Str(204, "");
				// Unlike case 51, this comparison is case-sensitive: "date" gives 703 but "Date"
				// keeps 52, which has no default entry.
				if (type.equals("date")){
					tagid = 703;	
				}else if (type.equals("time")){
					tagid = 704;
				}	
			}
			break;
		case 117:
		{	
			Element el = view.getElement();
			String type = el.attributes_.getAttribute_Str(204, "");
			// A null type is replaced with "" so that neither branch matches, and tagid stays 117,
			// which has no default entry.
			if (type == null) type = "";
			if (type.equalsIgnoreCase("oneline")){
				tagid = 110;
			}else if (type.equalsIgnoreCase("twoline")){
				tagid = 111;
			}
		}
			break;
		default:
			break;
		}
		return tagid;
	}
	
	/**
	 * Maps theme XML element names to ids, ignoring case, so "BUTTON" and "button" both give 80.
	 * Null, empty and unknown names give -1, and loadAppTheme skips those elements. Several names
	 * share ids with getTagid's input types, e.g. "text" and an input of type text both give 101.
	 */
	public static int tagNameToTagId(String name){
		int tagid = -1;
		if (name!=null&&name.length()>0){
			if (name.equalsIgnoreCase("button")){
				tagid = 80;
			}else if (name.equalsIgnoreCase("text")){
				tagid = 101;
			}else if (name.equalsIgnoreCase("record")){
				tagid = 137;
			}else if (name.equalsIgnoreCase("checkbox")){
				tagid = 700;
			}else if (name.equalsIgnoreCase("radio")){
				tagid = 701;
			}else if (name.equalsIgnoreCase("textarea")){
				tagid = 702;
			}else if (name.equalsIgnoreCase("date")){
				tagid = 703;
			}else if (name.equalsIgnoreCase("time")){
				tagid = 704;
			}else if (name.equalsIgnoreCase("alert")){
				tagid = 705;
			}else if (name.equalsIgnoreCase("file")){
				tagid = 707;
			}else if (name.equalsIgnoreCase("select")){
				tagid = 55;
			}else if (name.equalsIgnoreCase("fileset")){
				tagid = 73;
			}else if (name.equalsIgnoreCase("toast")){
				tagid = 706;
			}else if (name.equalsIgnoreCase("popmenu")){
				tagid = 709;
			}else if (name.equalsIgnoreCase("camera")){
				tagid = 708;
			}else if (name.equalsIgnoreCase("listitem-two")){
				tagid = 111;
			}else if (name.equalsIgnoreCase("listitem-one")){
				tagid = 110;
			}else if (name.equalsIgnoreCase("decode")){
				tagid = 102;
			}else if (name.equalsIgnoreCase("hwscandecode")){
				tagid = 105;
			}else if (name.equals("printer")){
				tagid = 108;
			}else if (name.equalsIgnoreCase("eselect")){
				tagid = 56;
			}else if (name.equalsIgnoreCase("filebrowser")){
				tagid = 116;
			}else if (name.equalsIgnoreCase("tree")){
				tagid = 71;
			}else if (name.equalsIgnoreCase("titlebar")){
				tagid = 95;
			}else if (name.equalsIgnoreCase("hr")){
				tagid = 53;
			}else if (name.equalsIgnoreCase("a")){
				tagid = 44;
			}else if (name.equalsIgnoreCase("font")){
				tagid = 37;
			}else if (name.equalsIgnoreCase("body")){
				tagid = 3;
			}else if (name.equalsIgnoreCase("header")){
				tagid = 14;
			}else if (name.equalsIgnoreCase("footer")){
				tagid = 15;
			}else if (name.equalsIgnoreCase("div")){
				tagid = 4;
			}else if (name.equalsIgnoreCase("ediv")){
				tagid = 33;
			}else if (name.equalsIgnoreCase("autocompletetext")){
				tagid = 100;
			}else if (name.equalsIgnoreCase("table")){
				tagid = 8;
			}else if (name.equalsIgnoreCase("switch")){
				tagid = 120;
			}else if ("option".equalsIgnoreCase(name)){
				tagid = 54;
			}else if (name.equalsIgnoreCase("handsign")){
				tagid = 68;
			}else if (name.equalsIgnoreCase("listitem-checkbox")){
				tagid = 126;
			}else if (name.equalsIgnoreCase("br")){
				tagid = 84;
			}else if (name.equalsIgnoreCase("scroll")){
				// "scroll" maps to 18, the id that has two default entries; theme values for it
				// reach only the first of them.
				tagid = 18;
			}else if (name.equalsIgnoreCase("tabbar")){
				tagid = 124;
			}else if (name.equalsIgnoreCase("grid")){
				tagid = 123;
			}else if (name.equalsIgnoreCase("menubar")){
				tagid = 16;
			}else if (name.equalsIgnoreCase("html")){
				tagid = 1;
			}else if (name.equalsIgnoreCase("leftcontainer")){
				tagid = 22;
			}else if (name.equalsIgnoreCase("rightcontainer")){
				tagid = 23;
			}else if (name.equalsIgnoreCase("fix")){
				tagid = 29;
			}else if (name.equalsIgnoreCase("dialog")){
				tagid = 31;
			}else if (name.equalsIgnoreCase("toggle")){
				tagid = 127;
			}else if (name.equalsIgnoreCase("download")){
				tagid = 139;
			}else if (name.equalsIgnoreCase("efont")){
				tagid = 143;
			}
		}
		return tagid;
	}
	
	public ThemeInfo getGlobalThemeInfo(){
		// Hands out ThemeInfo.clone() of the global theme instead of the field itself; how much of
		// the entry list gets copied is decided by ThemeInfo.clone.
		return this.theme.clone();
	}
	
	public ThemeInfo getOldGloablThemeInfo(){
		// Needs loadSkin to have run first; before that oldTheme is null and this call throws
		// NullPointerException.
		return this.oldTheme.clone();
	}
	
	 /**
	  * Reads the theme file of one app into the given ThemeInfo, changing it in place, and returns
	  * true only if the file exists. For themeID "blue" the relative path "theme/blue/cdf.xml" is
	  * built and passed to Utils.getAppIdFilePath, which resolves it for the app.
	  */
	 public boolean loadAppTheme(String appid,String themeID,ThemeInfo theme,int DPI)
	 {
		    boolean ret = false;
			StringBuffer tmp = new StringBuffer();
			tmp.append("theme");
			tmp.append('/').append(themeID).append('/').append("cdf.xml");
           String path = Utils.getAppIdFilePath(appid, tmp.toString());
           File fi = new File(path);
	        // A missing file returns false and leaves theme untouched.
	        if (fi.exists())
	        {
	                DomElement RootDom = DomParser.parseXmlFile(path, GaeaMain.getContext());
	              
	                // Each metadata element is optional; when one is absent, that field of theme
	                // keeps the value it already had.
	                DomElement dom = RootDom.selectChildNode("date");
	                if (dom != null) theme.date = dom.getText();
	                
	                dom = RootDom.selectChildNode("id");
	                if (dom != null) theme.themeID = dom.getText();
	                
	                dom = RootDom.selectChildNode("name");
	                if (dom != null) theme.name = dom.getText();
	                
	                dom = RootDom.selectChildNode("description");
	                if (dom != null) theme.description = dom.getText();
	                
	                dom = RootDom.selectChildNode("vendor");
	                if (dom != null)
	                {
	                        // The vendor element's text becomes the vendor name, and its email and
	                        // url attributes fill mail and url.
	                        theme.vendor = dom.getText();
	                        theme.mail = dom.getAttribute("email");
	                        theme.url = dom.getAttribute("url");
	                }
	                
	                // At least one setting child must exist. Only the first one is applied and any
	                // later ones are ignored.
	                ArrayList<DomElement> settings = RootDom.selectChildNodes("setting");
	                //使用第一个
	                DomElement modeDom = settings.get(0);
	                // This updates only the entries already present in theme.skinInfo; the XML
	                // cannot add new tag ids, so an empty theme gains no styles.
	                loadAppTheme(modeDom, theme);
	                ret = true;
	
	        }
	        return ret;
	}

	/**
	 * Applies one setting element to the entries already in theme and always returns true. The
	 * order is shared attrs first, then per-tag elements, then each tag element's child classes.
	 */
	public boolean loadAppTheme(DomElement dom,ThemeInfo theme)
	 {
	         // The attributes of the attrs child are written into every entry, whatever its id,
	         // before any per-tag element is handled.
	         DomElement publicDom = dom.selectChildNode("attrs");
	         if (publicDom != null)
	         {
                HashMap<String,String> attrsMap = publicDom.attributes_;
                for (int i = 0; i < theme.skinInfo.size(); i++) {
                	SkinInfo skinInfo = theme.skinInfo.get(i);
                	beginCss(attrsMap,skinInfo.cssTable);
                }
	         }
	         // Per-tag elements are handled after attrs, so their puts come later than the shared
	         // values for any key set in both.
	         for (int i = 0; i < dom.childElements_.size(); i++) {
	        	 DomElement el = dom.childElements_.get(i);
	        	 String name = el.getName();
	        	 if (name.equalsIgnoreCase("attrs")) continue;
	        	 // Unknown element names give -1 and are skipped, and so are known names whose id
	        	 // has no entry in theme.
	        	 int tagid = SkinManager.tagNameToTagId(name);
	        	 if (tagid>=0){
	        		 for (int j = 0; j<theme.skinInfo.size(); j++){
	        			 SkinInfo skinInfo = theme.skinInfo.get(j);
	        			 // Only the first entry with this id is updated; the break ends the scan,
	        			 // so a second entry with the same id, such as the empty id-18 one, is
	        			 // left alone.
	        			 if (skinInfo.tagid==tagid){
	        				 beginCss(el.attributes_, skinInfo.cssTable);
	        				 // Each child element of a tag element becomes a class entry named
	        				 // after the child; getControlSkinInfo later matches those names
	        				 // against a control's class names. For example, a button element with
	        				 // a child red color="#f00" yields a class entry "red" under id 80
	        				 // whose table holds that colour.
	        				 for (int x = 0; x<el.childElements_.size(); x++){
	        					 DomElement child = el.childElements_.get(x);
	        					 SkinInfo classInfo = new SkinInfo();
	        					 classInfo.className_ = child.getName();
	        					 classInfo.tagid = tagid;
	        					 beginCss(child.attributes_,classInfo.cssTable);
	        					 // Class entries are only ever appended here, never cleared, so
	        					 // applying the same setting twice to one theme leaves duplicate
	        					 // class entries, and each duplicate is merged in turn.
	        					 skinInfo.classList_.add(classInfo);
	        				 }
	        				 break;
	        			 }
	        		 }
	        	 }
	        	 
	         }
	         return true;
	        
	}

	/**
	 * Copies every attribute into the CSS table. Values of image and icon keys are wrapped as
	 * url(...); e.g. key "icon" with "img/a.png" becomes "url(img/a.png)", while "color" with
	 * "#333333" is stored as given. The key check ignores case, but the key is stored with its
	 * original case.
	 */
	public static void beginCss(HashMap<String,String> map,CSSTable csstable){
		// HashMap iteration has no defined order, so entries reach the table in no particular
		// sequence.
		Iterator<Map.Entry<String,String>> iter = map.entrySet().iterator();
		while (iter.hasNext()){
			Map.Entry<String,String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			if (key.equalsIgnoreCase("overlay")
					||key.equalsIgnoreCase("overlay-click")
					||key.equalsIgnoreCase("background-image")
					||key.equalsIgnoreCase("background-click-image")
					||key.equalsIgnoreCase("button-background-image")
					||key.equalsIgnoreCase("title-overlay")
					||key.equalsIgnoreCase("title-overlay-click")
					||key.equalsIgnoreCase("iconclose")
					||key.equalsIgnoreCase("iconopen")
					||key.equalsIgnoreCase("iconleaf")
					||key.equalsIgnoreCase("icon")
					||key.equalsIgnoreCase("ricon")
					||key.equalsIgnoreCase("clickicon")
					||key.equalsIgnoreCase("clickricon")
					||key.equalsIgnoreCase("title-icon")
					||key.equalsIgnoreCase("title-collapseicon")
					||key.equalsIgnoreCase("title-expandicon")
					||key.equalsIgnoreCase("tab-background-current-image")
					||key.equalsIgnoreCase("tab-background-image")
					||key.equalsIgnoreCase("folder_icon")
					||key.equalsIgnoreCase("txt_icon")
					||key.equalsIgnoreCase("pic_icon")
					||key.equalsIgnoreCase("pdf_icon")
					||key.equalsIgnoreCase("xls_icon")
					||key.equalsIgnoreCase("zip_icon")
					||key.equalsIgnoreCase("audio_icon")
					||key.equalsIgnoreCase("video_icon")
					||key.equalsIgnoreCase("ppt_icon")
					||key.equalsIgnoreCase("doc_icon")
					||key.equalsIgnoreCase("fileicon")
					||key.equalsIgnoreCase("title-icon")
					||key.equalsIgnoreCase("title-collapseicon")
					||key.equalsIgnoreCase("title-expandicon")
					||key.equalsIgnoreCase("tab-background-current-image")
					||key.equalsIgnoreCase("tab-background-image")
					||key.equalsIgnoreCase("select-icon")
					||key.equalsIgnoreCase("back-icon")){
				// The wrap is applied without looking at the value, so a value already written as
				// url(x) is stored as url(url(x)).
				StringBuffer s = new StringBuffer();
				s.append("url(").append(value).append(")");
				value = s.toString();
			}
			csstable.put(key, value);
		}
	}
	
	
	// 为原皮肤适配
	private void loadOldSkin()
	{
		// The edits below write to entries reached through oldTheme; whether theme's own entries
		// also see them depends on how deep ThemeInfo.clone copies.
		this.oldTheme = this.theme.clone();
		for (int i = 0; i < this.oldTheme.skinInfo.size(); i++) {
			SkinInfo info = oldTheme.skinInfo.get(i);
			// Every entry with a listed id is changed, duplicates included, and all other ids keep
			// their default values.
			switch(info.tagid){
			case 55:
			case 56:
				// For ids 55 and 56 the default padding "12 8 12 8" becomes "4 4 4 4".
				info.cssTable.put("padding", "4 4 4 4");
				break;
			case 101:
			case 137:
			case 102:
			case 703:
			case 704:
			case 707:
			case 708:
				info.cssTable.put("padding", "4 4 4 4");
				break;
			case 80:
				info.cssTable.put("padding", "4 16 4 16");//12 16 12 16
				break;
			case 84:
				// Id 84's default size "0dp" becomes the unitless "2".
				info.cssTable.put("size","2");
				break;
			case 73:
				// Id 73 ("fileset") goes from margin "4 4 4 4" to "0 4 0 4", which removes the
				// vertical margin.
				info.cssTable.put("margin", "0 4 0 4");
				break;
			case 100:
				info.cssTable.put("padding", "4 4 4 4");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Picks a file-type icon from the resolved entry's CSS table by extension, ignoring case. It
	 * returns null when ext is null or empty or when no entry resolves. An extension outside all
	 * the lists, such as "exe", returns "".
	 */
	public String getIconInfo(String ext, int tagid,String appid,String className,View v) {
		String path = null;
		if (ext!=null&&ext.length()>0){
			// The entry comes from getControlSkinInfo, so the window theme and class names apply,
			// and the stored entry's unit type can change as a side effect.
			SkinInfo info = getControlSkinInfo(tagid,appid,className);
			if (info!=null){
				path = "";
				// The doc/docx and "other" branches assign path and fall through to the final
				// return; the other branches return straight away, which has the same effect.
				if(ext.equalsIgnoreCase("doc")||ext.equalsIgnoreCase("docx")){
					path = info.cssTable.getDocIcon();
				}else if(ext.equalsIgnoreCase("folder")||ext.equalsIgnoreCase("dir")){
					return info.cssTable.getFolderIcon();
				}else if(ext.equalsIgnoreCase("txt")){
					return info.cssTable.getTextIcon();
				}else if(ext.equalsIgnoreCase("jpg")||ext.equalsIgnoreCase("jpeg")||ext.equalsIgnoreCase("png")||
					ext.equalsIgnoreCase("bmp")||ext.equalsIgnoreCase("gif")||ext.equalsIgnoreCase("tif")){
					return info.cssTable.getPicIcon();
				}else if(ext.equalsIgnoreCase("pdf")){
					return info.cssTable.getPdfIcon();
				}else if(ext.equalsIgnoreCase("xls")||ext.equalsIgnoreCase("xlsx")){
					return info.cssTable.getXlsIcon();
				}else if(ext.equalsIgnoreCase("rar")||ext.equalsIgnoreCase("zip")){
					return info.cssTable.getZipIcon();
				}else if(ext.equalsIgnoreCase("mp3")||
					ext.equalsIgnoreCase("wav")||ext.equalsIgnoreCase("wave")||
					ext.equalsIgnoreCase("ape")||ext.equalsIgnoreCase("amr")||
					ext.equalsIgnoreCase("aac")||ext.equalsIgnoreCase("mid")){
					return info.cssTable.getAudioIcon();
				}else if(ext.equalsIgnoreCase("mp4")||
					ext.equalsIgnoreCase("avi")||ext.equalsIgnoreCase("rmvb")||
					ext.equalsIgnoreCase("rm")||ext.equalsIgnoreCase("mkv")||
					ext.equalsIgnoreCase("mpg")||ext.equalsIgnoreCase("3gp")||
					ext.equalsIgnoreCase("vob")||ext.equalsIgnoreCase("mpeg")||
					ext.equalsIgnoreCase("mpg")||ext.equalsIgnoreCase("mov")||
					ext.equalsIgnoreCase("flv")){
					return info.cssTable.getVideoIcon(); 
				}else if(ext.equalsIgnoreCase("ppt")||ext.equalsIgnoreCase("pptx")){
					return info.cssTable.getPptIcon();
				}else if(ext.equalsIgnoreCase("other")){
					path = info.cssTable.getOtherIcon();
				}
			}
		}
		return path;
	}

	
	/**
	 * One style entry: a tag id, a CSS table and, for tag-level entries, the class entries loaded
	 * from a theme's child elements. As a non-static inner class, each instance belongs to an
	 * enclosing SkinManager instance.
	 */
	public class SkinInfo{
		
		/**
		 * Stays -1 until the entry is assigned an id.
		 */
		public int tagid = -1;
		/**
		 * Empty for tag-level entries; for class entries it holds the child element's name, which
		 * getControlSkinInfo compares ignoring case.
		 */
		public String className_ = "";
		public CSSTable cssTable = new CSSTable();
		/**
		 * The class entries under a tag-level entry, in load order; getControlSkinInfo merges them
		 * in this order, so later entries win on keys they share.
		 */
		public ArrayList<SkinInfo> classList_ = new ArrayList<SkinInfo>();
		
		@Override
		public SkinInfo clone(){
			SkinInfo info = new SkinInfo();
			info.tagid = this.tagid;
			info.className_ = this.className_;
			info.cssTable = this.cssTable.clone();
			info.classList_.clear();
			for (int i = 0; i<this.classList_.size(); i++){
				SkinInfo info1 = this.classList_.get(i);
				info.classList_.add(info1);
			}
			return info;
		}
	}	
	
}
