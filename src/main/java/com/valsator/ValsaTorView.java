/*
 * Draws a credit gauge: a 240° gradient arc open at the bottom, nine scale labels spread over
 * eight equal segments, and a needle whose angle comes from valueToSweep, a piecewise-linear map
 * of creditValue onto those segments. setCreditValue scales its input by 1/1024 and animates
 * creditValue from its current value over 300 ms, invalidating each frame so onDraw repaints.
 * onMeasure fills arcBounds, textBounds, textRadius and the centre, which onDraw and getLabelPoint
 * read, so drawing relies on a prior measure pass. A label turns white once the needle angle
 * reaches its position.
 */
package com.valsator;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ValsaTorView extends View {
    public ValsaTorView(Context context) {
        this(context, null);
    }

    public ValsaTorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 圆形进度条的细线、圆弧宽度
     */
    public int strokeWidth;
    /**
     * 细线宽度
     */
    public int tickStrokeWidth;
    /**
     * 顺时针旋转角度，x轴的0度位置为旋转的初始角度
     */
    public int startAngle = 150;
    /**
     * 进度条圆弧总角度，过顶部中点为中轴线
     */
    public int sweepAngle = 240;

    public static final int colorWhite = Color.parseColor("#ffffff");

    /**
     * 阴影与黑色的背景色，现在无使用
     */
    static {
        Color.parseColor("#ff5894f0");
    }

    /**
     * 默认是白色
     */
    public int textColor;

    /**
     * 进度条所画的bounds，比实际view宽要小strokeWidth
     */
    public RectF arcBounds;
    public RectF innerBounds;

    public Path pointerPath;
    /**
     * View的实际中心点
     */
    public float centerX;
    public float centerY;


    public RectF textBounds;
    /**
     * Half of textBounds' width, truncated to int; getLabelPoint places label anchors at this
     * distance from textBounds' centre.
     */
    public int textRadius;

    // 公共的Paint
    public Paint arcPaint;
    public Paint textPaint;

    /**
     * No positions are passed to SweepGradient, so these two stops spread over the full circle and
     * the 240° arc covers only about two thirds of the fade.
     */
    public int[] gradientColors;
    /**
     * Kept so a later setCreditValue call or detaching can cancel the running animation.
     */
    public ValueAnimator animator;
    /**
     * 取左右和上下padding中较大的值，统一设为四边的padding
     */
    public int padding;
    /**
     * padding的浮点值
     */
    public float paddingPx;
    /**
     * 当前值
     */
    public float creditValue = 0;

    //最小值
    public int minValue = 0;

    //刻度两端的留白角度
    public int scaleInset = 1;
    /**
     * Read by index in onDraw: 0–3 on the left, 4 at the top, 5–8 on the right; valueToSweep
     * hardcodes the same numbers as breakpoints, so both must change together.
     */
    public String[] labels;

    /**
     * Returns the value already divided by 1024, and during an animation the current frame value,
     * not the target.
     */
    public double getCreditValue() {
        return creditValue;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the update listener from writing creditValue and invalidating after the view
        // leaves the window.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    public ValsaTorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Low-alpha white for labels the needle has not reached; onDraw switches textPaint to
        // opaque white for reached ones.
        textColor = Color.parseColor("#1affffff");
        gradientColors = new int[]{
                0x4bffffff, // 0%
                0xb3ffffff // 100%
        };

        labels = new String[]{"0", "1", "2", "5", "10", "25", "50", "75", "100"};
        initPaints();
    }

    public final void initPaints() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        strokeWidth = dpToPx(8);
        tickStrokeWidth = dpToPx(1);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeCap(Paint.Cap.BUTT);
        arcPaint.setColor(Color.WHITE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dpToPx(10));

        arcBounds = new RectF();
        innerBounds = new RectF();
        pointerPath = new Path();
        textBounds = new RectF();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The largest of the four paddings is applied to every side; e.g. paddings 4, 10, 6, 2 all
        // become 10.
        int width = Math.max(Math.max(getPaddingLeft(), getPaddingTop()),
                Math.max(getPaddingRight(), getPaddingBottom()));
        padding = width;
        setPadding(width, width, width, width);
        paddingPx = padding;
        // 文字顶部到基线的高度
        float textHeight = Math.abs(textPaint.getFontMetrics().top);
        int textMargin = dpToPx(10);
        int viewWidth = View.resolveSize(dpToPx(220), widthMeasureSpec);

        int radius = (viewWidth - padding * 2) / 2;


        // Height is 50dp less than width, trimming the bottom of the square where the arc leaves
        // its 120° gap.
        setMeasuredDimension(viewWidth, viewWidth - dpToPx(50));

        // Both coordinates use the width because the gauge is laid out in a width-by-width square;
        // at density 2 and 440px width the centre is (220, 220) in a 340px-tall view.
        centerX = centerY = getMeasuredWidth() / 2f;

        // Inset by half the stroke so the stroke's outer edge meets the padding; in that example,
        // with no padding and strokeWidth 16, the bounds run 8..432.
        arcBounds.set(paddingPx + strokeWidth / 2, paddingPx + strokeWidth / 2,
                getMeasuredWidth() - paddingPx - strokeWidth / 2,
                getMeasuredWidth() - paddingPx - strokeWidth / 2);

        innerBounds.set(paddingPx + strokeWidth, paddingPx + strokeWidth,
                getMeasuredWidth() - paddingPx - strokeWidth,
                getMeasuredWidth() - paddingPx - strokeWidth);

        arcPaint.setTextSize(spToPx(10));
        // The label circle sits 25dp inside the arc's centreline; in the example that is 58..382,
        // giving textRadius 162.
        textBounds.set(paddingPx + strokeWidth / 2 + dpToPx(25), paddingPx + strokeWidth / 2 + dpToPx(25),
                getMeasuredWidth() - paddingPx - strokeWidth / 2 - dpToPx(25),
                getMeasuredWidth() - paddingPx - strokeWidth / 2 - dpToPx(25));
        textRadius = (int) (textBounds.width() / 2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制渐变底色圆弧
        arcPaint.setColor(colorWhite);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        // The gradient is centred on the arc's centre, which is also the rotation pivot below.
        SweepGradient gradient = new SweepGradient(centerX, centerY,
                gradientColors, null);
        Matrix matrix = new Matrix();
        // SweepGradient starts at 3 o'clock and runs clockwise; rotating it to 149° puts the dim
        // stop just before the arc's start at 150°, so the arc brightens clockwise.
        matrix.setRotate(startAngle - 1, centerX, centerY);
        gradient.setLocalMatrix(matrix);
        arcPaint.setShader(gradient);

        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint);

        // 计算当前值对应的角度
        float valueAngle = valueToSweep((float) creditValue);
        // 238° remain after the 1° insets; allScale is 238 / 8 = 29 by integer division, so the
        // eight segments span 232°.
        int arcHeight = sweepAngle - 2 * scaleInset;
        arcPaint.setAlpha(255);
        arcPaint.setColor(colorWhite);
        arcPaint.setStrokeWidth(tickStrokeWidth);
        arcPaint.setShader(null);
        canvas.save();
        arcPaint.setStyle(Paint.Style.FILL);
        int allScale = arcHeight / 8;

        // Reached labels are white and the others keep the dim textColor.
        textPaint.setColor(valueAngle >= allScale * 4 + scaleInset ? Color.WHITE : textColor);
        //顶部刻度文字
        double startAngle = mirrorAngle(270);
        PointF pointF = getLabelPoint(startAngle,labels[4]);
        canvas.drawText(labels[4], pointF.x, pointF.y, textPaint);

        //左侧刻度文字
        for (int i = 0; i < 4; i++) {
            // i * 29 + 1 equals valueToSweep for labels 1, 2 and 5; e.g. "5" (i = 3) lights at 88.
            float trickValue = i * allScale +scaleInset;
            arcPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(valueAngle >= trickValue ? Color.WHITE : textColor);
            String text = labels[i];
            // Steps back from the top by whole segments: i = 0 gives 270 - 116 = 154, mirrored to
            // 206, near the arc's lower-left start.
            startAngle = 270 - (4 - i) * allScale;
            startAngle = mirrorAngle(startAngle);
            pointF = getLabelPoint(startAngle, text);
            canvas.drawText(text, pointF.x, pointF.y, textPaint);
        }
        canvas.restore();
        //右侧刻度文字
        canvas.save();
        // Thresholds start at the top label's segment, as valueToSweep places them.
        float sweepHalf = allScale * 4 + scaleInset;
        for (int i = 0; i < 4; i++) {
            // Incremented before use, so the thresholds are 146, 175, 204 and 233, equal to
            // valueToSweep of 25, 50, 75 and 100.
            sweepHalf += allScale;
            textPaint.setColor(valueAngle >= sweepHalf ? Color.WHITE : textColor);
            String text = labels[i + 5];
            startAngle = 270 + allScale * (i + 1);
            startAngle = mirrorAngle(startAngle);
            pointF = getLabelPoint(startAngle, text);
            canvas.drawText(text, pointF.x, pointF.y, textPaint);
        }
        canvas.restore();

        // 画指针
        canvas.save();
        // The needle path points straight up, so rotating by valueAngle - 120 maps 0 to the arc
        // start and 120 to the top; value 10 gives 117, a 3° counter-clockwise tilt.
        canvas.rotate(valueAngle - sweepAngle / 2f, centerX, centerY);
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setColor(Color.WHITE);
        pointerPath.reset();
        // A tapered needle from the centre up 63dp, 3dp wide at the tip and 8dp at the base, which
        // spans 6dp left to 2dp right of centre.
        pointerPath.moveTo(centerX, centerY - dpToPx(63));
        pointerPath.rLineTo(-dpToPx(3), 0);
        pointerPath.rLineTo(-dpToPx(3), dpToPx(63));
        pointerPath.rLineTo(dpToPx(8), 0);
        pointerPath.rLineTo(-dpToPx(3), -dpToPx(63));
        pointerPath.close();
        canvas.drawPath(pointerPath, arcPaint);
        arcPaint.setShader(null);
        canvas.restore();
    }

    /**
     * 镜像角度
     */
    public final double mirrorAngle(double angle) {
        return 360 - angle;
    }

    public final PointF getLabelPoint(double startAngle, String text) {
        //文案测量
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // 按角度所在象限计算文字在圆周上的位置
        PointF pointF;
        // Adding or subtracting |cos|·r by quadrant equals adding cos·r; sin·r is subtracted
        // because screen y grows downward. The vertical centre uses width/2 since textBounds is
        // square.
        if (startAngle <= 90 && startAngle >= 0) {
            pointF = new PointF(
                    textBounds.left + textBounds.width() / 2f + (float) Math.abs(Math.cos(Math.toRadians(startAngle)) * textRadius),
                    textBounds.top + (textBounds.width() / 2f) - (float) (Math.sin(Math.toRadians(startAngle)) * textRadius)
            );
        }
        // 1/4进度条位于未知象限
        else if (startAngle > 90 && startAngle <= 180) {
            pointF = new PointF(
                    textBounds.left + textBounds.width() / 2f - (float) Math.abs(Math.cos(Math.toRadians(startAngle)) * textRadius),
                    textBounds.top + (textBounds.width() / 2f) - (float) (Math.sin(Math.toRadians(startAngle)) * textRadius)
            );
        }
        // 2/4进度条位于未知象限
        else if (startAngle > 180 && startAngle <= 270) {
            pointF = new PointF(
                    textBounds.left + textBounds.width() / 2f - (float) Math.abs(Math.cos(Math.toRadians(startAngle)) * textRadius),
                    textBounds.top + (textBounds.width() / 2f) - (float) (Math.sin(Math.toRadians(startAngle)) * textRadius)
            );
        }
        // 3/4进度条位于未知象限
        else {
            pointF = new PointF(
                    textBounds.left + textBounds.width() / 2f + (float) Math.abs(Math.cos(Math.toRadians(startAngle)) * textRadius),
                    textBounds.top + (textBounds.width() / 2f) - (float) (Math.sin(Math.toRadians(startAngle)) * textRadius)
            );
        }
        // Lowers the baseline by the text height so glyphs hang below the circle point.
        pointF.y += bounds.height();
        return pointF;
    }


    public final float valueToSweep(float value) {
        // Zero and negatives put the needle at the arc start, before the 1° inset.
        if (value <= 0) {
            return 0;
        }
        int arcHeight = sweepAngle - 2 * scaleInset;
        int allScale = arcHeight / 8;
        // Each branch maps its label interval linearly onto one 29° segment; e.g. 30 lies in
        // 25..50 and gives 1 + 145 + 29 * 5/25 = 151.8.
        if (value <= 1) {
            return (float) (scaleInset + allScale * (value / 1.0));
        } else if (value <= 2) {
            return (float) (scaleInset + allScale + allScale * ((value - 1) / 1.0));
        } else if (value <= 5) {
            return (float) (scaleInset + allScale * 2 + allScale * ((value - 2) / 3.0));
        } else if (value <= 10) {
            return (float) (scaleInset + allScale * 3 + allScale * ((value - 5) / 5.0));
        } else if (value <= 25) {
            return (float) (scaleInset + allScale * 4 + allScale * ((value - 10) / 15.0));
        } else if (value <= 50) {
            return (float) (scaleInset + allScale * 5 + allScale * ((value - 25) / 25.0));
        } else if (value <= 75) {
            return (float) (scaleInset + allScale * 6 + allScale * ((value - 50) / 25.0));
        } else if (value <= 100) {
            return (float) (scaleInset + allScale * 7 + allScale * ((value - 75) / 25.0));
        }
        // Values above 100 clamp to the last segment end, 1 + 8 * 29 = 233, where "100" is.
        return scaleInset + allScale * 8;
    }

    public void setCreditValue(float creditValue) {
        float mLastCreditValue = this.creditValue;
        if (this.creditValue != creditValue) {
            // Inputs below minValue are dropped before scaling and leave any running animation
            // untouched.
            if (creditValue < minValue) {
                return;
            }
            /**
             * 信用分分值/1024=仪表值
             */
            creditValue /= 1024;
            // mLastCreditValue holds the live frame value, so after cancelling, the new animation
            // starts where the needle is; e.g. 51200 scales to 50 and the needle heads to 175°.
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            animator = ObjectAnimator.ofFloat(mLastCreditValue, creditValue).setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the value back and repaints, so onDraw reads the in-flight
                    // value.
                    ValsaTorView.this.creditValue = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }
    }

    /**
     * Creates the yyyy-MM-dd formatter once, keeps it in dateFormat, and prefixes today's date
     * with a fixed label.
     */
    private String getFormatTimeStr() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        }
        return String.format("评估时间:%s", dateFormat.format(new Date()));
    }

    public SimpleDateFormat dateFormat;

    public final int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Uses the system display metrics, not the view's context, and truncates; 1dp at density 1.5
     * gives 1px.
     */
    public final int dpToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sp, Resources.getSystem().getDisplayMetrics());
    }
}
