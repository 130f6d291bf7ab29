/*
 * Lays out, paints and routes input for a container of child views. setSize passes the inner width
 * to layoutX, which rebuilds childLocations_ and childSizes_ from each child's CSS margins and
 * size and sizes the child, then layoutY may raise the content height. paint and hitChild both
 * read those two lists: paint places each child at the block's origin plus left padding and scroll
 * offsets, and hitChild uses the same rectangle without the origin, so pen events reach children
 * in their own coordinates. Layout must run before paint or hit testing, since a child without
 * list entries is skipped by both. The pen handlers share penDown_, isDivFocus_, childmove_,
 * penMove_ and scrollPos_ across one press, move and release.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenMoveEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.core.event.ScrollEvent_X;
import com.welmerex.gaea.client.core.event.SipCloseEvent;
import com.welmerex.gaea.client.core.event.SipOpenEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Location;
import com.welmerex.gaea.client.os.Point;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

/**
 * The generic container (div-like block). Children are stacked top to bottom with their margins
 * inside the padding; childLocations_ hold their offsets (x from the padding's left edge, y
 * including the top padding) and childSizes_ their sizes, index-aligned with childViews_. It
 * paints its background, border and the children under its clip, hit-tests children for pen
 * events, scrolls vertically through scrollPos_ when the content is taller than the block, and
 * shows a click colour and opens its href when pressed.
 */
public class BlockView extends View {
	/**
	 * Children in order; index i here matches entry i of childLocations_ and childSizes_, which
	 * exist only after the next layoutX.
	 */
	public ArrayList<View> childViews_ = new ArrayList<View>();
	public ArrayList<Location> childLocations_ = new ArrayList<Location>();
	public ArrayList<Size> childSizes_ = new ArrayList<Size>();
	/**
	 * Read by layoutX: only when false are the previous location and size lists emptied before new
	 * ones replace them.
	 */
	public boolean isInList;
	public boolean hasPageView;
	public ArrayList<View> rowchilds = new ArrayList<View>();

	/**
	 * Size of the whole laid-out content, padding included; layoutX sets its height and layoutY
	 * may only raise it.
	 */
	public Size contentSize_ = new Size();
	/**
	 * What the block shows; a visible height below contentSize_.height_ makes the block
	 * scrollable, and getPreferredSpan reports this size when it is positive.
	 */
	public Size visiableSize_ = new Size();

	/**
	 * blockRect_ and lastDrawRect_ keep the last painted alloc, blockClip is the alloc cut by the
	 * incoming clip, and blockIntersect is a reused intersection result.
	 */
	public Rect_ blockRect_ = new Rect_();
	public Rect_ blockClip = new Rect_();
	public Rect_ blockIntersect = new Rect_();
	public Rect_ lastDrawRect_ = new Rect_();
	/** Vertical scroll offset, zero or negative. */
	public int scrollPos_;
	/** Horizontal scroll offset, zero or negative. */
	public int scrollPosX_;

	/**
	 * The default* values are the fallbacks given to the CSS table when the first paint resolves
	 * the live values; before that the live fields keep their initial values, and a
	 * backgroundColor of 0 paints no fill.
	 */
	public int fillmode_, defaultFillmode_ = 1;
	public int backgroundColor, defaultBackgroundColor;
	public int background_opacity, defaultBackground_opacity = 255;
	public int background_radius;
	public int backGroundClickColor, defaultBackGroundClickColor;
	/**
	 * Set by initialViewCSS when a focus-image is declared; it suppresses the background fill
	 * while pressed and makes the block clickable.
	 */
	public boolean isFocusimg;
	/**
	 * Set by a pen down on a clickable block and cleared by a drag, a pen up or clearStatus; pen
	 * up opens the link only while it is still set.
	 */
	public boolean isDivFocus_;
	/**
	 * Attribute 216 (href); empty when absent, so isClickable can test its length.
	 */
	public String href_ = "";
	/** For a menubar: its pop menu is showing. */
	public boolean isShowPopMenu_;

