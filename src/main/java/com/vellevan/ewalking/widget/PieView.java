/*
 * Draws a round dial for today's steps. Three drawable layers are stretched over a centered
 * square, and an orange wedge drawn between the first two shows currentValue as a share of
 * maxValue. The step count and a title are then written on top. The bitmaps are decoded when the
 * view is built and are held until recycle is called.
 */
package com.vellevan.ewalking.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.vellevan.ewalking.R;

// 饼状图自定义控件
public class PieView extends View {
    /**
     * Background, ring and top-layer images, drawn in that order.
     */
    private Bitmap bmpBg, bmpBgQuan, bmpBgTop;
    private Paint paintBmp, paintShapeProgress, paintTxtTitle, paintTxtStep, paintDate;

    private int maxValue; // 步数进度最大值
    private int currentValue; // 当前步数

    public PieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PieView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Frees all three bitmaps. Drawing afterwards would use recycled bitmaps, so call this only
     * once the view is no longer shown.
     */
    public void recycle() {
        bmpBg.recycle();
        bmpBgQuan.recycle();
        bmpBgTop.recycle();
    }

    private void init(Context context) {
        bmpBg = BitmapFactory.decodeResource(getResources(), R.drawable.pie_bg);
        bmpBgQuan = BitmapFactory.decodeResource(getResources(), R.drawable.pie_quan);
        bmpBgTop = BitmapFactory.decodeResource(getResources(), R.drawable.pie_bg_top);

        paintBmp = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintShapeProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintShapeProgress.setColor(0xFFFF8000);
        paintShapeProgress.setStyle(Paint.Style.FILL);
        paintTxtTitle = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTxtTitle.setColor(0xFF85898E);
        paintTxtTitle.setTextAlign(Paint.Align.CENTER);
        paintTxtStep = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTxtStep.setColor(0xFF79C233);
        paintTxtStep.setTextAlign(Paint.Align.CENTER);
        setPaintDate(new Paint(Paint.ANTI_ALIAS_FLAG));
        getPaintDate().setColor(0xFF85898E);
        getPaintDate().setTextAlign(Paint.Align.CENTER);
    }

    /** 获取步数进度最大值 **/
    public int getMaxValue() {
        return maxValue;
    }

    /** 设置步数进度最大值 **/
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    /** 当前步数 **/
    public int getCurrentValue() {
        return currentValue;
    }

    /** 设置当前步数 **/
    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int swidth = Math.min(getWidth(), getHeight());
        // The dial takes 90% of the shorter side. For example, a 400x600 view gives a 360-pixel
        // square offset by 20 px horizontally and 120 px vertically.
        swidth = (int) (swidth * 0.9);

        int offsetX = (getWidth() - swidth) / 2;
        int offsetY = (getHeight() - swidth) / 2;

        // 图形绘制位置
        RectF contentRect = new RectF(offsetX, offsetY, offsetX + swidth, offsetY + swidth);

        // 先绘制外面的背景
        canvas.drawBitmap(bmpBg, new Rect(0, 0, bmpBg.getWidth(), bmpBg.getHeight()), contentRect, paintBmp);

        // The wedge is drawn only when both values are positive, which also keeps the division
        // away from zero. A count above maxValue is capped at a full circle.
        float progress = currentValue;
        if (maxValue > 0 && progress > 0) {
            if (progress > maxValue) {
                progress = maxValue;
            }
            // The sweep is the share of 360 degrees, so 5000 of 10000 steps gives 180. Starting at
            // -90 places the wedge at 12 o'clock, and it grows clockwise as a slice through the
            // center.
            float widthAngle = progress * 360 / maxValue;
            canvas.drawArc(contentRect, -90, widthAngle, true, paintShapeProgress);
        }

        // 绘制圈，必须要在扇形绘制之后进行
        canvas.drawBitmap(bmpBgQuan, new Rect(0, 0, bmpBgQuan.getWidth(), bmpBgQuan.getHeight()), contentRect, paintBmp);
        // 最外面绘制文字所在的背景
        canvas.drawBitmap(bmpBgTop, new Rect(0, 0, bmpBgTop.getWidth(), bmpBgTop.getHeight()), contentRect, paintBmp);

        String text = String.valueOf(currentValue);
        // 步数显示大小
        paintTxtStep.setTextSize(contentRect.width() / 5);
        Rect rect = new Rect();
        paintTxtStep.getTextBounds(text, 0, text.length(), rect);
        // Centered horizontally. Adding half the text bounds height lowers the baseline so the
        // digits sit on the vertical center.
        canvas.drawText(text, offsetX + contentRect.width() / 2, offsetY + (contentRect.height() / 2) + (rect.height() / 2), paintTxtStep);

        text = getContext().getString(R.string.today_step_count);
        // 步数标题大小
        paintTxtTitle.setTextSize(contentRect.width() / 13);
        rect = new Rect();
        paintTxtTitle.getTextBounds(text, 0, text.length(), rect);
        // The title baseline is placed at 30% of the dial height, above the count.
        canvas.drawText(text, offsetX + contentRect.width() / 2, offsetY + (contentRect.height() * 0.3f) + (rect.height() / 2), paintTxtTitle);
    }

    public Paint getPaintDate() {
        return paintDate;
    }

    public void setPaintDate(Paint paintDate) {
        this.paintDate = paintDate;
    }

}
