/*
 * Shows a draggable floating button in its own window above the app, managed as one shared
 * instance. show() inflates the layout once, adds it through the WindowManager on the main thread,
 * then drifts it to the nearest side with edgeViscosity() and moveEdge(). StaticMode() starts a 3
 * second countdown that fades the button to half opacity and slides half of it past the side it
 * last moved to. Touching it undoes that dimming, dragging moves the window, and a tap hides it
 * and opens a FloatMenuView. close() stops the timers and removes the window, so the next show()
 * builds it again.
 */
package com.lanredex.module;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;

import com.lanredex.GMInterface;
import com.lanredex.Res;
import com.lanredex.comm;
import com.lanredex.view.FloatMenuView;

import java.util.Timer;
import java.util.TimerTask;

public class FloatMenuButton {

    protected Context mContext;
    private View _view;
    private String _name = "sdk_button_floatmenu";
    private String _view_anim = "view_anim";

    /**
     * Set once the dim animation has run and cleared when the button is restored or closed;
     * StaticMode() and the touch handler both check it first.
     */
    private static boolean isTranslucent;

    private static FloatMenuButton _this;
    /**
     * Shared by every call, fetched on the first show() and reused after close().
     */
    private static WindowManager mWindowManager;
    private WindowManager.LayoutParams mWMParams;

    // 是否移動状态
    private boolean ismove = false;
    // 是否打开
    private boolean isOpen = false;
    // 小图片
    private ImageButton _btnMain;

    private AlphaAnimation alphaAnimation;
    private ObjectAnimator animator;

    private enum ENMove {Left, Right}

    /**
     * Step in pixels per 30 ms tick, worked out once per moveEdge() run from the distance left to
     * travel.
     */
    private int EdgeMoveSpeed = 0;
    /**
     * The side the button last drifted to; the dim slide heads toward it and the restore slide
     * comes back from it.
     */
    private ENMove _ENMove = ENMove.Left;
    private Timer mEdgeMoveTimer;

    protected FloatMenuButton(Context context, String showStyle) {
        mContext = context;
        if (!showStyle.equals(""))
            _view_anim = showStyle;
    }

    /**
     * Only the first call builds the instance, so any later context argument is ignored.
     */
    public static FloatMenuButton init(Context context) {
        if (_this == null)
            _this = new FloatMenuButton(context, "");
        return _this;
    }

    // 打开view
    public void show() {
        this.show(0, 100);
    }

    public void show(int left, int top) {
        // A button that already exists is only made visible again and its dim countdown restarted;
        // no second window is added.
        if (_view != null){
            _view.setVisibility(View.VISIBLE);
            StaticMode();
            return;
        }
        _view = LayoutInflater.from(mContext).inflate(Res.layout(mContext, _name), null);

        if (mWindowManager == null)
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mWMParams = new WindowManager.LayoutParams();

        mWMParams.type = WindowManager.LayoutParams.LAST_SUB_WINDOW;

        // Not focusable, so key input still goes to the window underneath.
        mWMParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        mWMParams.format = PixelFormat.TRANSLUCENT;

        mWMParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWMParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With top-left gravity, x and y are plain pixel offsets from the screen's top-left
        // corner, which the drag and edge code rely on.
        mWMParams.gravity = Gravity.LEFT| Gravity.TOP;
        mWMParams.alpha = 1.0f;

        mWMParams.x = left;
        mWMParams.y = top;


        // Looks up the window animation style by name: "view_anim", or the style name given to the
        // constructor.
        mWMParams.windowAnimations = Res.style(mContext, _view_anim);

        btnMain_Event();

        // Adding the window and starting the drift run on the main thread; edgeViscosity() reads
        // mWMParams, so the params must be filled in before this.
        comm.postMainThread(new GMInterface.MainTheardCallback() {

            @Override
            public void run() {
                // window添加view
                mWindowManager.addView(_view, mWMParams);


                edgeViscosity();
                StaticMode();
            }
        });

    }

