/*
 * Static helpers that an activity or other context calls directly: reading an asset into a string,
 * showing toasts, launching call, SMS, mail, browser, video and market intents, converting between
 * dp and px, colouring text through HTML, and building bitmaps. No method keeps state between
 * calls; each works only on its arguments and the context it is given. The four public toast
 * methods all lead into one private text-based method, and the int overloads resolve the resource
 * id to text first. The intent helpers differ in whether a missing handler is swallowed or thrown
 * to the caller.
 */
package com.dorvolin.believe.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * ActivityUtil 工具类 包含常用的activity 操作
 */
public class ActivityUtil {

    /**
     * load the content of the file
     *
     * @param context
     * @param filename
     * @return
     */
    public static String loadAsset(Context context, String filename) {
        // Lines are appended without their line breaks, so a two-line asset "a" / "b" comes back
        // as "ab". Any failure to open or read returns the text collected so far, or "" if opening
        // failed.
        String content = "";
        BufferedReader bufferedReader = null;
        try {
            // open an input to the stream
            bufferedReader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(filename)));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                content += line;
            }
        } catch (Exception ex) {
        } finally {
            // The reader is closed in finally so the asset stream is released even when reading
            // stops on an exception; a failure while closing is ignored.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
            }
        }

        return content;
    }

    public static void showToastShort(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastShort(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_LONG);
    }

    public static void showToastLong(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    /**
     * Resolving the resource to text first lets both overload pairs end in the same text-based
     * call.
     */
    private static void showToast(Context context, int resId, int duration) {
        String text = context.getString(resId);
        showToast(context, text, duration);
    }

    private static void showToast(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    /**
     * 打电话
     *
     * @param activity
     * @param strPhoneNum
     */
    public static void callPhone(Activity activity, String strPhoneNum) {
        // ACTION_CALL places the call at once rather than opening the dialer, so the app needs the
        // CALL_PHONE permission or startActivity throws SecurityException.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strPhoneNum));
        activity.startActivity(intent);
    }

    /**
     * 发短信
     *
     * @param activity
     * @param strPhoneNum
     */
    public static void sendSMS(Activity activity, String strPhoneNum, String sms) {
        // Any exception from starting the SMS activity, such as no app handling smsto:, is
        // swallowed and nothing is shown.
        try {
            Uri smsToUri = Uri.parse("smsto:" + strPhoneNum);
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            mIntent.putExtra("sms_body", sms);
            activity.startActivity(mIntent);
        } catch (Exception e) {
        }
    }

    /**
     * 发送邮件
     *
     * @param activity
     * @param strEmail
     * @param strSubject
     * @param strText
     */
    public static void sendEmail(Activity activity, String[] strEmail, String strSubject, String strText) {
        // Each address is followed by a comma, so {"a@x", "b@y"} gives "mailto:a@x,b@y,". A null
        // array gives a bare "mailto:", and only the subject and text extras carry data.
        String mail = "";
        if (strEmail != null) {
            for (final String str : strEmail) {
                mail += str + ",";
            }
        }

        Uri mailToUri = Uri.parse("mailto:" + mail);
        final Intent intent = new Intent(Intent.ACTION_SENDTO, mailToUri);
        intent.putExtra(Intent.EXTRA_EMAIL, strEmail);
        intent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
        intent.putExtra(Intent.EXTRA_TEXT, strText);
        // Wrapping the intent in a chooser makes the system list the matching apps under the given
        // title instead of picking a default.
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }

    /**
     * 打开指定浏览器
     *
     * @param activity
     * @param url
     */
    public static void openURL(Activity activity, String url) {
        // Unlike openMarket, no exception is caught here, so a URL that no app can view throws
        // ActivityNotFoundException to the caller.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    /**
     * 打开视频
     */
    public static void openVideo(Activity activity, String arg) {
        Uri uri = Uri.parse(arg);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        activity.startActivity(intent);
    }

    /**
     * 通过Uri跳转到Android市场的某款应用
     *
     * @param context
     * @param url
     */
    public static void openMarket(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
        }

    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncation rounds to the nearest pixel for non-negative input: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding in reverse: 15 px at density 2.0 gives 7.5 + 0.5 = 8 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 将文本按一定颜色值插入
     */
    public static void setColorfulText(TextView textView, String text, String colorText, String color) {
        // Both strings are placed into the markup as given, so any tags in them are interpreted by
        // Html.fromHtml too. The color may be a name or a hex value such as "#ff0000".
        final String strName = text + "<font color='" + color + "'>" + colorText + "</font>";
        textView.setText(Html.fromHtml(strName));
    }

    /**
     * 绘制组装头像
     *
     * @param bitmaps
     * @param context
     * @param background 背景头像
     * @return
     */
    public static Drawable DrawAvatar(final List<Bitmap> bitmaps, final Context context, Bitmap background) {
        int backgroundWidth = background.getWidth();
        int backgroundHeight = background.getHeight();

        // 组装图像
        Bitmap BGbmp = background.copy(Bitmap.Config.ARGB_8888, true);

        // At most nine images are drawn, one per cell of a 3x3 grid; any further entries in the
        // list are ignored.
        int count = bitmaps.size();
        if (count > 9) {
            count = 9;
        }
        // The canvas draws onto BGbmp, a mutable ARGB_8888 copy, so the caller's background bitmap
        // is left unchanged.
        Canvas canvas = new Canvas(BGbmp);
        float c_x = 6; // 左边距
        float c_y = 6; // 上边距
        float gap = 2; // 间隙

        // 计算每个图象的宽度与高度
        int w = (int) (((backgroundWidth - 2 * c_x - 2 * gap) / 3));
        // Each cell is a third of what remains after two 6 px margins and two 2 px gaps: a 150 px
        // side gives (150 - 12 - 4) / 3 = 44.67, truncated to 44.
        int h = (int) (((backgroundHeight - 2 * c_y - 2 * gap) / 3));

        // This is the step from one cell origin to the next. It is derived from the width and used
        // for both columns and rows; with w = 44 it is 46.
        int iGap = (int) (gap + w);

        // 按3x3网格绘制各图像
        for (int i = 0; i < count; i++) {
            Bitmap orgbmp = bitmaps.get(i);

            // 获得图片的宽高
            int width = orgbmp.getWidth();
            int height = orgbmp.getHeight();

            // 计算缩放比例
            float sw = (float) w / width;
            float sh = (float) h / height;

            // 产生resize后的Bitmap对象
            Matrix matrix = new Matrix();
            // Width and height are scaled independently, so every image is stretched to exactly w
            // by h whatever its aspect ratio.
            matrix.postScale(sw, sh);
            Bitmap thumbmp = Bitmap.createBitmap(orgbmp, 0, 0, width, height, matrix, true);

            float left = 0;
            float top = 0;

            // Maps the index to a grid position: i = 4 gives row 1, column 1, so with iGap 46 it
            // lands at left = top = 6 + 46 = 52.
            int r = i / 3;
            int l = i % 3;

            int rGap = iGap * r;
            int lGap = iGap * l;
            left = c_x + lGap;
            top = c_y + rGap;

            canvas.drawBitmap(thumbmp, left, top, null);
            canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            canvas.restore();
        }

        return new BitmapDrawable(BGbmp);

    }

    public static Bitmap bytes2Bitmap(byte[] b) {
        // Null and empty input return null before decoding; decodeByteArray itself returns null
        // for bytes it cannot decode.
        if (b == null || b.length == 0) {
            return null;
        }

        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /**
     * 获得view的 截图
     *
     * @param v
     * @return
     */
    public static Drawable convertViewToBitmap(View v) {
        v.setDrawingCacheEnabled(true);
        // UNSPECIFIED specs let the view report its natural size, which is then used for layout
        // and for the bitmap. A view that depends on a size imposed by its parent may therefore
        // measure as zero.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int width = v.getMeasuredWidth();
        int height = v.getMeasuredHeight();

        // The view is laid out at the origin with its measured size before buildDrawingCache,
        // since a view that has not been laid out has no area to draw.
        v.layout(0, 0, width, height);

        v.buildDrawingCache();

        // cache bitmap
        Bitmap cacheBitmap = v.getDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        Drawable drawable = new BitmapDrawable(bitmap);
        // Bounds are set to the measured size so the drawable has a size when drawn without
        // further setup.
        drawable.setBounds(0, 0, width, height);

        return drawable;
    }

}
