package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

/** Paints the active page (or page_) into graphic_ within the clip rectangle. */
public class DrawEvent extends EventObj {
	public Graphic graphic_;
	public int clipX;
	public int clipY_;
	public int clipWidth_;
	public int clipHeight_;
	public boolean isTopCanvas_;
	public HtmlPage page_;
	public GaeaCanvas.SwitchPageManner switchPageManner;

	public DrawEvent() {
		super(11);
	}
}
