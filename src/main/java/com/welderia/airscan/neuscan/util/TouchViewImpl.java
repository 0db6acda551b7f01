/*
 * Draws an editable crop quadrilateral over a scanned image and lets the user drag its four
 * corners. The constructor takes the corners from the ScannedImage and its styling from an
 * optional props map. onDraw paints the edges, the dashed grid, the handles, a tint outside the
 * shape and an optional 2x magnifier, and it records each handle's touch area in rtCircle.
 * onTouchEvent hit-tests those areas, moves the chosen corner and writes the corners back through
 * setPoints.
 */
package com.welderia.airscan.neuscan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;
import java.util.Timer;

public class TouchViewImpl extends View implements TouchView {

  public static final int POINT_COUNT = 4;
  //the number of corner points for the crop shape.

  protected int RADIUS = 15;
  //base size unit for the crop point drawings.

  protected Point[] pt;
  //the current state of the crop points in the view. measured in pixels.

  protected Rect[] rtCircle;
  //the rectangles containing the drawings for the crop points in the view.

  protected Bitmap cropImage, selectedCropImageBitmap;
  //bitmap images for the user to customize look of crop point.

  protected Timer touchTimer;
  //the touch timer.

  protected boolean isZooming;
  //determines if the screen is being zoomed


  protected ScannedImage image;
  //the image this crop view is showing and manipulating

  protected Integer lineColor, haloColor, deselectColor;
  //colors for various items in this view.

  protected Bitmap zoomedImage;
  //the zoomed image

  protected float magnifyingGlassShowDelay;
  //the delay before the zoom magnification circle shows.

  protected Integer numberOfInnerLines;
  //the number of inner lines to draw seperating cropped areas.

  protected Paint paint;
  //a simple paint object to use when drawing occurs on canvas.

  protected Point topLeft, topRight, bottomLeft, bottomRight;
  //the crop corner points.

  protected Point touch;

  protected Boolean zoomEnabled;

  /**
   * Index into pt of the corner being dragged and drawn as selected; as an int field it starts at
   * 0, the top-left corner.
   */
  protected int selectedIndex;

  /**
   * Drags keep corners strictly between its left/top and its width/height; the tint rectangle and
   * the shader bitmap use its size.
   */
  Rect frame;

  Matrix matrix;

  /**
   * The image is scaled to the frame size so that bitmap pixels line up with the view pixels the
   * corner points use.
   */
  BitmapShader mShader;

  /**
   * Props keys must match exactly, and a value of the wrong type makes its cast throw
   * ClassCastException; a null map keeps every default.
   */
  public TouchViewImpl(ScannedImage image, Rect frame, Context context, Map<String, Object> props) {
    super(context);

    this.image = image;
    pt = new Point[POINT_COUNT];
    rtCircle = new Rect[POINT_COUNT];

    lineColor = Color.BLACK;
    System.out.println(lineColor);
    cropImage = null;
    selectedCropImageBitmap = null;
    haloColor = Color.BLACK;
    deselectColor = Color.argb(150, 0, 0, 0);
    zoomedImage = null;
    numberOfInnerLines = 4;
    zoomEnabled = false;

    if (props != null) {

      if (props.containsKey("line color")) {
        lineColor = (Integer) props.get("line color");
      }
      if (props.containsKey("crop point image")) {
        cropImage = (Bitmap) props.get("crop point image");
      }
      if (props.containsKey("selected point image")) {
        selectedCropImageBitmap = (Bitmap) props.get("selected point image");
      }
      if (props.containsKey("point halo color")) {
        haloColor = (Integer) props.get("point halo color");
      }
      if (props.containsKey("deselected portion color")) {
        deselectColor = (Integer) props.get("deselected portion color");
      }
      if (props.containsKey("zoomed point image")) {
        zoomedImage = (Bitmap) props.get("zoomed point image");
      }
      if (props.containsKey("number of crop lines")) {
        numberOfInnerLines = (Integer) props.get("number of crop lines");
      }
      if (props.containsKey("zoom enabled")) {
        zoomEnabled = (Boolean) props.get("zoom enabled");
      }
    }

    // Slots run top-left, top-right, bottom-right, bottom-left, a clockwise order that lets onDraw
    // trace the edges with (i + 1) % 4.
    pt[0] = this.image.getTopLeftPoint();
    pt[1] = this.image.getTopRightPoint();
    pt[3] = this.image.getBottomLeftPoint();
    pt[2] = this.image.getBottomRightPoint();

    this.frame = frame;

    paint = new Paint();
    matrix = new Matrix();

    mShader = new BitmapShader(Bitmap.createScaledBitmap(image.getImage(), frame.width(),frame.height(),false),
      Shader.TileMode.CLAMP,
      Shader.TileMode.CLAMP);
    paint.setShader(mShader);

    setPoints();

    //make the background transparent.
    this.setBackgroundColor(0);
  }

