/*
 * Holds constants and a small record for views beyond the page layout. PageInfo ties an app id and
 * page index to an HtmlPage. FILLMODE lists background fill codes from 1 to 8. PAGETYPE lists
 * integer codes that tag a page's kind, such as download manager, push list, popups, settings and
 * home page. All of these are plain int constants, so callers compare them with == against stored
 * page values.
 */
package com.welmerex.gaea.client.os;

import com.welmerex.gaea.client.html.HtmlPage;

/**
 * 
 * 除界面布局外的辅助view信息
 *
 */
public class AdditionalViewInfo 
{
	
	/**
	 * Defaults mark an unset record: an empty app id, index -1 and no page.
	 */
	public static class PageInfo
	{
		public String appid_ = "";
		/**
		 * Stays -1 until a real index is assigned.
		 */
		public int pageindex_ = -1;

		public HtmlPage page_ = null;
	}
	
	/**
	 * Fill modes run from 1 to 8; there is no constant for 0.
	 */
	public static class FILLMODE
	{
		public static final int FILLMODE_FILL = 1;
		public static final int FILLMODE_REPEATX = 2;
		public static final int FILLMODE_REPEATY = 3;
		public static final int FILLMODE_REPEAT = 4;
		public static final int FILLMODE_CENTER = 5;
		public static final int FILLMODE_CENTEROUT = 6;
		public static final int FILLMODE_CENTERIN = 7;
		public static final int FILLMODE_POINT9 = 8;
	}
	
	public static class PAGETYPE
	{
		/**
		 * Ordinary pages use -1, so the code values can be negative; push list is 0 rather than 1.
		 */
		public static final int PAGETYPE_NORMAL = -1; //普通页面
		public static final int PAGETYPE_DOWNLOADMNG = 1; //是下载界面
		public static final int PAGETYPE_PUSHLIST = 0; //是列表页面
		public static final int PAGETYPE_PUSHPAGE = 2; //是详情页面 
		public static final int PAGETYPE_SELECTPOPPAGE = 3; //是选择页面
		public static final int PAGETYPE_TREEMENUPOPPAGE = 4; //是树形页面
		public static final int PAGETYPE_MENUPOPPAGE = 5; //是菜单页面
		public static final int PAGETYPE_CONTENTPOPPAGE = 6; //弹出选择框页面
		public static final int PAGETYPE_TIMEWINDOW = 7; //是时间选择页面
		public static final int PAGETYPE_ALERTSHOWMSGCOUNT = 8; //提示消息总数
		public static final int PAGETYPE_PNSALERTSHOWMSGCOUNT = 9; //提示消息总数
		public static final int PAGETYPE_EXCELPREVEW_HTML = 10; // 是否是EXCEL预览相关查询页面类型
		public static final int PAGETYPE_GOSETTING = 11; // 推送的打开控制面板界面
		public static final int PAGETYPE_ADVSETTING = 12; // 广告窗口页面
		public static final int PAGETYPE_USERINFOSETTING = 13;
		public static final int PAGETYPE_CUSTOMPUSHLIST = 14;
		public static final int PAGETYPE_FILEBROWSER = 15;
		public static final int PAGETYPE_HANDSIGN = 16;//signature 签名手写板
		public static final int PAGETYPE_NETWORKCONNECTFAIL = 17;
		
		public static final int PAGETYPE_HOMEPAGE = 18;//主页
		public static final int PAGETYPE_BASEVIEW = 19;//基础组件
		public static final int PAGETYPE_DEMOBASELIST = 20;
		public static final int PAGETYPE_APPLIST = 21;
		public static final int PAGETYPE_APPINFOPAGE = 22;
		public static final int PAGETYPE_MENUSETTING = 23;
		public static final int PAGETYPE_CONNECTFAILED = 24;
		public static final int PAGETYPE_APPUPDATETIP = 25;
		public static final int PAGETYPE_USERREGISTERFAILTIP = 26;
		public static final int PAGETYPE_PHOTOUPLOADPOPPAGE = 27;// 图片上传选择
		public static final int PAGETYPE_CAMERAPRIVEWPAGE = 28;// 自定义相机预览页面
		/**
		 * The codes jump from 28 to 30; no constant uses 29.
		 */
		public static final int PAGETYPE_SELECTPOPDIALOGPAGE = 30;// 用于显示单选或者多选界面，返回选中项
		public static final int PAGETYPE_HTMLGROUP = 31;//Group 页面
	}
}
