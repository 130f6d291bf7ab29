package com.welmerex.gaea.client.html.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenMoveEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.core.event.ScrollEvent_X;
import com.welmerex.gaea.client.core.event.SipCloseEvent;
import com.welmerex.gaea.client.core.event.SipOpenEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.SkinManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * The engine's view: one per page element. It keeps the element, its CSS, its parent and page,
 * and the size its parent gave it. A plain View is a leaf that shows the element's text (attr
 * 201) and, when the element has an href or onclick, opens it on a pen up inside it; a form
 * field (input, select, textarea) is filled in by a tap on it.
 * Coordinates in events are local to the view; paint gets the absolute rect.
 */
public class View {
	public Element pElement_;
	public CSSTable cssTable_ = new CSSTable();
	public String id_ = "";
	public String name_ = "";
	public String target_ = "";
	/** Last painted absolute rect. */
	public Rect_ viewRc = new Rect_();
	public Size size = new Size(-1, -1);
	public int viewWidth_, viewHeight_;
	public int locationX_, locationY_, totalWidth_, totalHeight_, marginLeft_;
	public boolean isInitial_;
	public boolean penDown_;
	public boolean isVisible_ = true;
	public boolean isAllVisible_ = true;
	public boolean isActive;
	public boolean isPreferenceChangedCtrl;
	public EventObj.ViewPadding viewPadding = new EventObj.ViewPadding();

	protected View parent_;
	protected HtmlPage page_;
	protected boolean isFocus_;
	protected String text_ = "";
	/** A form field's value and check state as its markup gives them, for a reset. */
	private String defaultValue_;
	private boolean defaultChecked_;

	public View(Element elem) {
		pElement_ = elem;
		page_ = elem == null ? null : elem.getPage();
		if (elem != null) {
			parseBaseAttribute();
			text_ = getAttributes().getAttribute_Str(201, "").trim();
			if (text_.length() == 0 && isButton()) {
				text_ = getAttributes().getAttribute_Str(HtmlConst.getAttrId("value"), "");
			}
			if (isField()) {
				defaultValue_ = value();
				defaultChecked_ = getAttributes().containsKey(HtmlConst.getAttrId("checked"));
			}
		}
	}

	public Element getElement() {
		return pElement_;
	}

	public AttributeSet getAttributes() {
		return pElement_.getAttributes();
	}

	/**
	 * Reads id, name and target, and fills cssTable_ from the skin of this tag, the page
	 * stylesheet classes (attr 203) and the inline style (attr 238), later ones winning. Padding is
	 * read into viewPadding.
	 */
	public void parseBaseAttribute() {
		if (pElement_ == null) {
			return;
		}
		AttributeSet set = getAttributes();
		id_ = set.getAttribute_Str(228, "");
		name_ = set.getAttribute_Str(200, "");
		target_ = set.getAttribute_Str(234, "");
		String cls = set.getAttribute_Str(203, "");
		Map<String, String> css = cssTable_.getCSSTab();
		HtmlPage page = getPage();
		if (page != null && page.pWindow_ != null) {
			cssTable_.setUnitType(page.pWindow_.getUnitType());
		}
		if (page != null && page.appid_ != null && page.appid_.length() > 0) {
			SkinManager.SkinInfo info = SkinManager.getInstance().getControlSkinInfo(
					SkinManager.getInstance().getTagid(this), page.appid_, cls);
			if (info != null) {
				css.putAll(info.cssTable.getCSSTab());
			}
		}
		if (page != null && page.css_ != null && cls.length() > 0) {
			String[] names = cls.split(" ");
			for (int i = 0; i < names.length; i++) {
				Map<String, String> m = page.css_.getPropertyFromClass("." + names[i]);
				if (m != null) {
					css.putAll(m);
				}
			}
		}
		String[] style = set.getAttribute_Str(238, "").split(";");
		for (int i = 0; i < style.length; i++) {
			int pos = style[i].indexOf(':');
			if (pos > 0) {
				cssTable_.put(style[i].substring(0, pos).trim().toLowerCase(), style[i].substring(pos + 1).trim());
			}
		}
		int[] pad = new int[4];
		String p = css.get("padding");
		if (p != null) {
			String[] v = p.trim().split("\\s+");
			for (int i = 0; i < 4; i++) {
				// CSS shorthand: 1 value for all sides, 2 for vertical/horizontal, 3 or 4 explicit.
				String s = v.length == 1 ? v[0] : v.length == 2 ? v[i % 2] : v.length == 3 ? v[i == 3 ? 1 : i] : v[i];
				pad[i] = CSSTable.parseLength(s, 0, 0, isNewApp());
			}
		}
		String[] sides = {"top", "right", "bottom", "left"};
		for (int i = 0; i < 4; i++) {
			String s = css.get("padding-" + sides[i]);
			if (s != null) {
				pad[i] = CSSTable.parseLength(s, 0, 0, isNewApp());
			}
		}
		viewPadding.topPadding = pad[0];
		viewPadding.rightPadding = pad[1];
		viewPadding.bottomPadding = pad[2];
		viewPadding.leftPadding = pad[3];
	}

