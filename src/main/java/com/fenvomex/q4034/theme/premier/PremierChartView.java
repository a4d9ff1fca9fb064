/*
 * Custom View that draws a combined daily chart from a ChartEntity, with one column per entry of
 * wList across the width. Sport bars for steps and calories sit above a horizontal center line,
 * and sleep bars for deep, light and awake sleep sit below it. The constructor builds every paint
 * from color resources and converts the entity's dip sizes to pixels once. onDraw then calls
 * drawAxis, which paints the center line, background bands, column markers, labels and goal texts,
 * and then drawChart, which paints the bars on top. Both methods compute the same column width
 * from the canvas width, the startX margins and wSize, and share totalHeight and zPadding for the
 * vertical split.
 */
package com.fenvomex.q4034.theme.premier;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.fenvomex.q4034.R;
import com.fenvomex.q4034.utils.SleepHistoryItem;
import com.fenvomex.q4034.utils.SportHistoryItem;
import com.fenvomex.q4034.widget.ChartEntity;
import com.fenvomex.q4034.widget.DeviceInfo;

public class PremierChartView extends View
{
    /**
     * Data for one chart: column keys (wList), labels (hList), sport and sleep maps keyed by those
     * column keys, label and band intervals, and the goals.
     */
    private ChartEntity entity;

    private Paint paint;
    private Paint paint2;
    private Paint xLinePaint;

    private Paint xPointPaint;
    private Paint xPointInnerPaint;

    private Paint textRunningStepsPaint;
    private Paint chartRunningStepsPaint;
    private Paint textRunningCaloriesPaint;
    private Paint chartRunningCaloriesPaint;

    private Paint chartSleepDeepPaint;
    private Paint chartSleepLightPaint;
    private Paint chartSleepAwakePaint;

    private Paint mPointPaint;

    /**
     * Pixel sizes converted in the constructor from the entity's dip values. startX is the left
     * and right margin, and zPadding is the gap kept on each side of the center line.
     */
    private int zWith = 0;
    private int zPadding = 0;
    private int startX = 0;
    /**
     * Full drawing height in pixels; the top half holds sport data and the bottom half holds sleep
     * data.
     */
    private int totalHeight = 0;
    private int lineHeight = 0;
    private int zHeight = 0;

    private int wSize = 0;
    private int hSize = 0;

