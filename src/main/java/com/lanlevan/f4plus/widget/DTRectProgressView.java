/*
 * Draws a progress indicator on a shape outline: the outline in the border color, a colored
 * segment along it covering the progress fraction, a filled rounded rectangle inset inside it, and
 * a title above a percent label. init reads the styled attributes and builds the paints. onMeasure
 * derives the drawing rectangles and text baselines from the measured size, and onDraw draws from
 * those cached values, so the geometry is valid only after the first measure. setProgress and
 * setTitle update text and widths and request a redraw, and the square shape wraps a long title
 * onto several lines.
 */
package com.lanlevan.f4plus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lanlevan.f4plus.R;

/**
 * <p>
 * The type dtRect progress view.
 */
public class DTRectProgressView extends View {

    private static final String TAG = DTRectProgressView.class.getSimpleName();

    /**
     * These values match the literals 1, 2 and 3 that onMeasure switches on.
     */
    public static final int PROGRESS_ROUND = 0;
    public static final int PROGRESS_RECTANGLE = 1;
    public static final int PROGRESS_OVAL = 2;
    public static final int PROGRESS_SQUARE = 3;

    /**
     * Path for path effect
     */
    private Path mPath = null;
    /**
     * Dest is a clone of path for path effect
     */
    private Path mDest = new Path();
    /**
     * Paint of path
     */
    private Paint mPaint = null;
    /**
     * Paint of rectangle
     */
    private Paint mPaintGray;
    /**
     * Get path measure
     */
    private PathMeasure mPathMeasure = new PathMeasure();
    /**
     * Float position for start point and stop point
     */
    private float mFloatPos = 0f;
    /**
     * Progress percent.
     */
    private float progress = 0;
    /**
     * The width of the view.
     */
    private int mWidth;
    /**
     * The height of view.
     */
    private int mHeight;
    /**
     * The smaller of width and height.
     */
    private int smaller;
    /**
     * The center point of view.
     */
    private int centreWidth, centreHeight;
    /**
     * The text to display.
     */
    private String text;
    /**
     * The text to title.
     */
    private String textTitle;

    /**
     * The length of text.
     */
    private float textWidth;
    /**
     * The length of textTitle.
     */
    private float textTitleWidth;
    /**
     * The color of progress.
     */
    private int progressColor = 0xFFFFD500;
    /**
     * The text color of progress value.
     */
    private int textColor = 0xFFFFD500;

    /**
     * The border color of progress.
     */
    private int borderColor = 0xFFEEEEEE;
    /**
     * The text  size of progress.
     */
    private float textDimen = 0;

    /**
     * The text  size of title.
     */
    private float textTitleDimen = 0;
    /**
     * The shape of progress.
     * 0:Circle   1:Rectangle   2:Oval   3:Square
     */
    private int progressShape = 0;
    /**
     * The stroke width of progress bar.
     */
    private int strokeSize = 6;

    /**
     * The rectF of ProgressBar
     */
    RectF rect;
    /**
     * Inset from rect by mBgLineGap on every side and filled with mBgPaint. onMeasure sets it only
     * for the rectangle, oval and square shapes, so for the round shape it keeps zero size.
     */
    RectF mBgRect;
    /**
     * The divisor of smaller giving the corner radius.
     */
    private float rounded = 8;

    /**
     * The offset of mBg.
     */
    private int mBgLineGap = 10;
    /**
     * Paint of main mBgColor.
     */
    private Paint mBgPaint;

    /**
     * Color of mbg.
     * default is #323232
     */
    private int mBgColor = 0xFF323232;
    private boolean isTextNotEmpty;
    private TextPaint mTextPaint;
    private TextPaint mTextTitlePaint;
    private Paint.FontMetrics fontMetrics;
    private Paint.FontMetrics titleMetrics;
    private int centerProgressTextWidth;
    private int centerTitleTextWidth;
    /**
     * Vertical centers of the two text lines, set in onMeasure to 5/8 and 3/8 of the height, so
     * the title sits above the percent label.
     */
    private int centerProgressTextHeight;
    private int centerTitleTextHeight;
    /**
     * Baselines derived from those centers and the font metrics, cached so onDraw can draw with
     * them directly.
     */
    private float textProgressY;
    private float textTitleY;
    private Context mContext;