	/**
	 * childmove_: a child took a move of this gesture, so the block does not scroll; penMove_: the
	 * block is scrolling in this gesture.
	 */
	public boolean childmove_, penMove_, penFling_, penMoveInit_, isThreadRun;
	/**
	 * scrollShow_ is true only during a scroll drag, and the scrollbar is drawn only when both it
	 * and isShowScrollBar are set.
	 */
	public boolean scrollShow_, drawScrollbar_ = true, isShowScrollBar;
	/**
	 * lastPenDown_ gives the 3-pixel start threshold for scrolling; lastPenMove_ gives the
	 * per-event delta.
	 */
	public Point lastPenDown_ = new Point();
	public Point lastPenMove_ = new Point();

	/**
	 * Decoded in initialViewCSS and recycled in dispose.
	 */
	protected Bitmap bgImage_;

	public BlockView(Element elem) {
		super(elem);
		text_ = "";
		if (elem != null) {
			href_ = getAttributes().getAttribute_Str(216, "");
		}
	}

	// ---- children ----

	/** Appends a child and makes this its parent. */
	public void addChildView(View child, Context context) {
		childViews_.add(child);
		child.setParent(this, context);
	}

	public int getChildSize() {
		return childViews_.size();
	}

	public View getChildView(int i) {
		// An index out of range gives null here, while the list getters below throw.
		return i >= 0 && i < childViews_.size() ? childViews_.get(i) : null;
	}

	public Size getChildSize(int i) {
		return childSizes_.get(i);
	}

	public int getChildSizesCount() {
		return childSizes_.size();
	}

	public int getChildLocSize() {
		return childLocations_.size();
	}

	public Location getChildLocation(int i) {
		return childLocations_.get(i);
	}

	public void addChildSize(Size sz) {
		childSizes_.add(sz);
	}

	public void addChildLocation(Location loc) {
		childLocations_.add(loc);
	}

	/** Sets entry i, growing the list with empty entries as needed. */
	public void setChildLocation(int i, Location loc) {
		// Example: with 2 entries and i = 4, entries 2, 3 and 4 are added empty, then entry 4 is
		// replaced by loc.
		while (childLocations_.size() <= i) {
			childLocations_.add(new Location());
		}
		childLocations_.set(i, loc);
	}

	public void setChildSize(int i, Size sz) {
		while (childSizes_.size() <= i) {
			childSizes_.add(new Size());
		}
		childSizes_.set(i, sz);
	}

	// ---- layout ----

	@Override
	public void setSize(int width, int height, int cssWidth, int cssHeight, Context context) {
		contentSize_.width_ = width;
		// Children get the width inside the padding, never negative: width 300 with 10 padding
		// each side gives 280.
		layoutX(Math.max(width - viewPadding.leftPadding - viewPadding.rightPadding, 0), context);
		// Only a positive height reaches layoutY, so a block without one is as tall as its
		// content.
		if (height > 0) {
			layoutY(height - viewPadding.topPadding - viewPadding.bottomPadding);
		}
		// A CSS width or height wins; otherwise the block shows all its content, which therefore
		// does not scroll.
		visiableSize_.width_ = cssWidth > 0 ? cssWidth : width;
		visiableSize_.height_ = cssHeight > 0 ? cssHeight : contentSize_.height_;
		// The view's own size is the content size, not the visible size.
		viewWidth_ = contentSize_.width_;
		viewHeight_ = contentSize_.height_;
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		switch (axis) {
		case 0:
			return visiableSize_.width_ > 0 ? visiableSize_.width_ : contentSize_.width_;
		case 1:
			return visiableSize_.height_ > 0 ? visiableSize_.height_ : contentSize_.height_;
		}
		return 0;
	}