	public int getTagType() {
		return pElement_ == null ? 0 : pElement_.getTagId();
	}

	public View getParent() {
		return parent_;
	}

	public void setParent(View parent, Context context) {
		parent_ = parent;
		if (parent != null && page_ == null) {
			page_ = parent.getPage();
		}
	}

	public HtmlPage getPage() {
		return page_;
	}

	public String getAppId() {
		HtmlPage page = getPage();
		return page == null ? "" : page.appid_;
	}

	/** New apps use dp units (the window's flag). */
	public boolean isNewApp() {
		HtmlPage page = getPage();
		return page != null && page.pWindow_ != null && page.pWindow_.isNewApp();
	}

	public String getUrlPath(String url) {
		HtmlPage page = getPage();
		return Utils.getUrlPath(page.appid_, url, page.pageLocation_, page.pushidentifier_, page.pWindow_);
	}

	/** This engine has no context menus, so no url is consumed as one. */
	public boolean popContextmenu(String url) {
		return false;
	}

	public AttributeLink getAttributeLink(String url, String urltype, String fileName, short target) {
		AttributeLink link = new AttributeLink(url, target, getAppId());
		link.urltype_ = urltype;
		link.name_ = fileName;
		return link;
	}

	/** The element as markup, e.g. {@code <efont ...>...</efont>}. */
	public String toXml() {
		return pElement_.toXml();
	}

	// ---- layout ----

	/** An input of type button, submit or reset. */
	protected boolean isButton() {
		if (getTagType() != 51) {
			return false;
		}
		String type = getAttributes().getAttribute_Str(204, "");
		return type.equalsIgnoreCase("button") || type.equalsIgnoreCase("submit") || type.equalsIgnoreCase("reset");
	}

	/**
	 * A leaf measures its text into the given width; without text it takes the css size. A field
	 * takes the width (a box the room of its mark and caption), one line high (a textarea three).
	 */
	public void setSize(int width, int height, int cssWidth, int cssHeight, Context context) {
		if (isField()) {
			Font font = getTextFont();
			Graphic g = GaeaMain.getGraphic();
			int line = g.measureTextHeight(font, "A", Math.max(width, 1), 1, null);
			int pad = Utils.changeDipToPx(6);
			if (isCheckable()) {
				viewWidth_ = Math.min(line + pad + g.measureTextWidth(font, text_), Math.max(width, 0));
				viewHeight_ = line + pad;
			} else {
				viewWidth_ = cssWidth >= 0 ? cssWidth : width;
				viewHeight_ = cssHeight >= 0 ? cssHeight : (getTagType() == 57 ? 3 : 1) * line + 2 * pad;
			}
			return;
		}
		if (isButton()) {
			Font font = getTextFont();
			Graphic g = GaeaMain.getGraphic();
			int pad = Utils.changeDipToPx(12);
			viewWidth_ = cssWidth >= 0 ? cssWidth : Math.min(g.measureTextWidth(font, text_) + 2 * pad, Math.max(width, 0));
			viewHeight_ = cssHeight >= 0 ? cssHeight : g.measureTextHeight(font, text_, viewWidth_, -1, null) + pad;
			return;
		}
		if (text_.length() > 0) {
			Font font = getTextFont();
			Graphic g = GaeaMain.getGraphic();
			int w = cssWidth >= 0 ? cssWidth : Math.min(g.measureTextWidth(font, text_), Math.max(width, 0));
			viewWidth_ = w;
			viewHeight_ = g.measureTextHeight(font, text_, w, -1, null);
		} else {
			viewWidth_ = Math.max(cssWidth, 0);
			viewHeight_ = Math.max(cssHeight, 0);
		}
		if (cssHeight >= 0) {
			viewHeight_ = cssHeight;
		}
	}

