/*
 * Draws a handle icon on each point where two collage cells can be swapped, and finds which handle
 * a touch lands on. setCollageChangePointList replaces the points and redraws. onDraw centers the
 * icon on each point, turned 90 degrees for horizontal points. findNearestPoint returns the index
 * of the closest point within touchRadius and stores the touch-to-point offset in the given
 * CollagePoint. Drawing and hit-testing both read the same list.
 */
package com.almevio.module.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.View;

import com.almevio.camera.R;
import com.almevio.module.collage.bean.CollageChangePoint;
import com.almevio.module.collage.bean.CollagePoint;

import java.util.List;

import unnamed.ScreenUtils;

/**
 * description: 用于拼图交换的点的绘制和抓取
 */

public class CollageChangePointView extends View {

    // 感应半径
    private static final int touchRadius = ScreenUtils.dpToPx(20);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<CollageChangePoint> changePoints;
    private Bitmap slideBitmap;

    // 除2过后的滑动图片的宽和高
    private int bitmapHalfWidth;
    private int bitmapHalfHeight;

    public CollageChangePointView(@NonNull Context context) {
        super(context);
        paint.setColor(Color.YELLOW);
        slideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable
                .icon_collage_slide);
        // The half sizes are kept so that each draw can center the icon on its point with one
        // translate.
        bitmapHalfWidth = slideBitmap.getWidth()/2;
        bitmapHalfHeight = slideBitmap.getHeight()/2;
    }


    /**
     * 设置要绘制的交换点
     * @param pointList
     */
    public void setCollageChangePointList(List<CollageChangePoint> pointList) {
        // The list is kept as given, so later edits to it show up only after another invalidate.
        this.changePoints = pointList;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (changePoints != null && changePoints.size() > 0) {
            for (CollageChangePoint changePoint : changePoints) {
                canvas.save();
                // Moving to the point first makes the rotation turn around the point itself. The
                // half-size shift then happens in the rotated frame, so the icon stays centered in
                // either orientation. For example, a vertical point at (100, 50) with a 40 by 20
                // icon is drawn from (80, 40).
                canvas.translate(changePoint.x,changePoint.y);
                if (changePoint.orientation == CollageChangePoint
                        .Orientation.horizontal) {
                    canvas.rotate(90);
                    canvas.translate(-bitmapHalfWidth,-bitmapHalfHeight);
                } else {
                    canvas.translate(-bitmapHalfWidth,-bitmapHalfHeight);
                }
                canvas.drawBitmap(slideBitmap,0,0,paint);
                canvas.restore();
            }
        }
    }

    /**
     * 返回最符合点击事件的change point
     * @param downPoint 按下的点
     * @param slidePoint 封装好的pointDelta,传递出去之后自行操作
     * @return 符合要拖动的point,否则返回-1
     */
    public int findNearestPoint(Point downPoint, CollagePoint slidePoint) {

        if (downPoint == null || slidePoint== null) {
            return -1;
        }

        // Linear scan for the closest point. min starts at -1 to mark that nothing has been
        // measured yet, and the strict less-than keeps the earlier index on ties. With no points,
        // result stays -1, so the check below returns -1 even though min passes the radius test.
        int result = -1;
        float min = -1;
        if (changePoints != null && changePoints.size() > 0) {
            for (int i = 0; i < changePoints.size(); i++) {
                float distance = (float) Math.sqrt(Math.pow(Math.abs(
                        downPoint.x - changePoints.get(i).x),2) + Math.pow
                        (Math.abs(downPoint.y-changePoints.get(i).y),2));
                if (min == -1 || distance < min) {
                    min = distance;
                    result = i;
                }
            }
        }
        if (min <= touchRadius && result != -1){
            // The offset is point minus touch. A point at (200, 300) touched at (190, 310) gives
            // (10, -10), a distance of about 14.1 px, which is accepted when touchRadius is at
            // least that.
            slidePoint.setOffset(changePoints.get(result).x - downPoint
                    .x, changePoints.get(result).y-downPoint.y);
            return result;
        }
        return -1;
    }

}
