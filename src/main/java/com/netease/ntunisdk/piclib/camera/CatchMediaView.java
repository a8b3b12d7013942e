/*
 * A FrameLayout that inflates two CatchMediaCircleView circles and a CircleProgressView. It feeds
 * every touch to a GestureDetector and turns the gestures into scale animations and
 * OnClickEventListener callbacks. A single tap, when enabled, pulses the front circle and reports
 * onSingleClick. A long press, when both long-press switches are on, grows the back circle and
 * shrinks the front one. Recording starts only if that animation finishes, and lifting or
 * cancelling the touch resets the circles and ends it. readyCatchVideo and catchingVideo are
 * shared by the touch handler, the gesture callbacks and the animator listener.
 * currentBackChangedScale and currentFrontChangedScale track the live scales, so each new
 * animation starts from where the last one stopped.
 */
package com.netease.ntunisdk.piclib.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.ntunisdk.base.UniSdkUtils;

/**
 * 用来处理拍照和摄像的长按事件 + 中间的圆圈动画
 */
public class CatchMediaView extends FrameLayout {

    private static final String TAG = CatchMediaView.class.getSimpleName();

    //动画持续时间
    private int animationDuration = 300;

    /**
     * This field is replaced on every playback by renewAnimatorSet, which copies the listeners
     * over. The listener added in init therefore observes every scale animation, including resets
     * and tap pulses.
     */
    private AnimatorSet animatorSet = new AnimatorSet();

    //外圆放大比例
    private float backDestChangedScale;
    //里圆缩小比例
    private float frontDestChangedScale;

    //外圆放大比例初始值
    private float currentBackChangedScale = 1.0f;
    //里圆缩小比例初始值
    private float currentFrontChangedScale = 1.0f;

    //用来检测长按事件
    private GestureDetector mGestureDetector;

    //即将开始拍摄视频录制 即：长按时触发，因为长按时需要先弹起来一个圆的动画
    //如果是中途就放手，则不触发视频录制
    private boolean readyCatchVideo = false;

    //视频录制中
    private boolean catchingVideo = false;

    //背后的外圆
    private CatchMediaCircleView ivBackCircle;
    //拍照前面的白色圆
    private CatchMediaCircleView ivFrontCircle;
    //绕着中心圆画出进度条
    private CircleProgressView circleProgressView;


    //长按录制视频功能开关，默认关闭
    private boolean longPressFuncEnable;
    //单击拍照功能开关，默认关闭
    private boolean singleClickFuncEnable;
    //单独长按开关，默认开启
    private boolean longPressEnable = true;
    /**
     * onLongPressStart fires only when the grow animation ends uncancelled. onLongPressEnd fires
     * only on ACTION_UP or ACTION_CANCEL after recording has started. onSingleClick fires on a
     * single tap while single-click is enabled.
     */
    public interface OnClickEventListener{
        void onLongPressStart();
        void onLongPressEnd();
        void onSingleClick();
    }

    /**
     * This may be null; every callback site checks it first.
     */
    private OnClickEventListener onClickEventListener;

    public CatchMediaView(Context context) {
        super(context);
        init();
    }

    public CatchMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CatchMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CatchMediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Any exception here is logged and the remaining steps are skipped. Fields assigned after the
     * failing step stay null, and the content view is not added.
     */
    private void init(){
        try {
            setClickable(true);
            Resources resources = getResources();
            int backBigDiameter = resources.getDimensionPixelSize(R.dimen.uni_piclib_catch_media_circle_back_big_diameter_dp);
            int backSmallDiameter = resources.getDimensionPixelSize(R.dimen.uni_piclib_catch_media_circle_back_small_diameter_dp);
            // The float cast comes before the division. With a small diameter of 60 px and a big
            // one of 80 px this gives about 1.333, where integer division would give 1 and no
            // growth.
            backDestChangedScale = (float) backBigDiameter / backSmallDiameter;
            int frontSmallDiameter = resources.getDimensionPixelSize(R.dimen.uni_piclib_catch_media_circle_front_small_diameter_dp);
            int frontBigDiameter = resources.getDimensionPixelSize(R.dimen.uni_piclib_catch_media_circle_front_big_diameter_dp);
            // The front ratio is small over big, so it is below 1. For example, 40 over 50 gives
            // 0.8, and the front circle shrinks to 80%.
            frontDestChangedScale = (float) frontSmallDiameter / frontBigDiameter;

            //布局资源
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_catch_media, null);
            //外圆，被放大
            ivBackCircle = contentView.findViewById(R.id.iv_uni_piclib_catch_media_back_circle);
            //内部的圆，点击时被缩小
            ivFrontCircle = contentView.findViewById(R.id.iv_uni_piclib_catch_media_front_circle);
            //外圆环，长按时进度条
            circleProgressView = contentView.findViewById(R.id.cpv_uni_piclib_catch_media_progress);
            // The circles draw with their paint color, so both must be set here. The front circle
            // is white.
            ivBackCircle.setColor(Color.parseColor("#f2f4f3"));
            ivFrontCircle.setColor(Color.WHITE);
            //初始化GestureDetector
            mGestureDetector = new GestureDetector(getContext(), new OnGestureListenerImpl());

            // A duration set on the AnimatorSet applies to every child animator, so each scale
            // animation lasts 300 ms.
            animatorSet.setDuration(animationDuration);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    UniSdkUtils.d(TAG, "init -> onAnimationStart");
                }