	public int getPreferredSpan(int axis, Context context) {
		switch (axis) {
		case 0:
			return viewWidth_;
		case 1:
			return viewHeight_;
		}
		return 0;
	}

	/** Horizontal alignment from text-align: 0 left, 50 center, 100 right. */
	public int getAlignment(int axis, int defaultAlign) {
		return axis == 0 ? cssTable_.getTextAlign(defaultAlign) : defaultAlign;
	}

	public void setVisableSize(Size sz, Context context) {
	}

	/** Height of the visible page body (the viewport), less its padding when asked. */
	public int getBodyVisibleSize(boolean noPadding) {
		HtmlPage page = getPage();
		View v = this;
		while (v != null && !(v instanceof BodyView)) {
			v = v.getParent();
		}
		if (v == null) {
			return page.getLayoutSize().height_;
		}
		BodyView body = (BodyView) v;
		int h = body.visiableSize_.height_;
		if (noPadding) {
			h -= body.viewPadding.topPadding + body.viewPadding.bottomPadding;
		}
		return h;
	}

	/** Asks for a new layout: the request climbs to the page, which lays the tree out again. */
	public void preferenceChanged(View child, boolean width, boolean height) {
		isPreferenceChangedCtrl = true;
		if (parent_ != null) {
			parent_.preferenceChanged(this, width, height);
		} else if (getPage() != null) {
			getPage().relayout();
		}
	}

	// ---- paint ----

	protected Font getTextFont() {
		int size = -1;
		for (View v = this; v != null && size == -1; v = v.getParent()) {
			size = v.cssTable_.getFontSize(-1, isNewApp());
		}
		if (size == -1) {
			size = Utils.getFontSizeByEm(1.0, isNewApp());
		}
		int style = 8 | cssTable_.getFontWeight(0) | cssTable_.getFontStyle();
		return ResMng.gInstance_.getFont(style, size);
	}