    /**
     * Instantiates a new dtRect progress view.
     *
     * @param context the context
     */
    public DTRectProgressView(Context context) {
        super(context);
        mContext = context;
        init(null, 0);
    }

    public DTRectProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs, 0);
    }

    public DTRectProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs, defStyle);
    }

    /**
     * Init
     *
     * @param attrs the attrs
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Attributes are read by numeric index into R.styleable.RectProgressView, so each index
        // must match the position of the intended attribute in that styleable. Each read falls
        // back to the current field value when the attribute is absent.
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.RectProgressView, defStyle, 0);

        textTitle = a.getString(0);
        text = a.getString(2);

        textColor = a.getColor(5, textColor);
        // Falls back to the text color just read, not to the field's own initial value.
        borderColor = a.getColor(6, textColor);

        textDimen = a.getDimension(3, textDimen);
        // Falls back to the progress text size just read.
        textTitleDimen = a.getDimension(1, textDimen);

        // The progress value is stored, but mFloatPos, which onDraw uses, stays 0 until
        // setProgress is called.
        progress = a.getFloat(4, progress);
        progressShape = a.getInteger(10, progressShape);

        progressColor = a.getColor(7, progressColor);

        mBgColor = a.getColor(8, mBgColor);
        mBgLineGap = a.getInteger(9, mBgLineGap);

        a.recycle();

        this.mPath = new Path();
        // Both outline paints stroke with strokeSize, which onMeasure also uses as the inset so
        // the stroke stays inside the view bounds.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(progressColor);
        mPaint.setStrokeWidth(strokeSize);
        mPaint.setStyle(Paint.Style.STROKE);

        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setColor(mBgColor);

        mPaintGray = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintGray.setColor(borderColor);
        mPaintGray.setStrokeWidth(strokeSize);
        mPaintGray.setStyle(Paint.Style.STROKE);
        mTextPaint = new TextPaint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(textDimen);
        mTextPaint.setColor(textColor);

        mTextTitlePaint = new TextPaint();
        mTextTitlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextTitlePaint.setTextAlign(Paint.Align.LEFT);
        mTextTitlePaint.setTextSize(textTitleDimen);
        mTextTitlePaint.setColor(textColor);


        // Metrics are captured once from the configured sizes and reused for every baseline
        // computation.
        fontMetrics = mTextPaint.getFontMetrics();
        titleMetrics = mTextTitlePaint.getFontMetrics();

        rect = new RectF();
        mBgRect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        centerProgressTextWidth = getMeasuredWidth() / 2;
        centerProgressTextHeight = getMeasuredHeight() * 5 / 8;
        centerTitleTextHeight = getMeasuredHeight() * 3 / 8;
        centerTitleTextWidth = getMeasuredWidth() / 2;
        centreWidth = getMeasuredWidth() / 2;
        centreHeight = getMeasuredHeight() / 2;
        // For example, 300 by 200 gives smaller 200, which sets the circle radius, the square side
        // and the corner radius smaller / rounded (200 / 8 = 25).
        smaller = mWidth > mHeight ? mHeight : mWidth;

        if (text != null) {
            textWidth = mTextPaint.measureText(text);
        }

        if (textTitle != null) {
            textTitleWidth = mTextTitlePaint.measureText(textTitle);
        }
        // This baseline vertically centers the text on its center line. With ascent -20 and
        // descent 5 the text height is 25, so center + 12.5 - 5 puts the baseline 7.5 below the
        // center line.
        textTitleY = (float) centerTitleTextHeight + (float) (titleMetrics.descent - titleMetrics.ascent) / 2 - titleMetrics.descent;
        textProgressY = (float) centerProgressTextHeight + (float) (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
        switch (progressShape) {
            case 1:
                // The full view minus strokeSize on each side, so the stroke is not clipped at the
                // edges.
                rect.set(strokeSize, strokeSize, centreWidth * 2 - strokeSize, centreHeight * 2 - strokeSize);

                mBgRect.top = rect.top + mBgLineGap;
                mBgRect.left = rect.left + mBgLineGap;
                mBgRect.bottom = rect.bottom - mBgLineGap;
                mBgRect.right = rect.right - mBgLineGap;
                break;
            case 2:
                rect.set(strokeSize, strokeSize, centreWidth * 2 - strokeSize, centreHeight * 2 - strokeSize);

                mBgRect.top = rect.top + mBgLineGap;
                mBgRect.left = rect.left + mBgLineGap;
                mBgRect.bottom = rect.bottom - mBgLineGap;
                mBgRect.right = rect.right - mBgLineGap;
                break;
            case 3:
                // A square of side smaller centered in the view and inset by strokeSize: for 300
                // by 200 with stroke 6 it spans x 56..244 and y 6..194.
                rect.set(centreWidth - smaller / 2 + strokeSize, centreHeight - smaller / 2 + strokeSize, centreWidth + smaller / 2 - strokeSize, centreHeight + smaller / 2 - strokeSize);
                mBgRect.top = rect.top + mBgLineGap;
                mBgRect.left = rect.left + mBgLineGap;
                mBgRect.bottom = rect.bottom - mBgLineGap;
                mBgRect.right = rect.right - mBgLineGap;
                break;
            default:
                break;
        }

    }

    /**
     * Draws the border, the progress segment, the background and the texts.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        switch (progressShape) {
            case PROGRESS_ROUND:
                // The outline is appended to mPath, which is not reset in this method, and is then
                // drawn in the border color.
                mPath.addCircle(centreWidth, centreHeight, smaller / 2 - strokeSize, Path.Direction.CW);
                break;
            case PROGRESS_RECTANGLE:
                mPath.addRoundRect(rect, smaller / rounded, smaller / rounded, Path.Direction.CW);
                break;
            case PROGRESS_OVAL:
                mPath.addOval(rect, Path.Direction.CW);
                break;
            case PROGRESS_SQUARE:
                mPath.addRoundRect(rect, smaller / rounded, smaller / rounded, Path.Direction.CW);
                break;
            default:
                break;
        }
        canvas.drawPath(mPath, mPaintGray);
        // forceClosed true measures the outline as a closed loop, so length is its full perimeter.
        mPathMeasure.setPath(mPath, true);
        float length = mPathMeasure.getLength();
        mDest.reset();
        // The segment starts 3/8 of the way along the perimeter, minus one corner radius. With
        // length 800 and smaller 200, start = 300 - 25 = 275, and 50 % progress ends at 275 + 400
        // = 675.
        float start = 3 * length / 8 - (smaller / rounded);
        float end = mFloatPos * length + start;
        // When the end runs past the perimeter, the segment wraps. At 90 %, end is 275 + 720 =
        // 995, so the piece from 0 to 195 is taken first, then start..end, whose end getSegment
        // clamps to the length.
        if (end > length) {
            mPathMeasure.getSegment(0, end - length, mDest, true);
            canvas.drawPath(mDest, mPaint);
        }
        // With startWithMoveTo true, this segment is appended to mDest as a separate contour, so
        // after a wrap the drawn path holds both pieces.
        mPathMeasure.getSegment(start, end, mDest, true);
        canvas.drawPath(mDest, mPaint);

        // The background is always a rounded rectangle, whatever the shape.
        canvas.drawRoundRect(mBgRect, smaller / rounded, smaller / rounded, mBgPaint);
        switch (progressShape) {
            case PROGRESS_ROUND:
                if (textTitle != null) {
                    // The text is centered horizontally by subtracting half its measured width,
                    // then shifted right by strokeSize.
                    canvas.drawText(textTitle, centreWidth - textTitleWidth / 2 + strokeSize, textTitleY, mTextTitlePaint);
                }
                if (text != null) {
                    canvas.drawText(text, centreWidth - textWidth / 2 + strokeSize, textProgressY, mTextPaint);
                }
                break;
            case PROGRESS_RECTANGLE:
                if (textTitle != null) {
                    canvas.drawText(textTitle, centreWidth - textTitleWidth / 2 + strokeSize, textTitleY, mTextTitlePaint);
                }
                if (text != null) {
                    canvas.drawText(text, centreWidth - textWidth / 2 + strokeSize, textProgressY, mTextPaint);
                }
                break;
            case PROGRESS_OVAL:
                if (textTitle != null) {
                    canvas.drawText(textTitle, centreWidth - textTitleWidth / 2 + strokeSize, textTitleY, mTextTitlePaint);
                }
                if (text != null) {
                    canvas.drawText(text, centreWidth - textWidth / 2 + strokeSize, textProgressY, mTextPaint);
                }
                break;
            case PROGRESS_SQUARE:
                // Number of lines the title is split into to fit the background width
                int count = 0;
                // The line count is the title width divided by the background width, rounded up: a
                // 250 px title in a 100 px background gives 3 lines. For odd-length titles, one
                // first-character width is added before dividing.
                if (textTitle != null && textTitle.length() > 0) {
                    // The first character's width is round-tripped through a String and parsed
                    // back with Float.valueOf below.
                    String first = mTextTitlePaint.measureText(textTitle.substring(0, 1)) + "";
                    if (textTitle.length() % 2 == 0) {
                        if (textTitleWidth % mBgRect.width() == 0) {
                            count = (int) (textTitleWidth / mBgRect.width());
                        } else {
                            count = (int) (textTitleWidth / mBgRect.width()) + 1;
                        }
                    } else {
                        if ((textTitleWidth + Float.valueOf(first)) % mBgRect.width() == 0) {
                            count = (int) ((textTitleWidth + Float.valueOf(first)) / mBgRect.width());
                        } else {
                            count = (int) ((textTitleWidth + Float.valueOf(first)) / mBgRect.width()) + 1;
                        }
                    }
                }
                float[] base = null;
                String str[] = null;
                if (count > 1) {
                    base = new float[count];
                    str = new String[count];
                    for (int i = 0; i < count; i++) {
                        // Baselines step down half a text height per line, and the block is lifted
                        // a quarter height for each line below. With text height 25, descent 5,
                        // center 60 and 3 lines, they are 42.5, 61.25 and 80.
                        base[i] = (float) (centerTitleTextHeight + (float) (titleMetrics.descent - titleMetrics.ascent) / 2 * i - titleMetrics.descent - (float) (titleMetrics.descent - titleMetrics.ascent) / 4 * (count - 1 - i));
                    }
                    for (int i = 0; i < count; i++) {
                        // Splits by character count, not by measured width: a 10-character title
                        // over 3 lines gives index ranges 0..3, 3..6 and 6..10, and the guard
                        // keeps the end within the title length.
                        str[i] = textTitle.substring(textTitle.length() * i / count, (textTitle.length() * (i + 1) / count > textTitle.length() ? textTitle.length() : textTitle.length() * (i + 1) / count));
                    }
                }
                if (textTitle != null) {
                    // With count 0, from an empty title, nothing is drawn, since the loop below
                    // runs zero times.
                    if (count == 1) {
                        canvas.drawText(textTitle, centreWidth - textTitleWidth / 2 + strokeSize, textTitleY, mTextTitlePaint);
                    } else {
                        for (int i = 0; i < count; i++) {
                            // Each line is centered as if it were exactly 1/count of the full
                            // title width.
                            canvas.drawText(str[i], centreWidth - textTitleWidth / 2 / count + strokeSize, base[i], mTextTitlePaint);
                        }
                    }
                }
                if (text != null) {
                    canvas.drawText(text, centreWidth - textWidth / 2 + strokeSize, textProgressY, mTextPaint);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gets progress.
     *
     * @return the progress
     */
    public float getProgress() {
        return progress;
    }

    /**
     * Sets progress.
     *
     * @param progress the progress
     */
    public void setProgress(float progress) {
        this.progress = progress;
        // Progress is a percentage, 0..100, turned into a fraction of the perimeter, and the label
        // truncates: 45.7 gives mFloatPos 0.457 and text "45%".
        mFloatPos = progress / 100f;
        text = (((int) (mFloatPos * 100))) + "%";
        if (text != null) {
            textWidth = mTextPaint.measureText(text);
        }
        if (textTitle != null) {
            textTitleWidth = mTextTitlePaint.measureText(textTitle);
        }
        // Baselines are recomputed from the centers set in onMeasure, so before the first measure
        // they are placed relative to 0.
        textTitleY = (float) centerTitleTextHeight + (float) (titleMetrics.descent - titleMetrics.ascent) / 2 - titleMetrics.descent;
        textProgressY = (float) centerProgressTextHeight + (float) (fontMetrics.descent - fontMetrics.ascent) / 2  - fontMetrics.descent;
        postInvalidate();
    }


    public void setTitle(String title) {
        this.textTitle = title;
        // The title baseline does not depend on the text, so only the width needs updating before
        // the redraw; the square-shape line split is recomputed in onDraw.
        textTitleWidth = mTextTitlePaint.measureText(textTitle);
        postInvalidate();
    }
}