	/** Stacks the children vertically inside width (the content width, padding excluded). */
	public void layoutX(int width, Context context) {
		int n = getChildSize();
		if (!isInList) {
			childLocations_.clear();
			childSizes_.clear();
		}
		// Every child below appends exactly one location and one size, hidden ones included, so
		// the lists stay index-aligned with childViews_.
		childLocations_ = new ArrayList<Location>(n);
		childSizes_ = new ArrayList<Size>(n);
		Size visible = new Size();
		Size layout = new Size();
		// visible.height_ is the reference height passed to getStyleHeight for each child.
		getBodySize(visible, layout);
		HtmlPage page = getPage();
		int align = getAlignment(0, 0);
		// Locations include the top padding but not the left padding; paint and hitChild add the
		// left padding themselves.
		int y = viewPadding.topPadding;
		for (int i = 0; i < n; i++) {
			View v = getChildView(i);
			int tag = v.getTagType();
			int tm = v.cssTable_.getMarginTop(width, 0, tag);
			int rm = v.cssTable_.getMarginRight(width, 0, tag);
			int bm = v.cssTable_.getMarginBottom(width, 0, tag);
			int lm = v.cssTable_.getMarginLeft(width, 0, tag);
			// A hidden child, or a pop-up (30) directly in the html root (1), gets a zero-size
			// entry at the current y and takes no room.
			if (!v.isCSSDisplay() || (tag == 30 && getTagType() == 1)) {
				// A pop-up of the page takes no room; it is painted over the whole page.
				if (tag == 30 && v.isCSSDisplay()) {
					v.setSize(width, 0, -1, -1, context);
				}
				addChildLocation(new Location(0, y));
				addChildSize(new Size(0, 0));
				continue;
			}
			// Example: inner width 280, CSS width 300 and margins of 10 give w = min(300, 280) -
			// 20 = 260; without a CSS height h is 0.
			int cssW = v.cssTable_.getStyleWidth(width, -1);
			int cssH = v.cssTable_.getStyleHeight(visible.height_, -1);
			int w = Math.max((cssW >= 0 ? Math.min(cssW, width) : width) - lm - rm, 0);
			int h = cssH >= 0 ? Math.max(cssH - tm - bm, 0) : 0;
			// While the page relays out after a preference change, only children that flagged
			// isPreferenceChangedCtrl are sized again; the rest keep their last size.
			if (page == null || !page.isPreferenceChanged_ || v.isPreferenceChangedCtrl) {
				v.isPreferenceChangedCtrl = false;
				// -1 tells the child that no CSS width or height was given.
				v.setSize(w, h, cssW >= 0 ? w : -1, cssH >= 0 ? h : -1, context);
			}
			int pw = cssW >= 0 ? w : Math.min(v.getPreferredSpan(0, context), w);
			// Font, a and text runs always take their preferred height, even with a CSS height.
			int ph = (cssH >= 0 && !HtmlConst.isFontDecorateTag(tag)) ? h : v.getPreferredSpan(1, context);
			addChildLocation(new Location(lm, y + tm));
			addChildSize(new Size(pw, ph));
			// Aligns this single child inside its margin box; the vertical centring adds nothing
			// because the row height equals the child's height. Example: align 50, width 260,
			// child at x 10 and 100 wide gives dx = (260 - 100) * 50 / 100 = 80, so x becomes 90.
			adjustDivPosition(i, i, align, width - lm - rm, childLocations_, childSizes_, ph);
			v.locationX_ = childLocations_.get(i).x_;
			v.locationY_ = y + tm;
			v.viewWidth_ = pw;
			v.viewHeight_ = ph;
			v.totalWidth_ = pw + lm + rm;
			v.totalHeight_ = ph + tm + bm;
			v.marginLeft_ = lm;
			// Margins do not collapse: each child advances y by its height plus both vertical
			// margins.
			y += v.totalHeight_;
		}
		contentSize_.height_ = y + viewPadding.bottomPadding;
	}

	/** A given height (css or viewport) is the least height of the content. */
	public void layoutY(int height) {
		// The height arrives without padding, so padding is added back; example: height 480 with
		// 10 padding each side gives 500, which replaces a content height of 320.
		int h = height + viewPadding.topPadding + viewPadding.bottomPadding;
		if (h > contentSize_.height_) {
			contentSize_.height_ = h;
		}
	}

	/** visible = the page viewport (the body's visible size), layout = the page layout size. */
	public void getBodySize(Size visible, Size layout) {
		HtmlPage page = getPage();
		// Without a page both sizes are empty.
		Size ls = page == null ? new Size() : page.getLayoutSize();
		layout.copy(ls);
		visible.copy(ls);
		View v = this;
		// The walk starts at this block, so a BodyView uses its own visible size; otherwise the
		// nearest BodyView ancestor's is taken.
		while (v != null && !(v instanceof BodyView)) {
			v = v.getParent();
		}
		if (v != null && ((BodyView) v).visiableSize_.height_ > 0) {
			visible.copy(((BodyView) v).visiableSize_);
		}
	}

