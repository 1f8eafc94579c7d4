/*
 * Inflates a named layout into a full-screen translucent window added through the WindowManager,
 * and keeps every shown view in a static, insertion-ordered map shared by all subclasses, so the
 * views behave as a stack. Showing a view hides every view already in the map. close() removes the
 * current one and makes the most recently inserted remaining view visible again, while closeAll()
 * removes them all. Subclasses call show() first in their constructors, because BtnClose_Event and
 * the lookup helpers read _view, which show() creates. Adding and removing windows is posted to
 * the main thread through comm.postMainThread.
 */
package com.lanredex.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanredex.GMInterface;
import com.lanredex.Res;
import com.lanredex.comm;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SDKBaseView {
    protected Context mContext;
    protected String _name;
    protected boolean _canClose = true;// 能关闭
    protected boolean _canBack = true;// 返回按钮
    protected boolean _outsideTouchable = false;// 点击窗口以外是否关闭
    protected View _view;
    protected String _view_anim = "view_anim";

    /**
     * Keyed by layout name and shared by every instance; showing a second view with an already
     * registered name replaces that entry's value but keeps the entry's original position in the
     * order.
     */
    protected static LinkedHashMap<String, View> _viewList;

    /**
     * Static and reassigned on each show(), so close() and closeAll() use the manager taken from
     * the context of the most recently shown view.
     */
    protected static WindowManager mWindowManager = null;

    protected SDKBaseView(Context mContext, String name) {
        this(mContext, name, true, true, false);
    }

    protected SDKBaseView(Context mContext, String name, boolean canBack, boolean canClose) {
        this(mContext, name, canBack, canClose, false);
    }

    protected SDKBaseView(Context mContext, String name, boolean canBack, boolean canClose, boolean outsideTouchable) {
        this(mContext, name, canBack, canClose, outsideTouchable, "");
    }

    /**
     * An empty view_anim keeps the default style name "view_anim"; any other value replaces it.
     */
    protected SDKBaseView(Context mContext, String name, boolean canBack, boolean canClose, boolean outsideTouchable, String view_anim) {
        this._name = name;
        this.mContext = mContext;

        this._canBack = canBack;
        this._canClose = canClose;
        this._outsideTouchable = outsideTouchable;

        if (!view_anim.equals("")) _view_anim = view_anim;
    }

    protected void show() {
        // Inflated without a parent, so the root's size and placement come from the window params
        // set below.
        _view = LayoutInflater.from(mContext).inflate(Res.layout(mContext, _name), null);

        if (_viewList == null) {
            _viewList = new LinkedHashMap<>();
        }

        // Runs before this view is put in the map, so every earlier view is hidden and only the
        // new one remains visible.
        for (View tmpv : _viewList.values()) {
            tmpv.setVisibility(View.GONE);
        }

        // 点击空白隐藏
        _view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect = new Rect();
                Rect Childrect = new Rect();
                v.getGlobalVisibleRect(rect);
                ((ViewGroup)v).getChildAt(0).getHitRect(Childrect);
                // A touch inside the root's visible rect but outside the first child's hit rect
                // counts as a tap on the blank area. It closes the view only when
                // _outsideTouchable is set; for example, with the child at (100,200)-(900,1400), a
                // tap at (50,50) closes it.
                if (!Childrect.contains(x, y)) {
                    if (rect.contains(x, y)) {
                        if (_outsideTouchable) close();
                    }
                }
                // Returning true consumes every touch on the root, whether or not it closed the
                // view.
                return true;
            }
        });

        // Captured in a final local so the posted callback adds exactly the view inflated here,
        // even if _view is later reassigned.
        final View mdv = _view;
        // Registered before the window add is posted, so a close() in that gap already finds this
        // view in the map.
        _viewList.put(_name, _view);

        // Must run after _view is inflated, because it looks up the close button inside it.
        BtnClose_Event();

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);  // 以当前视图的 Activity 取窗口管理器

        // 窗口参数设置
        final WindowManager.LayoutParams mWMParams = new WindowManager.LayoutParams();
        //设置window type
        mWMParams.type = WindowManager.LayoutParams.LAST_SUB_WINDOW;
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window's bounds go to the windows behind
        // it.
        mWMParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        //设置图片格式，效果为背景透明
        mWMParams.format = PixelFormat.TRANSLUCENT;
        // 窗口的宽和高
        mWMParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWMParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // 居中显示窗口
        mWMParams.gravity = Gravity.CENTER;
        // 设置透明度
        mWMParams.alpha = 1f;

        // 窗口动画
        mWMParams.windowAnimations = Res.style(mContext, _view_anim);

        // The add is posted, so show() returns before the window is attached.
        comm.postMainThread(new GMInterface.MainTheardCallback() {
            @Override
            public void run() {
                //添加到窗口
                mWindowManager.addView(mdv, mWMParams);
            }
        });
    }

    protected void close() {
        // Closing the only view in the map goes through closeAll, so the map ends empty.
        if (_viewList.size() == 1) {
            closeAll();
            return;
        }

        if (mWindowManager == null) return;
        if (_view == null) return;
        if (_name == null) return;

        comm.postMainThread(new GMInterface.MainTheardCallback() {
            @Override
            public void run() {
                // Map removal and window removal run together on the main thread. Afterwards the
                // last inserted remaining entry is made visible again; for example, with A, B and
                // C shown, closing C shows B.
                _viewList.remove(_name);
                mWindowManager.removeViewImmediate(_view);

                if (_viewList == null || _viewList.size() <= 0) return;
                Map.Entry lastElement = getTail(_viewList);
                if (lastElement == null) return;
                if (lastElement.getValue() == null) return;
                ((View) lastElement.getValue()).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Removes every registered view from the window manager and clears the shared map, so the next
     * show() starts with an empty stack.
     */
    protected void closeAll() {
        if (mWindowManager == null) return;

        comm.postMainThread(new GMInterface.MainTheardCallback() {
            @Override
            public void run() {
                Iterator<Map.Entry<String, View>> iterator = _viewList.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, View> entry = iterator.next();
                    mWindowManager.removeView(entry.getValue());
                }
                _viewList.clear();
            }
        });
    }

    /**
     * 关闭按钮
     */
    protected void BtnClose_Event() {
        // 取消事件
        int iBtnClose = Res.Id(mContext, "btnClose");
        // Does nothing when the "btnClose" name resolves to 0.
        if (iBtnClose == 0) return;
        // With closing disabled, the button is hidden instead of being given a listener.
        if (!_canClose) {
            if (_view.findViewById(iBtnClose) != null) {
                _view.findViewById(iBtnClose).setVisibility(View.GONE);
            }
            return;
        }
        _view.findViewById(iBtnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // _canBack chooses between stepping back to the previous view and dismissing the
                // whole stack.
                if (_canBack) {
                    close();
                } else {
                    closeAll();
                }
            }
        });
    }

    /**
     * Walks the entire entry set and keeps the last entry it saw, which is the most recently
     * inserted one; an empty map yields null.
     */
    private <K, V> Map.Entry<K, V> getTail(LinkedHashMap<K, V> map) {
        Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
        Map.Entry<K, V> tail = null;
        while (iterator.hasNext()) {
            tail = iterator.next();
        }
        return tail;
    }

    /**
     * Does nothing when Res.Id yields 0 for the name.
     */
    protected void setOnClick(String id, View.OnClickListener onClickListener) {
        int iId = Res.Id(mContext, id);
        if (iId == 0) return;

        _view.findViewById(iId).setOnClickListener(onClickListener);
    }

    /**
     * An id that resolves to 0 gives a new, unattached widget, so callers can set text or
     * listeners on it without a null check, with no visible effect; the same holds for the three
     * getters below.
     */
    protected ImageButton getImageButton(String id) {
        int iId = Res.Id(mContext, id);
        if (iId == 0) return new ImageButton(mContext);
        return (ImageButton) _view.findViewById(iId);
    }

    protected EditText getEditText(String id) {
        int iId = Res.Id(mContext, id);
        if (iId == 0) return new EditText(mContext);
        return (EditText) _view.findViewById(iId);
    }

    protected TextView getTextView(String id) {
        int iId = Res.Id(mContext, id);
        if (iId == 0) return new TextView(mContext);
        return (TextView) _view.findViewById(iId);
    }

    protected LinearLayout getLinearLayout(String id) {
        int iId = Res.Id(mContext, id);
        if (iId == 0) return new LinearLayout(mContext);
        return (LinearLayout) _view.findViewById(iId);
    }
}
