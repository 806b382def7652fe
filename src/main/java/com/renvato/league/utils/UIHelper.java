/*
 * Static helpers for the UI: short toasts, one shared progress dialog, a snapshot of a
 * ScrollView's full content, JPEG size reduction, and sharing a bitmap through a FileProvider URI.
 * The dialog field and the register_activities list are static state shared by every caller, so
 * showDialog and dismissDialog must run on the UI thread and be called in pairs.
 */
package com.renvato.league.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class UIHelper {

    /**
     * This must match the authority declared for the FileProvider in the manifest, or
     * getUriForFile throws.
     */
    private static final String AUTHORITY = "com.renvato.league.fileprovider";

    /**
     * 注册流程中打开的页面，注册成功后一起关闭
     */
    public static List<Activity> register_activities = new ArrayList<>();

    /**
     * Holds at most one dialog, because showDialog closes the previous dialog first.
     */
    private static ProgressDialog dialog;

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showDialog(Context context) {
        dismissDialog();
        dialog = new ProgressDialog(context);
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * 截取ScrollView的全部内容
     */
    public static Bitmap getBitmapByView(ScrollView scrollView) {
        // The height is the sum of the children's heights, so content scrolled out of view is
        // included.
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        // RGB_565 uses half the memory per pixel of ARGB_8888 but has no alpha, so the canvas is
        // filled with white first.
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * 降低JPEG质量直到不超过100KB
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality drops by 10 while the JPEG is over 100KB and stops at 10 even if the image is
        // still larger; size/1024 truncates, so 102500 bytes counts as 100 and passes.
        while (baos.size() / 1024 > 100 && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] data = baos.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * 保存图片并通过系统分享
     */
    public static void toShare(Context context, Bitmap bitmap) {
        // The fixed name share.jpg means each share overwrites the previous file.
        File file = new File(LocalFileControl.getInstance(context).getIMGPath(), "share.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