	/**
	 * Aligns the row of children from..to inside width: align 50 centres, 100 right-aligns, and
	 * each child is centred vertically within rowHeight.
	 */
	public void adjustDivPosition(int from, int to, int align, int width, ArrayList<Location> locs,
			ArrayList<Size> sizes, int rowHeight) {
		// Indexes outside either list leave the row unchanged.
		if (from < 0 || to >= locs.size() || to >= sizes.size()) {
			return;
		}
		int left = locs.get(from).x_;
		int right = locs.get(to).x_ + sizes.get(to).width_;
		int dx = (width - (right - left)) * align / 100;
		// A row wider than width gives a negative dx, clamped so the row stays at its left edge.
		if (dx <= 0) {
			dx = 0;
		}
		for (int i = from; i <= to; i++) {
			Location l = locs.get(i);
			l.x_ += dx;
			// Example: row height 40 and child height 20 move the child down 10.
			l.y_ += (rowHeight - sizes.get(i).height_) / 2 > 0 ? (rowHeight - sizes.get(i).height_) / 2 : 0;
		}
	}

	// ---- paint ----

	/** First-paint CSS: the background image and whether a focus image is set. */
	public void initialViewCSS() {
		String img = cssTable_.getCSSTab().get("background-image");
		if (img != null && img.startsWith("url(")) {
			// Takes the text between "url(" and the last ')', or to the end when there is none,
			// trimmed: "url( bg.png )" gives "bg.png".
			img = img.substring(4, img.lastIndexOf(')') > 4 ? img.lastIndexOf(')') : img.length()).trim();
			String path = getUrlPath(img);
			if (path.startsWith("file:")) {
				path = path.substring(5);
			}
			// decodeFile returns null for a file it cannot read or decode, and then no image is
			// drawn.
			bgImage_ = BitmapFactory.decodeFile(path);
		}
		isFocusimg = cssTable_.getCSSTab().get("focus-image") != null;
	}

	/** True while the block is pressed, so the click effect shows. */
	public boolean pendownEffect() {
		return penDown_;
	}

	public void onDrawBackgroundColor(Graphic g, Rect_ rect, Context context, int tagType) {
		// A block with a focus image shows no background fill while pressed.
		if (backgroundColor != 0 && (!penDown_ || !isFocusimg)) {
			g.drawOpacityRoundRect(rect, backgroundColor, background_radius, 0, background_opacity, Paint.Style.FILL);
		}
	}

	public void drawDivBackgroundImage(Rect_ alloc, Graphic g) {
		if (bgImage_ != null) {
			g.drawImage(bgImage_, alloc);
		}
	}

