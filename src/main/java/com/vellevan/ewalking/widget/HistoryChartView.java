/*
 * Draws a step-history chart with a ten-row grid scaled to maxValue and a day grid with MM/dd
 * labels from leftDateEdge to rightDateEdge. It also draws a horizontal line at the user's step
 * goal, and dots and polylines for wristband and manual step counts taken from userDatas. Callers
 * set both edge dates, may call setMaxValue, fill the list returned by getUserDatas and pick which
 * series to show. onDraw then turns each yyyy-MM-dd date into a day offset from the left edge and
 * each step count into a height. It scales both using the view size stored by onSizeChanged.
 */
package com.vellevan.ewalking.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.UserSettings;
import com.vellevan.ewalking.model.UserInfo;
import com.vellevan.ewalking.model.net.SportsCalendarResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import totem.util.DensityUtil;
import totem.util.LogUtil;

/**
 * 历史记录图表表格
 */
public class HistoryChartView extends View {
    private Paint paintGridHorizontalLine;
    private Paint paintGridVerticalLine;
    private Paint paintTextVertical;
    private Paint paintTextHorizontal;
    // 最大值
    private int maxValue = 20000;
    // 宽度
    private int width;
    // 高度
    private int height;
    // 文字最大宽度
    private int maxTextWidth;
    /**
     * Parses the yyyy-MM-dd strings used for both edges and for every record.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    // 一天的毫秒数
    private final long DAY_MILLISECONDS = 24 * 60 * 60 * 1000L;
    // 左边界日期距原始时间的天数
    private long leftEdgeDayCount = 0;

    private Paint paintPolylineDst;
    /**
     * 目标步数
     */
    private int targetSteps = 0;

    // 步数（手环记录）
    private Paint paintPolylineDevice;
    // 步数（手动记录）
    private Paint paintPolylineHand;

    /**
     * Records to plot. Points are joined in list order, so entries are expected in ascending date
     * order.
     */
    private List<SportsCalendarResponse.UserData> userDatas = new ArrayList<SportsCalendarResponse.UserData>();

    /**
     * Leftmost date shown, as yyyy-MM-dd. While it is null, onDraw draws nothing.
     */
    private String leftDateEdge;

    /**
     * Rightmost date shown, as yyyy-MM-dd. Together with leftDateEdge it sets how many day columns
     * the x axis has.
     */
    private String rightDateEdge;

    /**
     * The toggles for the wristband and manual series only take effect on the next draw, because
     * their setters do not request one.
     */
    private boolean showDeviceData = true;

    private boolean showHandData = true;

    public HistoryChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public HistoryChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HistoryChartView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Reads the step goal once from the shared user info. measureMaxTextWidth has to run after
     * initPaints because it uses paintTextVertical.
     */
    private void init(Context context) {
        UserSettings.getInstance();
        UserInfo userInfo = Constants.userInfo;
        targetSteps = userInfo.getGoal();
        initPaints(context);
        measureMaxTextWidth();
    }

    /**
     * 测量最大值的文字宽度，用于定位左边留白
     */
    private void measureMaxTextWidth() {
        // With the default 20000, this measures the text "20000" at the 12 dp label size. onDraw
        // reserves that width, plus 4% of the view width, as the left margin.
        String text = String.valueOf(maxValue);
        Rect rect = new Rect();
        paintTextVertical.getTextBounds(text, 0, text.length(), rect);
        maxTextWidth = rect.width();
    }

