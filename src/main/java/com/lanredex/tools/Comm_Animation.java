/*
 * Fades a view from full opacity to 0.1 alpha and back. With a repeat count of 2 in reverse mode
 * it plays three 3000 ms passes: out, in, out.
 */
package com.lanredex.tools;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class Comm_Animation {
    public static void Breathe(final View vw) {
        Comm_Animation.Breathe(vw, false);
    }

    public static void Breathe(final View vw, final boolean fillAfter) {
        AlphaAnimation anima = new AlphaAnimation(1, 0.1f);// 参数1：开始透明度 1表示完全显示；参数2：结束透明度，0表示完全透明
        anima.setDuration(3000); // 动画总时间
        anima.setFillAfter(fillAfter); // 控件保持动画执行完成时的状态，true为保持结束时的状态，
        // Three passes give 9000 ms in all and end at 0.1 alpha, which stays in place only when
        // fillAfter is true.
        anima.setRepeatCount(2); // 动画重复2次
        anima.setRepeatMode(AlphaAnimation.REVERSE); // 动画重复时反向播放
        vw.startAnimation(anima);
    }
}