	public void onDrawDivBorder(Graphic g, Rect_ rect, Context context) {
		int size = cssTable_.getBorderSize(0);
		if (size > 0) {
			g.drawRoundRect(rect, cssTable_.getBorderColor(0xff000000, isNewApp()), cssTable_.getBorderRadius(0), size,
					Paint.Style.STROKE);
		}
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		int tagType = getTagType();
		HtmlPage page = getPage();
		if (drawEvent.isTopCanvas && tagType == 1 && (!page.isPopPage_ || page.pageRect_ == null)) {
			return;
		}
		isVisible_ = true;
		// The incoming clip is restored at the end, so siblings painted later are not cut by this
		// block.
		Rect_ oldClip = g.getClipBounds();
		viewRc.copy(alloc);
		blockRect_.copy(alloc);
		Rect_ clip = new Rect_(alloc);
		Rect_.Intersect(oldClip, clip, blockClip);
		// An empty intersection leaves both the graphics clip and clip at the full alloc.
		if (blockClip.width_ > 0 && blockClip.height_ > 0) {
			g.setClip(blockClip);
			clip.copy(blockClip);
		}
		// CSS is resolved once, on the first paint; later paints reuse these values.
		if (!isInitial_) {
			initialViewCSS();
			isInitial_ = true;
			fillmode_ = cssTable_.getBackgroundFillMode(defaultFillmode_);
			// Footer, header, the side containers and the body pass true as the second argument;
			// the html root passes whether the page is a pop page.
			boolean pageLevel = tagType == 15 || tagType == 14 || tagType == 22 || tagType == 23 || tagType == 3;
			backgroundColor = cssTable_.getBackgroundColor(defaultBackgroundColor,
					tagType == 1 ? page.isPopPage_ : pageLevel);
			background_opacity = cssTable_.getBackgroundColorOpacity(defaultBackground_opacity);
			background_radius = cssTable_.getBackgroundColorRadius();
			backGroundClickColor = cssTable_.getBackgroundClickColor(defaultBackGroundClickColor, false);
		}
		Rect_.Intersect(alloc, clip, blockIntersect);
		if (blockIntersect.width_ > 0 && blockIntersect.height_ > 0) {
			// Fix (29), dialog (31) and rounded blocks use the rounded fill; others get a plain
			// rect unless the page asks for round rects.
			if (tagType == 29 || tagType == 31 || background_radius > 0) {
				onDrawBackgroundColor(g, alloc, context, tagType);
			} else if (backgroundColor != 0 && (!penDown_ || !isFocusimg) && !page.isNeedDrawRoundRect_) {
				g.drawRect(alloc, backgroundColor, 0, background_opacity, Paint.Style.FILL);
			}
			// The click colour is laid over the background while the block is pressed and focused.
			if (pendownEffect() && isDivFocus_ && backGroundClickColor != 0) {
				g.drawOpacityRoundRect(alloc, backGroundClickColor, background_radius, 0, background_opacity, Paint.Style.FILL);
			}
		}
		drawDivBackgroundImage(alloc, g);
		onDrawDivBorder(g, alloc, context);
		// The bottom padding is kept clear of children.
		if (viewPadding.bottomPadding > 0 && !drawEvent.isPageSwitch) {
			Rect_ rc = new Rect_(alloc);
			rc.height_ -= viewPadding.bottomPadding;
			rc = Rect_.Intersect(g.getClipBounds(), rc);
			if (rc.width_ > 0 && rc.height_ > 0) {
				g.setClip(rc);
			}
		}
		// The top padding is not added here because the locations already include it.
		int x = alloc.x_ + viewPadding.leftPadding + scrollPosX_;
		int y = alloc.y_ + scrollPos_;
		Rect_ rc = new Rect_();
		int n = getChildSize();
		// Bounding by all three lists skips children added since the last layout.
		for (int i = 0; i < n && i < childLocations_.size() && i < childSizes_.size(); i++) {
			View v = getChildView(i);
			Location loc = childLocations_.get(i);
			Size sz = childSizes_.get(i);
			rc.SetRect(loc.x_ + x, loc.y_ + y, sz.width_, sz.height_);
			// Labels (28) and pop-ups (30) of the html root are not painted by this loop; pop-ups
			// are painted after it.
			if (tagType == 1 && (v.getTagType() == 28 || v.getTagType() == 30)) {
				continue;
			}
			Rect_.Intersect(rc, clip, blockIntersect);
			// A child outside the clip, or not displayed, is marked invisible and its GIF thread
			// or marquee timer is stopped so it does not keep repainting.
			if (blockIntersect.width_ > 0 && blockIntersect.height_ > 0 && v.isCSSDisplay()) {
				if (v.isCSSVisibility()) {
					v.paint(g, new Rect_(rc), context, drawEvent);
				} else {
					v.processCSSVisibility();
				}
			} else {
				v.setVisible(false);
				v.isAllVisible_ = false;
				v.processCSSVisibility();
				if (v instanceof GifImgView) {
					((GifImgView) v).stopDrawThread();
				} else if (v instanceof MarqueeView) {
					((MarqueeView) v).stopTimer();
					((MarqueeView) v).isSetTimer_ = false;
				}
			}
		}
		// Pop-ups (tag 30) of the page are painted over everything else.
		if (tagType == 1) {
			for (int i = 0; i < n; i++) {
				View v = getChildView(i);
				if (v.getTagType() == 30 && v.isCSSVisibility() && v.isCSSDisplay()) {
					v.setVisible(true);
					// Pop-ups get the whole alloc and, painted last, lie over all other children.
					v.paint(g, new Rect_(alloc), context, drawEvent);
				}
			}
		}
		if (scrollShow_ && isShowScrollBar && visiableSize_.height_ > 0 && visiableSize_.height_ < contentSize_.height_) {
			// Example: visible 400, content 1000 gives a thumb 160 high; scrollPos_ -300 puts its
			// top 120 below alloc.y_.
			int h = Math.max(visiableSize_.height_ * visiableSize_.height_ / contentSize_.height_, 10);
			int w = Utils.changeDipToPx(3);
			int top = alloc.y_ - scrollPos_ * visiableSize_.height_ / contentSize_.height_;
			g.drawRoundRect(new Rect_(alloc.GetRight() - w, top, w, h), 0xff808080, Utils.changeDipToPx(4), 0,
					Paint.Style.FILL);
		}
		g.setClip(oldClip);
		lastDrawRect_.SetRect(alloc.x_, alloc.y_, alloc.width_, alloc.height_);
	}