    private void initPaints(Context context) {
        // 横向线
        paintGridHorizontalLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintGridHorizontalLine.setStyle(Paint.Style.STROKE);
        paintGridHorizontalLine.setStrokeWidth(1);
        paintGridHorizontalLine.setColor(0xFFE0E0E0);

        // 竖向线
        paintGridVerticalLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintGridVerticalLine.setStyle(Paint.Style.STROKE);
        paintGridVerticalLine.setStrokeWidth(1);
        paintGridVerticalLine.setColor(0xFFA6A6A6);

        // 垂直文字
        paintTextVertical = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTextVertical.setStyle(Paint.Style.FILL);
        paintTextVertical.setStrokeWidth(2);
        paintTextVertical.setColor(0xFFACB7D1);
        // The size is 12 dp converted to pixels, so labels scale with screen density.
        paintTextVertical.setTextSize(DensityUtil.dip2px(context, 12));
        paintTextVertical.setTextAlign(Paint.Align.RIGHT);
        // 水平文字
        paintTextHorizontal = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTextHorizontal.setStyle(Paint.Style.FILL);
        paintTextHorizontal.setStrokeWidth(2);
        paintTextHorizontal.setColor(0xFFACB7D1);
        paintTextHorizontal.setTextSize(DensityUtil.dip2px(context, 12));
        paintTextHorizontal.setTextAlign(Paint.Align.CENTER);

        // 目标步数
        paintPolylineDst = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintPolylineDst.setStyle(Paint.Style.STROKE);
        paintPolylineDst.setStrokeWidth(1);
        paintPolylineDst.setColor(0xFFC800D5);
        // 手环记录
        paintPolylineDevice = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintPolylineDevice.setStyle(Paint.Style.STROKE);
        paintPolylineDevice.setStrokeWidth(1);
        paintPolylineDevice.setColor(0xFFFB1201);
        // 手工记录
        paintPolylineHand = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintPolylineHand.setStyle(Paint.Style.STROKE);
        paintPolylineHand.setStrokeWidth(1);
        paintPolylineHand.setColor(0xFF2C95F0);
    }

    public void reset() {

    }