	protected int getTextColor() {
		for (View v = this; v != null; v = v.getParent()) {
			int c = v.cssTable_.getColor(0, isNewApp());
			if (c != 0) {
				return c;
			}
		}
		return ResMng.DEFAULT_FONT_COLOR;
	}

	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		viewRc.copy(alloc);
		isVisible_ = true;
		if (isButton()) {
			g.drawRoundRect(alloc, penDown_ ? cssTable_.getBackgroundClickColor(0xffc0c0c0, false)
					: cssTable_.getBackgroundColor(0xffe0e0e0, false), Utils.changeDipToPx(4), 0,
					android.graphics.Paint.Style.FILL);
			g.drawString(text_, getTextColor(), alloc, 50, 50, getTextFont(), -1);
			return;
		}
		if (isField()) {
			paintField(g, alloc);
			return;
		}
		if (text_.length() > 0) {
			int color = getTextColor();
			if (penDown_ && isFocus_) {
				int click = cssTable_.getBackgroundClickColor(0, false);
				if (click != 0) {
					g.drawRect(alloc, click, 0, 255, android.graphics.Paint.Style.FILL);
				}
			}
			g.drawMultiString(text_, color, alloc, cssTable_.getTextAlign(0), 0, getTextFont(), -1, null);
		}
	}

	/** Asks for a repaint of the page this view is on. */
	public void invalidate() {
		HtmlPage page = getPage();
		if (page == null) {
			return;
		}
		EventObj.InvalidatePageEvent ev = new EventObj.InvalidatePageEvent();
		ev.rc = null;
		ev.page = page;
		GaeaMain.getInstance().invalidate(ev);
	}

	public boolean isCSSVisibility() {
		String v = cssTable_.getCSSTab().get("visibility");
		return v == null || !v.equalsIgnoreCase("hidden");
	}

	public boolean isCSSDisplay() {
		return cssTable_.getDisplay(0) != 1;
	}

	/** A view hidden by css is marked invisible. */
	public void processCSSVisibility() {
		if (!isCSSVisibility() || !isCSSDisplay()) {
			setVisible(false);
		}
	}

	public void setVisible(boolean visible) {
		isVisible_ = visible;
	}

	/** True while a dialog of the app is on screen over the page. */
	public boolean isHasDialogShow() {
		HtmlPage page = getPage();
		return page != null && page.pWindow_ != null && page.pWindow_.getActivePage() != null
				&& page.pWindow_.getActivePage().isAlertPage_;
	}

	/** Views that put native widgets over the canvas take them down here. */
	public void hideWindow() {
	}

	public void hideWindow(boolean dispose) {
		hideWindow();
	}

	public void getCurrentMap() {
	}

	// ---- input ----

	protected boolean isClickable() {
		if (pElement_ == null) {
			return false;
		}
		return isButton() || isField() || getAttributes().getAttribute_Str(216, "").length() > 0
				|| getAttributes().getAttribute_Str(HtmlConst.getAttrId("onclick"), "").length() > 0;
	}

	public boolean handlePenDownEvent(PenDownEvent event) {
		if (!isClickable()) {
			return false;
		}
		penDown_ = true;
		setFocus(true);
		handlePendown();
		return true;
	}

	/** A release inside a pressed clickable view runs its onclick, then opens its href. */
	public boolean handlePenUpEvent(PenUpEvent event) {
		if (!penDown_) {
			return false;
		}
		penDown_ = false;
		invalidate();
		if (!isOutOfControl(event.x_, event.y_)) {
			edit();
			openLink();
		}
		return true;
	}

	/** Runs the element's onclick script, then submit and reset act on the form and its href opens. */
	protected void openLink() {
		AttributeSet set = getAttributes();
		HtmlPage page = getPage();
		String onclick = set.getAttribute_Str(HtmlConst.getAttrId("onclick"), "");
		if (onclick.length() > 0) {
			page.handleLinkOpen(getAttributeLink("javascript:" + onclick, "", "", (short) 0), this, false, GaeaMain.getContext());
		}
		if (isButton() && !set.getAttribute_Str(204, "").equalsIgnoreCase("button")) {
			View v = getParent();
			while (v != null && !(v instanceof FormView)) {
				v = v.getParent();
			}
			if (v != null) {
				if (set.getAttribute_Str(204, "").equalsIgnoreCase("submit")) {
					((FormView) v).submit();
				} else {
					((FormView) v).reset();
				}
			}
		}
		String href = set.getAttribute_Str(216, "");
		if (href.length() > 0) {
			boolean script = href.startsWith("javascript:") || href.startsWith("script:") || href.startsWith("open:");
			String url = script ? href : getUrlPath(href);
			if (!popContextmenu(url)) {
				page.handleLinkOpen(getAttributeLink(url, set.getAttribute_Str(287, ""), set.getAttribute_Str(357, ""),
						Utils.getTargetTypebyString(target_)), this, false, GaeaMain.getContext());
			}
		}
	}

	public boolean handlePenMoveEvent(PenMoveEvent event) {
		return false;
	}

	public boolean handleHoldDownEvent(EventObj.HoldDownEvent event) {
		return false;
	}

	public boolean handleScroll_XEvent(ScrollEvent_X event) {
		return false;
	}

	public boolean handleSipOpenEvent(SipOpenEvent event) {
		return false;
	}

	public boolean handleSipCloseEvent(SipCloseEvent event) {
		return false;
	}

	/** Pressed effect: the view repaints in its click colour. */
	public void handlePendown() {
		invalidate();
	}

	public void setFocus(boolean focus) {
		isFocus_ = focus;
		HtmlPage page = getPage();
		if (focus && page != null) {
			if (page.pFocusView_ != null && page.pFocusView_ != this) {
				page.pFocusView_.isFocus_ = false;
			}
			page.pFocusView_ = this;
		}
	}

	/** True when (x, y), local to this view, lies outside it. */
	public boolean isOutOfControl(int x, int y) {
		return x < 0 || y < 0 || x >= viewRc.width_ || y >= viewRc.height_;
	}

	public void clearStatus() {
		penDown_ = false;
		isFocus_ = false;
	}

	// ---- forms ----

	/** The type of an input (attr 204) in lower case, text when it has none. */
	private String type() {
		return getAttributes().getAttribute_Str(204, "text").toLowerCase();
	}

	/** A form field the user fills: an input other than a button or a hidden one, a select or a textarea. */
	private boolean isField() {
		int tag = getTagType();
		return tag == 55 || tag == 57 || tag == 51 && !isButton() && !type().equals("hidden");
	}

	/** A checkbox or radio input. */
	private boolean isCheckable() {
		return getTagType() == 51 && (type().equals("checkbox") || type().equals("radio"));
	}

	/** The form this view is in, or null. */
	private FormView form() {
		View v = getParent();
		while (v != null && !(v instanceof FormView)) {
			v = v.getParent();
		}
		return (FormView) v;
	}

	/**
	 * A select's options (its option elements): their labels (attr 201) and values (attr value,
	 * else the label) are added to the lists; returns the index of the first selected one, else 0.
	 */
	private int options(ArrayList<String> labels, ArrayList<String> values) {
		int selected = -1;
		for (int i = 0; i < pElement_.getElementCount(); i++) {
			AttributeSet set = pElement_.getElement(i).getAttributes();
			if (pElement_.getElement(i).getTagId() == 54) {
				if (selected < 0 && set.containsKey(HtmlConst.getAttrId("selected"))) {
					selected = labels.size();
				}
				labels.add(set.getAttribute_Str(201, "").trim());
				values.add(set.getAttribute_Str(HtmlConst.getAttrId("value"), labels.get(labels.size() - 1)));
			}
		}
		return Math.max(selected, 0);
	}

	/** A field's value: attr value, else a textarea's text or the value of a select's selected option. */
	private String value() {
		String def = getTagType() == 57 ? text_ : "";
		if (getTagType() == 55) {
			ArrayList<String> labels = new ArrayList<String>(), values = new ArrayList<String>();
			int i = options(labels, values);
			def = values.isEmpty() ? "" : values.get(i);
		}
		return getAttributes().getAttribute_Str(HtmlConst.getAttrId("value"), def);
	}

	/**
	 * A field in a frame with its value (a password as stars, a select its option's label); a
	 * checkbox or radio as its mark, filled when checked, before its caption.
	 */
	private void paintField(Graphic g, Rect_ alloc) {
		Font font = getTextFont();
		int color = getTextColor();
		int pad = Utils.changeDipToPx(3);
		if (isCheckable()) {
			int line = g.measureTextHeight(font, "A", Math.max(alloc.width_, 1), 1, null);
			Rect_ box = new Rect_(alloc.x_, alloc.y_ + (alloc.height_ - line) / 2, line, line);
			int radius = type().equals("radio") ? line / 2 : 0;
			g.drawRoundRect(box, color, radius, 2, android.graphics.Paint.Style.STROKE);
			if (getAttributes().containsKey(HtmlConst.getAttrId("checked"))) {
				g.drawRoundRect(new Rect_(box.x_ + line / 4, box.y_ + line / 4, line / 2, line / 2), color, radius / 2, 0,
						android.graphics.Paint.Style.FILL);
			}
			g.drawString(text_, color, new Rect_(alloc.x_ + line + 2 * pad, alloc.y_, alloc.width_ - line - 2 * pad,
					alloc.height_), 0, 50, font, 1);
			return;
		}
		g.drawRect(alloc, 0xff999999, 1, 255, android.graphics.Paint.Style.STROKE);
		Rect_ inner = new Rect_(alloc.x_ + 2 * pad, alloc.y_ + pad, alloc.width_ - 4 * pad, alloc.height_ - 2 * pad);
		String value = value();
		if (getTagType() == 57) {
			g.drawMultiString(value, color, inner, 0, 0, font, -1, null);
			return;
		}
		if (getTagType() == 55) {
			ArrayList<String> labels = new ArrayList<String>(), values = new ArrayList<String>();
			options(labels, values);
			value = values.indexOf(value) >= 0 ? labels.get(values.indexOf(value)) : value;
		} else if (type().equals("password")) {
			value = value.replaceAll(".", "*");
		}
		g.drawString(value, color, inner, 0, 50, font, 1);
	}

	/**
	 * A tap on a field: a checkbox toggles, a radio is checked (the others of its name in the
	 * form unchecked), a select offers its options and a text field or textarea asks for its text.
	 */
	private void edit() {
		if (!isField()) {
			return;
		}
		int checked = HtmlConst.getAttrId("checked");
		String type = getTagType() == 51 ? type() : "";
		if (type.equals("checkbox")) {
			if (getAttributes().remove(checked) == null) {
				getAttributes().setAttribute(checked, "checked");
			}
		} else if (type.equals("radio")) {
			uncheck(form() != null ? form() : getPage().rootView_, name_);
			getAttributes().setAttribute(checked, "checked");
		} else if (type.length() == 0 || type.equals("text") || type.equals("password")) {
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					ask();
				}
			});
		}
		invalidate();
	}

	/** Unchecks the radios named name in the tree of v. */
	private static void uncheck(View v, String name) {
		if (v.isCheckable() && v.type().equals("radio") && v.name_.equals(name)) {
			v.getAttributes().remove(HtmlConst.getAttrId("checked"));
		}
		if (v instanceof BlockView) {
			for (View c : ((BlockView) v).childViews_) {
				uncheck(c, name);
			}
		}
	}

	/** On the UI thread: a select's options to choose from, or the field's text to edit. */
	private void ask() {
		final AttributeSet set = getAttributes();
		final int value = HtmlConst.getAttrId("value");
		AlertDialog.Builder builder = new AlertDialog.Builder(GaeaMain.getContext());
		if (getTagType() == 55) {
			final ArrayList<String> labels = new ArrayList<String>(), values = new ArrayList<String>();
			options(labels, values);
			builder.setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					set.setAttribute(value, values.get(item));
					invalidate();
				}
			});
		} else {
			final EditText edit = new EditText(GaeaMain.getContext());
			edit.setText(value());
			if (getTagType() == 51) {
				edit.setSingleLine();
			}
			if (getTagType() == 51 && type().equals("password")) {
				edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			builder.setView(edit).setNegativeButton(R.string.exmobi_cancel, null)
					.setPositiveButton(R.string.exmobi_res_tm_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							set.setAttribute(value, edit.getText().toString());
							invalidate();
						}
					});
		}
		builder.create().show();
	}

	/**
	 * Adds this field's name=value pair when its form sends its type (FormView.isSubmitTag), a
	 * checkbox or radio only when checked.
	 */
	public boolean getParagraphPostParams(LinkeHashMap postParams) {
		int tag = getTagType();
		FormView form = form();
		if (name_.length() > 0 && pElement_ != null
				&& (form == null ? tag == 51 || tag == 55 || tag == 57 : form.isSubmitTag(tag, type()))
				&& (!isCheckable() || getAttributes().containsKey(HtmlConst.getAttrId("checked")))) {
			postParams.add(name_, value());
		}
		return true;
	}

	/** A field takes back the value and check state its markup gave it (a form's reset). */
	public void setDefaultValue() {
		if (defaultValue_ == null) {
			return;
		}
		getAttributes().setAttribute(HtmlConst.getAttrId("value"), defaultValue_);
		if (defaultChecked_) {
			getAttributes().setAttribute(HtmlConst.getAttrId("checked"), "checked");
		} else {
			getAttributes().remove(HtmlConst.getAttrId("checked"));
		}
	}

	public void dispose() {
		parent_ = null;
	}
}
