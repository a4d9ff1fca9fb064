/*
 * Draws into an offscreen ARGB bitmap sized by the constructor arguments, and onDraw copies that
 * bitmap onto the view. The constructor prepares a fill paint, a black text paint sized to half
 * the height, and a copy of the battery drawable scaled to 58 by 40 pixels. drawRect paints the
 * battery image, a fill bar and a percentage label onto the shared bitmap, while drawLine and
 * drawTriangle draw fixed shapes onto it. Every draw method returns that same bitmap, and earlier
 * drawings stay on it.
 */
package com.fenvomex.q4034.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import com.fenvomex.q4034.R;

public class DrawCG extends View {
	
	private Paint paint;
    private Bitmap mBitmap;
    private Canvas canv;
    private int mXCenter;
	private int mYCenter;
	private int mWidth = 0;//宽度
    private Bitmap dstbmp;
    private Bitmap bmp;
    private Matrix matrix;
    private Paint mTextPaint;
	public DrawCG(Context context, int width, int height) {
		super(context);
		//实例画笔的类
        paint=new Paint();
        paint.setColor(this.getResources().getColor(R.color.battery_full_color));
      //打开抗锯齿
        paint.setAntiAlias(true);
        //设置画笔的风格，填充
        paint.setStyle(Paint.Style.FILL);
        
        // All drawing goes into this bitmap through canv rather than onto the view's own canvas,
        // and onDraw shows it.
        mBitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canv=new Canvas(mBitmap);
        mXCenter = width / 2;
		mYCenter = height / 2;
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setARGB(255, 0, 0, 0);
		mTextPaint.setTextSize(height/2);
		
		// 获得图片资源
		bmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.battery);
		// 指定 生成的bitmap 的高和宽
		int newHeight = 40;
		int newWidth = 58;
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		// These factors map the source image to 58 by 40; for example, a 116 by 80 source gives
		// 0.5 on both axes.
		float scaleWidth = ((float) newWidth) / bmpWidth;
		float scaleHeight = ((float) newHeight) / bmpHeight;
		 matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		 dstbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);
	} 
	@Override 
	protected void onDraw(Canvas canvas) {
	    //直接将生成的bitmap画到view上
	    canvas.drawBitmap(mBitmap, 0, 0, null);
	}
	public Bitmap drawLine() { 
	    //直接用canv进行画
	    canv.drawLine(200, 50, 600, 50, paint); 
	   return mBitmap;
	}
	
	public Bitmap drawTriangle(){
		Path path=new Path();
		path.moveTo(300,600);
		path.lineTo(600, 200);
		path.lineTo(900, 600);
		path.lineTo(300, 600);
		canv.drawPath(path, paint);
		return mBitmap;
	}
	
	public Bitmap drawRect (double dProgress){
		// 此画法传入图片参数，
		canv.drawBitmap(dstbmp, 0, 0, paint);
		
		// The bar grows from x 6 by up to 39 pixels in proportion to dProgress, where 1 fills it.
		// For example, 0.5 gives (int) 19.5 = 19, so the rect runs from x 6 to 25 between y 8 and
		// 30.
		int nWidth = (int) (39 * dProgress);
		canv.drawRect(new Rect(6,8,nWidth+6,30), paint);
		// The cast truncates the percentage, so 0.555 is shown as "55%".
		String txtProgress = (int) (dProgress * 100) + "%";
		float mTxtWidth = mTextPaint.measureText(txtProgress, 0,
				txtProgress.length());
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		int mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
		// Subtracting half the measured width centres the text horizontally on the bitmap. The
		// baseline sits a quarter of the text height below the vertical centre, which roughly
		// centres the glyphs vertically.
		canv.drawText(txtProgress, mXCenter - mTxtWidth / 2, mYCenter
				+ mTxtHeight / 4, mTextPaint);
		 return mBitmap;
	}
	
	
}