    /**
     * Returns the live list rather than a copy, so adding records to it is how data reaches the
     * chart.
     */
    public List<SportsCalendarResponse.UserData> getUserDatas() {
        return userDatas;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public String getLeftDateEdge() {
        return leftDateEdge;
    }

    public void setLeftDateEdge(String leftDateEdge) {
        LogUtil.d("setLeftDateEdge:" + leftDateEdge);
        this.leftDateEdge = leftDateEdge;
        // Caches the edge as a day number, so each later getDaysToLeftEdge needs only one parse
        // and a subtraction.
        leftEdgeDayCount = getDaysToOrginal(leftDateEdge);
    }

    public String getRightDateEdge() {
        return rightDateEdge;
    }

    public void setRightDateEdge(String rightDateEdge) {
        this.rightDateEdge = rightDateEdge;
    }

    public void setMaxValue(int maxValue) {
        // 向上取整到1000的倍数
        int left = maxValue % 1000;
        if (left != 0) {
            maxValue = maxValue + (1000 - left);
        }
        this.maxValue = maxValue;
        measureMaxTextWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (leftDateEdge == null) {
            return;
        }

        // 主要绘制区域的坐标左边及长宽
        int offsetX = (int) (maxTextWidth + width * 0.04f);
        // 底部留出10%的空间给日期文字
        int offsetY = (int) (height * 0.1f);
        // The plot width is what remains after the left margin. The plot height is 85% of the
        // view, leaving 10% below for dates and 5% above.
        int sizeX = (int) (width - maxTextWidth - width * 0.04f);
        int sizeY = (int) (height * 0.85f);

        // 网格大小
        int gridWidth = (int) (sizeX / 4.25f);
        // Ten equal rows, so with maxValue 20000 each row stands for 2000 steps.
        int gridHeight = sizeY / 10;
        // 每步数的像素距离
        float valuePiexles = sizeY * 1.0f / maxValue;
        // 每个网格显示的文字数值
        float gridHeightValue = maxValue * 1.0f / 10;

        // 有多少日
        int count = getDaysToLeftEdge(rightDateEdge);
        // 如果被4整除，那么多加2天
        if (count % 4 == 0) {
            // count is the day span between the two edges, and a span divisible by 4 is widened by
            // 2. For example, edges 8 days apart give count 10, so a day is sizeX/10 wide, and
            // with day = 10/4 = 2 lines and dates appear at i = 0, 2, 4, 6, 8 and 10. Equal edges
            // give 0, which becomes 2, so dayPiexles never divides by zero.
            count += 2;
        }
        // 1天的像素宽度
        float dayPiexles = sizeX * 1.0f / count;

        int startX = offsetX;
        int stopX = offsetX + sizeX;
        int startY = offsetY;
        int stopY = startY;
        // 绘制水平网格，和文字
        for (int i = 0; i <= 10; i++) {
            // Canvas y grows downward, so each chart y is flipped as height minus y to put zero
            // steps at the bottom.
            canvas.drawLine(startX, height - startY, stopX, height - stopY, paintGridHorizontalLine);
            // 绘制左边文字
            int text = (int) (i * gridHeightValue);
            String textString = String.valueOf(text);
            Rect rect = new Rect();
            paintTextVertical.getTextBounds(textString, 0, textString.length(), rect);
            // Labels are right-aligned at 80% of the left margin and moved down by half their
            // height so they center on the grid line.
            canvas.drawText(textString, (int) (startX * 0.8f), (height - startY) + rect.height() / 2, paintTextVertical);
            startY += gridHeight;
            stopY = startY;
        }
        // 绘制垂直网格
        startX = offsetX;
        stopX = startX;
        startY = offsetY;
        stopY = offsetY + sizeY;
        // 每隔多少天绘制一条竖线
        int day = Math.max(1, count / 4);
        Calendar calendar = Calendar.getInstance();
        try {
            // Starts at the left edge. A parse failure is only printed, which leaves the calendar
            // at the current time.
            calendar.setTime(dateFormat.parse(leftDateEdge));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
        for (int i = 0; i <= count; i++) {
            if (i % day == 0) {
                canvas.drawLine(startX, height - startY, stopX, height - stopY, paintGridVerticalLine);
                // 绘制日期文字
                calendar.add(Calendar.DAY_OF_YEAR, i);
                // The calendar is moved i days forward only to format this label and is moved back
                // right after, so the next column still counts from the left edge.
                String date = dateFormat.format(calendar.getTime());
                calendar.add(Calendar.DAY_OF_YEAR, -i);
                Rect rect = new Rect();
                paintTextHorizontal.getTextBounds(date, 0, date.length(), rect);
                // Dates sit under the plot's bottom line, 1.5 text heights below it.
                canvas.drawText(date, startX, (height - offsetY) + rect.height() * 1.5f, paintTextHorizontal);
            }
            startX += dayPiexles;
            stopX = startX;
        }
        // 绘制目标线
        float y = offsetY + targetSteps * valuePiexles;
        // The goal line uses the same steps-to-pixels scale as the data, so a goal above maxValue
        // lands above the plot area.
        canvas.drawLine(offsetX, height - y, offsetX + sizeX, height - y, paintPolylineDst);

        int size = userDatas.size();
        LogUtil.d("userDataSize = " + size);
        String fitstX = null;
        String lastX = null;

        // 步数（手环记录）
        List<Point> pointList = new ArrayList<Point>();

        // 步数（手工记录）
        List<Point> pointList2 = new ArrayList<Point>();

        // 需要绘制图形
        for (int i = 0; i < size; i++) {
            SportsCalendarResponse.UserData userData = userDatas.get(i);
            // 数据的日期大于等于左边界
            if (userData.getDate().compareTo(leftDateEdge) >= 0) {
                int x = (int) (offsetX + getDaysToLeftEdge(userData.getDate()) * dayPiexles);
                int y1 = (int) (height - (offsetY + userData.getDayRecord().getDevice() * valuePiexles));
                int y2 = (int) (height - (offsetY + userData.getDayRecord().getHand() * valuePiexles));
                // A value far above the top is pinned at 10% of the view height above the view's
                // top edge.
                int temp = (int) (-height * 0.1f);
                if (y1 < temp) {
                    y1 = temp;
                }
                if (y2 < temp) {
                    y2 = temp;
                }
                // The two series paints are shared between dots and lines, so their style is set
                // to FILL here and reset to STROKE before each path is drawn.
                paintPolylineDevice.setStyle(Paint.Style.FILL);
                paintPolylineHand.setStyle(Paint.Style.FILL);
                if (showDeviceData) {
                    canvas.drawCircle(x, y1, width * 0.008f, paintPolylineDevice);
                }
                if (showHandData) {
                    canvas.drawCircle(x, y2, width * 0.008f, paintPolylineHand);
                }

                // Points are collected even when a series is hidden, so both lists hold one entry
                // per in-range record.
                Point point = new Point();
                point.set(x, y1);
                pointList.add(point);

                Point point2 = new Point();
                point2.set(x, y2);
                pointList2.add(point2);

                // fitstX keeps the date of the first in-range record. lastX is set only from the
                // second record onward, so it stays null when there is just one.
                if (fitstX != null) {
                    lastX = userData.getDate();
                } else {
                    fitstX = userData.getDate();
                }
            }
        }
        // 需要扩展点，
        if (!leftDateEdge.equals(fitstX)) {
            Point point = new Point(offsetX, height - offsetY);
            pointList.add(0, point);
            Point point2 = new Point(offsetX, height - offsetY);
            pointList2.add(0, point2);
        }

        if (!rightDateEdge.equals(lastX)) {
            Point point = new Point(offsetX + sizeX, height - offsetY);
            pointList.add(point);
            Point point2 = new Point(offsetX + sizeX, height - offsetY);
            pointList2.add(point2);
        }
        if (showDeviceData) {
            Path pathTemp = new Path();
            // The first point starts the path and each later point adds a straight segment, so the
            // result is a polyline in list order.
            for (int i = 0; i < pointList.size(); i++) {
                Point point = pointList.get(i);
                if (i == 0) {
                    pathTemp.moveTo(point.x, point.y);
                } else {
                    pathTemp.lineTo(point.x, point.y);
                }
            }
            paintPolylineDevice.setStyle(Paint.Style.STROKE);
            canvas.drawPath(pathTemp, paintPolylineDevice);
        }

        // 绘制手工记录图像
        if (showHandData) {
            Path pathTemp2 = new Path();
            for (int i = 0; i < pointList2.size(); i++) {
                Point point = pointList2.get(i);
                if (i == 0) {
                    pathTemp2.moveTo(point.x, point.y);
                } else {
                    pathTemp2.lineTo(point.x, point.y);
                }
            }
            paintPolylineHand.setStyle(Paint.Style.STROKE);
            canvas.drawPath(pathTemp2, paintPolylineHand);
        }
    }

    /**
     * 获取距离左边多少天
     */
    private int getDaysToLeftEdge(String date) {
        // The result is the difference of two day numbers, so the left edge itself gives 0.
        return (int) (getDaysToOrginal(date) - leftEdgeDayCount);
    }

    /**
     * 获取距离原始时间多少天
     */
    private long getDaysToOrginal(String date) {
        try {
            // The date is parsed in the default time zone. Dividing its epoch milliseconds by
            // 86,400,000 gives a whole day number, and only differences between such numbers are
            // used.
            Date parsedDate = dateFormat.parse(date);
            long milliseconds = parsedDate.getTime();
            return milliseconds / DAY_MILLISECONDS;
        } catch (ParseException e) {
            e.printStackTrace();
            // 不应该出现转换失败
            throw new RuntimeException("错误的日期格式");
        }
    }

    public boolean isShowDeviceData() {
        return showDeviceData;
    }

    public void setShowDeviceData(boolean showDeviceData) {
        this.showDeviceData = showDeviceData;
    }

    public boolean isShowHandData() {
        return showHandData;
    }

    public void setShowHandData(boolean showHandData) {
        this.showHandData = showHandData;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored for onDraw, which lays everything out as fractions of these. Both are 0 until the
        // first layout.
        width = w;
        height = h;
    }
}
