/*
 * Shows a breadcrumb bar in a horizontal scroller. A home button sits at index 0 of a horizontal
 * LinearLayout, and each pushPath appends a clickable segment. Clicks and goBack ask the
 * IFilePathListener first, and segments are removed only when it returns true.
 */
package cn.renvalor.study.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renvalor.study.app.R;

import com.andframe.util.android.AfMeasure;

/**
 * Title: 路径条
 */

public class FilePathView extends HorizontalScrollView implements View.OnClickListener, Runnable {

	private IFilePathListener mListener = null;
	private LinearLayout mContains = null;
	private TextView mBtHome = null;
	
	private int deviation = 24;
	
	private FrameLayout.LayoutParams mLpContains = null;
	private LinearLayout.LayoutParams mLpHome = null;
	private LinearLayout.LayoutParams mLpPath = null;
	
	/**
	 * One main-looper Handler is shared by all instances, and each post queues a separate run call
	 * 150 ms later.
	 */
	static private final Handler mHandler = new Handler(Looper.getMainLooper());
	static private final int DELAYMILLIS = 150;
	
	//----------------------------------------------------------------------------
	// 初始化
	//----------------------------------------------------------------------------
	public FilePathView(Context context) {
		super(context);
		init(context);
	}

	public FilePathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void setListener(IFilePathListener listener){
		mListener = listener;
	}
	
	private void init(Context context) {
		// In the layout editor nothing is built, so the container and home button stay null there.
		if(!this.isInEditMode()){
			mContains = new LinearLayout(context);
			mContains.setOrientation(LinearLayout.HORIZONTAL);
			mLpContains = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.MATCH_PARENT);
			this.addView(mContains,mLpContains);
			mBtHome = new TextView(context);
			mBtHome.setGravity(Gravity.CENTER);
			// The tag holds the home label that is restored on going home; it is empty until
			// setHomeName is called.
			mBtHome.setTag("");
			mBtHome.setOnClickListener(this);
			mBtHome.setBackgroundResource(R.drawable.selector_fm_homebar);
			mLpHome = new LinearLayout.LayoutParams(mLpContains);
			mLpPath = new LinearLayout.LayoutParams(mLpContains);
			mContains.addView(mBtHome,mLpHome);
		}
	}

	//----------------------------------------------------------------------------
	// 路径点击
	//----------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		int layers = 0;
		int item = mContains.indexOfChild(v);
		// The last child is the current location, so this check comes first: while only the home
		// button is shown, clicking it reports onGoCurrent rather than onGoHome.
		if(item == (mContains.getChildCount()-1)){
			if(mListener != null)
				mListener.onGoCurrent(this);
		}else if(v == mBtHome){
			if(mListener != null)
				if(mListener.onGoHome(this)){
					mBtHome.setText(mBtHome.getTag().toString());
					mContains.removeAllViews();
					mContains.addView(mBtHome,mLpHome);
				}
		}else if(mListener != null){
			// layers counts the segments after the clicked one; with home plus three segments,
			// clicking index 1 gives 4 - 1 - 1 = 2.
			layers = mContains.getChildCount() - item - 1;
			if(mListener.onGoBack(this,layers)){
				// 移除点击项之后的所有路径
				for (int i = item+1; i < mContains.getChildCount(); i++) {
					// Decrementing i keeps it at item+1, so each pass removes the next trailing
					// view until the clicked view is last.
					mContains.removeViewAt(i--);
				}
			}
		}
	}
	
	//----------------------------------------------------------------------------
	// 方法
	//----------------------------------------------------------------------------
	public void pushPath(String path){
		TextView tv = new TextView(getContext());
		tv.setOnClickListener(this);
		tv.setText(path);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundResource(R.drawable.selector_fm_pathbar);
		mContains.addView(tv,mLpPath);
		mHandler.postDelayed(this, DELAYMILLIS);
	}

	public int getLayers() {
		return mContains.getChildCount();
	}

	public boolean goBack(int layers) {
		int from = mContains.getChildCount();
		// The home button must remain, so layers must be positive and leave at least one child.
		// For example, 4 children and layers 2 remove indices 2 and 3.
		if(layers > 0 && (from - layers) >= 1){
			if(mListener != null && mListener.onGoBack(this,layers)){
				for(int i = from - layers ; i < mContains.getChildCount() ; i++){
					mContains.removeViewAt(i--);
				}
			}
			if(mContains.getChildCount() == 1){
				mBtHome.setText(mBtHome.getTag().toString());
			}
			mHandler.postDelayed(this, DELAYMILLIS);
			// This returns true once the range check passes, even when the listener refuses and
			// nothing is removed.
			return true;
		}
		return false;
	}
	
	@Override
	public void run() {
		// If the container is wider than the view, the bar scrolls to its right end so the newest
		// segment shows; otherwise it scrolls back to the start.
		int width = AfMeasure.measureView(mContains).x;
		if(width > getWidth()){
			smoothScrollTo(width - getWidth(),0);
		}else{
			smoothScrollTo(0,0);
		}
	}
	
	public void setHomeName(String homeName) {
		mBtHome.setText(homeName);
		mBtHome.setTag(homeName);
	}
	
	//----------------------------------------------------------------------------
	// 接口
	//----------------------------------------------------------------------------
	
	public interface IFilePathListener {
		boolean onGoHome(FilePathView view);
		boolean onGoBack(FilePathView view, int layers);
		boolean onGoCurrent(FilePathView view);
	}

}
