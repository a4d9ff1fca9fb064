/*
 * Draws a small circular progress gauge. The constructor reads size and colour attributes, derives
 * the ring radius, and builds the paints once. setProgress stores the progress, title and count
 * text and then posts a redraw. onDraw paints a shared ring bitmap from PremierMainFragment,
 * sweeps a gradient arc clockwise from 12 o'clock in proportion to mProgress out of mTotalProgress
 * (100), and centres the count below the title. The gradient is rebuilt lazily whenever the view's
 * size changes.
 */
package com.fenvomex.q4034.theme.premier;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.fenvomex.q4034.R;

public class PremierSmallSportTasksView extends View {
	private int mTotalProgress = 100;
	private int mProgress;
	private float mRadius;
	
	private float mRingRadius;
	private float mOuterRingRadius;
	private float mStrokeWidth;
	private float mOuterStrokeWidth;
	
	private String mCount;
	private String mTitle;
	
	private int mRingColor;
	private int mRingBgColor;
	private int mOuterRingColor;
	private int mDataTextColor;
	private int mDescTextColor;
	private Paint mRingPaint;
	private Paint mRingBgPaint;
	private Paint mOuterRingPaint;
	private Paint mDataTextPaint;
	private Paint mDescTextPaint;
	private float mTxtHeight;
	
	private float mTxtWidth;
	
	private int mXCenter;
	private int mYCenter;
	
	private SweepGradient mRingShader = null;

	public PremierSmallSportTasksView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
		initVariable();
	}
	
	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray typeArray = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.PremierSportTasksView, 0, 0);
		// If an attribute is missing, its default applies; the radius defaults to 80 and all
		// colours default to white.
		mRadius = typeArray.getDimension(R.styleable.PremierSportTasksView_smallRadius, 80f);
		mRingColor = typeArray.getColor(R.styleable.PremierSportTasksView_smallRingColor, Color.WHITE);
		mRingBgColor = typeArray.getColor(R.styleable.PremierSportTasksView_smallRingBgColor, Color.WHITE);
		mStrokeWidth = typeArray.getDimension(R.styleable.PremierSportTasksView_smallStrokeWidth, 5f);		
		mOuterRingColor = typeArray.getColor(R.styleable.PremierSportTasksView_smallOuterRingColor, Color.WHITE);		
		mOuterStrokeWidth = typeArray.getDimension(R.styleable.PremierSportTasksView_smallOuterStrokeWidth, 20f);
		mDataTextColor = typeArray.getColor(R.styleable.PremierSportTasksView_smallDataTextColor, Color.WHITE);
		mDescTextColor = typeArray.getColor(R.styleable.PremierSportTasksView_smallDescTextColor, Color.WHITE);
		
		// Placing the arc's centreline half a stroke outside mRadius puts the stroke's inner edge
		// on mRadius; with the defaults this is 80 + 5/2 = 82.5.
		mRingRadius = mRadius + mStrokeWidth / 2;
		mOuterRingRadius = mRadius + mOuterStrokeWidth / 2;
	}
	
	private void initVariable() {
		mRingBgPaint = new Paint();
		mRingBgPaint.setAntiAlias(true);
		mRingBgPaint.setColor(mRingBgColor);
		mRingBgPaint.setStyle(Paint.Style.STROKE);
		// The background ring paint uses the outer stroke width, not the progress stroke width.
		mRingBgPaint.setStrokeWidth(mOuterStrokeWidth);
		
		mRingPaint = new Paint();
		mRingPaint.setAntiAlias(true);
		mRingPaint.setColor(mRingColor);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);
		
		mOuterRingPaint = new Paint();
		mOuterRingPaint.setAntiAlias(true);
		mOuterRingPaint.setColor(mOuterRingColor);
		mOuterRingPaint.setStyle(Paint.Style.STROKE);
		mOuterRingPaint.setStrokeWidth(mOuterStrokeWidth);
		
		mDataTextPaint = new Paint();
		mDataTextPaint.setAntiAlias(true);
		mDataTextPaint.setStyle(Paint.Style.FILL);
		mDataTextPaint.setColor(mDataTextColor);
		// Text scales with the radius; the default radius of 80 gives a text size of about 34.3.
		mDataTextPaint.setTextSize(mRadius * 3.0f / 7);
		
		mDescTextPaint = new Paint();
		mDescTextPaint.setAntiAlias(true);
		mDescTextPaint.setStyle(Paint.Style.FILL);
		mDescTextPaint.setColor(mDescTextColor);
		mDescTextPaint.setTextSize(mRadius * 3.0f / 7);
		
		Paint.FontMetrics fm = mDataTextPaint.getFontMetrics();
        // Measured from the data paint and rounded up; both text paints have the same size, so
        // onDraw uses this one height for both lines.
        mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Clearing the shader forces onDraw to rebuild it around the new centre.
		mRingShader = null;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			mXCenter = getWidth() / 2;
			mYCenter = getHeight() / 2;
			
			// Gradient shader for the current progress ring
			if (null == mRingShader) {
				// SweepGradient starts at 3 o'clock, so the -90 degree rotation aligns the
				// white-to-colour blend with the arc's start at 12 o'clock.
				mRingShader = new SweepGradient(mXCenter, mYCenter, new int[] {
						Color.WHITE, mRingColor }, null);
				Matrix matrix = new Matrix();
				matrix.setRotate(-90, mXCenter, mYCenter);
				mRingShader.setLocalMatrix(matrix);
				mRingPaint.setShader(mRingShader);
			}
			
			// The shared bitmap is drawn at the top-left corner without scaling, so it has to be
			// sized to match this view.
			canvas.drawBitmap(PremierMainFragment.getSmallRingBmp(), 0, 0,
					PremierMainFragment.getRingBmpPaint());
			
			// A negative progress skips the arc and both text lines, leaving only the background
			// ring.
			if (mProgress >= 0) {
				RectF oval = new RectF();
				oval.left = mXCenter - mRingRadius;
				oval.top = mYCenter - mRingRadius;
				oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
				oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
				
				// The sweep is 360 × progress / 100; for example, progress 25 draws 90 degrees
				// clockwise from the top.
				canvas.drawArc(oval, -90.0f, 360.0f
						* ((float) mProgress / mTotalProgress), false,
						mRingPaint);

				// draw the count
				String txtStep = mCount;
				mTxtWidth = mDataTextPaint.measureText(txtStep, 0,
						txtStep.length());
				// The count's baseline sits one text height below the centre, and the title's
				// baseline sits a third of a text height above it.
				canvas.drawText(txtStep, mXCenter - mTxtWidth / 2, mYCenter
						+ mTxtHeight, mDataTextPaint);

				String txtStepTitle = mTitle;
				mTxtWidth = mDescTextPaint.measureText(txtStepTitle, 0,
						txtStepTitle.length());
				canvas.drawText(txtStepTitle, mXCenter - mTxtWidth / 2,
						mYCenter - mTxtHeight / 3.0f, mDescTextPaint);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * postInvalidate only queues a redraw, so this can also be called from a thread that is not
	 * the UI thread.
	 */
	public void setProgress(int progress, String title, String count) {
		mProgress = progress;
		mCount = count;
		mTitle = title;
		postInvalidate();
	}

}
