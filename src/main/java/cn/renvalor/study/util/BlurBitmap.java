/*
 * Produces a blurred and tinted copy of a bitmap. RenderScript's intrinsic blur writes the pixels
 * into a new ARGB_8888 bitmap of the same size, then one colour is painted over the whole result.
 */
package cn.renvalor.study.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

public class BlurBitmap {

    //模糊度(0~25)
    private static final float BLUR_RADIUS = 25f;

    /**
     * ☆ 图片模糊处理
     *
     * @param context    上下文对象
     * @param bitmap     需要模糊的图片
     * @param colorLayer 原图片颜色层 用于混合颜色(此处返回前mask颜色，blur次要)
     * @return 模糊处理后的图片
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int colorLayer) {
        RenderScript rs = RenderScript.create(context); //RenderScript创建
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888); //创建输出图像

        // U8_4 means four 8-bit channels per pixel, the same layout as an ARGB_8888 bitmap.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs)); //创建模糊脚本
        Allocation allocIn = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation allocOut = Allocation.createTyped(rs, allocIn.getType()); //创建静态分配
        allocIn.copyFrom(bitmap); //初始化输入数组
        blurScript.setRadius(BLUR_RADIUS); //设置模糊度
        blurScript.setInput(allocIn); //设置输入分配(模糊的图片)
        blurScript.forEach(allocOut); //执行模糊处理并得到输出分配
        allocOut.copyTo(outBitmap); //copy
        // The RenderScript objects are released only after copyTo has filled outBitmap, so the
        // pixels are already in the returned bitmap.
        allocIn.destroy();
        allocOut.destroy();
        blurScript.destroy();
        rs.destroy();

        Canvas canvas = new Canvas(outBitmap);
        // drawColor blends source-over by default, so the colour's alpha sets how strongly it
        // covers the blur; for example, 0x80000000 darkens the image by half.
        canvas.drawColor(colorLayer); //原图混合
        return outBitmap;
    }

}
