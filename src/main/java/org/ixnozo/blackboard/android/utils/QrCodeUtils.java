/*
 * Builds QR code bitmaps with a logo drawn over the centre, and saves a bitmap to device storage
 * once the write-storage permission is granted. createQrCode encodes the text with ZXing at the
 * highest error-correction level. It then paints each pixel either from the scaled logo, inside a
 * square around the centre, or from the encoded matrix as near-black or white. saveQrCodeToPhone
 * records a statistics event, asks for permission and reports the outcome through SaveCallback.
 */
package org.ixnozo.blackboard.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.baidu.mobstat.StatService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.quadanix.permission.PermissionCallback;
import com.quadanix.permission.PermissionsUtil;

import java.io.File;
import java.util.Hashtable;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;

/**
 * QrCode Utils
 */
public class QrCodeUtils {

    public static void saveQrCodeToPhone(Context context, final Bitmap bitmap, final SaveCallback callback) {
        // The statistics event fires on every call, before the permission outcome is known.
        StatService.onEvent(context, "class_code_save_to_phone", MainApplication.getApplication().getResources().getString(R.string.class_code_save_to_phone));
        PermissionsUtil.requestPermissions(context, new PermissionCallback() {
            @Override
            public void onGranted(String[] permissions) {
                // Naming the file by the current millisecond keeps successive saves from
                // overwriting each other. The bitmap is saved and opened before the callback hears
                // about the file.
                String fileName = System.currentTimeMillis() + ".jpg";
                File file = new File(BlackboardFileUtils.getInstance().getDownloadImageDir(), fileName);
                BlackboardFileUtils.saveBitmap(bitmap, file);
                org.ixnozo.blackboard.android.utils.FileOpenUtils.openFile(context, file.getAbsolutePath());
                // callback may be null, and both outcomes check for this before calling it.
                if(callback != null) {
                    callback.onSaved(file);
                }
            }

            @Override
            public void onDenied(String[] permissions) {
                if (callback != null) {
                    callback.onDenied();
                }
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public interface SaveCallback {
        void onSaved(File file);

        void onDenied();
    }

    /**
     * Half the side length of the logo square, in pixels. Each call to createQrCode overwrites it
     * with a tenth of the requested size.
     */
    private static int logoSize = 50;
    /**
     * 生成简单二维码
     *
     * @param content                字符串内容
     * @param widthAndHeightPX       位图宽度,单位像素
     * @param logoBM                 二维码中心的Logo图标
     * @param onlyStringAndLogoInput 二维码四边空白大小，小于0时不设置
     * @return 生成的二维码
     */

    public static Bitmap createQrCode(String content,
                                      int widthAndHeightPX, Bitmap logoBM,
                                      int onlyStringAndLogoInput) {
        try {
            // For example, 500 px gives logoSize 50, so the logo covers roughly the central 100 ×
            // 100 pixels.
            logoSize = widthAndHeightPX / 10;

            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符编码

            // 设置二维码四边空白大小
            if (onlyStringAndLogoInput >= 0) {
                // A negative last argument leaves ZXing's default margin in place.
                hst.put(EncodeHintType.MARGIN, onlyStringAndLogoInput);
            }

            // Level H can recover about 30% of damaged modules, which lets the code still scan
            // with the logo covering its centre.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // 设置二维码容错性
            QRCodeWriter writer = new QRCodeWriter();
            // 参数顺序分别为：编码内容，编码类型，生成图片长度，生成图片宽度，设置参数
            BitMatrix m = writer.encode(content, BarcodeFormat.QR_CODE,
                    widthAndHeightPX, widthAndHeightPX, hst);
            // The logo is first stretched to the full code size, ignoring its aspect ratio. The
            // matrix below then scales it to 2 × logoSize per side: for 500 px the scale is 100 /
            // 500 = 0.2, giving a 100 × 100 logo.
            Bitmap logoBmp = Bitmap.createScaledBitmap(logoBM, widthAndHeightPX, widthAndHeightPX, false);
            int w = m.getWidth();
            int h = m.getHeight();
            int xoff = w / 2; // 中心x座标
            int yoff = h / 2; // 中心y座标

            Matrix matrix = new Matrix();
            matrix.setScale(((logoSize) * 2f)
                    / logoBmp.getWidth(), ((logoSize) * 2f)
                    / logoBmp.getHeight());

            Bitmap bmp = Bitmap.createBitmap(logoBmp, 0, 0, logoBmp.getWidth(),
                    logoBmp.getHeight(), matrix, false); // 创建logo图标


            int[] pixels = new int[widthAndHeightPX * widthAndHeightPX];

            // 下面这里按照二维码的算法来逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < widthAndHeightPX; y++) {
                for (int x = 0; x < widthAndHeightPX; x++) {
                    // The bounds are strict. With a centre of 250 and logoSize 50, the logo fills
                    // x and y from 201 to 299 and reads logo pixels 1 to 99.
                    if (x > (xoff - logoSize)
                            && x < (xoff + logoSize)
                            && y > (yoff - logoSize)
                            && y < (yoff + logoSize)) {
                        pixels[y * w + x] = bmp
                                .getPixel(x - xoff + logoSize, y - yoff
                                        + logoSize);
                    } else {
                        // Set modules become opaque near-black and unset modules become opaque
                        // white.
                        if (m.get(x, y)) {
                            pixels[y * widthAndHeightPX + x] = 0xff111111;// 黑色块
                        } else {
                            pixels[y * widthAndHeightPX + x] = 0xffffffff;// 白色块
                        }
                    }
                }
            }
            // 生成二维码图片的格式.
            Bitmap bitmap = Bitmap.createBitmap(widthAndHeightPX, widthAndHeightPX,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthAndHeightPX, 0, 0, widthAndHeightPX,
                    widthAndHeightPX);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Returns null when ZXing cannot encode the content, for example when it is too long for a
        // QR code.
        return null;
    }

}