  /**
   * Caches the slots in the named fields and hands the same Point objects back to the image,
   * mapping slot 2 to bottom-right and slot 3 to bottom-left.
   */
  private void setPoints() {

    topLeft = pt[0];
    topRight = pt[1];
    bottomRight = pt[2];
    bottomLeft = pt[3];

    image.setTopLeftPoint(pt[0]);
    image.setTopRightPoint(pt[1]);
    image.setBottomLeftPoint(pt[3]);
    image.setBottomRightPoint(pt[2]);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    switch (event.getAction()) {
      // Press: a corner is selected when its handle area contains the touch, and with overlapping
      // areas the highest index wins. The areas come from onDraw, so the view must have drawn at
      // least once.
      case MotionEvent.ACTION_DOWN:
        isZooming = true;

        touch = new Point((int) event.getX(), (int) event.getY());

        for (int i = 0; i < pt.length; ++i) {

          Rect temp = rtCircle[i];
          if (temp.contains(touch.x, touch.y)) {
            selectedIndex = i;
            invalidate();
          }
        }
        break;

      case MotionEvent.ACTION_UP:
        setPoints();
        isZooming = false;
        invalidate();
        break;

      default:
        if (selectedIndex < 0) {
          return false;
        }
        isZooming = true;

        Point pos = new Point((int) event.getX(), (int) event.getY());
        // The abs and sign flips give the current position minus the last one: going from
        // (100,100) to (110,95) gives x = 10, y = -5.
        float x = Math.abs(touch.x - pos.x);
        float y = Math.abs(touch.y - pos.y);
        if (touch.x > pos.x) {
          x = -x;
        }
        if (touch.y > pos.y) {
          y = -y;
        }

        touch = pos;
        // pos is the stored corner object, so the updates below change that Point, and the image's
        // copy of it, in place.
        pos = pt[selectedIndex];

        // Each axis moves only if the result stays inside the frame, so a corner can still slide
        // along an edge.
        if (pos.x + x > frame.left && pos.x + x < frame.width()) {
          pos.x += x;
        }
        if (pos.y + y > frame.top && pos.y + y < frame.height()) {
          pos.y += y;
        }
        pt[selectedIndex] = pos;
        setPoints();
        invalidate();
        break;
    }
    return true;

  }


  @Override
  protected void onDraw(Canvas canvas) {

    // Left on, the image shader would fill every shape, so it is cleared here and restored only
    // for the magnifier.
    paint.setShader(null);

    paint.setStrokeJoin(Paint.Join.BEVEL);
    paint.setStrokeCap(Paint.Cap.SQUARE);
    paint.setAntiAlias(true);


    // w and h pairs are the vertical and horizontal extents of the left, right, bottom and top
    // edges; each extent divided by numberOfInnerLines + 1 gives the grid step along that edge.
    float w1 = pt[3].y - pt[0].y;
    float h1 = pt[3].x - pt[0].x;

    float swx = w1 / (numberOfInnerLines + 1);

    float w2 = pt[2].y - pt[1].y;
    float h2 = pt[2].x - pt[1].x;

    float swx2 = w2 / (numberOfInnerLines + 1);


    float w4 = pt[2].y - pt[3].y;
    float h4 = pt[2].x - pt[3].x;

    float swx4 = h4 / (numberOfInnerLines + 1);
    float hSize4 = swx4;


    float w3 = pt[1].y - pt[0].y;
    float h3 = pt[1].x - pt[0].x;

    float swx3 = h3 / (numberOfInnerLines + 1);
    float hSize3 = swx3;

    Path wallpath = new Path();
    wallpath.moveTo(pt[0].x, pt[0].y);

    for (int i = 0; i < POINT_COUNT; i++) {
      int next_ix = (i + 1) % POINT_COUNT;

      paint.setColor(lineColor);
      paint.setStyle(Paint.Style.FILL_AND_STROKE);
      paint.setStrokeWidth(3);


      wallpath.lineTo(pt[next_ix].x, pt[next_ix].y);


      canvas.drawLine(pt[i].x, (float) (pt[i].y), pt[next_ix].x, (float) (pt[next_ix].y), paint);

      paint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 50));
      paint.setStrokeWidth(2);

      // Left-to-right grid lines at equal vertical steps, shifted along each edge's slope h/w:
      // with 4 lines and a left edge from (0,0) to (0,500), swx is 100 and the lines start at y =
      // 100, 200, 300, 400.
      if (i == 0) {
        for (int j = 0; j < numberOfInnerLines; j++) {
          canvas.drawLine(pt[i].x + ((j + 1) * swx * h1 / w1), pt[i].y + ((j + 1) * swx), pt[next_ix].x + ((j + 1) * swx2 * h2 / w2), pt[next_ix].y + ((j + 1) * swx2), paint);
        }
      }
      // Top-to-bottom grid lines that step left from the right-hand corners: with 4 lines and a
      // top edge from (0,0) to (500,0), the step is 100 and the lines start at x = 400, 300, 200,
      // 100.
      if (i == 1) {
        for (int j = 0; j < numberOfInnerLines; j++) {

          canvas.drawLine(pt[i].x - ((j + 1) * hSize3), pt[i].y - ((j + 1) * hSize3 * w3 / h3), pt[next_ix].x - ((j + 1) * hSize4), pt[next_ix].y - ((j + 1) * hSize4 * w4 / h4), paint);
        }
      }