                // Cancelling an Animator calls onAnimationCancel before onAnimationEnd. Clearing
                // the flag here means a grow animation that is cut short never starts recording.
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    UniSdkUtils.d(TAG, "init -> onAnimationCancel");
                    //此时长按被迫停止
                    readyCatchVideo = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    UniSdkUtils.d(TAG, "init -> onAnimationEnd -> readyCatchVideo : " + readyCatchVideo);
                    // readyCatchVideo is still true only when the grow animation from
                    // startCatchVideoAnimation ran to its end.
                    if (readyCatchVideo){
                        catchingVideo = true;
                        //视频录制开始
                        if (null != onClickEventListener)
                            onClickEventListener.onLongPressStart();
                    }
                    // The flag is cleared after every end, so a later reset or tap animation
                    // cannot start recording.
                    readyCatchVideo = false;
                }
            });
            addView(contentView);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "init -> " + e);
        }
    }

    /**
     * 设置录制视频的总时长
     * @param duration 录制视频的总时长
     */
    public void setProgressDuration(long duration){
        UniSdkUtils.d(TAG, "setProgressDuration -> duration: " + duration);
        // circleProgressView is null if init failed before it was found. The CircleProgressView
        // draws nothing until this duration call has built its animator.
        if (null != circleProgressView)
            circleProgressView.setDuration(duration);
    }

    /**
     * 开始进度条动画
     */
    public void startProgressAnimation(){
        // The ring is shown and its sweep restarts from 0 degrees.
        circleProgressView.setVisibility(VISIBLE);
        circleProgressView.startAnimation();
    }

    /**
     * 结束进度条动画
     */
    public void cancelProgressAnimation(){
        // The ring is hidden as well as stopped. onTouchEvent calls this on every ACTION_UP or
        // ACTION_CANCEL while long-press recording is enabled.
        circleProgressView.setVisibility(GONE);
        circleProgressView.cancelAnimation();
    }


    //检测是否允许拍摄,用于捕获媒体
    private volatile boolean enableCatch = true;

    /**
     * enableCatch is volatile, so a change made on another thread is seen by the next touch event.
     */
    public void enableCatchMedia(){
        enableCatch = true;
    }

    public void disableCatchMedia(){
        enableCatch = false;
    }

    //可以启用长按录制视频功能
    public void enableLongPressFunc(){
        // No method clears this switch. Besides gating long presses, it turns on the ACTION_UP and
        // ACTION_CANCEL handling in onTouchEvent.
        longPressFuncEnable = true;
    }

    public void enableSingleClick(){
        singleClickFuncEnable = true;
    }

    public void disableSingleClick(){
        singleClickFuncEnable = false;
    }

    public void enableLongPress(){
        longPressEnable = true;
    }

    /**
     * This only stops new long presses from starting the grow animation. ACTION_UP and
     * ACTION_CANCEL are still handled while longPressFuncEnable is set.
     */
    public void disableLongPress(){
        longPressEnable = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is consumed without reaching the gesture detector. No tap or long press is
        // recognised, and an up event arriving now does not reset the circles.
        if (!enableCatch){
            //限制拍摄
            return true;
        }
        if (longPressFuncEnable){
            //如果长按录制视频功能打开
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                //手指抬起
                cancelProgressAnimation();
                // This runs on every up event, including the end of a tap. The detector's
                // onSingleTapUp then runs on the same event, and its pulse cancels this reset.
                resetCatchView();
                if (catchingVideo){
                    // The flag is cleared before the callback, so a repeated ACTION_CANCEL cannot
                    // report the end twice.
                    catchingVideo = false;
                    //视频录制结束
                    if (null != onClickEventListener)
                        onClickEventListener.onLongPressEnd();
                }
            }
        }
        if (null != mGestureDetector)
            mGestureDetector.onTouchEvent(event);
        // Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    public void setOnClickEventListener(OnClickEventListener eventListener){
        onClickEventListener = eventListener;
    }


    /**
     * 开始视频捕捉动画，也就是长按时按钮的放大和缩小
     */
    private void startCatchVideoAnimation(){
        try {
            // The cancel must come before readyCatchVideo is set. The cancel listener clears the
            // flag, so setting it first would wipe it.
            if (animatorSet.isRunning())
                animatorSet.cancel();
            readyCatchVideo = true;
            // The animation starts from the current scales, so a circle halfway through a reset
            // grows from where it is.
            playScaleAnimation(ivBackCircle, currentBackChangedScale, backDestChangedScale, ivFrontCircle, currentFrontChangedScale, frontDestChangedScale);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "startCatchVideoAnimation -> " + e);
        }
    }

    /**
     * 重置动画，恢复到初始状态
     */
    private void resetCatchView(){
        try{
            if (animatorSet.isRunning())
                animatorSet.cancel();
            // The targets are 1 for both circles. If both are already at 1, a 300 ms animation
            // from 1 to 1 still runs and fires the listeners.
            playScaleAnimation(ivBackCircle, currentBackChangedScale, 1, ivFrontCircle, currentFrontChangedScale, 1);
        } catch (Exception e){
            UniSdkUtils.e(TAG, "resetCatchView -> " + e);
        }
    }

    /**
     * 同时缩放外圆和内圆的动画
     */
    private void playScaleAnimation(View backView, float destScale1, float destChangedScale1, View frontView, float destScale2, float destChangedScale2){
        // "scaleX" and "scaleY" drive the View's setScaleX and setScaleY. Both axes share one
        // range, so the circles stay round.
        ObjectAnimator backX = ObjectAnimator.ofFloat(backView, "scaleX", destScale1, destChangedScale1);
        ObjectAnimator backY = ObjectAnimator.ofFloat(backView, "scaleY", destScale1, destChangedScale1);
        ObjectAnimator frontX = ObjectAnimator.ofFloat(frontView, "scaleX", destScale2, destChangedScale2);
        ObjectAnimator frontY = ObjectAnimator.ofFloat(frontView, "scaleY", destScale2, destChangedScale2);
        // playTogether adds to the set's children, so a fresh set with the same listeners is used
        // for each call.
        renewAnimatorSet();
        animatorSet.playTogether(backX, backY, frontX, frontY);
        // Only the X animators record the live value. The Y animators share the same range and
        // duration, so they hold the same value.
        backX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                if (value instanceof Float || value instanceof Double)
                    currentBackChangedScale = (float) value;
            }
        });
        frontX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                if (value instanceof Float || value instanceof Double)
                    currentFrontChangedScale = (float) value;
            }
        });
        animatorSet.start();
    }

    /**
     * 播放拍照的动画，也就是里圆缩小再还原的动画
     */
    private void playCatchPictureAnimation(){
        // Cancelling here also clears readyCatchVideo through the listener.
        if (animatorSet.isRunning()){
            animatorSet.cancel();
        }
        // Three keyframes are used: from the current value to frontDestChangedScale and back to 1.
        // With a current value of 1.0 and a target of 0.8, the front circle reaches 0.8 at
        // mid-animation (150 ms) and is back to 1 at 300 ms. The back circle is left as it is.
        ObjectAnimator x = ObjectAnimator.ofFloat(ivFrontCircle, "scaleX", currentFrontChangedScale, frontDestChangedScale, 1);
        ObjectAnimator y = ObjectAnimator.ofFloat(ivFrontCircle, "scaleY", currentFrontChangedScale, frontDestChangedScale, 1);
        renewAnimatorSet();
        animatorSet.playTogether(x, y);
        x.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                if (value instanceof Float || value instanceof Double)
                    currentFrontChangedScale = (float) value;
            }
        });
        animatorSet.start();
    }

    /**
     * This is an inner class, so it reads and changes the enclosing view's switches and
     * animations.
     */
    class OnGestureListenerImpl extends GestureDetector.SimpleOnGestureListener{
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // Both switches must be on for a long press to start the grow animation.
            if (longPressFuncEnable && longPressEnable)
                startCatchVideoAnimation();
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (singleClickFuncEnable){
                playCatchPictureAnimation();
                if (null != onClickEventListener)
                    onClickEventListener.onSingleClick();
            }
            // The return value is ignored, because onTouchEvent always returns true.
            return super.onSingleTapUp(e);
        }
    }

    /**
     * The old set is not cancelled here; each caller cancels it first. The 300 ms duration is
     * applied again to the fresh set.
     */
    private void renewAnimatorSet(){
        AnimatorSet old = animatorSet;
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(animationDuration);
        // Animator.getListeners returns null when no listener was ever added.
        if (null != old.getListeners()){
            for (Animator.AnimatorListener listener : old.getListeners())
                animatorSet.addListener(listener);
        }
    }

    //停止一切动画
    public void cancelAnyAnimation(){
        //取消放大缩小动画
        if (animatorSet.isRunning()){
            // Cancelling fires the listener's cancel path, so a pending long press won't start
            // recording. The circles stay at their current scales until resetAnyAnimation.
            animatorSet.cancel();
        }
        //取消进度条动画
        if (null != circleProgressView)
            circleProgressView.cancelAnimation();
    }

    //将圆圈恢复到初始大小
    public void resetAnyAnimation(){
        // The circles are animated back to scale 1 over 300 ms rather than set at once.
        resetCatchView();
    }

}