    public PremierChartView(Context context, ChartEntity entity)
    {
        super(context);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.sport_second_axis_x_data_chart_bg_light));
        paint.setStrokeWidth(2f);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(DeviceInfo.DipToPixels(getContext(), 14));

        paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setColor(getResources().getColor(R.color.sport_second_axis_x_data_chart_bg_dark));
        paint2.setStrokeWidth(2f);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setTextSize(DeviceInfo.DipToPixels(getContext(), 14));

        xLinePaint = new Paint();
        xLinePaint.setAntiAlias(true);
        xLinePaint.setColor(getResources().getColor(R.color.sport_second_axis_x_data_chart_goal_line));
        xLinePaint.setStrokeWidth(2f);
        xLinePaint.setStyle(Paint.Style.FILL);

        xPointPaint = new Paint();
        xPointPaint.setAntiAlias(true);
        xPointPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_point_green));
        xPointPaint.setStyle(Paint.Style.FILL);

        xPointInnerPaint = new Paint();
        xPointInnerPaint.setAntiAlias(true);
        xPointInnerPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_point_white));
        xPointInnerPaint.setStyle(Paint.Style.FILL);

        textRunningStepsPaint = new Paint();
        textRunningStepsPaint.setAntiAlias(true);
        textRunningStepsPaint.setColor(getResources().getColor(R.color.sport_second_axis_x_data_chart_running_activity));
        textRunningStepsPaint.setStrokeWidth(2f);
        textRunningStepsPaint.setStyle(Paint.Style.FILL);
        textRunningStepsPaint.setTextSize(DeviceInfo.DipToPixels(getContext(), 14));

        chartRunningStepsPaint = new Paint();
        chartRunningStepsPaint.setAntiAlias(true);
        chartRunningStepsPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_running_activity));
        chartRunningStepsPaint.setStyle(Paint.Style.FILL);

        textRunningCaloriesPaint = new Paint();
        textRunningCaloriesPaint.setAntiAlias(true);
        textRunningCaloriesPaint.setColor(getResources().getColor(R.color.sport_second_axis_x_data_chart_running_calories));
        textRunningCaloriesPaint.setStrokeWidth(2f);
        textRunningCaloriesPaint.setStyle(Paint.Style.FILL);
        textRunningCaloriesPaint.setTextSize(DeviceInfo.DipToPixels(getContext(), 14));

        chartRunningCaloriesPaint = new Paint();
        chartRunningCaloriesPaint.setAntiAlias(true);
        chartRunningCaloriesPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_running_calories));
        chartRunningCaloriesPaint.setStyle(Paint.Style.FILL);

        chartSleepDeepPaint = new Paint();
        chartSleepDeepPaint.setAntiAlias(true);
        chartSleepDeepPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_sleep_deep));
        chartSleepDeepPaint.setStyle(Paint.Style.FILL);

        chartSleepLightPaint = new Paint();
        chartSleepLightPaint.setAntiAlias(true);
        chartSleepLightPaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_sleep_light));
        chartSleepLightPaint.setStyle(Paint.Style.FILL);

        chartSleepAwakePaint = new Paint();
        chartSleepAwakePaint.setAntiAlias(true);
        chartSleepAwakePaint.setColor(context.getResources().getColor(R.color.sport_second_axis_x_data_chart_sleep_awake));
        chartSleepAwakePaint.setStyle(Paint.Style.FILL);


        mPointPaint = new Paint();
        mPointPaint.setAntiAlias(true);
        mPointPaint.setColor(context.getResources().getColor(R.color.sport_chart_line_gz));
        mPointPaint.setStyle(Paint.Style.FILL);

        this.entity = entity;
        zWith = DeviceInfo.DipToPixels(getContext(), entity.row_weight);
        zPadding = DeviceInfo.DipToPixels(getContext(), entity.padding_weight);
        startX = DeviceInfo.DipToPixels(getContext(), entity.startX);
        zHeight = DeviceInfo.DipToPixels(getContext(), entity.row_height);

        totalHeight = DeviceInfo.DipToPixels(getContext(), entity.row_height);
        lineHeight = DeviceInfo.DipToPixels(getContext(), entity.row_height * (entity.hList.size() - 1) + entity.row_weight);

        // Column count, which is 0 when the list is absent or empty; hSize counts the labels the
        // same way.
        wSize = (entity == null || entity.wList == null || entity.wList.size() <= 0) ? 0 : entity.wList.size();
        hSize = (entity == null || entity.hList == null || entity.hList.size() <= 0) ? 0 : entity.hList.size();
    }

    /**
     * Sums each character's width rounded up, so the result can exceed the measured width of the
     * whole string. For widths 6.2 and 7.1 it returns 7 + 8 = 15. A null or empty string gives 0.
     */
    public static int getTextWidth(Paint paint, String str)
    {
        int iRet = 0;
        if (str != null && str.length() > 0)
        {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++)
            {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    public void drawAxis(Canvas canvas)
    {
        // Integer width of one column: the space between the two startX margins is split into
        // wSize - 1 gaps, so the first column starts at startX and the last sits at the right
        // margin. For a 1080 pixel canvas, startX 60 and 7 columns, widthp = 960 / 6 = 160.
        int widthp = (canvas.getWidth() - startX * 2) / (wSize - 1);
        canvas.drawLine(startX, (totalHeight / 2), canvas.getWidth() - startX, (totalHeight / 2), paint);

        Rect rect = new Rect();
        // The bounds of "a" serve as the font height used to center labels on the center line.
        paint.getTextBounds("a", 0, 1, rect);
        int fFontHeight = rect.height();

        if (entity != null && entity.wList.size() > 0)
        {
            for (int i = 0; i < wSize; i++)
            {
                int x = startX + i * widthp;
                int y  = totalHeight / 2;
                int nChartHeight = totalHeight / 2;

                if (entity != null && entity.hList != null)
                {
                    // hList holds one comma-separated entry per column, so it needs at least wSize
                    // entries; only the part before the first comma is drawn.
                    String wVal = entity.hList.get(i);
                    String[] wArray = wVal.split(",");

                    // A label appears every entity.scale columns. The first label ends one "a"
                    // width to the left of startX, and each later label starts one "a" width to
                    // the right of its column.
                    if (i % entity.scale == 0)
                    {
                        if (i == 0)
                        {
                            float textX = startX - getTextWidth(paint, wArray[0]) - getTextWidth(paint, "a");
                            float textY = fFontHeight / 2 + y;
                            canvas.drawText(wArray[0], textX, textY, paint);
                        }
                        else
                        {
                            float textX = getTextWidth(paint, "a") + x;
                            float textY = fFontHeight / 2 + y;
                            canvas.drawText(wArray[0], textX, textY, paint);
                        }
                    }

                    // Every scale2-th column gets a band above and below the center line, each
                    // stopping zPadding short of it. It also gets a marker ring: a radius 8 circle
                    // with a radius 6 inner circle drawn over it.
                    if (i % entity.scale2 == 0)
                    {
                        RectF oval_up = new RectF();
                        RectF oval_down = new RectF();

                        oval_up.left = x;
                        oval_up.top = 0;
                        oval_up.right = oval_up.left + widthp;
                        oval_up.bottom = oval_up.top + nChartHeight - zPadding;

                        oval_down.left = x;
                        oval_down.top = nChartHeight + zPadding;
                        oval_down.right = oval_down.left + widthp;
                        oval_down.bottom = nChartHeight * 2;

                        // The last column starts at the right margin, so a band there would run
                        // past it; it gets only the marker. The paint follows the parity of i, so
                        // with scale2 of 2 only even columns reach this point and every band uses
                        // paint.
                        if (i < wSize - 1)
                        {
                            if (i % 2 == 0)
                            {
                                canvas.drawRect(oval_up, paint);
                                canvas.drawRect(oval_down, paint);
                            }
                            else
                            {
                                canvas.drawRect(oval_up, paint2);
                                canvas.drawRect(oval_down, paint2);
                            }
                        }

                        canvas.drawCircle(x, totalHeight / 2, 8, xPointPaint);
                        canvas.drawCircle(x, totalHeight / 2, 6, xPointInnerPaint);
                    }
                }
            }

            //draw goal
            String goal_text = getResources().getString(R.string.premier_daily_running_sport_goal);
            int running_goal_height = 0;
            // Goal labels end zPadding to the left of startX, and goal values start at the right
            // margin, x = width - startX. The step goal sits 1.5 font heights from the top and the
            // calorie goal 3 font heights from the top.
            float textX = startX - zPadding - getTextWidth(paint, goal_text);
            float textY = fFontHeight * 3 / 2 + running_goal_height;
            canvas.drawText(goal_text, textX, textY, paint);

            goal_text = String.valueOf(entity.goalStep);
            textX = canvas.getWidth() - startX;
            textY = fFontHeight * 3 / 2 + running_goal_height;
            canvas.drawText(goal_text, textX, textY, textRunningStepsPaint);

            goal_text = String.valueOf(entity.goalCalorie);
            textX = canvas.getWidth() - startX;
            textY = fFontHeight * 3 + running_goal_height;
            canvas.drawText(goal_text, textX, textY, textRunningCaloriesPaint);

            goal_text = getResources().getString(R.string.premier_daily_running_sleep_advise);
            // The sleep goal row sits half a font height above the bottom of the drawing height.
            int sleep_goal_height = totalHeight;
            textX = startX - zPadding - getTextWidth(paint, goal_text);
            textY = sleep_goal_height - fFontHeight / 2;
            canvas.drawText(goal_text, textX, textY, paint);

            // goalSleep is shown as hours with zero minutes, two digits each, so 8 gives "08:00".
            goal_text = String.format("%1$02d:%2$02d",entity.goalSleep, 0);
            textX = canvas.getWidth() - startX;
            textY = sleep_goal_height - fFontHeight / 2;
            canvas.drawText(goal_text, textX, textY, paint);
        }
    }

    public void drawChart(Canvas canvas)
    {
        // These are the bottom edge of the sport area and the top edge of the sleep area, each
        // zPadding away from the center line.
        int nUpChartHeight = totalHeight / 2 - zPadding;
        int nDownChartHeight = totalHeight / 2 + zPadding;

        int widthp = (canvas.getWidth() - startX * 2)/ (wSize - 1);
        canvas.drawLine(startX, (totalHeight / 2), canvas.getWidth() - startX, (totalHeight / 2), paint);

        if (entity != null && entity.wList.size() > 0)
        {
            for (int i = 0; i < wSize; i++)
            {
                String wListItem = entity.wList.get(i);
                // Each wList key needs an entry in map, because the sport values are read
                // unconditionally. A key missing from mapSleep only skips that column's sleep
                // bars.
                SportHistoryItem nMapValue = entity.map.get(wListItem);
                SleepHistoryItem sleepHistoryItem = entity.mapSleep.get(wListItem);

                //step
                RectF oval_up = new RectF();
                float x = startX + i * widthp;
                // The step value is read as a percentage of the sport area height. With
                // nUpChartHeight 200 and a step value of 50, y = 200 - 50 * 200 / 100 = 100, so
                // the bar runs from 100 down to 200, half the area. Steps fill the left half of
                // the column, and calories fill the right half on the same scale.
                float y = nUpChartHeight - nMapValue.getStep() * nUpChartHeight / 100;
                oval_up.left = x;
                oval_up.top = y;
                oval_up.right = oval_up.left + widthp / 2;
                oval_up.bottom = nUpChartHeight;
                canvas.drawRect(oval_up, chartRunningStepsPaint);

                //calorie
                y = nUpChartHeight - nMapValue.getCalorie() * nUpChartHeight / 100;
                oval_up.left = x + widthp / 2;
                oval_up.top = y;
                oval_up.right = oval_up.left + widthp / 2;
                oval_up.bottom = nUpChartHeight;
                canvas.drawRect(oval_up, chartRunningCaloriesPaint);

                //sleep
                RectF oval_down = new RectF();
                x = startX + i * widthp;
                if (sleepHistoryItem != null)
                {
                    //deep
                    y = nDownChartHeight + sleepHistoryItem.getmDeep() * (totalHeight - nDownChartHeight) / (entity.goalSleep * 60 * 60);
                    oval_down.left = x;
                    oval_down.top = nDownChartHeight;
                    oval_down.right = oval_down.left + widthp / 3;
                    oval_down.bottom = y;
                    canvas.drawRect(oval_down, chartSleepDeepPaint);

                    //light
                    y = nDownChartHeight + sleepHistoryItem.getmLight() * (totalHeight - nDownChartHeight) / (entity.goalSleep * 60 * 60);
                    oval_down.left = x + widthp / 3;
                    oval_down.top = nDownChartHeight;
                    oval_down.right = oval_down.left + widthp / 3;
                    oval_down.bottom = y;
                    canvas.drawRect(oval_down, chartSleepLightPaint);

                    //awake
                    y = nDownChartHeight + sleepHistoryItem.getmAwake() * (totalHeight - nDownChartHeight) / (entity.goalSleep * 60 * 60);
                    oval_down.left = x + widthp * 2 / 3;
                    oval_down.top = nDownChartHeight;
                    oval_down.right = oval_down.left + widthp / 3;
                    oval_down.bottom = y;
                    canvas.drawRect(oval_down, chartSleepAwakePaint);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize;
        int heightSize;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // MeasureSpec.getSize only masks off the mode bits, so for an ordinary pixel count it
        // returns totalHeight unchanged and the parent's height spec is not used. The width is
        // taken from the parent spec as given.
        heightSize = MeasureSpec.getSize(totalHeight);

        // This replaces the dimensions set by super.onMeasure.
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // The axis is drawn first so that the bars from drawChart land over the background bands.
        drawAxis(canvas);
        drawChart(canvas);
    }
}
