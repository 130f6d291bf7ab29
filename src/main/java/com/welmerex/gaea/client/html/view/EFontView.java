/*
 * Renders an efont element as inline, wrapping text with optional clickable link runs. The
 * constructor reads skin defaults and turns the element's children into an EFontElement tree.
 * setSize calls measureText, which splits the tree into one EFontObject per character, wraps them
 * into EFontLine rows, and fills lines_ and maxWidth_. paint and both pen handlers read lines_ and
 * apply the same text-align shift, so setSize must run before them. setInnerHTML rebuilds the tree
 * and requests a new layout.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.MyStyle;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds two forms of the content: the parsed tree in rootEl_, and the laid-out per-character
 * objects in lines_.
 */
public class EFontView extends View {

	/**
	 * A tree node keyed by tag id. parseElement creates nodes only for tag ids 45, 141, 84 and
	 * 142, and drops any other child together with its subtree.
	 */
	class EFontElement{
		public int tagid_;
		public ArrayList<EFontElement> childs_ = new ArrayList<EFontElement>();
	}
	
	class EFontTab extends EFontElement{
		
	}
	
	class EFontBr extends EFontElement{
		
	}

	class EFontText extends EFontElement {
		public String text_;
		public Font font_;
		public int fontColor_;
		public int clickColor_;
		public String id_;
		public String href_;
		public String fileName_;
		public String target_;
		public String urltype_;
		public int textValign;
		public int fontHeight = -1;
		public String className_;
	}
	
	/**
	 * A styled run. Its font, colors and link attributes are pushed down to its text children, so
	 * those characters hit-test and highlight as one group.
	 */
	class EFontSubText extends EFontElement {
		public Font font_;
		public int fontColor_;
		public int clickColor_;
		public String id_;
		public String href_;
		public String fileName_;
		public String target_;
		public String urltype_;
		public String className_;
		public int textValign;
		public int fontHeight = -1;
	}
	
	/**
	 * One laid-out unit: a single character, or a break, tab or run marker. rect_ is relative to
	 * the view origin, and clilds_ lists the characters of the run this object belongs to.
	 */
	class EFontObject{
		public int tagid_;
		public String text_;
		public Font font_;
		public int color_;
		public ArrayList<EFontObject> clilds_ = new ArrayList<EFontObject>();
		public EFontObject parent;
		public Size size_ = new Size();
		public Rect_ rect_ = new Rect_();
		public boolean isClick = false;
		public String id_;
		public String href_;
		public int clickColor_;
		public String fileName_;
		public String target_;
		public String urltype_;
		public int textValign = 50;
		public String className_;
		
		/**
		 * Objects without text (break, tab and run markers) draw nothing here, although tabs still
		 * take up layout space. A color of 0 means unset: a clicked object uses clickColor_ or
		 * else defClickColor, and an unclicked one uses color_ or else defColor.
		 */
		void paint(Graphic g, Rect_ alloc, Font defaultFont, int defColor, int defClickColor){
			if(text_ == null || text_.length() <= 0)
				return;
			Font font = defaultFont;
			int color = defColor;
			if(font_ != null)
				font = font_;
			if(color_ != 0)
				color = color_;
			if(isClick){
				if(clickColor_ != 0)
					color = clickColor_;
				else
					color = defClickColor;
			}else if(color_ != 0)
				color = color_;
			g.drawEFontString(text_, color, alloc, 50, 
					textValign, font, -1);
		}
	}
	
	class EFontLine{
		/**
		 * Starts at -1 to mean not measured yet; measureText checks for this on the last line. An
		 * empty line measures 0.
		 */
		private int maxHeight_ = -1;
		public ArrayList<EFontObject> objects_ = new ArrayList<EFontObject>();
		
		public void add(EFontObject obj){
			objects_.add(obj);
		}
		
		public void measureMaxHeight(){
			maxHeight_ = 0;
			for(int i = 0; i < objects_.size(); i++){
				EFontObject obj = objects_.get(i);
				if(obj.size_.height_ > maxHeight_)
					maxHeight_ = obj.size_.height_;
			}
		}
		
		public int getMaxHeight(){
			return maxHeight_;
		}
		
		public int getWidth(){
			int w = 0;
			for(int i = 0; i < objects_.size(); i++){
				EFontObject obj = objects_.get(i);
				w += obj.size_.width_;
			}
			return w;
		}
		
