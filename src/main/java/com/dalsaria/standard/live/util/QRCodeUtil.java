/*
 * Renders text as a QR code with ZXing into an ARGB_4444 bitmap of the requested size, using UTF-8
 * content, error-correction level H and no quiet-zone margin. Each method encodes a BitMatrix,
 * paints set modules black and the rest white into a row-major int array, then copies that array
 * into a bitmap. The second and third methods also track the bounds of the black modules and crop
 * to them plus one pixel. The third also draws a scaled logo over a centre square. On a
 * WriterException each method returns null.
 */
package com.dalsaria.standard.live.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * 二维码工具类
 */
public class QRCodeUtil {

    public static final String TAG = QRCodeUtil.class.getSimpleName();

    /**
     * 生成二维码bitmap
     *
     * @param content   二维码内容
     * @param imgWidth  图片宽
     * @param imgHeight 图片高
     * @return 二维码的Bitmap
     */
    public static Bitmap createQrImageBitmap(String content, int imgWidth, int imgHeight) {
        try {
            // These hints are repeated in all three methods: UTF-8 for non-ASCII text, level H
            // correction, and margin 0 so the modules fill the requested size with no white
            // border.
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //二维码质量
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //二维码边距
            hints.put(EncodeHintType.MARGIN, 0);

            //生成二维码矩阵信息
            BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, imgWidth, imgHeight, hints);
            //定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            int[] pixels = new int[imgWidth * imgHeight];
            // Pixel (x, y) goes to index y * imgWidth + x, which matches the stride of imgWidth
            // passed to setPixels.
            for (int y = 0; y < imgHeight; y++) {
                for (int x = 0; x < imgWidth; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * imgWidth + x] = 0xff000000;
                    } else {
                        pixels[y * imgWidth + x] = 0xffffffff;
                    }
                }
            }
            // ARGB_4444 can hold pure black and white and uses half the memory of ARGB_8888.
            Bitmap bitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_4444);
            bitmap.setPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);
            return bitmap;
        } catch (WriterException e) {
            // An encoding failure, such as content too long for a QR code, returns null, so
            // callers must check the result.
            return null;
        }
    }

    /**
     * 生成二维码bitmap，并裁掉四周的留白
     *
     * @param content   二维码内容
     * @param imgWidth  图片宽
     * @param imgHeight 图片高
     * @return 二维码的Bitmap
     */
    public static Bitmap createQrBlackBitmap(String content, int imgWidth, int imgHeight) {
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //二维码质量
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //二维码边距
            hints.put(EncodeHintType.MARGIN, 0);

            //生成二维码矩阵信息
            BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, imgWidth, imgHeight, hints);
            //定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            int[] pixels = new int[imgWidth * imgHeight];
            // Bounds of the black modules: right and bottom are running maxima, and left and top
            // come from the black pixel chosen by the check below.
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            for (int y = 0; y < imgHeight; y++) {
                for (int x = 0; x < imgWidth; x++) {
                    if (matrix.get(x, y)) {
                        // left == 0 also serves as "not yet set", so while left stays 0 each black
                        // pixel overwrites both left and top.
                        if (left == 0) {
                            left = x;
                            top = y;
                        }
                        right = Math.max(right, x);
                        bottom = Math.max(bottom, y);
                        pixels[y * imgWidth + x] = 0xff000000;
                    } else {
                        pixels[y * imgWidth + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_4444);
            bitmap.setPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);

            // The crop starts one pixel before the first black pixel and is clamped at 0.
            int cropLeft = left - 1 < 0 ? 0 : left - 1;
            int cropTop = top - 1 < 0 ? 0 : top - 1;

            // The size spans the bounds plus 2 and is capped at the image size; for example, left
            // 10 and right 89 on a 100-wide image give origin 9 and width 81.
            bitmap = Bitmap.createBitmap(bitmap, cropLeft, cropTop, Math.min(right - left + 2, imgWidth), Math.min(bottom - top + 2, imgHeight), null, false);
            return bitmap;
        } catch (WriterException e) {
            Log.e(TAG, "error:", e);
            return null;
        }
    }

    /**
     * 生成二维码图片与logo结合bitmap
     *
     * @param content   二维码内容
     * @param imgWidth  图片宽
     * @param imgHeight 图片高
     * @param logoMap   logo图
     * @return 二维码的Bitmap
     */
    public static Bitmap createQrBlackBitmapWithLogo(String content, int imgWidth, int imgHeight, Bitmap logoMap) {
        try {
            // The logo square has side 2 * logoSize, which is the logo width rounded down to an
            // even number, and is centred on the image.
            int logoSize = logoMap.getWidth() / 2;
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //二维码质量
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //二维码边距
            hints.put(EncodeHintType.MARGIN, 0);

            //生成二维码矩阵信息
            BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, imgWidth, imgHeight, hints);
            int centerWidth = imgWidth / 2;
            int centerHeight = imgHeight / 2;

            Matrix m = new Matrix();
            // Scales the logo into a square of that side; a 100x80 logo gives logoSize 50, factors
            // 1.0 and 1.25, and a 100x100 result.
            m.setScale((logoSize * 2) * 1f / logoMap.getWidth(), (logoSize * 2) * 1f / logoMap.getHeight());

            Bitmap logo = Bitmap.createBitmap(logoMap, 0, 0, logoMap.getWidth(), logoMap.getHeight(), m, false);
            //定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            int[] pixels = new int[imgWidth * imgHeight];
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            for (int y = 0; y < imgHeight; y++) {
                for (int x = 0; x < imgWidth; x++) {
                    // Pixels strictly inside the centre square take the logo pixel and skip the
                    // bound tracking; for example, centre 150 and logoSize 50 cover x 101..199 and
                    // sample logo x 1..99.
                    if (x > centerWidth - logoSize && x < centerWidth + logoSize && y > centerHeight - logoSize && y < centerHeight + logoSize) {
                        pixels[y * imgWidth + x] = logo.getPixel(x - centerWidth + logoSize, y - centerHeight + logoSize);
                        continue;
                    }
                    if (matrix.get(x, y)) {
                        if (left == 0) {
                            left = x;
                            top = y;
                        }
                        right = Math.max(right, x);
                        bottom = Math.max(bottom, y);
                        pixels[y * imgWidth + x] = 0xff000000;
                    } else {
                        pixels[y * imgWidth + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_4444);
            bitmap.setPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);

            int cropLeft = left - 1 < 0 ? 0 : left - 1;
            int cropTop = top - 1 < 0 ? 0 : top - 1;

            // The crop uses bounds taken only from black modules outside the logo square.
            bitmap = Bitmap.createBitmap(bitmap, cropLeft, cropTop, Math.min(right - left + 2, imgWidth), Math.min(bottom - top + 2, imgHeight), null, false);
            return bitmap;
        } catch (WriterException e) {
            Log.e(TAG, "error:", e);
            return null;
        }
    }

}