	// ---- input ----

	/** Index of the shown child whose rect contains the local point, topmost first, or -1. */
	protected int hitChild(int px, int py, Rect_ out) {
		// Walks from the last child down, so the child painted on top wins; the rect is paint's
		// rect without the alloc origin, so px and py are relative to the block's top-left.
		for (int i = Math.min(getChildSize(), Math.min(childLocations_.size(), childSizes_.size())) - 1; i >= 0; i--) {
			View v = getChildView(i);
			Location loc = childLocations_.get(i);
			Size sz = childSizes_.get(i);
			out.SetRect(loc.x_ + viewPadding.leftPadding + scrollPosX_, loc.y_ + scrollPos_, sz.width_, sz.height_);
			if (v.isCSSDisplay() && out.contains(px, py)) {
				return i;
			}
		}
		return -1;
	}

	protected boolean isClickable() {
		// Any of href, click colour, focus image or the base class's test makes the block
		// clickable.
		return href_.length() > 0 || backGroundClickColor != 0 || isFocusimg || super.isClickable();
	}

	@Override
	public boolean handlePenDownEvent(PenDownEvent event) {
		// The move point starts at the press, so the first move's delta is measured from it.
		lastPenDown_.x_ = event.x_;
		lastPenDown_.y_ = event.y_;
		lastPenMove_.x_ = event.x_;
		lastPenMove_.y_ = event.y_;
		penDown_ = true;
		childmove_ = penMove_ = penMoveInit_ = penFling_ = false;
		Rect_ rc = new Rect_();
		int i = hitChild(event.x_, event.y_, rc);
		if (i >= 0) {
			View v = getChildView(i);
			// A child hidden by visibility swallows the press without pressing this block.
			if (!v.isCSSVisibility()) {
				return true;
			}
			PenDownEvent ev = new PenDownEvent();
			// The child gets coordinates relative to its own rect.
			ev.x_ = event.x_ - rc.x_;
			ev.y_ = event.y_ - rc.y_;
			if (v.handlePenDownEvent(ev)) {
				return true;
			}
		}
		if (isClickable()) {
			handlePendown();
			setFocus(true);
			isDivFocus_ = true;
			invalidate();
			return true;
		}
		// A scrollable block keeps the gesture so that moves can scroll it.
		return visiableSize_.height_ < contentSize_.height_;
	}

	@Override
	public boolean handlePenMoveEvent(PenMoveEvent event) {
		if (!penDown_) {
			return false;
		}
		// Until this block scrolls, the child under the pen gets each move first; once it takes
		// one, childmove_ blocks scrolling for the rest of the gesture.
		if (!penMove_) {
			Rect_ rc = new Rect_();
			int i = hitChild(event.x_, event.y_, rc);
			if (i >= 0) {
				PenMoveEvent ev = new PenMoveEvent();
				ev.x_ = event.x_ - rc.x_;
				ev.y_ = event.y_ - rc.y_;
				if (getChildView(i).handlePenMoveEvent(ev)) {
					childmove_ = true;
					return true;
				}
			}
		}
		int dy = event.y_ - lastPenMove_.y_;
		boolean handled = false;
		if (!childmove_ && visiableSize_.height_ < contentSize_.height_
				&& (penMove_ || Math.abs(event.y_ - lastPenDown_.y_) > 3)) {
			if (!penMove_) {
				penMove_ = true;
				// Dropping the pressed state means the pen up of this drag opens no link.
				clearPressed();
			}
			scrollShow_ = true;
			// Clamped to between (visible - content) and 0: visible 400, content 1000, scrollPos_
			// -590 and dy -30 give -600.
			scrollPos_ = Math.max(Math.min(scrollPos_ + dy, 0), visiableSize_.height_ - contentSize_.height_);
			invalidate();
			handled = true;
		}
		// Updated even when not scrolling, so dy is always the delta since the previous event.
		lastPenMove_.x_ = event.x_;
		lastPenMove_.y_ = event.y_;
		return handled;
	}