		/**
		 * Bottom-aligns the row: with maxHeight_ 30, an object 20 high moves down by 10.
		 */
		public void adjustYPos(){
			for(int i = 0; i < objects_.size(); i++){
				EFontObject obj = objects_.get(i);
				if(obj.size_.height_ < maxHeight_)
					obj.rect_.y_ += maxHeight_ - obj.size_.height_;
			}
		}
	}
	
	
	
	private EFontElement rootEl_;
	
	private int fontStyle_ = 8;
	/**
	 * The same Size instance is assigned to every tab object, so the values measureText writes
	 * here apply to all tabs.
	 */
	private Size tabSize_ = new Size();
	
	/**
	 * Rebuilt by each measureText call and read by paint and the pen handlers.
	 */
	private ArrayList<EFontLine> lines_ = new ArrayList<EFontLine>();
	
	/**
	 * Width of the widest line. paint and the hit tests use it for right or center alignment.
	 */
	private int maxWidth_;
	
	//默认值
	private int defaultFontSize_;
	private int textAlign_;
	private int defaultTextAlign_;
	private int fontColor_;
	private int fontSize_;
	private int fontWeight_;
	
	private String innerHTML_ = "";
	
	/**
	 * loadSkinStyle must run first, because parseElement builds sub-text fonts from fontSize_ and
	 * fontColor_.
	 */
	public EFontView(Element elem) {
		super(elem);
		loadSkinStyle();
		parseData();
	}

	private void parseData(){
		rootEl_ = new EFontElement();
		Element root = getElement();
		parseElement(rootEl_, root);
	}
	
	/**
	 * Recursive: children are parsed before the node's own attributes. So a nested run has already
	 * styled its own text before the outer run's setSubFont reaches it.
	 */
	private void parseElement(EFontElement el, Element e){
		parseBaseAttribute();
		el.tagid_ = e.getTagId();
		
		int n = e.getElementCount();
		for(int i = 0; i < n; i++){
			Element tmp = e.getElement(i);
			int tagid = tmp.getTagId();
			EFontElement child;
			switch(tagid){
			case 45:
				child = new EFontText();
				parseElement(child, tmp);
				el.childs_.add(child);
				break;
			case 141:
				child = new EFontTab();
				parseElement(child, tmp);
				el.childs_.add(child);
				break;
			case 84:
				child = new EFontBr();
				parseElement(child, tmp);
				el.childs_.add(child);
				break;
			case 142:
				child = new EFontSubText();
				parseElement(child, tmp);
				el.childs_.add(child);
				break;
			}
		}
		
		if(e.getTagId() == 45){
			AttributeSet set = e.getAttributes();
			EFontText lable = (EFontText)el;
			lable.text_ = set.getAttribute_Str(201, "");//属性text 
			// Leading and trailing whitespace is dropped, so each character left becomes its own
			// object in toObjects.
			lable.text_ = lable.text_.trim();
			lable.textValign = 50;
		}else if(e.getTagId() == 142){
			AttributeSet set = e.getAttributes();
			EFontSubText lable = (EFontSubText)el;
			lable.className_ = set.getAttribute_Str(203, "");
			lable.id_ = set.getAttribute_Str(228, "");
			String style  = set.getAttribute_Str(238, "");
			int color = 0;
			int clickColor = 0;
			
			// The run's font starts from the skin defaults; class properties and then the inline
			// style overwrite them in that order, so the inline style wins.
			Font font = new Font(8, fontSize_, fontColor_);
			parseClass(lable.className_, font, color, clickColor);
			
			parseStyle(style, font, color, clickColor);
			
			lable.font_ = font;
			lable.fontColor_ = font.fontColor;
			lable.clickColor_ = font.clickColor;
			
			// Gives every text descendant this font and these colors. A nested run with its own
			// non-null font or non-zero color keeps it.
			setSubFont(el, font, font.fontColor, font.clickColor);

			lable.href_ = set.getAttribute_Str(216, "");
			lable.fileName_ = set.getAttribute_Str(357, "");
			lable.target_ = set.getAttribute_Str(234, "");//属性target
			lable.urltype_ = set.getAttribute_Str(287, "");
			lable.textValign = 100;
			
			lable.fontHeight = measureFontHeight(font);
	
			// Only direct text children get the link attributes. A nested run carries its own id_
			// and href_ values instead.
			for(int i = 0; i < lable.childs_.size();i++){
				EFontElement textEl = lable.childs_.get(i);
				if(textEl.tagid_ == 45){
					EFontText efonttext = (EFontText)textEl;
					efonttext.id_ = lable.id_;
					efonttext.href_ = lable.href_;
					efonttext.fileName_ = lable.fileName_;
					efonttext.target_ = lable.target_;
					efonttext.urltype_ = lable.urltype_;
					efonttext.textValign = lable.textValign;
					efonttext.fontHeight = lable.fontHeight;
					efonttext.className_ = lable.className_;
					efonttext.clickColor_ = lable.clickColor_;
					efonttext.font_ = lable.font_;
					efonttext.fontColor_ = lable.fontColor_;
					efonttext.className_ = lable.className_;
				}
			}
		}
	}
	