    // 关闭panel
    protected void close() {
        if (mWindowManager == null)
            return;
        if (_view == null)
            return;
        // 停止贴边与半透明计时，下次 show() 重新创建并加入窗口
        if (mEdgeMoveTimer != null)
            mEdgeMoveTimer.cancel();
        // Also stops a pending dim task so it cannot animate a view that has been removed.
        if (_TimerTask_StaticMode != null)
            _TimerTask_StaticMode.cancel();
        isTranslucent = false;
        // A local copy is kept because _view is cleared right away, before the posted removal
        // runs.
        final View view = _view;
        _view = null;

        comm.postMainThread(new GMInterface.MainTheardCallback() {

            @Override
            public void run() {
                mWindowManager.removeViewImmediate(view);
            }
        });
    }

    // ////////////////////_view 事件 ////////////////////

    // 圖片, 彈開事件
    protected void btnMain_Event() {
        // 圖片,初始化
        _btnMain = (ImageButton) _view.findViewById(Res.Id(mContext, "btnMain"));

        // 圖片,移動事件
        _btnMain.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, final MotionEvent event) {

                // 圖片移動後暫停計壓邊
                if(_TimerTask_StaticMode != null)
                    _TimerTask_StaticMode.cancel();

                //靜態圖重置
                if(isTranslucent){

                    // Fades back from half to full opacity in 500 ms and slides the window back to
                    // translationX 0 within 10 ms, undoing StaticMode().
                    if(alphaAnimation != null)
                        alphaAnimation.cancel();

                    alphaAnimation = new AlphaAnimation(0.5f,1f);
                    alphaAnimation.setDuration(500);
                    alphaAnimation.setFillAfter(true);
                    _btnMain.startAnimation(alphaAnimation);

                    if(animator != null)
                        animator.cancel();


                    if(_ENMove == ENMove.Left)
                        animator = ObjectAnimator.ofFloat(_view, "translationX", new float[]{-(_view.getWidth() / 2),0});
                    else
                        animator = ObjectAnimator.ofFloat(_view, "translationX", new float[]{_view.getWidth() / 2,0});

                    animator.setDuration(10);
                    animator.start();

                    isTranslucent = false;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ismove = false;
                        break;
                    // Dragging is ignored while isOpen is set.
                    case MotionEvent.ACTION_MOVE:
                        if(isOpen)
                            break;

                        int x_Point = (int) event.getRawX();
                        int y_Point = (int) event.getRawY();

                        int imageW = _btnMain.getMeasuredWidth();
                        int imageH = _btnMain.getMeasuredHeight();

                        // Centres the button under the finger: a raw x of 300 with an 80 px wide
                        // button gives x = 260.
                        mWMParams.x = x_Point - (imageW / 2); // 2.是调整鼠标在可移动小图片中的位置
                        mWMParams.y = y_Point - (imageH / 2);


                        mWindowManager.updateViewLayout(_view, mWMParams);
                        ismove = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (ismove)
                            edgeViscosity();
                        // A drag returns true, so the gesture is consumed and no click fires; a
                        // plain tap returns false, which lets onClick run.
                        return ismove;
                }
                return false;
            }
        });

        // 圖片,槺開事件
        _btnMain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is hidden rather than removed; a later show() finds _view and only
                // makes it visible again.
                _view.setVisibility(View.GONE);
                new FloatMenuView(_this.mContext);
            }
        });
    }

    // ////////////////////側邊黏力 ////////////////////

    // 側邊黏力
    private void edgeViscosity() {
        // 圖片,重新布局
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        final int pMaxwidth = dm.widthPixels;

        // An x at or below 0, or past the screen width plus the button width, counts as already at
        // a side, so only the dim countdown starts.
        if (mWMParams.x <= 0 || mWMParams.x - _btnMain.getWidth() >= pMaxwidth) {
            StaticMode();
            return;
        }

        // Handler() binds to the calling thread's looper; the callers here run on the main thread
        // or in a touch handler.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // The window's left edge, not its centre, is compared with half the screen width:
                // on a 1080 px screen, x = 540 goes left and x = 541 goes right.
                if (mWMParams.x <= pMaxwidth / 2) // 超過中線往右,否則往左
                    moveEdge(ENMove.Left, 0);
                else
                    moveEdge(ENMove.Right, pMaxwidth);

            }
        }, 500);
    }

    /**
     * Moves the window in equal steps of 40% of the starting distance, one step every 30 ms. Going
     * left from x = 500, the step is 200, so x becomes 300, then 100, then -100, which is snapped
     * to 0. When it arrives, the timer is cancelled and StaticMode() is called.
     */
    private void moveEdge(final ENMove enMove, final int endX) {
        _ENMove = enMove;

        // 每次移動的距離
        if (enMove == ENMove.Left)
            EdgeMoveSpeed = ((mWMParams.x) * 12) / 30;
        else
            EdgeMoveSpeed = ((endX - mWMParams.x) * 12) / 30;

        // A drift that is still running is cancelled, so only one timer moves the window.
        if (mEdgeMoveTimer != null) {
            mEdgeMoveTimer.cancel();
            mEdgeMoveTimer = null;
        }
        mEdgeMoveTimer = new Timer();
        mEdgeMoveTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                // The Timer fires on its own thread, so each layout update is posted to the main
                // thread.
                comm.postMainThread(new GMInterface.MainTheardCallback() {

                    @Override
                    public void run() {
                        switch (enMove) {
                            case Left:
                                mWMParams.x -= EdgeMoveSpeed;

                                // Anything under 10 px snaps to 0; this also ends a run whose step
                                // rounded down to 0, for example x = 2.
                                mWMParams.x = mWMParams.x < 10 ? 0 : mWMParams.x;
                                mWindowManager.updateViewLayout(_view, mWMParams);
                                if (mWMParams.x <= 0) {
                                    if (mEdgeMoveTimer != null) {
                                        mEdgeMoveTimer.cancel();
                                    }
                                    mEdgeMoveTimer = null;

                                    StaticMode();
                                }
                                break;
                            case Right:
                                mWMParams.x += EdgeMoveSpeed;
                                // Within 10 px of endX, x snaps to endX. Going right from 600
                                // toward 1080, the step is 192, so x becomes 792, then 984, then
                                // 1176, which snaps to 1080.
                                mWMParams.x = mWMParams.x > endX - 10 ? endX : mWMParams.x;
                                mWindowManager.updateViewLayout(_view, mWMParams);
                                if (Math.abs(mWMParams.x - endX) < 2) {
                                    if (mEdgeMoveTimer != null) {
                                        mEdgeMoveTimer.cancel();
                                    }
                                    mEdgeMoveTimer = null;

                                    StaticMode();
                                }
                                break;
                        }
                    }

                });
            }
        }, 0, 30);
    }

    private TimerTask _TimerTask_StaticMode;
    /**
     * Does nothing once the button is dimmed. Otherwise any pending task is replaced, so each
     * touch or arrival restarts the full 3 second wait.
     */
    private void StaticMode() {
        if(isTranslucent)
            return;

        if(_TimerTask_StaticMode != null)
            _TimerTask_StaticMode.cancel();
        _TimerTask_StaticMode = new TimerTask() {
            @Override
            public void run() {
                comm.postMainThread(new GMInterface.MainTheardCallback() {
                    @Override
                    public void run() {
                        // Checked again because the state may change between scheduling and
                        // running.
                        if(isTranslucent)
                            return;

                        // Fades to half opacity over 2 s and keeps that level after the animation
                        // ends. The window slides half its width toward _ENMove over 1 s, leaving
                        // half the button on screen.
                        alphaAnimation = new AlphaAnimation(1,0.5f);
                        alphaAnimation.setDuration(2000);
                        alphaAnimation.setFillAfter(true);
                        _btnMain.startAnimation(alphaAnimation);

                        if(_ENMove == ENMove.Left)
                            animator = ObjectAnimator.ofFloat(_view, "translationX", new float[]{0, -(_view.getWidth() / 2)});
                        else
                            animator = ObjectAnimator.ofFloat(_view, "translationX", new float[]{0, _view.getWidth() / 2});

                        animator.setDuration(1000);
                        animator.start();

                        isTranslucent = true;
                    }
                });
            }
        };

        new Timer().schedule(_TimerTask_StaticMode , 3000);

    }

}