	/** Drops the pressed state of this block and its children (a drag is no click). */
	protected void clearPressed() {
		isDivFocus_ = false;
		for (int i = 0; i < getChildSize(); i++) {
			getChildView(i).clearStatus();
		}
	}

	public boolean isPenMove() {
		return penMove_ || isThreadRun || childmove_ || penFling_;
	}

	@Override
	public boolean handlePenUpEvent(PenUpEvent event) {
		// Read before the flags are reset below.
		boolean moved = penMove_;
		boolean pressed = penDown_;
		penDown_ = false;
		if (scrollShow_) {
			scrollShow_ = false;
			invalidate();
		}
		// A drag's pen up is consumed here; no child sees it and no link opens.
		if (moved) {
			penMove_ = childmove_ = false;
			return true;
		}
		Rect_ rc = new Rect_();
		int i = hitChild(event.x_, event.y_, rc);
		if (i >= 0) {
			PenUpEvent ev = new PenUpEvent();
			ev.x_ = event.x_ - rc.x_;
			ev.y_ = event.y_ - rc.y_;
			ev.abs_x = event.abs_x + rc.x_;
			ev.abs_y = event.abs_y + rc.y_;
			if (getChildView(i).handlePenUpEvent(ev)) {
				childmove_ = false;
				return true;
			}
		}
		childmove_ = false;
		// The link opens only when the press began here, no drag cleared the focus, and the
		// release lies within the control.
		if (isDivFocus_ && pressed) {
			isDivFocus_ = false;
			invalidate();
			if (!isOutOfControl(event.x_, event.y_)) {
				openLink();
			}
			return true;
		}
		return false;
	}

	/** Forwards a long press to the child under it. */
	@Override
	public boolean handleHoldDownEvent(EventObj.HoldDownEvent event) {
		Rect_ rc = new Rect_();
		int i = hitChild(event.x_, event.y_, rc);
		// With no child under the point the long press is not handled.
		if (i < 0) {
			return false;
		}
		EventObj.HoldDownEvent ev = new EventObj.HoldDownEvent();
		ev.x_ = event.x_ - rc.x_;
		ev.y_ = event.y_ - rc.y_;
		return getChildView(i).handleHoldDownEvent(ev);
	}

	@Override
	public boolean handleScroll_XEvent(ScrollEvent_X event) {
		// Offered to children in order; the first that handles it stops the search, as in the two
		// handlers below.
		for (int i = 0; i < getChildSize(); i++) {
			if (getChildView(i).handleScroll_XEvent(event)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean handleSipOpenEvent(SipOpenEvent event) {
		for (int i = 0; i < getChildSize(); i++) {
			if (getChildView(i).handleSipOpenEvent(event)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean handleSipCloseEvent(SipCloseEvent event) {
		for (int i = 0; i < getChildSize(); i++) {
			if (getChildView(i).handleSipCloseEvent(event)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void clearStatus() {
		super.clearStatus();
		penMove_ = penMoveInit_ = childmove_ = penFling_ = scrollShow_ = false;
		isDivFocus_ = false;
		for (int i = 0; i < getChildSize(); i++) {
			getChildView(i).clearStatus();
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Hiding reaches every descendant; showing is left to each child's own paint.
		if (!visible) {
			for (int i = 0; i < getChildSize(); i++) {
				getChildView(i).setVisible(false);
			}
		}
	}

	@Override
	public void hideWindow() {
		for (int i = 0; i < getChildSize(); i++) {
			getChildView(i).hideWindow();
		}
	}

	/** Collects the name=value pairs of all children. */
	@Override
	public boolean getParagraphPostParams(LinkeHashMap postParams) {
		for (int i = 0; i < getChildSize(); i++) {
			// Stops at the first child that returns false; pairs already added by earlier children
			// stay in postParams.
			if (!getChildView(i).getParagraphPostParams(postParams)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void dispose() {
		// Children are disposed first, then the background bitmap is recycled and the field
		// cleared.
		for (int i = 0; i < getChildSize(); i++) {
			getChildView(i).dispose();
		}
		if (bgImage_ != null) {
			bgImage_.recycle();
			bgImage_ = null;
		}
		super.dispose();
	}
}
