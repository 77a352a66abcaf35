/*
 * Turns a horizontal scroll view into a three-page pager whose page width is the screen width. On
 * each finger release it snaps the scroll offset to 0, one width or two widths, and reports the
 * page as 1, 2 or 3 to an optional listener. The offset it last snapped to is kept, and each drag
 * is measured from it.
 */
package com.lanlevan.f4plus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;

public class SpringScrollView extends HorizontalScrollView {
	float moveX = 0;
	/**
	 * Offset the view last snapped to; the next release measures its drag from here.
	 */
	float currentX = 0;

	// 菜单的总宽度
	private int mMenuWidth;
	// 菜单的半宽度
	private int mHalfMenuWidth;
	SlideListener slideListener;

	/**
	 * Reports page 1 at once, which matches the starting offset of 0 in currentX.
	 */
	public void setSlideListener(SlideListener slideListener){
		this.slideListener = slideListener;
		if(slideListener!=null){
			slideListener.slideTo(1);
		}
	}

	/**
	 * Leaves the page width and half width at 0; only the two-argument constructor sets them.
	 */
	public SpringScrollView(Context context){
		super(context);
	}

	public SpringScrollView(Context context,AttributeSet attrs){
		this(context,attrs,0);
		// 以屏幕宽度作为每页宽度
		mMenuWidth = getScreenWidth(context);
		mHalfMenuWidth = mMenuWidth / 2;
	}

	public SpringScrollView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
	}



	@Override
	public boolean onTouchEvent(MotionEvent ev){
		switch(ev.getAction()){
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The threshold is a quarter page. With a 1080-pixel width, the half width is 540
				// and the threshold 270, so releasing at 300 from offset 0 snaps to 1080 (page 2),
				// while releasing at 200 snaps back to 0 (page 1).
				moveX = getScrollX();
				// 向左移动
				if(moveX-currentX>= 0){
					// 如果向左移动的距离达到半宽的一半，就翻到下一页
					if (Math.abs(moveX-currentX) >= mHalfMenuWidth/2) {
						if(moveX<=mMenuWidth){
							this.smoothScrollTo(mMenuWidth, 0);
							if(slideListener!=null){
								slideListener.slideTo(2);
							}
							currentX = mMenuWidth;
						}else if(moveX<mMenuWidth*2){
							this.smoothScrollTo(mMenuWidth*2, 0);
							if(slideListener!=null){
								slideListener.slideTo(3);
							}
							currentX = mMenuWidth*2;
						}
					} else {
						if(moveX<=mMenuWidth){
							this.smoothScrollTo(0, 0);
							if(slideListener!=null){
								slideListener.slideTo(1);
							}
							currentX = 0;
						}else if(moveX<mMenuWidth*2){
							this.smoothScrollTo(mMenuWidth, 0);
							if(slideListener!=null){
								slideListener.slideTo(2);
							}
							currentX = mMenuWidth;
						}
					}
				}else{

					// 如果向右移动的距离达到半宽的一半，就翻回上一页
					if (Math.abs(moveX-currentX) >= mHalfMenuWidth/2) {
						// Dragging right from 1080 to 700 passes the threshold and returns to 0,
						// while stopping at 900 settles back at 1080.
						if(moveX<=mMenuWidth){
							this.smoothScrollTo(0, 0);
							if(slideListener!=null){
								slideListener.slideTo(1);
							}
							currentX = 0;
						}else if(moveX<mMenuWidth*2){
							this.smoothScrollTo(mMenuWidth, 0);
							if(slideListener!=null){
								slideListener.slideTo(2);
							}
							currentX = mMenuWidth;
						}
					} else {
						if(moveX<=mMenuWidth){
							this.smoothScrollTo(mMenuWidth, 0);
							if(slideListener!=null){
								slideListener.slideTo(2);
							}
							currentX = mMenuWidth;
						}else if(moveX<mMenuWidth*2){
							this.smoothScrollTo(mMenuWidth*2, 0);
							if(slideListener!=null){
								slideListener.slideTo(3);
							}
							currentX = mMenuWidth*2;
						}
					}
				}
				// Up and cancel are consumed here, so the superclass never handles the release
				// itself; an offset of twice the width or more matches no branch and is not
				// snapped.
				return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Full pixel width of the default display, used as one page width.
	 */
	public int getScreenWidth(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;  
	}

	/**
	 * Receives page 1, 2 or 3 after each snap and when it is set.
	 */
	public interface SlideListener{
		public void slideTo(int model);
	}

}