	/**
	 * 解析class的样式
	 */
	private void parseClass(String className, Font font, int color, int clickColor) {
		HtmlPage page = getPage();
		MyStyle _style = page.css_;
		// Builds the ".className" selector and keeps only font-size, color and click-color from
		// its properties, joined as "key:value;key:value". For example, color:#f00 and margin:2
		// become "color:#f00". That string is then applied through parseStyle, the same as an
		// inline style.
		if(_style != null && className != null && className.length() > 0){
			StringBuffer sbClassname = new StringBuffer() ;
			sbClassname.append(".").append( className);

		
			HashMap<String, String> hCSS   = new HashMap<String, String>();
			hCSS.putAll(_style.getPropertyFromClass( sbClassname.toString()));
			sbClassname.delete( 0, sbClassname.length());
			Iterator<String> Key = hCSS.keySet().iterator();
			while (Key.hasNext()) {
				String key = Key.next();
				String value = hCSS.get(key);				
					//fontSize
					if(key.equalsIgnoreCase("font-size")){
						if( sbClassname.length() > 0)
							sbClassname.append( ';');
						sbClassname.append( key).append( ":").append( value);
					}
					//color
					if(key.equalsIgnoreCase("color")){
						if( sbClassname.length() > 0)
							sbClassname.append( ';');
						sbClassname.append( key).append( ":").append( value);
					}
					//clickColor
					if(key.equalsIgnoreCase("click-color")){
						if( sbClassname.length() > 0)
							sbClassname.append( ';');
						sbClassname.append( key).append( ":").append( value);
					}				
			}
			
			parseStyle(sbClassname.toString(), font, color, clickColor);
		}
	}
	
	/**
	 * 设置子元素的字体
	 */
	public void setSubFont(EFontElement e, Font font, int color, int clickColor) {
		for(int i = 0; i < e.childs_.size();i++) {
			
			EFontElement child = e.childs_.get(i);
			switch(child.tagid_) {
			case 142:
				EFontSubText text = (EFontSubText)child;
				// A nested run passes on its own font and colors when they are set (non-null,
				// non-zero), and otherwise the inherited ones.
				setSubFont(child,text.font_ == null ? font : text.font_,
					text.fontColor_ == 0 ? color : text.fontColor_,
					text.clickColor_ == 0 ? clickColor : text.clickColor_); 
				text.textValign = 100;
				break;
			// Text always takes the passed font and colors and overwrites whatever it had.
			case 45:
				EFontText efontText = (EFontText)child;
				efontText.font_ = font;
				efontText.fontColor_ = color;
				efontText.clickColor_ = clickColor;
				efontText.textValign = 100;
				break;
			}
		}
	}
	
