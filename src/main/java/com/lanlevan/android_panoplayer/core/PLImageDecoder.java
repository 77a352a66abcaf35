/*
 * Decodes an image for Universal Image Loader while keeping the result within what PLUtil reports
 * as available memory. decode hands off to compressImage, which reads the EXIF orientation and the
 * raw bounds, then picks one of three paths. The first is a full decode scaled to the target
 * width. The second is a sample-size decode for images no wider than 4096 pixels. The third, for
 * wider images, cuts the image into horizontal strips with BitmapRegionDecoder, shrinks each strip
 * and stacks them back onto one canvas. Sample sizes derived from width ratios are rounded by
 * resizeRealOptionSize, and the quality and scale chosen for the first strip are reused for every
 * later strip. The EXIF rotation and flip are applied last to whatever bitmap the chosen path
 * returns.
 */
package com.lanlevan.android_panoplayer.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extends BaseImageDecoder to reuse its stream, EXIF and orientation helpers (getImageStream,
 * defineImageSizeAndRotation, resetStream, considerExactScaleAndOrientatiton); only decode and
 * prepareDecodingOptions are overridden.
 */
class PLImageDecoder extends BaseImageDecoder {

    private static final String TAG = "PLImageDecoder";
    private static final boolean logEnable = true; //日志打印
    private static final boolean saveTempFile = false;  //切分的碎片保存
    /**
     * Fallback target width and height, used by getTargetImageSize when the request carries no
     * positive size.
     */
    private static final int DEFAULT_MAX_BITMAP_DIMENSION = 4096; //最大值
    /**
     * Passed as the last argument of PLUtil.memoryEnough in the retry loops;
     * cutBitmapInputStreamByPortrait passes the strip count in that same position for its first
     * check.
     */
    private static final int SAFE_MEMORY_DEFAULT_2 = 2; //安全内存
    /**
     * Reference width for the strips' starting sample size, and the upper bound on a strip's
     * scaled width in computerBitmapsCompressSize.
     */
    private static final int MIN_BITMAP_CUT_WITH = 4096;
    /**
     * Images wider than this take the strip path; half of it, 2048, is the strip height used to
     * count strips.
     */
    private static final int MAX_BITMAP_CUT_WITH = 4096;

    /**
     * The quality search tries 100, 95, 90 and 85 and stops before 80; if no step breaks out, the
     * quality left behind is 80.
     */
    private static final int MIN_QUALITY_COMPRESS = 80;
    private static final int QUALITY_COMPRESS_STEP = 5;
    /**
     * The scale search steps down from 1.0 by 0.05 and gives up once the ratio falls below 0.25,
     * which is roughly sixteen tries.
     */
    private static final float MIN_SCALE_SIZE_COMPRESS = 0.25f;
    private static final float SCALE_COMPRESS_STEP = 0.05f;