      // Only the inner lines are dashed.
      paint.setPathEffect(null);
      paint.setColor(haloColor);
      paint.setStyle(Paint.Style.FILL);

      if (i == selectedIndex) {
        paint.setColor(Color.BLACK);
        rtCircle[i] = new Rect(pt[i].x - (RADIUS * 4), pt[i].y - (RADIUS * 4), pt[i].x - (RADIUS * 4) + RADIUS * 8, pt[i].y - (RADIUS * 4) + RADIUS * 8);
        if (selectedCropImageBitmap != null) {
          canvas.drawBitmap(selectedCropImageBitmap, null, rtCircle[i], paint);
        }
        // This wider 12 × RADIUS square (180 px when RADIUS is 15) replaces the 120 px bitmap
        // square and is what onTouchEvent hit-tests.
        rtCircle[i] = new Rect(pt[i].x - (RADIUS * 6), pt[i].y - (RADIUS * 6), pt[i].x - (RADIUS * 6) + RADIUS * 12, pt[i].y - (RADIUS * 6) + RADIUS * 12);

      } else {
        // An unselected handle draws its bitmap at 8 × RADIUS, then a halo circle of radius 6 ×
        // RADIUS over it; only the selected handle skips the halo.
        rtCircle[i] = new Rect(pt[i].x - (RADIUS * 4), pt[i].y - (RADIUS * 4), pt[i].x - (RADIUS * 4) + RADIUS * 8, pt[i].y - (RADIUS * 4) + RADIUS * 8);
        paint.setColor(Color.BLACK);
        if (cropImage != null) {
          canvas.drawBitmap(cropImage, null, rtCircle[i], paint);
        }
        paint.setColor(haloColor);
        rtCircle[i] = new Rect(pt[i].x - (RADIUS * 6), pt[i].y - (RADIUS * 6), pt[i].x - (RADIUS * 6) + RADIUS * 12, pt[i].y - (RADIUS * 6) + RADIUS * 12);

        canvas.drawCircle(rtCircle[i].centerX(), rtCircle[i].centerY(), rtCircle[i].width() / 2, paint);
      }


    }


    // The frame rectangle is added to the quad path with EVEN_ODD fill, so only the area outside
    // the crop shape is tinted with deselectColor.
    wallpath.close();


    wallpath.moveTo(0, 0);

    wallpath.lineTo(frame.width(), 0);

    wallpath.lineTo(frame.width(), frame.height());

    wallpath.lineTo(0, frame.height());

    wallpath.close();


    paint.setStyle(Paint.Style.FILL);
    wallpath.setFillType(Path.FillType.EVEN_ODD);

    paint.setColor(deselectColor);

    canvas.drawPath(wallpath, paint);

    paint.setColor(Color.BLACK);

    // The lens sits at the top-left unless the selected corner lies in the top-left quadrant, in
    // which case it moves to the bottom-left.
    Point zoomPos = pt[selectedIndex];
    int left = 100;
    int top = 100;
    if (zoomPos.x < getWidth() / 2 && zoomPos.y < getHeight() / 2) {
      top = getHeight() - 100;
    }
    int right = left;
    int bottom = top;

    double w = (100);
    double h = (100);
    left -= w;
    top -= h;
    right += w;
    bottom += h;

    // After the ±100 box, width and height hold the lens centre rather than sizes: (100, 100), or
    // (100, getHeight() - 100) when the lens is at the bottom.
    int width = right + left;
    int height = bottom + top;

    width = width / 2;
    height = height / 2;
    if (isZooming && zoomEnabled) {

      paint.setShader(mShader);

      matrix.reset();

      // Scaling by 2 about 2 × zoomPos − centre puts image point zoomPos at the lens centre:
      // corner (300,800) with centre (100,100) gives pivot (500,1500), and 600 − 500 = 100, 1600 −
      // 1500 = 100.
      int compX = (zoomPos.x - width), compY = (zoomPos.y - height);

      matrix.postScale(2, 2, (float) (zoomPos.x + (compX)), (float) (zoomPos.y + (compY)));


      paint.getShader().setLocalMatrix(matrix);

      if (zoomedImage != null) {
        canvas.drawCircle(left + 100, top + 100, 100, paint);
        Rect tempRect = new Rect(left, top, right, bottom);
        canvas.drawBitmap(zoomedImage, null, tempRect, paint);
      } else {
        // The lens sits on the corner itself, so the zoom centers there.
        matrix.setScale(2, 2, zoomPos.x, zoomPos.y);
        paint.getShader().setLocalMatrix(matrix);
        canvas.drawCircle(zoomPos.x, zoomPos.y, 100, paint);
      }
    }


  }

  public void setColor(int color) {

    paint.setColor(color);
  }

  public void wrapView() {
    invalidate();
  }

  public ScannedImage getImage() {
    return image;
  }
  

}