	/**
	 * 解析静态样式style
	 */
	public void parseStyle(String style, Font font, int color, int clickColor) {
		
		// Splits on ';' and then ':'. Entries with fewer than two pieces are ignored. Colors parse
		// with 0 as the fallback, and 0 is read elsewhere as "unset".
		if(style != null && style.length() > 0){
			ArrayList<String> list = Utils.splitStr(style, ';');
			for(int i = 0; i < list.size(); i++){
				ArrayList<String> list2 = Utils.splitStr(list.get(i), ':');
				if(list2.size() >= 2){
					String key = list2.get(0);
					String value = list2.get(1);
					if(key.equalsIgnoreCase("color")){
						font.fontColor  = CSSUtil.parseColor(value, 0, true);
					}
					else if(key.equalsIgnoreCase("click-color")){
						font.clickColor  = CSSUtil.parseColor(value, 0, true);
					}
					else if(key.equalsIgnoreCase("font-size")){
						int size = CSSUtil.getFontSize(value, 8, isNewApp());
						// A size of -1 means the value did not resolve, so the font keeps its
						// size. Only the size is copied from the looked-up font, not its style.
						if(size != -1){
							Font subfont = ResMng.gInstance_.getFont(8, size);
							font.size_  = subfont.size_;
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Returns the size found by the last setSize. Axis 1 is height; any other axis is width.
	 */
	public int getPreferredSpan(int axis, Context c){
		if(axis == 1)
			return viewHeight_;
		return viewWidth_;
	}
	
	/**
	 * A non-negative cssWidth replaces widthmax as the wrap width. The height arguments are not
	 * used.
	 */
	public void setSize(int widthmax, int height, int cssWidth, int cssHeight, Context c){
		Size size = measureText(cssWidth >= 0 ? cssWidth : widthmax);
		viewWidth_ = size.width_;
		viewHeight_ = size.height_;
	}
	
	/**
	 * Walks up the ancestors to the first one whose CSS gives a font size other than -1, falling
	 * back to the skin fontSize_. This view's own CSS then resolves its size relative to that
	 * value.
	 */
	private Font getFont(){
		int style = fontStyle_ | cssTable_.getFontWeight(fontWeight_)
				| cssTable_.getFontStyle();
		int parentFontSize = -1;
		View pView = getParent();
		pView.getTagType();
		while (pView != null) {
			parentFontSize = pView.cssTable_.getFontSize(parentFontSize,
					isNewApp());
			if (parentFontSize != -1) {
				break;
			}
			pView = pView.getParent();
		}
		if (parentFontSize == -1) {
			parentFontSize = fontSize_;
		}

		int size = cssTable_.getFontSize(parentFontSize, isNewApp());

		return ResMng.gInstance_.getFont(style, size);
	}
		
	private ArrayList<EFontObject> toObjects(Font font, Graphic g){
		ArrayList<EFontObject> objects = new ArrayList<EFontObject>();
		for(int i = 0; i < rootEl_.childs_.size(); i++){
			EFontElement e = rootEl_.childs_.get(i);
			toObjects(e, objects, font, g, null);
		}

		return objects;
	}
	
	/**
	 * Flattens a node in document order. Text becomes one object per character, so lines wrap
	 * between any two characters. The break, tab and run objects are passed as parentObj to their
	 * children.
	 */
	private void toObjects(EFontElement el, ArrayList<EFontObject> objects, 
			Font font, Graphic g, EFontObject parentObj){
		EFontObject parentObject = null;
		
		switch(el.tagid_){
		case 45:{
			EFontText text = (EFontText)el;
			for(int i = 0; i < text.text_.length(); i++){
				EFontObject obj = new EFontObject();
				obj.tagid_ = el.tagid_;
				obj.text_ = String.valueOf(text.text_.charAt(i));
				
				Font tmpFont;
				if(text.font_ == null){
					tmpFont = font;
					obj.color_ = text.fontColor_;
					obj.clickColor_ = text.clickColor_;
				}else{
					tmpFont = text.font_;
					obj.font_ = text.font_;
					obj.color_ = text.fontColor_;
					obj.clickColor_ = text.clickColor_;
				}
				obj.size_.width_ = g.measureTextWidth(tmpFont, obj.text_);
				// A run's precomputed fontHeight gives all of its characters the same height.
				// Other characters are measured from their own font.
				if(text.fontHeight > 0) {
					obj.size_.height_ = text.fontHeight;
				}else {
					obj.size_.height_ = measureFontHeight(tmpFont);
				}
				
				obj.href_ = text.href_;
				obj.fileName_ = text.fileName_;
				obj.target_ = text.target_;
				obj.urltype_ = text.urltype_;
				obj.textValign = text.textValign;
				obj.id_ = text.id_;
				obj.className_ = text.className_;
				// Only characters inside a run get a parent. Top-level text therefore never starts
				// a pen-down highlight.
				if(parentObj != null){
					obj.parent = parentObj;
					obj.parent.clilds_.add(obj);
				}
				objects.add(obj);
			}
		}
			break;
		case 84:{
			EFontObject obj = new EFontObject();
			obj.tagid_ = el.tagid_;
			parentObject = obj;
			objects.add(obj);
		}
			break;
		case 141:{
			EFontObject obj = new EFontObject();
			obj.tagid_ = el.tagid_;
			obj.size_ = tabSize_;
			parentObject = obj;
			objects.add(obj);
		}
			break;
		case 142:{
			EFontObject obj = new EFontObject();
			obj.tagid_ = el.tagid_;
			// A run marker has zero size, so it is added to a line without taking up space.
			obj.size_ = new Size(0, 0);
			objects.add(obj);
			parentObject = obj;
		}
			break;
		}
		
		for(int i = 0; i < el.childs_.size(); i++){
			EFontElement child = el.childs_.get(i);
			toObjects(child, objects, font, g, parentObject);
		}
	}

	
	
	private int measureFontHeight(Font font){
		TextPaint meaPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		Typeface mTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		
		Utils.getFontPaint(font.size_, font.style_, mTypeface, meaPaint);
		
		Paint.FontMetrics fm = meaPaint.getFontMetrics();
		// Line height is descent minus top, plus 0.5, rounded up. For example, top -20.3 and
		// descent 5.1 give 25.9, which becomes 26.
		int mFontHeight = (int) Math.ceil(fm.descent - fm.top + 0.5);
		return mFontHeight;
	}

	
	private Size measureText(int width){
		Font font = getFont();
		String text = "默认";
		Graphic g =  GaeaMain.getGraphic();
		// The tab width is the width of a fixed two-character sample in the current font, and the
		// tab height is the font height.
		tabSize_.width_ = g.measureTextWidth(font, text);

		int mFontHeight = measureFontHeight(font);
		
		tabSize_.height_ = mFontHeight;
		ArrayList<EFontObject> objects = toObjects(font, g);
		
		lines_.clear();
		Size totalSize = new Size();
		
		int x = 0, y = 0;
	
		EFontLine line = null;
		// The first line exists only when there are objects, so nothing below touches the null
		// line when the content is empty.
		if(objects.size() > 0){
		    line = new EFontLine();
			lines_.add(line);
		}
		for(int i = 0; i < objects.size(); i++){
			EFontObject obj = objects.get(i);
			// A break closes the current row: y moves down by that row's tallest object, and x
			// returns to 0.
			if(obj.tagid_ == 84){
				line.measureMaxHeight();
				int n = line.getMaxHeight();
				y += n;
				x = 0;
				line = new EFontLine();
				lines_.add(line);
			}else{

				Size size = obj.size_;
				// Greedy wrapping. With width 100 and characters 40 wide and 20 high, the first
				// two go at x 0 and 40. The third would end at 120, so it starts a new row at y
				// 20. An object wider than the whole width still goes on its own new row.
				if(size.width_ + x <= width){
					line.add(obj);
					obj.rect_.x_ = x;
					obj.rect_.y_ = y;
					obj.rect_.width_ = size.width_;
					obj.rect_.height_ = size.height_;
					x += size.width_;
				}else{
					line.measureMaxHeight();
					int n = line.getMaxHeight();
					y += n;
					x = 0;
					line = new EFontLine();
					lines_.add(line);
					obj.rect_.x_ = x;
					obj.rect_.y_  = y;
					obj.rect_.width_ = size.width_;
					obj.rect_.height_ = size.height_;
					line.add(obj);
					x += size.width_;
				}
			}
		}
		
		// Rows closed by a break or a wrap were measured already. The last row still reads -1 here
		// and gets measured now. Total height is the sum of all row heights.
		maxWidth_ = 0;
		for(int i = 0; i < lines_.size(); i++){
			EFontLine fontline = lines_.get(i);
			int w = fontline.getWidth();
			if(w > totalSize.width_){
				totalSize.width_ = w;
				maxWidth_ = w;
			}
			int h = fontline.getMaxHeight();
			if(h == -1){
				fontline.measureMaxHeight();
				h = fontline.getMaxHeight();
			}
			fontline.adjustYPos();
			totalSize.height_ += h;
		}
		
		return totalSize;
	}

	
	/**
	 * Same ancestor walk as getFont, but 0 means no color, and the fallback is the skin
	 * fontColor_.
	 */
	private int getFontColor(){
		int parentColor = 0;
		View pView = getParent();
		while(pView != null){
			parentColor = pView.cssTable_.getColor(0, isNewApp());
			if(parentColor != 0){
				break;
			}
			pView = pView.getParent();
		}

		if(parentColor == 0) {
			parentColor = fontColor_;
		}
		
		int color = cssTable_.getColor(parentColor, isNewApp());
		return color;
	}
	
	public void paint(Graphic g, Rect_ allocation, Context c, 
			EventObj.DrawViewEvent drawEvent){
		// viewRc is stored for the pen handlers, which compute the same alignment shift from its
		// width.
		viewRc.copy(allocation);
		// Text alignment is resolved from CSS once, on the first paint.
		if(!isInitial_) {
			textAlign_ = cssTable_.getTextAlign(defaultTextAlign_);
			isInitial_ = true;
		}
		
		
		Font font = getFont();
		int color = getFontColor();
		Rect_ chip = g.getClipBounds();
		chip = Rect_.Intersect(allocation, chip);
		
		int clickColor = Color.rgb(0xff, 0x88, 0x00);
		
		
		// Alignment works only when the content is narrower than the allocation. For width 300 and
		// maxWidth_ 200, a value of 100 shifts x by 100, and a value of 50 shifts it by 50.
		Rect_ alloc = new Rect_(allocation);
		
		/*判断计算文本大小*/
		if(textAlign_ == 100 && maxWidth_ < allocation.width_){
			alloc.x_ = allocation.x_ + allocation.width_ - maxWidth_; //右边
		}else if(textAlign_ == 50 && maxWidth_ < allocation.width_){
			alloc.x_ = allocation.x_ + (allocation.width_ - maxWidth_) / 2; //居中
		}
		
		for(int i = 0; i < lines_.size(); i++){
			EFontLine line = lines_.get(i);
		
			for(int j = 0 ; j < line.objects_.size(); j++) {
				EFontObject obj = line.objects_.get(j);
				Rect_ rect = new Rect_(obj.rect_);
				rect.x_ += alloc.x_;
				rect.y_ += alloc.y_ ;
				
				// Objects outside the clip are skipped.
				Rect_ tmp = Rect_.Intersect(chip, rect);
				if(tmp.width_ > 0 && tmp.height_ > 0)
					obj.paint(g, rect, font, color, clickColor);
			}
			

		}
	}
	
	/**
	 * Skin values depend on the class attribute 203, the same attribute id that parseElement reads
	 * into className_. If there is no skin info, these fields keep their defaults.
	 */
	private void loadSkinStyle(){
		defaultFontSize_ = Utils.getFontSizeByEm(1.0, isNewApp());
		String className = getAttributes().getAttribute_Str(
				203, "");
		SkinManager.SkinInfo info = SkinManager.getInstance().getControlSkinInfo(
				143, getAppId(), className);

		if (info != null) {
			defaultTextAlign_ = info.cssTable.getTextAlign(0);
			fontColor_ = info.cssTable.getColor(ResMng.DEFAULT_FONT_COLOR, true);
			fontSize_ = info.cssTable.getFontSize(defaultFontSize_, isNewApp());
			fontWeight_ = info.cssTable
					.getFontWeight(fontWeight_);

			defaultTextAlign_ = info.cssTable.getTextAlign(0);
		}
	}
	
	public boolean handlePenUpEvent(PenUpEvent event){
		
		// Reports the event as handled when it falls outside the view.
		if(isOutOfControl(event.x_, event.y_)){
			return true;
		}
		
		// Clears every highlight set on pen down before looking for a link under the pen.
		for(int i = 0; i < lines_.size(); i++){
			EFontLine line = lines_.get(i);
		
			for(int j = 0 ; j < line.objects_.size(); j++) {
				EFontObject obj = line.objects_.get(j);
				obj.isClick = false;
			}
		}
		for(int i = 0; i < lines_.size(); i++){
			EFontLine line = lines_.get(i);
		
			for(int j = 0 ; j < line.objects_.size(); j++) {
				EFontObject obj = line.objects_.get(j);
				
				// Only the alignment shift is added here, not the allocation origin that paint
				// adds.
				Rect_ rect = new Rect_(obj.rect_);
				if(textAlign_ == 100 && maxWidth_ < viewRc.width_){
					rect.x_ += viewRc.width_ - maxWidth_; //右边
				}else if(textAlign_ == 50 && maxWidth_ < viewRc.width_){
					rect.x_ += (viewRc.width_ - maxWidth_) / 2; //居中
				}
				if(rect.contains(event.x_, event.y_)) {	
					obj.isClick = false;
					HtmlPage page = getPage();
					String sUrl = getUrlPath(obj.href_);
					// The first hit either shows a context menu or opens its link and returns. A
					// hit whose href_ resolves to an empty link keeps the scan going.
					if(popContextmenu(sUrl))
						return true;
					AttributeLink link = getAttributeLink(sUrl, obj.urltype_, obj.fileName_,
							Utils.getTargetTypebyString(obj.target_));
					link.name_ = obj.fileName_;
					link.urltype_ = obj.urltype_;
					if(link != null && link.href_ != null && 
							link.href_.length() > 0) {
						page.handleLinkOpen(link, this, false, GaeaMain.getContext());
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * A hit counts only on a character inside a run. It highlights every character of that run,
	 * and pen up clears them again.
	 */
	public boolean handlePenDownEvent(PenDownEvent event){
		
		boolean isCanFocus = false;
		for(int i = 0; i < lines_.size(); i++){
			EFontLine line = lines_.get(i);
		
			for(int j = 0 ; j < line.objects_.size(); j++) {
				EFontObject obj = line.objects_.get(j);
				
				Rect_ rect = new Rect_(obj.rect_);
				if(textAlign_ == 100 && maxWidth_ < viewRc.width_){
					rect.x_ += viewRc.width_ - maxWidth_; //右边
				}else if(textAlign_ == 50 && maxWidth_ < viewRc.width_){
					rect.x_ += (viewRc.width_ - maxWidth_) / 2; //居中
				}
				if(rect.contains(event.x_, event.y_)) {	
					if(obj.tagid_ == 45 && obj.parent != null){
						for(int x = 0; x < obj.parent.clilds_.size(); x++) {
							EFontObject text = obj.parent.clilds_.get(x);
							text.isClick = true;
						}  
						isCanFocus = true;
					}
					
				}
			}
		}
		if(isCanFocus){
			penDown_ = true;
			setFocus(true);
			handlePendown();
			return true;
		}
		return false;
		
	}
	
	   
	/**
	 * 把HTML的innerHTML加入
	 */
	public String parseXml(String innerhtml) {
		// Reuses this element's serialized opening tag, turned into an open tag when the element
		// serializes self-closing. The given markup and a closing efont tag follow it. For
		// example, "<br/>" becomes "<efont ...><br/></efont>".
		String xml = toXml();
		StringBuffer text = new StringBuffer();
		int pos = xml.indexOf("<");
		int pos2 = xml.indexOf(">", pos);
				
		if(xml.endsWith("/>")) {			
			text.append(xml.substring(pos, pos2-2));
			text.append(">");
		}else {
			text.append(xml.substring(pos, pos2+1));
		}
		text.append(innerhtml); 
		text.append("</efont>");

		return text.toString();
	}
	
	/**
	 * innerHTML_ is stored even when parsing yields no root. In that case the tree and layout stay
	 * as they were.
	 */
	public void setInnerHTML(String text){
		innerHTML_ = text;
		String xml = parseXml(innerHTML_);
		HtmlDocument tmp = new HtmlDocument(getPage());
		tmp.loadXHtml(xml);
		Element rootElement = tmp.getRootElement();
		if(rootElement != null){
			if(rootEl_ == null)
				rootEl_ = new EFontElement();
			rootEl_.childs_.clear();
			parseElement(rootEl_, rootElement);
			// Requests a relayout, so measureText rebuilds lines_ from the new tree.
			preferenceChanged(null, true, true);
		}
	}
	
	public String getInnerHTML(){
		if(innerHTML_ != null && innerHTML_.length() > 0){
			return innerHTML_;
		}else{
			// With nothing stored, returns the serialized markup between the opening tag and
			// "</efont>". A self-closing element gives "".
			String xml = toXml();
			int pos = xml.indexOf("<");
			int pos2 = xml.indexOf(">", pos);
			if(xml.charAt(pos2 - 1) != '/'){
				String text = xml.substring(pos2 + 1, xml.indexOf("</efont>"));
				return text;
			}
			return "";
		}
	}
	
}
