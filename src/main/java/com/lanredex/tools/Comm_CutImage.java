package com.lanredex.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class Comm_CutImage {

    /** 截取視圖 */
    public static Bitmap CutBitmapFromView(View view) {
        int w = Math.max(view.getWidth(), 1);
        int h = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 儲存圖片到相簿目錄 */
    public static boolean SaveImage(Bitmap bitmap) {
        try {
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!path.exists()) path.mkdirs();
            try (FileOutputStream fos = new FileOutputStream(new File(path, "IMG_" + System.currentTimeMillis() + ".png"))) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
        } catch (Exception e) {
            Log.e("Comm_CutImage", "GMLog: SaveImage " + e.getMessage());
            return false;
        }
    }
}