    /**
     * Used both for the quality probe and for re-encoding strips; with JPEG the quality value
     * actually changes the output.
     */
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    /**
     * Passes the logging flag to BaseImageDecoder; this class's own log helpers call DLog
     * regardless of the flag.
     */
    PLImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    /**
     * 解析图片
     *
     * @param decodingInfo
     * @return
     * @throws IOException
     */
    @Override
    public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
        // This stream is only used to check that the source opens; compressImage opens its own
        // streams for each read.
        InputStream imageStream = getImageStream(decodingInfo);
        if (imageStream == null) {
            logE("No stream for image [%s]", decodingInfo.getImageKey());
            return null;
        }
        return compressImage(decodingInfo);
    }

    /**
     * Overrides the base sampling so that, for scale types other than NONE and NONE_SAFE, the
     * sample size comes from the ratio of real width to target width, read through a separate
     * bounds-only decode. It writes into and returns decodingInfo's own Options object, so a
     * caller that later changes it, as compressImage does, changes the shared options.
     */
    @Override
    protected BitmapFactory.Options prepareDecodingOptions(ImageSize targetImageSize, ImageDecodingInfo decodingInfo) {
        ImageScaleType scaleType = decodingInfo.getImageScaleType();
        int scale = 1;
        if (scaleType != ImageScaleType.NONE) {
            if (scaleType == ImageScaleType.NONE_SAFE) {
                // NONE_SAFE uses the library's minimum sample size for the target and ignores the
                // real image size.
                scale = ImageSizeUtils.computeMinImageSampleSize(targetImageSize);
            } else {
                ImageSize targetSize = getTargetImageSize(decodingInfo);
                InputStream imageStream = null;
                try {
                    // A fresh stream is opened because the bounds read consumes it; the finally
                    // block closes it.
                    imageStream = getImageStream(decodingInfo);
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(imageStream, null, o);
                    // For example, a 10000-pixel-wide image against a 4096 target gives
                    // round(2.44) = 2, which resizeRealOptionSize keeps as 2.
                    scale = getOptionSize(new ImageSize(o.outWidth, o.outHeight), targetSize);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.closeSilently(imageStream);
                }
            }
        }
        BitmapFactory.Options decodingOptions = decodingInfo.getDecodingOptions();
        // compressImage sets inJustDecodeBounds to true on this same object at times, so it is
        // cleared here before the options are returned.
        decodingOptions.inSampleSize = scale;
        decodingOptions.inJustDecodeBounds = false;
        logI(TAG, "压缩倍数:" + scale);
        return decodingOptions;

    }


    /**
     * 图片压缩处理
     * 如果图片大于4096则进行切分合成,每张图片不大于时则进行采样率压缩
     *
     * @param decodingInfo
     * @return
     * @throws IOException
     */
    private Bitmap compressImage(ImageDecodingInfo decodingInfo) throws IOException {

        InputStream imageStream = getImageStream(decodingInfo);

        ImageSize targetSize = getTargetImageSize(decodingInfo);
        ImageFileInfo imageFileInfo;

        Bitmap result = null;


        try {
            // Reading EXIF consumes the stream, so resetStream rewinds or reopens it before the
            // bounds decode. imageFileInfo is read again after the finally block.
            imageFileInfo = defineImageSizeAndRotation(imageStream, decodingInfo);
            imageStream = resetStream(imageStream, decodingInfo);
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;  //设置为true则不去解析图片值有属性值
            BitmapFactory.decodeStream(imageStream, null, option);
            int realImageWidth = option.outWidth;   //原图宽	->int
            int realImageHeight = option.outHeight; //原图高  ->int
            logI(TAG, "原图 --->宽: %d , 高 : %d ", realImageWidth, realImageHeight);


            // The literal 2 matches SAFE_MEMORY_DEFAULT_2. When memory allows the full-size
            // bitmap, it is decoded at sample size 1 and only shrunk afterwards.
            if (PLUtil.memoryEnough(option.outWidth, option.outHeight, option.inPreferredConfig, 2)) {
                logI(TAG, "剩余内存够处理图片,压缩到指定最大尺寸");
                option.inJustDecodeBounds = false;
                option.inSampleSize = 1;
                result = BitmapFactory.decodeStream(getImageStream(decodingInfo), null, option);

                if (realImageWidth > targetSize.getWidth()) {
                    Matrix matrix = new Matrix();
                    // Only width sets the scale, and both axes share it: an 8000x4000 image with a
                    // 4096 target width gives 0.512 and ends at about 4096x2048.
                    float scale = targetSize.getWidth() * 1.0f / realImageWidth;
                    logI(TAG, "缩放倍率 : %f", scale);
                    matrix.setScale(scale, scale);
                    result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
                }
                PLUtil.appMemoryRelease();

            } else {
                logI(TAG, "剩余内存不够处理图片");
                // Images up to 4096 wide are decoded whole with sampling; anything wider goes to
                // the strip path below.
                if (realImageWidth <= MAX_BITMAP_CUT_WITH) {  //如果小于最大的切图尺寸则压缩到系统可以加载的范围之内
                    // Returns decodingInfo's own Options with inSampleSize already set, so the
                    // bounds read below reports the sampled size.
                    BitmapFactory.Options optionsBound = prepareDecodingOptions(targetSize, decodingInfo);  //新对象增加计算时间
                    optionsBound.inJustDecodeBounds = true;

                    BitmapFactory.decodeStream(getImageStream(decodingInfo), null, optionsBound);

                    // If the sampled size still does not fit, the sample size is raised until
                    // memory suffices or the running width reaches a quarter of the sampled width.
                    // The running width is divided by each new sample size in turn. Tracing a
                    // width of 4000 at sample 1: the floor is 1000, then sample 2 gives 2000, then
                    // sample 4 gives 500 and the loop ends. If no step fits, result stays null.
                    if (!PLUtil.memoryEnough(optionsBound.outWidth, optionsBound.outHeight, optionsBound.inPreferredConfig, SAFE_MEMORY_DEFAULT_2)) {
                        int boundWith = optionsBound.outWidth;  // width
                        int boundHeight = optionsBound.outHeight; // height
                        int minBoundWith = realImageWidth / optionsBound.inSampleSize / 4;   //宽度缩小到四分之一为止
                        while (boundWith > minBoundWith) {
                            // The increment comes before rounding, so the sample size goes 1→2,
                            // 2→4, 4→8, 8→16 and 16→24.
                            optionsBound.inSampleSize = resizeRealOptionSize(++optionsBound.inSampleSize);
                            logI(TAG, "当前采样率 %d ", optionsBound.inSampleSize);
                            boundWith /= optionsBound.inSampleSize;
                            boundHeight /= optionsBound.inSampleSize;
                            if (PLUtil.memoryEnough(boundWith, boundHeight, optionsBound.inPreferredConfig, SAFE_MEMORY_DEFAULT_2)) {
                                logI(TAG, "内存够加载图片");
                                optionsBound.inJustDecodeBounds = false; //关闭不解析则为true
                                result = BitmapFactory.decodeStream(getImageStream(decodingInfo), null, optionsBound);
                                break;
                            }
                            logI(TAG, "不够处理图片就将采样率压缩值再增加一倍");
                        }
                    } else {
                        logI(TAG, "足够处理图片就返回图片");
                        optionsBound.inJustDecodeBounds = false;
                        result = BitmapFactory.decodeStream(getImageStream(decodingInfo), null, optionsBound);
                    }
                } else {  // 大于最大切图尺寸则进行切图,切图后按照基准图采样率进行采样压缩
                    // Strips are 2048 pixels tall; a 6000-pixel-tall image gives ceil(6000/2048) =
                    // 3 strips.
                    ImageSize sourceImageSize = new ImageSize(realImageWidth, realImageHeight);
                    ImageSize cutImageSize = new ImageSize(MAX_BITMAP_CUT_WITH / 2, MAX_BITMAP_CUT_WITH / 2);
                    int currentSubNum = computeImageCutPiecesByPortrait(sourceImageSize, cutImageSize);   //图片切成多少片
                    result = cutAndDrawBitmap(decodingInfo, realImageWidth, realImageHeight, currentSubNum, targetSize);
                }
            }
        } finally {
            // Only the stream opened at the top of this method is closed here.
            IoUtils.closeSilently(imageStream);
        }

        if (result != null) {
            // Applies the EXIF rotation and horizontal flip read at the start to whichever path
            // produced the bitmap.
            result = considerExactScaleAndOrientatiton(result, decodingInfo, imageFileInfo.exif.rotation, imageFileInfo.exif.flipHorizontal);
        }
        PLUtil.appMemoryRelease();
        return result;
    }

    /**
     * 切图并合成
     *
     * @return
     * @throws IOException
     */
    private Bitmap cutAndDrawBitmap(ImageDecodingInfo decodingInfo, int realImageWidth, int realImageHeight, int currentSubNum, ImageSize targetSize) throws IOException {
        Bitmap resultCutImage;
        logI(TAG, "切图开始 !!!");
        // A null array means the region decoder could not be created or some strip failed to
        // decode, and the whole load is abandoned.
        Bitmap[] bitmapSubs = cutBitmapInputStreamByPortrait(decodingInfo, new ImageSize(realImageWidth, realImageHeight), currentSubNum);
        if (bitmapSubs == null) {
            logE(TAG, "切图失敗,終止圖片加載 !!!");
            return null;
        }
        int bitmapSubNum = bitmapSubs.length;
        // A non-null array is always sized to the requested count. The else branch falls back to
        // one sampled decode of the whole image.
        if (bitmapSubNum == currentSubNum) {
            logI(TAG, "切图完成,开始合并图片 !!!");
            int drawTargetBitmapHeight = 0;
            int drawTargetBitmapMaxWidth = 0;
            for (int index = 0; index < bitmapSubNum; index++) {
                Bitmap subBitmap = bitmapSubs[index];
                // The canvas height is the sum of the strip heights, and its width is the widest
                // strip.
                drawTargetBitmapHeight += subBitmap.getHeight();
                drawTargetBitmapMaxWidth = Math.max(drawTargetBitmapMaxWidth, subBitmap.getWidth());
                saveBitmapToTempFile(subBitmap, "拼图" + index + ".jpg");
            }
            ImageSize targetBitmapSize = new ImageSize(drawTargetBitmapMaxWidth, drawTargetBitmapHeight);
            logI(TAG, "合成后计算的图片宽 : %d  高 : %d", drawTargetBitmapMaxWidth, drawTargetBitmapHeight);
            // canvasBitmapsAsBitmap recycles each strip it draws, so bitmapSubs must not be read
            // afterwards.
            resultCutImage = canvasBitmapsAsBitmap(bitmapSubs, targetBitmapSize);

            if (resultCutImage != null) {
                logI(TAG, "图片合并完成 ,宽:  %d  高:  %d  !!!", resultCutImage.getWidth(), resultCutImage.getHeight());
            } else {
                logE(TAG, "图片合并失败 !!!");
            }
        } else {
            logE(TAG, "切图失败,执行采样率压缩 !!!");
            BitmapFactory.Options opt = prepareDecodingOptions(targetSize, decodingInfo);
            resultCutImage = BitmapFactory.decodeStream(getImageStream(decodingInfo), null, opt);
        }
        return resultCutImage;
    }

    /**
     * 获取采样倍数的粗略值,需要根据规则矫正后才为实际值
     *
     * @param originImageSize
     * @param targetImageSize
     * @return
     */
    private int getOptionSize(ImageSize originImageSize, ImageSize targetImageSize) throws IOException {
        // Compares widths only and rounds to the nearest integer. A source less than half the
        // target width rounds to 0, which resizeRealOptionSize turns into 1. For example, 14000
        // over 4096 is 3.42, which rounds to 3 and is raised to 4.
        int scale = Math.round(originImageSize.getWidth() * 1.0f / targetImageSize.getWidth());
        int resizeRealOptionSize = resizeRealOptionSize(scale);
        logI(TAG, "getOptionSize  float size : %f , inSampleSize : %d ,resizeRealOptionSize : %d", ((originImageSize.getWidth() * 1.0f) / (targetImageSize.getWidth() * 1.0f)), scale, resizeRealOptionSize);
        return resizeRealOptionSize;
    }

    /**
     * 根据google采样率的规则重新计算采样值
     *
     * @param inSampleSize
     * @return
     */
    private int resizeRealOptionSize(int inSampleSize) {
        // Up to 8 the value is raised to the next power of two (3→4, 5→8, 8→8, and anything below
        // 1 gives 1); above 8 it is rounded up to a multiple of 8 (9→16, 17→24).
        if (inSampleSize <= 8) {
            int num = 1;
            while (num < inSampleSize) {
                num <<= 1;
            }
            return num;
        } else {
            return (inSampleSize + 7) / 8 * 8;
        }
    }

    /**
     * 获取目标图片的尺寸
     *
     * @param decodingInfo
     * @return
     */
    private ImageSize getTargetImageSize(ImageDecodingInfo decodingInfo) {
        ImageSize targetImageSize = decodingInfo.getTargetSize();

        //没有有效的目标尺寸则使用默认最大尺寸
        if (targetImageSize != null && targetImageSize.getHeight() > 0 && targetImageSize.getWidth() > 0) {  //采样方式加载
            // Both dimensions must be positive; a request with only one of them set still falls
            // back to 4096x4096.
            return targetImageSize;
        } else {
            return new ImageSize(DEFAULT_MAX_BITMAP_DIMENSION, DEFAULT_MAX_BITMAP_DIMENSION);
        }
    }

    /**
     * 图片切成块返回bitmap数组
     *
     * @param decodingInfo
     * @param targetImageSize 原图大小
     * @param pieces          图片切成多少份
     * @return
     * @throws IOException
     */
    private Bitmap[] cutBitmapInputStreamByPortrait(ImageDecodingInfo decodingInfo, ImageSize targetImageSize, int pieces) throws IOException {
        Bitmap[] bitmapSub = new Bitmap[pieces];
        int imageWidth = targetImageSize.getWidth();
        int imageHeight = targetImageSize.getHeight();
            /* 图片裁剪分block
             *  -----------------------------
             *  -    0                      -
             *  -----------------------------
             *  -    1                      -
             *  -----------------------------
             *  -    2                      -
             *  -----------------------------
             * */
        int blockSize = imageHeight / pieces;  //block size
        BitmapFactory.Options options = new BitmapFactory.Options();

        //获取合理的采样率
        int optionsSize = getOptionSize(targetImageSize, new ImageSize(MIN_BITMAP_CUT_WITH, MIN_BITMAP_CUT_WITH));
        // The starting sample size compares the full image width with 4096, so a 10000-wide image
        // starts at 2.
        options.inSampleSize = optionsSize; //采样率
        logI(TAG, " BitmapFactory.Options.inSampleSize : %d", optionsSize);


        InputStream imageStream = getImageStream(decodingInfo);
        if (imageStream == null) {
            // Without a stream, the array comes back with every slot still null.
            return bitmapSub;
        }

        // These defaults mean no re-encoding and no scaling until the first strip sets real
        // values.
        int bitmapQuality = 100;  //bitmap的质量
        float bitmapSize = 1f;


        // One region decoder, created with isShareable true, serves every strip; it is recycled
        // only after all strips decode.
        BitmapRegionDecoder bitmapRegionDecoder = BitmapRegionDecoder.newInstance(imageStream, true);
        PLUtil.appMemoryRelease();
        for (int i = 0; i < pieces; i++) {
            Rect rect = null;
            // Integer division leaves a remainder that the last strip absorbs. Height 5000 in 3
            // strips gives blockSize 1666, so the rectangles are 0–1666, 1666–3332 and 3332–5000.
            // The last top edge reduces to blockSize * i.
            if (i < (pieces - 1)) {
                rect = new Rect(0, (blockSize * i), imageWidth, (blockSize * (i + 1)));
            } else {
                rect = new Rect(0, (imageHeight - ((imageHeight - (blockSize * i)))), imageWidth, imageHeight);
            }
            logI(TAG, "第 %d / %d片区域: %s", i, pieces, rect.toString());
            Bitmap bitmap = null;
            if (bitmapRegionDecoder != null) {
                // Only the first strip probes memory. The sample size it settles on stays in
                // options and is used for every later strip.
                if (i == 0) {   //拿第一张图片进行内存判断
                    options.inJustDecodeBounds = true;
                    bitmapRegionDecoder.decodeRegion(rect, options);
                    PLUtil.appMemoryRelease(); //清除内存
                    //判断图片是否加载成功
                    int bitmapWidth = options.outWidth;
                    int bitmapHeight = options.outHeight;
                    logI(TAG, "采样输出宽 : %d  高 : %d", bitmapWidth, bitmapHeight);
                    // The strip count sits where the other checks pass 2, so this first check
                    // covers all strips at once; the retry loop below goes back to 2.
                    if (!PLUtil.memoryEnough(bitmapWidth, bitmapHeight, options.inPreferredConfig, pieces)) {   //第一张就就装不进则逐步压缩
                        int boundWith = options.outWidth;  // width
                        int boundHeight = options.outHeight; // height
                        // The floor divides the already-sampled width by the sample size again,
                        // then by 4. For example, outWidth 5000 at sample 2 gives a floor of 625;
                        // sample 4 leaves 1250, sample 8 leaves 156, and the loop ends. Unlike
                        // compressImage, the loop only stops here, and the decode below uses
                        // whatever sample size was reached.
                        int minBoundWith = (bitmapWidth / options.inSampleSize) / 4;
                        //宽度缩小到四分之一前逐步增大采样率
                        while (boundWith > minBoundWith) {
                            options.inSampleSize = resizeRealOptionSize(++options.inSampleSize);
                            logI(TAG, "当前采样率 %d ", options.inSampleSize);
                            boundWith /= options.inSampleSize;
                            boundHeight /= options.inSampleSize;
                            if (PLUtil.memoryEnough(boundWith, boundHeight, options.inPreferredConfig, SAFE_MEMORY_DEFAULT_2)) {
                                logI(TAG, "内存够加载图片");
                                break;
                            }
                            logI(TAG, "不够处理图片就将采样率压缩值再增加一倍");
                        }
                    }
                    // Cleared whether or not the loop ran, so the decode below returns pixels.
                    options.inJustDecodeBounds = false;
                }
                bitmap = bitmapRegionDecoder.decodeRegion(rect, options);
            } else {
                logE(TAG, "bitmapRegionDecoder == null  ,裁剪终止 !!!");
                return null;
            }

            if (bitmap != null) {

                saveBitmapToTempFile(bitmap, "切片" + i + ".jpg");
                logI(TAG, "第 %d / %d 张图片裁剪完成  : 宽: %d , 高: %d ", i, pieces, bitmap.getWidth(), bitmap.getHeight());

                // Quality and scale come from the first decoded strip and are reused unchanged for
                // every strip, so the strips are shrunk the same way before stitching.
                if (i == 0) {
                    //内存计算
                    ComputeCompressResult compressResult = computerBitmapsCompressSize(bitmap, pieces);
                    bitmapQuality = compressResult.qualitySize;
                    bitmapSize = compressResult.scaleSize;
                }

                //质量处理
                if (bitmapQuality != 100) {   //对bitmap质量进行调整
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(compressFormat, bitmapQuality, bos);
                    ByteArrayInputStream bby = new ByteArrayInputStream(bos.toByteArray());
                    bitmap = BitmapFactory.decodeStream(bby);
                    bby.close();
                    bos.close();
                }

                //对bitmap宽高进行调整
                if (bitmapSize != 1.0f) {
                    Matrix matrix = new Matrix();
                    matrix.setScale(bitmapSize, bitmapSize);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                bitmapSub[i] = bitmap;
                logI(TAG, "第 %d / %d 张裁剪缩放完成 : 宽: %d , 高: %d ", i, pieces, bitmap.getWidth(), bitmap.getHeight());

            } else {
                // One failed strip aborts the cut, and null is returned instead of a partial
                // array.
                logE(TAG, "第 %d / %d 张图片裁剪失败 ,裁剪终止 !!!", i, pieces);
                return null;
            }
            PLUtil.appMemoryRelease();
        }

        logI(TAG, "切图完成 !!! ");

        if (bitmapRegionDecoder != null && !bitmapRegionDecoder.isRecycled()) {
            bitmapRegionDecoder.recycle();
        }
        return bitmapSub;
    }

    /**
     * 计算bitmap质量和压缩比例
     *
     * @param bitmap
     */
    private ComputeCompressResult computerBitmapsCompressSize(Bitmap bitmap, int subNum) throws IOException {
        PLUtil.appMemoryRelease();
        logI(TAG, "对图片进行质量和宽高最优压缩调整");
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Bitmap.Config bitmapConfig = bitmap.getConfig();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();  //关闭不关闭此对象无影响
        boolean isQualityJustOk = false;
        //1 . bitmap的格式尺寸 压缩率
        int bitmapQualitySizePercent = 100; //压缩率
        // Stops at the first quality whose encoded size times subNum is greater than
        // PLUtil.getAppFreeMemory; baos is reset on each pass, so its size always belongs to the
        // latest quality.
        for (; bitmapQualitySizePercent > MIN_QUALITY_COMPRESS; bitmapQualitySizePercent -= QUALITY_COMPRESS_STEP) {
            baos.reset();
            bitmap.compress(compressFormat, bitmapQualitySizePercent, baos);
            if (PLUtil.getAppFreeMemory() < baos.size() * subNum) {
                isQualityJustOk = true;
                break;
            }
        }
        logI(TAG, "质量压缩是否Ok %s , 压缩后的质量: %d , 压缩后的第一张图片大小: %s  ", isQualityJustOk, bitmapQualitySizePercent, (((baos.size() * 1f) / 1024f) / 1024f) + "MB");
        float ratio = 1f;
        // Only when the quality loop broke early does the scale stay at 1.
        if (isQualityJustOk) { //如果质量压缩ok不用压缩尺寸
            logI(TAG, "质量压缩是Ok");
            return new ComputeCompressResult(bitmapQualitySizePercent, 1f);  //压缩是原宽高
        } else {
            //修正bitmap大小
            logI(TAG, "质量压缩不Ok,再继续进行宽高压缩");
            //需要对比例进行调整,0-1 合适压缩到小于相应内存
            while (ratio >= MIN_SCALE_SIZE_COMPRESS) {   //当压缩比例小于0.25压缩将终止
                // Each ratio is tried on the first strip's size; a 2500x1666 strip at 0.8 becomes
                // 2000x1332 after truncation.
                int width = (int) (bitmapWidth * ratio);
                int height = (int) (bitmapHeight * ratio);
                logI(TAG, "原图的宽 : %d  -- 高: %d", bitmapWidth, bitmapHeight);
                logI(TAG, "当前压缩 压缩比例 : %f , 图片宽度: %d", ratio, width);
                // Takes the first ratio at which memoryEnough accepts subNum strips of that size
                // and the width is at most 4096.
                if (PLUtil.memoryEnough(width, height, bitmapConfig, subNum) && width <= MIN_BITMAP_CUT_WITH) {  //内存超过则压缩到指定尺寸,足够的话就不用压缩
                    logI(TAG, "压缩比例 %f ", ratio);
                    return new ComputeCompressResult(bitmapQualitySizePercent, ratio);
                } else {
                    long byteSize = PLUtil.getSizeInBytes(width, height, bitmapConfig);
                    float sizeMB = ((byteSize / 1024) / 1024);
                    logI(TAG, "质量压缩 %d 不Ok , 压缩后的倍率 : %f , 压缩后的第一张图片大小: %s  ", bitmapQualitySizePercent, ratio, sizeMB + "MB");
                    ratio -= SCALE_COMPRESS_STEP;
                }
            }
        }
        // Reached only when no ratio passes; the quality here is 80 and the ratio is the first
        // value below 0.25.
        return new ComputeCompressResult(bitmapQualitySizePercent, ratio);
    }

    /**
     * 切成每个快,再垂直方向合并
     *
     * @return
     */
    private Bitmap canvasBitmapsAsBitmap(Bitmap[] texture, ImageSize targetImageSize) {

        //2 . 合并切片成原图
        Bitmap resultBitmap = Bitmap.createBitmap(targetImageSize.getWidth(), targetImageSize.getHeight(), texture[0].getConfig());
        // The canvas takes its config from the first strip and its size from the caller's summed
        // height and widest width.
        Canvas canvas = new Canvas(resultBitmap);
        int canvasTH = texture.length;
        // Every slot is placed using the first strip's height and width, and drawBitmap with a
        // null source rectangle stretches each strip to fill its slot.
        int pieceHeight = texture[0].getHeight();
        int pieceWidth = texture[0].getWidth();
        int fecthResultBitmapHeight = resultBitmap.getHeight();
        for (int index = 0; index < canvasTH; index++) {
            Rect cavansRect = null;
            // The last slot runs from pieceHeight * index to the canvas bottom and takes any extra
            // rows; strips of 1666, 1666 and 1668 fill 0–1666, 1666–3332 and 3332–5000.
            if (index < (canvasTH - 1)) {
                cavansRect = new Rect(0, pieceHeight * index, pieceWidth, pieceHeight * (index + 1));
            } else {
                cavansRect = new Rect(0, fecthResultBitmapHeight - (fecthResultBitmapHeight - (pieceHeight * index)), pieceWidth,
                        fecthResultBitmapHeight);
            }
            Bitmap temp = texture[index];
            saveBitmapToTempFile(temp, "合成的图片" + index + ".jpg");
            // A recycled strip stops the merge with null; the strips drawn before it have already
            // been recycled.
            if (temp.isRecycled()) { //图片被回收 不继续合并
                logE(TAG, "第 %d 张碎图不存在或被回收了", index);
                return null;
            }
            canvas.drawBitmap(temp, null, cavansRect, null);
            // Each strip is freed right after drawing, so only the canvas and the strips still
            // waiting stay in memory.
            texture[index].recycle(); //回收图片
            texture[index] = null;
        }
        saveBitmapToTempFile(resultBitmap, "合成后的图片.jpg");
        return resultBitmap;
    }

    /**
     * 根据合适的大小,计算图片竖直方向需要切分的片数
     *
     * @param targetImageSize 原图大小
     * @param reasonableSize  合适的尺寸
     * @return 裁切的次数, 为1时表示不需要裁切
     */
    private int computeImageCutPiecesByPortrait(ImageSize targetImageSize, ImageSize reasonableSize) {
        // Ceiling division of the image height by the strip height, with 1 for null sizes or
        // heights that already fit; 4096 over 2048 gives 2, and 4097 gives 3.
        int r = 1;
        if (targetImageSize != null && reasonableSize != null) {
            int originHeight = targetImageSize.getHeight();
            int maxHeight = reasonableSize.getHeight();
            if (originHeight <= maxHeight) {
                return r;
            }
            if (originHeight % maxHeight == 0) {    //Integer divide not rounded
                r = originHeight / maxHeight;
            } else {
                r = (originHeight / maxHeight) + 1;
            }
            logI(TAG, "原图高: %d , 分片高度: %d , 分割片数: %d", originHeight, maxHeight, r);
        }
        return r;
    }

    /**
     * 调试用的切片保存,当前为空实现
     *
     * @param bitmap
     * @param fileName
     */
    private void saveBitmapToTempFile(Bitmap bitmap, String fileName) {
    }

    /**
     * The log helpers pass the tag, message and any arguments straight to DLog.
     */
    private void logI(String tag, String msg, Object... args) {
        DLog.i(tag, msg, args);
    }

    private void logI(String tag, String msg) {
        DLog.i(tag, msg);
    }

    private void logE(String tag, String msg, Object... args) {
        DLog.e(tag, msg, args);
    }

    private void logE(String tag, String msg) {
        DLog.e(tag, msg);
    }

    /**
     * Carries the quality and scale ratio picked from the first strip; the constructor always
     * overwrites the field defaults.
     */
    private class ComputeCompressResult {
        int qualitySize = 100;
        float scaleSize = 1f;

        private ComputeCompressResult(int qualitySize, float scaleSize) {
            this.qualitySize = qualitySize;
            this.scaleSize = scaleSize;
        }
    }
}
