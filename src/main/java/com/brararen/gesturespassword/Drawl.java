/*
 * Draws a gesture-password trail over a list of Point views and reports the result through
 * GestureCallBack. Pressing or moving onto a point highlights it and appends its num to a running
 * sequence. Joined segments are kept in lineList, and each move clears the off-screen bitmap and
 * repaints them before onDraw copies it out. Lifting the finger hands the sequence over or checks
 * it against the stored password, then resets highlights, lines and sequence.
 */
package com.brararen.gesturespassword;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawl 必须继承自View ，类似于画布
 *
 * */
public class Drawl extends View {
    private Paint paint; // 画笔
    private Bitmap bitmap;// 位图
    private Canvas canvas;// 画图

    private int mov_x; // 手指X坐标
    private int mov_y; // 手指Y坐标
    /**
     * Must be ordered so the first point is top-left and the last bottom-right, because getPointAt
     * takes its outer bounds from those two.
     */
    private List<Point> list;// 所有的视图集合

    private Point currentPoint; // 当前正在滑动的视图
    /**
     * Segments already joined point to point; kept so each move can wipe the canvas and redraw
     * them without the loose line to the finger.
     */
    private List<Pair<Point, Point>> lineList; // 线条集合

    private GestureCallBack callBack;
    /**
     * Nums of the points joined so far in touch order, e.g. points with nums 1, 5, 9 give "159";
     * replaced by an empty builder after each lift or cancel.
     */
    private StringBuilder passWordSb;
    private String passWord;

    public Drawl(Context context, List<Point> list, String passWord, GestureCallBack callBack) {
        super(context);
        int[] wh = ScreenUtils.getScreenDispaly(context);
        int screenWidth = wh[0];
        int screenHeight = wh[1];
        paint = new Paint(Paint.DITHER_FLAG);// 实例化

        bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);

        canvas = new Canvas();
        canvas.setBitmap(bitmap);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10F);
        paint.setColor(Color.rgb(53, 214, 247));
        paint.setAntiAlias(true);

        this.list = list;

        lineList = new ArrayList<Pair<Point, Point>>();
        this.callBack = callBack;
        passWordSb = new StringBuilder();
        this.passWord = passWord;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // 手指按下
            case MotionEvent.ACTION_DOWN: {
                mov_x = (int) event.getX();
                mov_y = (int) event.getY();
                // A press outside every point leaves currentPoint null, so the first point reached
                // while moving starts the trail instead.
                Point pointAt = getPointAt(mov_x, mov_y);

                currentPoint = pointAt;
                if (null != currentPoint) {
                    currentPoint.setHighLighted(true);
                    passWordSb.append(currentPoint.getNum());
                }
                invalidate();// 手动更新View

            }
            break;

            case MotionEvent.ACTION_MOVE: {
                // 清空画布上所有的线条
                clearScreenAndDrawList();

                Point pointAt = getPointAt((int) event.getX(), (int) event.getY());
                // 不用做处理
                if (null == currentPoint && null == pointAt) break;

                if (null == currentPoint) {
                    currentPoint = pointAt; // 将手指所在的点赋值给currentPoint
                    currentPoint.setHighLighted(true);// 给currentPoint高亮处理
                    passWordSb.append(currentPoint.getNum());
                }

                // 滑到了一个尚未高亮的新点，将其与当前点连线
                if (null != pointAt && !currentPoint.equals(pointAt)
                        && !pointAt.isHighLighted()) {
                    canvas.drawLine(currentPoint.getCenterX(),
                            currentPoint.getCenterY(), pointAt.getCenterX(),
                            pointAt.getCenterY(), paint);
                    // Highlighted points fail the test above, so a point already in the trail is
                    // not appended again when the finger passes back over it.
                    pointAt.setHighLighted(true); // 高亮之后需要记录存储起来
                    Pair pair = new Pair<Point, Point>(currentPoint, pointAt);
                    lineList.add(pair);
                    currentPoint = pointAt; // 之后将上一个位置的赋值给 落脚点
                    passWordSb.append(currentPoint.getNum());
                } else {
                    // 从当前点画线到手指位置
                    canvas.drawLine(currentPoint.getCenterX(),
                            currentPoint.getCenterY(), event.getX(), event.getY(),
                            paint);
                }

                invalidate();
            }
            break;

            // A cancelled gesture reports nothing: its sequence is emptied, then the lift's reset runs.
            case MotionEvent.ACTION_CANCEL:
                passWordSb = new StringBuilder();
            // 离开
            case MotionEvent.ACTION_UP: {
                // The length check stops a tap or drag that touched no point from triggering any
                // callback.
                if (null != passWordSb && passWordSb.length() > 0) {

                    // An empty stored password means the sequence is handed over as a new one
                    // rather than checked; otherwise an exact string match decides success or
                    // failure.
                    if (passWord.length() == 0) {
                        callBack.getPassword(passWordSb.toString());
                    } else {
                        if(passWord.equals(passWordSb.toString())){
                            callBack.checkedSuccess();
                        }else{
                            callBack.checkedFail();
                        }
                    }
                }

                // 手指离开的时候，将当前点中所有颜色重置、将所有的线条移除
                passWordSb = new StringBuilder();
                // Lines are dropped before the canvas is cleared, so clearScreenAndDrawList
                // redraws nothing and leaves the bitmap blank.
                lineList.clear();
                clearScreenAndDrawList();
                for (Point p : list) {
                    p.setHighLighted(false);
                }
                invalidate();
            }
            break;
            default:
                break;
        }

        // Returning true for every action, ACTION_DOWN included, keeps the view receiving the
        // later move and up events of the gesture.
        return true;
    }

    /**
     * 返回x,y这个坐标所在的视图，不在任何视图上时返回null
     */
    private Point getPointAt(int x, int y) {
        if (null != list && list.size() > 0) {
            Point firstPoint = list.get(0);
            Point lastPoint = list.get(list.size() - 1);

            int leftX = firstPoint.getLeftX();
            int rightX = lastPoint.getRightX();
            int topY = firstPoint.getTopY();
            int bottomY = lastPoint.getBottomY();

            if (x < leftX || x >= rightX || y < topY || y >= bottomY)
                return null;
        }

        for (Point point : list) {
            int leftX = point.getLeftX();
            int rightX = point.getRightX();

            // Bounds are half-open: with leftX 0 and rightX 100, x 100 misses this point and can
            // match the next one.
            if (x < leftX || x >= rightX) continue;

            int topY = point.getTopY();
            int bottomY = point.getBottomY();
            if (y < topY || y >= bottomY) continue;

            // 当前iv范围内
            return point;
        }

        return null;
    }

    /**
     * 清空画布上所有的线条 并且将lineList中所有的线条绘制上去
     */
    private void clearScreenAndDrawList() {
        // CLEAR mode sets every pixel to transparent, erasing the loose line to the finger left by
        // the previous move.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // 将所有的线条画上去
        for (Pair<Point, Point> p : lineList) {
            canvas.drawLine(p.first.getCenterX(), p.first.getCenterY(),
                    p.second.getCenterX(), p.second.getCenterY(), paint);
        }
    }

    /**
     * Implemented by the host to receive a newly recorded sequence or the outcome of a check; each
     * lift with a non-empty sequence calls exactly one of these.
     */
    public interface GestureCallBack {
        void getPassword(String password);
        void checkedSuccess();
        void checkedFail();
    }
}
