/*
 * Custom view that draws one white rounded rectangle outline, 5 px thick, anchored by percentages
 * of the width and height given to its constructor.
 */
package com.evterio.helpers.viewcomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class DrawView extends View {
  RectF rectF;
  Paint paint = new Paint();
  Rect rect = new Rect();
  int height, width;

    public DrawView(Context context, int width, int height) {
    super(context);
    this.width = width;
    this.height = height;
  }

  @Override public void onDraw(Canvas canvas) {
    paint.setColor(Color.WHITE);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(5);
    
    // Integer math: width 100 and height 200 give a box from (20, 150) to (105, 203) with corner
    // radius 10, slightly past the given size.
    int deviceHeight = height*75/100;
    int deviceWidth = width*20/100; 
    rect.set(deviceWidth, deviceHeight,width+5, height+3);
    rectF = new RectF(rect);
    canvas.drawRoundRect(rectF, 10,10, paint);
  }
}
