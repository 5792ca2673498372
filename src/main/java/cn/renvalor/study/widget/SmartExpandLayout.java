/*
 * Shows its content either clipped to a fixed closed height or at its full natural height, and
 * animates between the two. onMeasure first measures the children with no height limit to learn
 * the opened height and whether the content is taller than the closed height at all, then forces
 * an exact height for the current state. While Opening or Closing, that exact height is
 * mHeightAnimation, which the animator in animHeight updates each frame before it requests a new
 * layout; the animator's end listener turns the transitional state into its final one. Open and
 * Close set the state before starting the animation. An optional toggle view, found by id on
 * attach, calls Toggle when clicked, and updateToggleState mirrors the state into it.
 */
package cn.renvalor.study.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import cn.renvalor.study.app.R;

import com.scwang.smart.refresh.layout.util.SmartUtil;

/**
 * 可展开折叠布局
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public class SmartExpandLayout extends RelativeLayout implements View.OnClickListener {

    // Starts equal to View.NO_ID, so no toggle view is looked up unless the attribute supplies an
    // id.
    protected int mToggleId = -1;
    protected View mToggleView;
    // Full content height found by onMeasure; 0 means not measured yet, and Open and Close then
    // switch state without animating.
    protected int mHeightOpened;
    protected int mHeightClosed = SmartUtil.dp2px(100);
    // Height currently being displayed: the last exact height chosen in onMeasure, or the
    // animator's current value; the next animation starts from it.
    protected int mHeightAnimation;
    protected int mAnimationDuration = 300;
    protected Interpolator mInterpolator;
    protected ValueAnimator mHeightAnimator;
    protected State mState = State.Closed;
    // False when the content fits within mHeightClosed; the layout is then always shown at its
    // opened height and the toggle treats it as opened.
    protected boolean mExpandValidate = true;
    protected boolean mEnableAnimation = true;
    // When true, the unbounded content measurement is skipped once mHeightOpened is known, until
    // ClearMeasureCache resets it.
    protected boolean mEnableMeasureCache = false;

    public SmartExpandLayout(Context context) {
        this(context, null);
    }

    public SmartExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SmartExpandLayout);
        mToggleId = ta.getResourceId(5, mToggleId);
        mAnimationDuration = ta.getInt(0, mAnimationDuration);
        mEnableAnimation = ta.getBoolean(1, mEnableAnimation);
        mEnableMeasureCache = ta.getBoolean(2, mEnableMeasureCache);
        mHeightClosed = ta.getDimensionPixelOffset(3, mHeightClosed);
        // The attribute's integer is used directly as an index into State.values(), so its values
        // must follow the order Closed, Opened, Opening, Closing; any other number throws.
        mState = State.values()[ta.getInt(4, mState.ordinal())];
        ta.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mToggleId != View.NO_ID) {
            mToggleView = findViewById(mToggleId);
            if (mToggleView != null) {
                mToggleView.setOnClickListener(this);
                updateToggleState();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mEnableMeasureCache || mHeightOpened == 0) {
            // During an animation the opened height is left as it was, because it is the
            // animation's target.
            if (mState != State.Closing && mState != State.Opening) {
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                // UNSPECIFIED lets the children report their natural height rather than the
                // parent's limit.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED));
                int heightMeasured = getMeasuredHeight();
                // Caps the opened height at the parent's size unless that size is 0: content 800
                // with a parent size of 500 gives 500, and with a size of 0 gives 800.
                mHeightOpened = Math.min(heightMeasured, heightSize == 0 ? heightMeasured : heightSize);
                if (heightMeasured <= mHeightClosed && mExpandValidate) {
                    mExpandValidate = false;
                    updateToggleState();
                } else if (heightMeasured > mHeightClosed && !mExpandValidate) {
                    mExpandValidate = true;
                    updateToggleState();
                }
            }
        }

        // Content that does not exceed the closed height is always shown at full height, whatever
        // the state.
        if (mState == State.Opened || !mExpandValidate) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeightAnimation = mHeightOpened, MeasureSpec.EXACTLY));
        } else if (mState == State.Closed) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeightAnimation = mHeightClosed, MeasureSpec.EXACTLY));
        } else if (mState == State.Closing || mState == State.Opening) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeightAnimation, MeasureSpec.EXACTLY));
        }
    }

    // Treats Opening like Opened, so the toggle changes as soon as an opening animation starts; a
    // CompoundButton becomes checked, and any other view is hidden.
    protected void updateToggleState() {
        if (mToggleView instanceof CompoundButton) {
            ((CompoundButton) mToggleView).setChecked(mState == State.Opened || mState == State.Opening || !mExpandValidate);
        } else if (mToggleView != null) {
            mToggleView.setVisibility(mState == State.Opened || mState == State.Opening || !mExpandValidate ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mToggleView) {
            Toggle();
            updateToggleState();
        }
    }

    // A running animation is first given duration 0 and then cancelled, so its end listener does
    // not finalise the state. The new one starts from mHeightAnimation, so reversing halfway
    // continues from the current height rather than jumping.
    protected void animHeight(int endHeight, Interpolator interpolator, int duration) {
        if (mHeightAnimator != null) {
            mHeightAnimator.setDuration(0);
            mHeightAnimator.cancel();
        }
        mHeightAnimator = ValueAnimator.ofInt(mHeightAnimation, endHeight);
        mHeightAnimator.setDuration(duration);
        mHeightAnimator.setInterpolator(interpolator);
        mHeightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 时长为 0 表示动画被主动取消，此时不转换状态
                if (animation == null || animation.getDuration() != 0) {
                    mHeightAnimator = null;
                    if (mState == State.Closing) {
                        mState = State.Closed;
                    } else if (mState == State.Opening) {
                        mState = State.Opened;
                    }
                }
            }
        });
        mHeightAnimator.addUpdateListener(animation -> {
            // Each frame stores the value and requests layout, so onMeasure applies it through the
            // Opening or Closing branch.
            mHeightAnimation = (Integer) animation.getAnimatedValue();
            requestLayout();
        });
        mHeightAnimator.start();
    }

    // Has no effect unless the measure cache is enabled.
    public void ClearMeasureCache() {
        if (mEnableMeasureCache) {
            mHeightOpened = 0;
            requestLayout();
        }
    }

    /**
     * 将切换展开或折叠
     */
    public void Toggle() {
        // Closing counts as closed, so a toggle during a closing animation reopens from the
        // current height.
        if (mState == State.Closed || mState == State.Closing) {
            Open();
        } else {
            Close();
        }
    }

    /**
     * 将展开详细布局
     * 如果 Measure 无效高度则不产生动画效果
     */
    public void Open() {
        if (mState == State.Closed || mState == State.Closing) {
            // With no measured height yet there is nothing to animate to; the next onMeasure shows
            // the opened height.
            if (mHeightOpened == 0) {
                mState = State.Opened;
            } else if (mEnableAnimation) {
                mState = State.Opening;
                animHeight(mHeightOpened, mInterpolator, mAnimationDuration);
            } else {
                mState = State.Opened;
                // Without an animation, layout has to be requested so that onMeasure applies the
                // Opened height.
                requestLayout();
            }
            updateToggleState();
        }
    }

    /**
     * 将折叠详细布局
     * 如果 Measure 无效高度则不产生动画效果
     */
    public void Close() {
        if (mState == State.Opened || mState == State.Opening) {
            if (mHeightOpened == 0) {
                mState = State.Closed;
            } else if (mEnableAnimation) {
                mState = State.Closing;
                animHeight(mHeightClosed, mInterpolator, mAnimationDuration);
            } else {
                mState = State.Closed;
                // Requests layout so that onMeasure applies the closed height immediately.
                requestLayout();
            }
            updateToggleState();
        }
    }

    //<editor-fold desc="开关设置">
    public void setEnableAnimation(boolean allow) {
        mEnableAnimation = allow;
    }

    public void setEnableMeasureCache(boolean allow) {
        mEnableMeasureCache = allow;
    }
    //</editor-fold>

    //<editor-fold desc="开关状态">
    public boolean isEnableAnimation() {
        return mEnableAnimation;
    }

    public boolean isEnableMeasureCache() {
        return mEnableMeasureCache;
    }
    //</editor-fold>

    public enum State {
        Closed,
        Opened,
        Opening,
        Closing
    }

}
