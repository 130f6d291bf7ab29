/*
 * Lays out all visible child views side by side in one horizontal row and, when scrolling is
 * enabled, lets the row be dragged sideways. setSize triggers layoutX when the width changes;
 * layoutX stores each child's location and size, places at most one fill_parent child last into
 * the leftover width, and sets contentSize_. paint clamps scrollPosX_, draws the background,
 * border and children shifted by scrollPosX_, and draws a thin scroll thumb while dragging. The
 * pen handlers share penDown_, penMove_, childmove_, penFling_ and scrollShow_: pen down resets
 * them, pen move updates scrollPosX_, and pen up clears them.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenMoveEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Location;
import com.welmerex.gaea.client.os.Point;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class HlayoutView extends BlockView {
	
	/**
	 * Holds the first dx of the current drag so that a later dx of the opposite sign can be seen
	 * as a change of direction; handlePenDownEvent resets it to 0.
	 */
	protected int tmpValue_;
	/**
	 * Set on pen down and compared with penUpTime_ to decide whether a quick swipe counts as a
	 * fling.
	 */
	protected long penDownTime_;// 按下时间
	protected long penUpTime_;// 抬起时间
	/**
	 * Set on the first move of a drag and again whenever the drag direction flips.
	 */
	protected long penMoveStartTime_;// 移动开始时间
	protected long penMoveEndTime_;// 移动结束时间
	/**
	 * Start and end points of the current drag; penMove_ is set once their horizontal gap exceeds
	 * 3.
	 */
	protected Point lastPenMoveStart_ = new Point();// 移动开始点
	protected Point lastPenMoveEnd_ = new Point();// 移动结束点
	/**
	 * When false, pen moves go to the superclass and pen up skips the drag bookkeeping.
	 */
	public boolean isScroll;
	
	public HlayoutView(final Element pElem){
		super(pElem);
		AttributeSet set = this.getAttributes();
		// Each flag is true only when its attribute reads "true", in any case; a missing attribute
		// reads as "false".
		isShowScrollBar = set.getAttribute_Str(641, "false").equalsIgnoreCase("true");
		isScroll = set.getAttribute_Str(775, "false").equalsIgnoreCase("true");
	}
	
	@Override
	public void setSize(int width, int height, int cssWidth, int cssHeight,
			Context context) {
		// Returns early only when both width and height are unchanged, so a height-only change
		// still relayouts the height.
		if(contentSize_.width_ == width && contentSize_.height_ == height) {
			return;// 布局没有重新调整
		}
		
		if (width != contentSize_.width_) {
			// 宽度发生变化，重新调整子控件宽度
			contentSize_.width_ = width;
			// The children get the inner width, which is clamped at 0 when the paddings exceed the
			// given width.
			int w = width - viewPadding.leftPadding - viewPadding.rightPadding;
			// 清除缓存值
			w = Math.max(w, 0);
			// Cached row data is cleared before layoutX, which rebuilds the child locations and
			// sizes.
			rowchilds.clear();
			layoutX(w, context);
		}

		// A height of 0 or less leaves the vertical layout alone. Because layoutX may already have
		// rewritten contentSize_.height_, the comparison uses that new value.
		if (height > 0 && height != contentSize_.height_ ) {
			// 高度发生变化，重新调整子控件高度
			int h = height - viewPadding.topPadding
					- viewPadding.bottomPadding;
			h = Math.max(h, 0);
			layoutY(h);
		}
		
		// 如果设置了宽度，可见宽度取设置值
		if(cssWidth > 0){
			visiableSize_.width_ = cssWidth;
		}else{
			visiableSize_.width_ = width;
		}
		
		this.viewWidth_ = contentSize_.width_;
		this.viewHeight_ = contentSize_.height_;
	}

	// 获取大小跟宽和高有关
	@Override
	public int getPreferredSpan(int axis, Context context) {
		// Axis 0 is width and axis 1 is height; any other axis returns 0. The visible size wins
		// when it is positive, else the laid-out content size is used.
		int size = 0;

		switch (axis) {
		case 0:
			size = visiableSize_.width_ > 0 ? visiableSize_.width_
					: contentSize_.width_;
			break;
		case 1:
			size = visiableSize_.height_ > 0 ? visiableSize_.height_
					: contentSize_.height_;
			break;
		}
		return size;
	}

	@Override
	public void layoutX(int width, Context context) {
		// Every child is placed on the single row at yOffset, the top padding; xoffset advances by
		// each child's width plus margins, and maxdivheight tracks the tallest child with its
		// margins.
		int defaultAlign = getAlignment(0, 0);

		int childCnt = getChildSize();
		int xoffset = 0;
		int yOffset = viewPadding.topPadding;
		int topmargin = 0;
		int rightmargin = 0;
		int bottommargin = 0;
		int leftmargin = 0;
		View v = null;
		String fillparent = null;
		int maxwidth = 0;
		int containerWidth = width;
		int maxdivheight = 0;
		int divStartIndex = 0;
		int ctrlWidth = 0;
		int ctrlHeight = 0;
		int i = 0;
		int crtlTotalWidth = 0;
		int tagType = 0;
		Size VisibleSize = new Size();
		Size LayoutSize = new Size();
		int bodyHeight = 0;
		getBodySize(VisibleSize, LayoutSize);
		bodyHeight = VisibleSize.height_;

		int fillparentIndex = -1;
		int leftwidth = 0;
		int cssW = 0;
		int cssH = 0;

		// The lists are cleared only when the view is not inside a list, and are then replaced by
		// new lists of capacity childCnt in every case.
		if(childLocations_ != null && !isInList){
			childLocations_.clear();
		}
		if(childSizes_ != null && !isInList){
			childSizes_.clear();
		}
		childLocations_ = new ArrayList<Location>(childCnt);
		childSizes_ = new ArrayList<Size>(childCnt);
		
		HtmlPage page = getPage();

		for (i = 0; i < childCnt; i++) {
			v = getChildView(i);
			if (v != null) {
				tagType = v.getTagType();

				// Margins are resolved before the display check, so they are computed even for
				// children that are then skipped.
				topmargin = v.cssTable_.getMarginTop(width, 0, tagType);
				rightmargin = v.cssTable_.getMarginRight(width, 0, tagType);
				bottommargin = v.cssTable_.getMarginBottom(width, 0, tagType);
				leftmargin = v.cssTable_.getMarginLeft(width, 0, tagType);
				if (!v.isCSSDisplay()) {
					continue;
				}

				HashMap<String, String> map = v.cssTable_.getCSSTab();
				fillparent = map.get("width");
				// Only the first fill_parent child is recorded. Its slot gets a zero location and
				// size for now, and it is sized in the loop below once every other child has taken
				// its width.
				if (fillparent != null && fillparent.equalsIgnoreCase("fill_parent")) {
					if (fillparentIndex == -1) {
						fillparentIndex = i;
					}
					setChildLocation(fillparentIndex, new Location(0, 0));
					setChildSize(fillparentIndex, new Size(0, 0));
					continue;
				}

				cssw: {
					// 设置子控件的宽度、高度，通过宽度和高度计算自己的大小
					cssW = v.cssTable_.getStyleWidth(width, -1);
					cssH = v.cssTable_.getStyleHeight(bodyHeight, -1);
					// 如果固定宽，宽度不能超过父亲的宽
					if (cssW > containerWidth) {
						cssW = containerWidth;
					}

					ctrlWidth = containerWidth;
					ctrlHeight = 0;

					// 如果有明确的srCSSWidth
					if (cssW >= 0) {
						ctrlWidth = cssW - leftmargin - rightmargin;
						cssW = ctrlWidth;
						if (ctrlWidth < 0) {
							ctrlWidth = 0;
							cssW = -1;
						}
					}

					// 如果有明确的cssHeight
					if (cssH >= 0) {
						ctrlHeight = cssH - topmargin - bottommargin;
						cssH = ctrlHeight;
						if (ctrlHeight < 0) {
							ctrlHeight = 0;
							cssH = -1;
						}
					}

					// A child left with zero width is not sized or placed; the labelled block is
					// exited.
					if (ctrlWidth <= 0) {
						break cssw;
					}

					// While the page reports a preference change, only children flagged with
					// isPreferenceChangedCtrl are resized.
					if (!page.isPreferenceChanged_
							|| v.isPreferenceChangedCtrl) {
						v.setSize(ctrlWidth, ctrlHeight, cssW, cssH, context);
					}
					// With auto width the child was offered the whole container width, and the
					// width it then prefers is what counts.
					if (cssW == -1) {
						ctrlWidth = v.getPreferredSpan(0, context);
					}

					crtlTotalWidth = leftmargin + rightmargin + ctrlWidth;
					// A child that is too wide is cut so that it and its margins fit: container
					// 300, margins 5+5, preferred 320 gives a total of 300 and ctrlWidth 290.
					if (crtlTotalWidth > containerWidth) {
						crtlTotalWidth = containerWidth;
						ctrlWidth = crtlTotalWidth - leftmargin - rightmargin;
					}
					setChildLocation(i, new Location(xoffset + leftmargin,
							yOffset + topmargin));

					xoffset += crtlTotalWidth;
					maxwidth = xoffset;

					// Heights are taken from the child's preferred span when height is auto or for
					// the listed tag types, even if a height was set.
					if (cssH == -1 || tagType == 55 || HtmlConst.isFontDecorateTag(tagType)) {
						ctrlHeight = v.getPreferredSpan(1, context);
					}

					maxdivheight = Math.max(maxdivheight, ctrlHeight + topmargin
							+ bottommargin);

					setChildSize(i, new Size(ctrlWidth, ctrlHeight));
					// The stored location and size are copied back into the child's own fields,
					// with zeros when the list has no entry at that index.
					if (getChildLocSize() > i) {
						v.locationX_ = getChildLocation(i).x_;
						v.locationY_ = getChildLocation(i).y_;
					}else {
						v.locationX_ = 0;
						v.locationY_ = 0;
					}
					if (getChildSizesCount() > i) {
						v.viewWidth_ = getChildSize(i).width_;
						v.viewHeight_ = getChildSize(i).height_;
					}else {
						v.viewWidth_ = 0;
						v.viewHeight_ = 0;
					}
					v.totalHeight_ = v.viewHeight_ + topmargin + bottommargin;
					v.totalWidth_ = v.viewWidth_ + leftmargin + rightmargin;
					// 保存左边marging
					v.marginLeft_ = leftmargin;
				}
			}
		}

		// The fill_parent child gets what is left of the width after the other children. For
		// example, with width 300 and other children using 100, cssW is 200, and margins 5+5 give
		// ctrlWidth 190. Each pass ends through one of the breaks when nothing is left to give.
		while (fillparentIndex != -1) {
			v = childViews_.get(fillparentIndex);
			tagType = v.getTagType();
			topmargin = v.cssTable_.getMarginTop(width, 0, tagType);
			rightmargin = v.cssTable_.getMarginRight(width, 0, tagType);
			bottommargin = v.cssTable_.getMarginBottom(width, 0, tagType);
			leftmargin = v.cssTable_.getMarginLeft(width, 0, tagType);

			if (!v.isCSSDisplay()) {
				break;
			}

			// fill_parent的控件占用剩余宽度
			cssW = width - maxwidth;
			if(cssW <= 0) {
				break;
			}
			cssH = v.cssTable_.getStyleHeight(bodyHeight, -1);
			// 如果固定宽，宽度不能超过父亲的宽
			if (cssW > containerWidth) {
				cssW = containerWidth;
			}

			ctrlWidth = containerWidth;
			ctrlHeight = 0;

			// 如果有明确的srCSSWidth
			if (cssW >= 0) {
				ctrlWidth = cssW - leftmargin - rightmargin;
				cssW = ctrlWidth;
				if (ctrlWidth < 0) {
					ctrlWidth = 0;
					cssW = -1;
				}
			}

			// 如果有明确的cssHeight
			if (cssH >= 0) {
				ctrlHeight = cssH - topmargin - bottommargin;
				cssH = ctrlHeight;
				if (ctrlHeight < 0) {
					ctrlHeight = 0;
					cssH = -1;
				}
			}

			if (ctrlWidth <= 0) {
				break;
			}

			leftwidth = width - xoffset;
			if (leftwidth <= 0) {
				break;
			}

			// The flag is cleared here before resizing, unlike the first loop, which leaves it
			// set.
			if (!page.isPreferenceChanged_ || v.isPreferenceChangedCtrl) {
				v.isPreferenceChangedCtrl = false;
				v.setSize(ctrlWidth, ctrlHeight, cssW, cssH, context);
			}
			if (cssW == -1) {
				ctrlWidth = v.getPreferredSpan(0, context);
			}

			crtlTotalWidth = leftmargin + rightmargin + ctrlWidth;
			if (crtlTotalWidth > containerWidth) {
				crtlTotalWidth = containerWidth;
				ctrlWidth = crtlTotalWidth - leftmargin - rightmargin;
			}
			setChildLocation(fillparentIndex, new Location(xoffset + leftmargin,
					yOffset + topmargin));

			xoffset += crtlTotalWidth;
			maxwidth = xoffset;

			if (cssH == -1 || HtmlConst.isFontDecorateTag(tagType)) {
				ctrlHeight = v.getPreferredSpan(1, context);
			}
			maxdivheight = Math.max(maxdivheight, ctrlHeight + topmargin
					+ bottommargin);

			setChildSize(fillparentIndex, new Size(ctrlWidth, ctrlHeight));
			v.locationX_ = getChildLocation(fillparentIndex).x_;
			v.locationY_ = getChildLocation(fillparentIndex).y_;
			v.viewWidth_ = getChildSize(fillparentIndex).width_;
			v.viewHeight_ = getChildSize(fillparentIndex).height_;
			v.totalHeight_ = v.viewHeight_ + topmargin + bottommargin;
			v.totalWidth_ = v.viewWidth_ + leftmargin + rightmargin;
			// 保存左边marging
			v.marginLeft_ = leftmargin;

			// 重新计算各子控件的横向位置
			xoffset = 0;
			for(int j = 0; j < childCnt; j++){
				v = childViews_.get(j);
				int x_ = getChildLocation(j).x_;
				int y = getChildLocation(j).y_;
				int x = xoffset + v.marginLeft_;
				setChildLocation(j, new Location(x, y));
				xoffset += v.totalWidth_;
			}
		}

		// The content width is the row width plus the horizontal paddings. The height is the top
		// padding (yOffset), the tallest child with its margins, and the bottom padding.
		contentSize_.width_ = viewPadding.leftPadding + maxwidth
				+ viewPadding.rightPadding;
		contentSize_.height_ = (viewPadding.bottomPadding + yOffset + maxdivheight);

		// Alignment runs over indexes 0 to childCnt - 1, because i equals childCnt when the first
		// loop ends.
		if (xoffset > 0) {
			adjustDivPosition(divStartIndex, i - 1, defaultAlign, width,
					childLocations_, childSizes_, maxdivheight);
		}
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context,
			EventObj.DrawViewEvent drawEvent) {
		// scrollPosX_ is kept in the range [visible - content, 0]. With visible 300 and content
		// 500 it is clamped at -200; when the content is narrower than the view, the second check
		// forces 0.
		if(visiableSize_.width_ - scrollPosX_ > contentSize_.width_){
			scrollPosX_ = visiableSize_.width_ - contentSize_.width_;
		}
		if(scrollPosX_ > 0){
        	scrollPosX_ = 0;
        }
		
		int tagType = this.getTagType();
		
		int n = getChildSize();
		int x = 0;
		int y = 0;
		Size sz = null;
		Location ctrLoc = null;
		Rect_ clip = null;
		Rect_ oldClip;
		
		HtmlPage page = this.getPage();
		
		Rect_ tempRect = new Rect_();
		oldClip = g.getClipBounds();
		// The body is drawn only when this is not the top canvas, or when the page is a pop page
		// with both a page rect and a root view.
		if (!drawEvent.isTopCanvas || (page.isPopPage_ && page.pageRect_ != null && page.rootView_ != null)) {
			viewRc.copy(alloc);

			blockRect_.copy(alloc);
			
			x = alloc.x_ + scrollPosX_ ;
			y = alloc.y_ ;

			clip = new Rect_(alloc);
			// When the block and the current clip overlap, drawing is limited to the overlap;
			// otherwise the old clip stays.
			Rect_.Intersect(oldClip, clip, blockClip);
			if ((blockClip.width_) > 0 && (blockClip.height_) > 0) {
				g.setClip(blockClip);
				clip.copy(blockClip);
			}
			
			tempRect.copy(clip);
			
			// CSS background values are read once, on the first paint, and are chosen by tag type.
			if(!isInitial_){
				initialViewCSS();
				isInitial_ = true;

				fillmode_ = cssTable_.getBackgroundFillMode(defaultFillmode_);
			
				if (tagType == 15 || tagType == 14
						|| tagType == 22 || tagType == 23
						|| tagType == 3) {
					backgroundColor = cssTable_.getBackgroundColor(defaultBackgroundColor,true);
					background_opacity = cssTable_.getBackgroundColorOpacity(defaultBackground_opacity);
				} else if(tagType == 1) {
					backgroundColor = cssTable_.getBackgroundColor(defaultBackgroundColor,page.isPopPage_);
				} else {
					backgroundColor = cssTable_.getBackgroundColor(defaultBackgroundColor,false);
					background_opacity = cssTable_.getBackgroundColorOpacity(defaultBackground_opacity);
					background_radius = cssTable_.getBackgroundColorRadius();
					backGroundClickColor = cssTable_.getBackgroundClickColor(defaultBackGroundClickColor,false);
				}
			}
			
			tempRect.copy(alloc);
			Rect_.Intersect(tempRect, clip, blockIntersect);
			
			if((blockIntersect.width_) > 0 && (blockIntersect.height_) > 0) {
				if (tagType == 4 || tagType == 33
						|| tagType == 29 || tagType == 31
						|| tagType == 10 || tagType == 9) {
					onDrawBackgroundColor(g, tempRect, context, tagType);
				} else {
					// While pressed with a focus image, the plain background is not drawn.
					if(!penDown_ || !isFocusimg){
						if (tagType == 29 || tagType == 31) {
							if(backgroundColor != 0) {
								g.drawOpacityRoundRect(tempRect, backgroundColor, background_radius, 0, background_opacity, Paint.Style.FILL);
							}
						}else{
							if(!page.isNeedDrawRoundRect_) {
								g.drawRect(tempRect, backgroundColor, 0, background_opacity, Paint.Style.FILL);
							}
						}
					}
				}
			}

			if((blockIntersect.width_) > 0 && (blockIntersect.height_) > 0){
				// The click color is drawn over the background only while the pen-down effect is
				// active and this block holds div focus.
				if(pendownEffect() && isDivFocus_ && backGroundClickColor != 0) {
					if((tagType == 4 || tagType == 33 || tagType == 10 || tagType == 9
							|| tagType == 29 || tagType == 31)) {
						g.drawOpacityRoundRect(tempRect, backGroundClickColor, background_radius, 0, background_opacity, Paint.Style.FILL);
					}	
				}
			}

			drawDivBackgroundImage(alloc, g);

			// 绘制边线
			onDrawDivBorder(g, tempRect, context);
			
			// 有底部padding时，clip区域不包含底部padding
			if (!drawEvent.isPageSwitch){
				Rect_ divChip = g.getClipBounds();
 
				if ((tagType == 4 || tagType == 33 || tagType == 14 || tagType == 15
				|| tagType == 10 || tagType == 9 || tagType == 29 || tagType == 31 || tagType == 62)
				&& (viewPadding.bottomPadding > 0)) {
					Rect_ tmpRc = new Rect_(alloc);
					tmpRc.height_ -= viewPadding.bottomPadding;

					tmpRc = Rect_.Intersect(divChip, tmpRc);
					if ((tmpRc.width_) > 0 && (tmpRc.height_) > 0) {
						g.setClip(tmpRc);
					}
				}
			}

			// Each child is drawn at its stored location, offset by alloc and scrollPosX_. A
			// missing size or location counts as zero, which leaves nothing visible to draw.
			for (int i = 0; i < n; i++) {
				if(getChildSizesCount() > i){
					sz = (Size)getChildSize(i);
				}else{
					sz = new Size();
				}
				if(getChildLocSize() > i){
					ctrLoc = (Location)getChildLocation(i);
				}else{
					ctrLoc = new Location();
				}
				tempRect.x_ = ctrLoc.x_ + x;
				tempRect.y_ = ctrLoc.y_ + y;
				tempRect.width_ = sz.width_;
				tempRect.height_ = sz.height_;

				View child = this.getChildView(i);
				if (child != null) {
					Rect_.Intersect(tempRect, clip, blockIntersect);
					// 页面上的label和popup子控件不在此处绘制
					if (tagType == 1
							&& (child.getTagType() == 28 || child
									.getTagType() == 30)) {
						continue;
					}

					if ((blockIntersect.width_) > 0 
							&& (blockIntersect.height_) > 0) {
						if (child.isCSSVisibility()) {
							child.paint(g, tempRect, context, drawEvent);
						} else {
							child.processCSSVisibility();
						}
					} else {
						child.setVisible(false);
						child.isAllVisible_ = false;
						child.processCSSVisibility();
					}
				}
			}
		}
		if (!drawEvent.isTopCanvas || tagType != 1 || (page.isPopPage_ && page.pageRect_ != null && page.rootView_ != null)) {
			if(tagType == 1){
				View child = null;
				for (int i = 0; i < n; i++) {
					child = (View) childViews_.get(i);
					if(child.getTagType() == 30 && child.isCSSVisibility() && child.isCSSDisplay()){
						if(!child.isVisible_){
							child.setVisible(true);
						}
						child.paint(g, tempRect, context, drawEvent);
					}
				}
			}
			if(drawScrollbar_ && visiableSize_.width_ != 0 
					&& visiableSize_.width_ < contentSize_.width_ && isShowScrollBar && scrollShow_){
				Rect_ rec = null;
				// The thumb width is visible squared over content, with at least 10: 300*300/500
				// gives 180. Its offset scales scrollPosX_ the same way: -200*300/500 = -120,
				// which moves the thumb 120 to the right.
				int scrollW = visiableSize_.width_ * visiableSize_.width_ / contentSize_.width_;
				if(scrollW < 10){
					scrollW = 10;
				}
				int scrollH = Utils.changeDipToPx(3);
				int scrollX = scrollPosX_ * visiableSize_.width_ / contentSize_.width_;
				rec = new Rect_(alloc);
				rec.x_ = alloc.x_ - scrollX;
				rec.y_ = alloc.GetBottom() - Utils.getScreenHeightNum(1)- scrollH;
				rec.width_ = scrollW;
				rec.height_ = scrollH;
				g.drawRoundRect(rec, UIbase.COLOR_Gray,
				Utils.changeDipToPx(4), 0, Paint.Style.FILL);
			}
			// 恢复clip
			g.setClip(oldClip);
			lastDrawRect_.SetRect(alloc.x_, alloc.y_, alloc.width_, alloc.height_);
		}
	}

	@Override
	public boolean handlePenMoveEvent(PenMoveEvent event) {
		boolean handled = false;
		int n = getChildSize();
		if(n == 0){
			return handled;
		}
		
		// When scrolling is on but the pen is not down, the move is not handled and nothing is
		// passed to the superclass.
		if(isScroll){
			if(penDown_){
				if (!penMoveInit_) {
					penMoveInit_ = true;
					lastPenMoveStart_.x_ = event.x_;
					lastPenMoveStart_.y_ = event.y_;
					lastPenMoveEnd_.x_ = event.x_;
					lastPenMoveEnd_.y_ = event.y_;
					penMoveStartTime_ = System.currentTimeMillis();
				}

				View child = null;
				Location ctrLoc = null;
				Size sz = null;
				int x = scrollPosX_;
				int y =  viewPadding.topPadding;
				Rect_ tempRect = new Rect_();
				PenMoveEvent penMoveEvent = null;
				// Child locations are hit-tested shifted by scrollPosX_ and the top padding.
				// Missing sizes and locations are appended as zero entries, so the lists grow to
				// the child count, and the first child that accepts the move ends the drag
				// handling.
				for (int i = 0; i < n; i++) {
					if(getChildSizesCount() > i){
						sz = (Size)getChildSize(i);
					}else{
						sz = new Size();
						addChildSize(sz);
					}
					if(getChildLocSize() > i){
						ctrLoc = (Location)getChildLocation(i);
					}else{
						ctrLoc = new Location();
						this.addChildLocation(ctrLoc);
					}
					tempRect.x_ = ctrLoc.x_ + x;
					tempRect.y_ = ctrLoc.y_ + y;
					tempRect.width_ = sz.width_;
					tempRect.height_ = sz.height_;
					child = this.getChildView(i);
					
					if (child.isCSSDisplay() && tempRect.contains(event.x_, event.y_)) {
						penMoveEvent = new PenMoveEvent();
						penMoveEvent.x_ = event.x_ - tempRect.x_;
						penMoveEvent.y_ = event.y_ - tempRect.y_;
						if (child.handlePenMoveEvent(penMoveEvent)) {
							childmove_ = true;
							return true;
						}
					}
				}

				// The row scrolls only when the content is wider than the visible width, but the
				// move counts as handled whenever the pen is down.
				if(visiableSize_.width_ < contentSize_.width_){
					if(!penMove_){
						// The gap is measured before lastPenMoveEnd_ is updated below, so it uses
						// the previous move's point.
						if(Math.abs(lastPenMoveEnd_.x_ - lastPenMoveStart_.x_) > 3){
							penMove_ = true;
						}else{
							penMove_ = false;
						}
					}
					
					scrollShow_ = true;
					// Moves by the change since the last move event: a pen going from x=120 to
					// x=110 gives dx -10 and moves the content left.
					int dx = event.x_ - lastPenMove_.x_;
					scrollPosX_ += dx;
					
					if(tmpValue_ == 0){
						tmpValue_ = dx;
					}else if(dx > 0 && tmpValue_ < 0 || dx < 0 && tmpValue_ > 0){// 拖动方向发生变化时重新计算动画开始位置
						tmpValue_ = dx;
						penMoveStartTime_ = System.currentTimeMillis();
						lastPenMoveStart_.x_ = event.x_;
						lastPenMoveStart_.y_ = event.y_;
					}
					
					invalidate();
					
					lastPenMoveEnd_.x_ = event.x_;
					lastPenMoveEnd_.y_ = event.y_;
					lastPenMove_.x_ = event.x_;
					lastPenMove_.y_ = event.y_;
				}
				handled = true;
			}
		}else{
			handled = super.handlePenMoveEvent(event);
		}

		return handled;
	}
	
	@Override
	public boolean isPenMove() {
		// Reports a gesture in progress while any of the drag, thread, child-move or fling flags
		// is set.
		return (penMove_ || isThreadRun || childmove_ || penFling_);
	}

	@Override
	public boolean handlePenUpEvent(PenUpEvent event) {
		// The scroll thumb is hidden on every pen up, even one that is then ignored.
		if(scrollShow_){
			scrollShow_ = false;
			invalidate();
		}
		boolean handled = false;
		int n = getChildSize();
		if (n != 0) {

			if(!penDown_){
				return handled;
			}
			
			if(isScroll){
				penUpTime_ = System.currentTimeMillis();
				// A fling needs no earlier drag by the row or a child, more than 10 px of
				// horizontal travel since pen down, and under 500 ms: down at 100 and up at 130
				// after 200 ms qualifies.
				if(!penMove_ && !childmove_){
					long durTime = penUpTime_ - penDownTime_;
					int dx = event.x_ - lastPenDown_.x_;
					if(Math.abs(dx) > 10 && durTime < 500){
						penFling_ = true;
					}
				}
				
				PenUpEvent penUpEvent = null;
				View child = null;
				Location ctrLoc = null;
				Size sz = null;
				int x = scrollPosX_;
				int y =  viewPadding.topPadding;
				Rect_ tempRect = new Rect_();
				for (int i = 0; i < n; i++) {
					if(getChildSizesCount() > i){
						sz = (Size)getChildSize(i);
					}else{
						sz = new Size();
					}
					// No size check is made before reading the location here; the pen-move handler
					// has padded the lists to the child count.
					ctrLoc = getChildLocation(i);
					tempRect.x_ = ctrLoc.x_ + x;
					tempRect.y_ = ctrLoc.y_ + y;
					tempRect.width_ = sz.width_;
					tempRect.height_ = sz.height_;
					child = this.getChildView(i);
					if (child.isCSSDisplay() && tempRect.contains(event.x_, event.y_)) {
						penUpEvent = new PenUpEvent();
						penUpEvent.x_ = event.x_ - tempRect.x_;
						penUpEvent.y_ = event.y_ - tempRect.y_;
						penUpEvent.abs_x = event.abs_x + tempRect.x_;
						penUpEvent.abs_y = event.abs_y + tempRect.y_;
						// When a child takes the up event, the method returns before the drag
						// flags are reset below and before the superclass sees the event.
						if (child.handlePenUpEvent(penUpEvent)) {
							handled = true;
							return handled;
						}
					}
				}
				penDown_ = false;
				childmove_ = false;
				penMove_ = false;
				penMoveInit_ = false;
				penFling_ = false;
			}
			handled = super.handlePenUpEvent(event);
		}
		return handled;
	}

	@Override
	public boolean handlePenDownEvent(PenDownEvent event) {
		boolean handled = false;
		// Direction tracking starts fresh with each press.
		tmpValue_ = 0;
		int n = getChildSize();
		if (n != 0) {
			lastPenDown_.x_ = event.x_;
			lastPenDown_.y_ = event.y_;
			lastPenMove_.x_ = event.x_;
			lastPenMove_.y_ = event.y_;
			// The down time and points recorded here are read later by the fling test and by the
			// first dx of a drag.
			penDownTime_ = System.currentTimeMillis();
			childmove_ = false;
			penDown_ = true;
			penMove_ = false;
			penMoveInit_ = false;
			penFling_ = false;
			
			Size sz = null;
			Location ctrLoc = null;
			View child = null;
			int x = scrollPosX_;
			int y =  viewPadding.topPadding;
			Rect_ tempRect = new Rect_();
			for (int i = 0; i < n; i++) {
				if(getChildSizesCount() > i){
					sz = (Size)getChildSize(i);
				}else{
					sz = new Size(0, 0);
				}
				if(getChildLocSize() > i){
					ctrLoc = (Location)getChildLocation(i);
				}else{
					ctrLoc = new Location();
				}
				tempRect.x_ = ctrLoc.x_ + x;
				tempRect.y_ = ctrLoc.y_ + y;
				tempRect.width_ = sz.width_;
				tempRect.height_ = sz.height_;
				child = this.getChildView(i);
				
				if (tempRect.contains(event.x_, event.y_)) {
					// A hidden child under the pen takes the press without it being passed on.
					if(!child.isCSSVisibility()){
						return true;
					}
					PenDownEvent penDownEvent = new PenDownEvent();
					penDownEvent.x_  = event.x_ - tempRect.x_;
					penDownEvent.y_ = event.y_ - tempRect.y_;
					if (child.handlePenDownEvent(penDownEvent)) {
						return true;
					}
				}
			}
			// For these tag types the press is always handled. Focus, the pressed state and a
			// repaint follow only when the block has a focus image, a click color or a non-empty
			// link.
			if (getTagType() == 4 || getTagType() == 33
					|| getTagType() == 10 || getTagType() == 9) {
				if (isFocusimg || backGroundClickColor != 0 || (href_ != null && href_.length() > 0)) {
					handlePendown();
					HtmlPage page = getPage();
					page.pFocusView_ = this;
					this.setFocus(true);
					isDivFocus_ = true;
					penDown_ = true;
					invalidate();
				}
				handled = true;
			}
		}
		return handled;
	}
	
	@Override
	public void clearStatus(){
		// Clears the press, drag and scroll-thumb state, and leaves childmove_ and penFling_ as
		// they are.
		penMove_ = false;
		penDown_ = false;
		penMoveInit_ = false;
		scrollShow_ = false;
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
}
