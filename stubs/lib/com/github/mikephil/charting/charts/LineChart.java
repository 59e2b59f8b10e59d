package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineChart, which Maven Central does not serve. It draws one data
 * set inside the viewport offsets, Y scaled to the data's range: the line in its colour and width
 * (straight or cubic), the fill below it, and each enabled Y axis's labels, axis line and grid
 * lines. It draws no X axis, description, legend, grid background, borders, circles or values;
 * those setters and touch, drag, scale and pinch zoom do nothing.
 */
public class LineChart extends View {
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final ComponentBase xAxis = new ComponentBase();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private LineData data;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;

    public LineChart(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public ComponentBase getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    /** Unzoomed, the visible range is all the data, which Y always spans. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
    }

    /** Pixels between the view's edges and the area the data is drawn in. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet().getEntries().isEmpty()) {
            return;
        }
        RectF content = new RectF(offsetLeft, offsetTop, getWidth() - offsetRight, getHeight() - offsetBottom);
        LineDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Entry entry : entries) {
            minX = Math.min(minX, entry.getX());
            maxX = Math.max(maxX, entry.getX());
            minY = Math.min(minY, entry.getY());
            maxY = Math.max(maxY, entry.getY());
        }
        float spanX = maxX > minX ? maxX - minX : 1f;
        float spanY = maxY > minY ? maxY - minY : 1f;
        int count = entries.size();
        float[] xs = new float[count];
        float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            xs[i] = content.left + (entries.get(i).getX() - minX) / spanX * content.width();
            ys[i] = content.bottom - (entries.get(i).getY() - minY) / spanY * content.height();
        }
        drawYAxis(canvas, axisLeft, content, content.left, Paint.Align.RIGHT, minY, spanY);
        drawYAxis(canvas, axisRight, content, content.right, Paint.Align.LEFT, minY, spanY);

        Path line = new Path();
        line.moveTo(xs[0], ys[0]);
        for (int i = 1; i < count; i++) {
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                // Control points follow the neighbours' slope, at an intensity of 0.2.
                int before = Math.max(i - 2, 0);
                int after = Math.min(i + 1, count - 1);
                line.cubicTo(xs[i - 1] + (xs[i] - xs[before]) * 0.2f, ys[i - 1] + (ys[i] - ys[before]) * 0.2f,
                        xs[i] - (xs[after] - xs[i - 1]) * 0.2f, ys[i] - (ys[after] - ys[i - 1]) * 0.2f, xs[i], ys[i]);
            } else {
                line.lineTo(xs[i], ys[i]);
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(xs[count - 1], content.bottom);
            fill.lineTo(xs[0], content.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * density);
        canvas.drawPath(line, paint);
    }

    /** Labels at the bottom, middle and top of the data's range, with their grid lines. */
    private void drawYAxis(Canvas canvas, YAxis axis, RectF content, float x, Paint.Align align, float minY, float spanY) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(density);
        paint.setTextSize(10f * density);
        paint.setTextAlign(align);
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(axis.getGridColor());
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
        for (int step = 0; step <= 2; step++) {
            float y = content.bottom - step / 2f * content.height();
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setColor(axis.getTextColor());
                canvas.drawText(String.format("%.2f", minY + step / 2f * spanY), x - 4f * density * (align == Paint.Align.RIGHT ? 1 : -1), y, paint);
            }
        }
    }
}
