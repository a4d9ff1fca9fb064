/*
 * Draws a circular progress dashboard. It lays down a ring bitmap background and four item tiles
 * at the top, left, bottom and right edges, with one tile highlighted. Running and sleep icons sit
 * in the top and bottom tiles, a progress arc is drawn around the centre, and centred text changes
 * with the selected item. Sizes and colours come from XML attributes read once in the constructor,
 * which then builds the paints from them. Bitmaps and their paint come from static getters on
 * PremierMainFragment on every draw. setProgress stores step data and requests a redraw;
 * setModeInfo and setmSelectMode only store values that the next draw picks up.
 */
package com.fenvomex.q4034.theme.premier;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.fenvomex.q4034.R;

/**
 * Main Activity View , graph ,ect
 */
public class PremierSportTasksView extends View {

    private int mXCenter;
    private int mYCenter;

    /**
     * Base radius from the radius attribute. Both derived radii below add half of a stroke width
     * to it.
     */
    private float mRadius;
    /**
     * Radius of the progress arc's oval: mRadius plus half the arc stroke. With the defaults 80
     * and 5 it is 82.5 px.
     */
    private float mRingRadius;
    private float mOuterRingRadius;
    private float mStrokeWidth;
    private float mOuterStrokeWidth;
    private float mMargin;

    /**
     * Denominator for the arc sweep. A progress of 25 gives 360 * 25 / 100 = 90 degrees.
     */
    private int mTotalProgress = 100;

    /**
     * Text set by setProgress and shown only when mSelectMode is 1. A null value skips that row.
     */
    private String mTitle;
    private String mCount;
    private String mCalories;
    private String mCaloriesTitle;
    private String mSubTitle;
    private String mPurposeCount;

    /**
     * Text set by setModeInfo and shown when mSelectMode is 2, 3 or 4. mModeAction is drawn only
     * for 2 and 3.
     */
    private String mModeTitle;
    private String mModeData;
    private String mModeState;
    private String mModeAction;
    /**
     * When true, the sleep ring bitmap replaces the normal one as the background.
     */
    private boolean mModeIsSleep;

    /**
     * Shared by setProgress and setModeInfo, so it holds whichever value was set last. A negative
     * value hides the arc and all centre text.
     */
    private int mProgress;
    private int mRingColor;
    private int mRingBgColor;
    private int mOuterRingColor;
    private Paint mOuterRingPaint;
    private Paint mRingPaint;
    private Paint mRingBgPaint;
    private Paint mLargeTextPaint;
    private Paint mMiddleTextPaint;
    private Paint mSmallTextPaint;
    /**
     * mTxtHeight is the large font's line height and is the vertical unit for every text row.
     * mTxtWidth is scratch space, overwritten by each measurement just before it centres that
     * string.
     */
    private float mTxtHeight, mTxtWidth;
    private int mDataTextColor;
    private int mDescTextColor;
    private float mTextLargeSize, mTextMiddleSize, mTextSmallSize;

    /**
     * Built lazily in onDraw and dropped in onSizeChanged, so it is rebuilt for the current centre
     * after each size change.
     */
    private SweepGradient mRingShader = null;

    // mSelectMode = 1: top item selected, 2: left item, 3: right item, 4: bottom item.
    private int mSelectMode = 1;


    /**
     * Only this two-argument constructor exists, so the view is created by layout inflation.
     * initAttrs must run first, because initVariable copies the colours and sizes it reads into
     * the paints.
     */
    public PremierSportTasksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        initVariable();
    }

    /**
     * Stores the values without calling invalidate, so they appear on the next draw. The mProgress
     * parameter overwrites the same progress field that setProgress uses.
     */
    public void setModeInfo(int mProgress, String mTitle, String mData, String mState, String mAction, boolean isSleep) {
        this.mProgress = mProgress;
        this.mModeTitle = mTitle;
        this.mModeData = mData;
        this.mModeState = mState;
        this.mModeAction = mAction;
        this.mModeIsSleep = isSleep;
    }

    public int getmSelectMode() {
        return mSelectMode;
    }

    /**
     * Takes 1 to 4 as described on the field; any other value makes onDraw skip the tiles and the
     * centre text. No redraw is requested here.
     */
    public void setmSelectMode(int mSelectMode) {
        this.mSelectMode = mSelectMode;
    }

    /**
     * Dimension defaults such as 80 and 20 act as raw pixels, because getDimension returns pixels
     * and applies no density to a default. The array is recycled once every value has been copied
     * to a field, and the radii are then derived from those fields.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typeArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.PremierSportTasksView, 0, 0);

        mRadius = typeArray.getDimension(R.styleable.PremierSportTasksView_radius, 80);
        mRingColor = typeArray.getColor(R.styleable.PremierSportTasksView_ringColor, Color.WHITE);
        mRingBgColor = typeArray.getColor(R.styleable.PremierSportTasksView_ringBgColor, Color.WHITE);
        mStrokeWidth = typeArray.getDimension(R.styleable.PremierSportTasksView_strokeWidth, 5);
        mOuterRingColor = typeArray.getColor(R.styleable.PremierSportTasksView_outerRingColor, Color.WHITE);
        mOuterStrokeWidth = typeArray.getDimension(R.styleable.PremierSportTasksView_outerStrokeWidth, 20);
        mDataTextColor = typeArray.getColor(R.styleable.PremierSportTasksView_dataTextColor, Color.WHITE);
        mDescTextColor = typeArray.getColor(R.styleable.PremierSportTasksView_descTextColor, Color.WHITE);
        mMargin = typeArray.getDimension(R.styleable.PremierSportTasksView_margin, 20);
        mTextLargeSize = typeArray.getDimension(R.styleable.PremierSportTasksView_textLargeSize, 20);
        mTextMiddleSize = typeArray.getDimension(R.styleable.PremierSportTasksView_textMiddleSize, 20);
        mTextSmallSize = typeArray.getDimension(R.styleable.PremierSportTasksView_textSmallSize, 20);
        typeArray.recycle();
        mRingRadius = mRadius + mStrokeWidth / 2;
        mOuterRingRadius = mRadius + mOuterStrokeWidth / 2;
    }

    /**
     * Creates one Paint per role, so onDraw allocates none of them. The colours and sizes must
     * already have been set by initAttrs.
     */
    private void initVariable() {
        mRingBgPaint = new Paint();
        mRingBgPaint.setAntiAlias(true);
        mRingBgPaint.setColor(mRingBgColor);
        mRingBgPaint.setStyle(Paint.Style.STROKE);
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

        mLargeTextPaint = new Paint();
        mLargeTextPaint.setAntiAlias(true);
        mLargeTextPaint.setStyle(Paint.Style.FILL);
        mLargeTextPaint.setColor(mDataTextColor);
        mLargeTextPaint.setTextSize(mTextLargeSize);

        mMiddleTextPaint = new Paint();
        mMiddleTextPaint.setAntiAlias(true);
        mMiddleTextPaint.setStyle(Paint.Style.FILL);
        mMiddleTextPaint.setColor(mDescTextColor);
        mMiddleTextPaint.setTextSize(mTextMiddleSize);

        mSmallTextPaint = new Paint();
        mSmallTextPaint.setAntiAlias(true);
        mSmallTextPaint.setStyle(Paint.Style.FILL);
        mSmallTextPaint.setColor(mDescTextColor);
        mSmallTextPaint.setTextSize(mTextSmallSize);

        // Only the large paint's metrics are measured, so the middle and small text rows are also
        // spaced by the large font's height, rounded up to whole pixels.
        Paint.FontMetrics fm = mLargeTextPaint.getFontMetrics();
        mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clearing the shader forces onDraw to rebuild the gradient around the new centre.
        mRingShader = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre is recomputed on every draw from the current size. For a 400 by 400 view it
        // is (200, 200).
        int nWidth = getWidth();
        int nHeight = getHeight();

        mXCenter = nWidth / 2;
        mYCenter = nHeight / 2;


        // The gradient is built on the first draw after each size change, around the centre at
        // that time.
        if (mRingShader == null) {
            // A SweepGradient starts at the 3 o'clock position. Rotating its matrix by -90 degrees
            // about the centre moves the white start to 12 o'clock, where the arc also begins, so
            // the colour runs from white towards green as progress grows.
            mRingShader = new SweepGradient(mXCenter, mYCenter, new int[]{Color.WHITE, Color.GREEN}, null);
            Matrix matrix = new Matrix();
            matrix.setRotate(-90, mXCenter, mYCenter);
            mRingShader.setLocalMatrix(matrix);
            mRingPaint.setShader(mRingShader);
        }

        // draw background
        Bitmap itemBmp = PremierMainFragment.getMainItemSelectedBmp();
        // The selected-tile bitmap's size positions all four tiles and both icons. It stays 0 by 0
        // when that bitmap is missing.
        int nItemBgWidth = 0;
        int nItemBgHeight = 0;
        if (itemBmp != null) {
            nItemBgWidth = itemBmp.getWidth();
            nItemBgHeight = itemBmp.getHeight();
        }
        // The ring background is offset by half a tile in each direction. With a 120 by 80 tile it
        // is drawn at (60, 40). The halves use integer division before conversion to float.
        float                xStartPos = nItemBgWidth / 2;
        float                yStartPos = nItemBgHeight / 2;
        Bitmap                bmp = PremierMainFragment.getRingBmp();
        // Only the normal ring bitmap's height is read here. The text layout for modes 2 to 4 uses
        // it even when the sleep bitmap is drawn instead.
        int nBgImgHeight = 0;
        int nBgImgWidth = 0;
        if (bmp != null) {
            nBgImgWidth = bmp.getWidth();
            nBgImgHeight = bmp.getHeight();
        }

        {
            // draw background bitmap
            RectF oval = new RectF();
            // Both branches draw at the same offset; only the bitmap differs.
            if(mModeIsSleep){
                bmp = PremierMainFragment.getRingSleepBmp();
                if (bmp != null) {
                    canvas.drawBitmap(bmp, xStartPos, yStartPos, PremierMainFragment.getRingBmpPaint());
                }
            }else{
                if (bmp != null) {
                    canvas.drawBitmap(bmp, xStartPos, yStartPos, PremierMainFragment.getRingBmpPaint());
                }
            }
            // Each branch draws the four tiles at fixed spots: top centre at (cx - w/2, 0), left
            // at (0, cy - h/2), bottom centre at (cx - w/2, height - h) and right at (width - w,
            // cy - h/2). Only the tile matching mSelectMode uses the selected bitmap.
            if (mSelectMode == 1) {
                // draw selected item background
                canvas.drawBitmap(PremierMainFragment.getMainItemSelectedBmp(), mXCenter - nItemBgWidth / 2, 0, PremierMainFragment.getRingBmpPaint());
                canvas.drawBitmap(PremierMainFragment.getMainItemNormalBmp(), 0, mYCenter - nItemBgHeight / 2, PremierMainFragment.getRingBmpPaint());
                canvas.drawBitmap(PremierMainFragment.getMainItemNormalBmp(), mXCenter - nItemBgWidth / 2, nHeight - nItemBgHeight, PremierMainFragment.getRingBmpPaint());
                canvas.drawBitmap(PremierMainFragment.getMainItemNormalBmp(), nWidth - nItemBgWidth, mYCenter - nItemBgHeight / 2, PremierMainFragment.getRingBmpPaint());
            } else if (mSelectMode == 2) {
                // draw selected item background
                canvas.drawBitmap(PremierMainFragment.getMainItemNormalBmp(), mXCenter - nItemBgWidth / 2, 0, PremierMainFragment.getRingBmpPaint());
                canvas.drawBitmap(PremierMainFragment.getMainItemSelectedBmp(), 0, mYCenter - nItemBgHeight / 2, PremierMainFragment.getRingBmpPaint());
                canvas.drawBitmap(PremierMainFragment.getMainItemNormalBmp(), mXCenter - nItemBgWidth / 2, nHeight - nItemBgHeight, PremierMainFragment.getRingBmpPaint());
                canvas.drawBitmap(PremierMainFragment.getMainItemNormalBmp(), nWidth - nItemBgWidth, mYCenter - nItemBgHeight / 2, PremierMainFragment.getRingBmpPaint());
            } else if (mSelectMode == 3) {
                // draw selected item background
                canvas.drawBitmap(PremierMainFragment.getMainItemNormalBmp(), mXCenter - nItemBgWidth / 2, 0, PremierMainFragment.getRingBmpPaint());
                canvas.drawBitmap(PremierMainFragment.getMainItemNormalBmp(), 0, mYCenter - nItemBgHeight / 2, PremierMainFragment.getRingBmpPaint());
                canvas.drawBitmap(PremierMainFragment.getMainItemNormalBmp(), mXCenter - nItemBgWidth / 2, nHeight - nItemBgHeight, PremierMainFragment.getRingBmpPaint());
                canvas.drawBitmap(PremierMainFragment.getMainItemSelectedBmp(), nWidth - nItemBgWidth, mYCenter - nItemBgHeight / 2, PremierMainFragment.getRingBmpPaint());
            } else if (mSelectMode == 4) {
                // draw selected item background
                canvas.drawBitmap(PremierMainFragment.getMainItemNormalBmp(), mXCenter - nItemBgWidth / 2, 0, PremierMainFragment.getRingBmpPaint());
                canvas.drawBitmap(PremierMainFragment.getMainItemNormalBmp(), 0, mYCenter - nItemBgHeight / 2, PremierMainFragment.getRingBmpPaint());
                canvas.drawBitmap(PremierMainFragment.getMainItemSelectedBmp(), mXCenter - nItemBgWidth / 2, nHeight - nItemBgHeight, PremierMainFragment.getRingBmpPaint());
                canvas.drawBitmap(PremierMainFragment.getMainItemNormalBmp(), nWidth - nItemBgWidth, mYCenter - nItemBgHeight / 2, PremierMainFragment.getRingBmpPaint());
            }

            // draw item bitmap
            int item_running_width = PremierMainFragment.getMain_item_running_bmp().getWidth();
            int item_running_height = PremierMainFragment.getMain_item_running_bmp().getHeight();
            int item_friend_width = PremierMainFragment.getMain_item_friend_bmp().getWidth();
            int item_friend_height = PremierMainFragment.getMain_item_friend_bmp().getHeight();
            int item_health_width = PremierMainFragment.getMain_item_health_bmp().getWidth();
            int item_health_height = PremierMainFragment.getMain_item_health_bmp().getHeight();
            int item_sleep_width = PremierMainFragment.getMain_item_sleep_bmp().getWidth();
            int item_sleep_height = PremierMainFragment.getMain_item_sleep_bmp().getHeight();
            // The running icon is centred in the top tile and the sleep icon in the bottom tile.
            // For an 80 px tile and a 40 px icon, the running icon's top is at 40 - 20 = 20.
            canvas.drawBitmap(PremierMainFragment.getMain_item_running_bmp(), mXCenter - item_running_width / 2, nItemBgHeight / 2 + 0 - item_running_height / 2, PremierMainFragment.getRingBmpPaint());
            canvas.drawBitmap(PremierMainFragment.getMain_item_sleep_bmp(), mXCenter - item_sleep_width / 2, nHeight - nItemBgHeight / 2 - item_sleep_height / 2, PremierMainFragment.getRingBmpPaint());


            // draw ring
            if (mProgress >= 0) {
                // The oval is the square of side 2 * mRingRadius centred on (cx, cy), so right and
                // bottom equal cx + r and cy + r.
                oval.left = mXCenter - mRingRadius;
                oval.top = mYCenter - mRingRadius;
                oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
                oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
                // Starts at -90 degrees (12 o'clock) and sweeps clockwise. Progress 50 gives 180
                // degrees, ending at 6 o'clock.
                canvas.drawArc(oval, -90, 360 * ((float) mProgress / mTotalProgress), false, mRingPaint); //绘制进度圆环

                String txtStepTitle;
                String txStep;
                // Mode 1 lays out step data around the centre. Modes 2 and 3 share one layout for
                // the mode fields, and mode 4 uses the same layout without the action row.
                switch (mSelectMode) {
                    case 1:
                        // draw step title
                        txtStepTitle = this.mTitle;
                        if (txtStepTitle != null) {
                            mTxtWidth = mMiddleTextPaint.measureText(txtStepTitle, 0, txtStepTitle.length());
                            canvas.drawText(txtStepTitle, mXCenter - mTxtWidth / 2, (float) (mYCenter - mTxtHeight * 1.75), mMiddleTextPaint);
                        }

                        // draw step count
                        txStep = this.mCount;
                        if (txStep != null) {
                            mTxtWidth = mLargeTextPaint.measureText(txStep, 0, txStep.length());
                            canvas.drawText(txStep, mXCenter - mTxtWidth / 2, (float) (mYCenter - mTxtHeight * 0.75), mLargeTextPaint);
                        }

                        // draw calories title
                        txtStepTitle = this.mCaloriesTitle;
                        if (txtStepTitle != null) {
                            mTxtWidth = mSmallTextPaint.measureText(txtStepTitle, 0, txtStepTitle.length());
                            canvas.drawText(txtStepTitle, mXCenter - mTxtWidth / 2, mYCenter, mSmallTextPaint);
                        }

                        // draw calories
                        txStep = this.mCalories;
                        if (txStep != null) {
                            mTxtWidth = mSmallTextPaint.measureText(txStep, 0, txStep.length());
                            canvas.drawText(txStep, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight * 2 / 3, mSmallTextPaint);
                        }
                        if (this.mSubTitle != null) {
                            mTxtWidth = mSmallTextPaint.measureText(this.mSubTitle, 0, this.mSubTitle.length());
                            canvas.drawText(this.mSubTitle, mXCenter - mTxtWidth / 2, (float) (mYCenter + mTxtHeight * 1.5), mSmallTextPaint);
                        }

                        if (this.mPurposeCount != null) {
                            mTxtWidth = mSmallTextPaint.measureText(this.mPurposeCount, 0, this.mPurposeCount.length());
                            canvas.drawText(this.mPurposeCount, mXCenter - mTxtWidth / 2, (float) (mYCenter + mTxtHeight * 2.23), mSmallTextPaint);
                        }

                        // draw edit steps goal bitmap
                        {

                            int bmp_width = PremierMainFragment.getRing_edit_goal_bmp().getWidth();
                            int bmp_height = PremierMainFragment.getRing_edit_goal_bmp().getHeight();
                            // The edit-goal bitmap's top sits at 1.58 times cy, so it scales with
                            // the centre rather than with the text height. For cy = 200 that is y
                            // = 316.
                            canvas.drawBitmap(PremierMainFragment.getRing_edit_goal_bmp(), mXCenter - bmp_width / 2, (float) (mYCenter * 1.58), PremierMainFragment.getRingBmpPaint());
                        }

                        break;
                    case 2:
                    case 3:
                        // Rows here are placed from the ring background's top (yStartPos) in
                        // fractions of its height, using integer division. With yStartPos 40, a
                        // 300 px bitmap and a text height of 30, the baselines are 130, 175, 205
                        // and 270.
                        txtStepTitle = this.mModeTitle;
                        if (txtStepTitle != null) {
                            mTxtWidth = mMiddleTextPaint.measureText(txtStepTitle, 0, txtStepTitle.length());
                            canvas.drawText(txtStepTitle, mXCenter - mTxtWidth / 2, (float) (yStartPos + nBgImgHeight / 3 - mTxtHeight / 3.0F), mMiddleTextPaint);
                        }
                        // draw data
                        txStep = this.mModeData;
                        if (txStep != null) {
                            mTxtWidth = mLargeTextPaint.measureText(txStep, 0, txStep.length());
                            canvas.drawText(txStep, mXCenter - mTxtWidth / 2, (float) (yStartPos + nBgImgHeight / 2 - mTxtHeight / 2.0F), mLargeTextPaint);
                        }
                        // draw state
                        txStep = this.mModeState;
                        if (txStep != null) {
                            mTxtWidth = mSmallTextPaint.measureText(txStep, 0, txStep.length());
                            canvas.drawText(txStep, mXCenter - mTxtWidth / 2, (float) (yStartPos + nBgImgHeight / 2 + mTxtHeight / 2.0F), mSmallTextPaint);
                        }
                        // draw action
                        txStep = this.mModeAction;
                        if (txStep != null) {
                            mTxtWidth = mSmallTextPaint.measureText(txStep, 0, txStep.length());
                            canvas.drawText(txStep, mXCenter - mTxtWidth / 2, (float) (yStartPos + nBgImgHeight * 2 / 3 + mTxtHeight), mSmallTextPaint);
                        }
                        break;
                    case 4:
                        {
                            // Uses the same title, data and state positions as modes 2 and 3. No
                            // action row is drawn for this mode.
                            txtStepTitle = this.mModeTitle;
                            if (txtStepTitle != null) {
                                mTxtWidth = mMiddleTextPaint.measureText(txtStepTitle, 0, txtStepTitle.length());
                                canvas.drawText(txtStepTitle, mXCenter - mTxtWidth / 2, (float) (yStartPos + nBgImgHeight / 3 - mTxtHeight / 3.0F), mMiddleTextPaint);
                            }
                            // draw data
                            txStep = this.mModeData;
                            if (txStep != null) {
                                mTxtWidth = mLargeTextPaint.measureText(txStep, 0, txStep.length());
                                canvas.drawText(txStep, mXCenter - mTxtWidth / 2, (float) (yStartPos + nBgImgHeight / 2 - mTxtHeight / 2.0F), mLargeTextPaint);
                            }
                            // draw state
                            txStep = this.mModeState;
                            if (txStep != null) {
                                mTxtWidth = mSmallTextPaint.measureText(txStep, 0, txStep.length());
                                canvas.drawText(txStep, mXCenter - mTxtWidth / 2, (float) (yStartPos + nBgImgHeight / 2 + mTxtHeight / 2.0F), mSmallTextPaint);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Replaces every step field, and a null hides its row. It then calls postInvalidate, which may
     * be called from a thread other than the UI thread.
     */
    public void setProgress(int progress, String title, String count, String caloriesTitle,
                            String calories, String subTitle, String purposeCount) {
        mProgress = progress;
        mCount = count;
        mTitle = title;
        mCalories = calories;
        mCaloriesTitle = caloriesTitle;
        mSubTitle = subTitle;
        mPurposeCount = purposeCount;
        postInvalidate();
    }

}
