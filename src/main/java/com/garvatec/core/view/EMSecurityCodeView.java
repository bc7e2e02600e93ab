/*
 * Draws a random eight-digit code as white text filling the view's height, centered horizontally,
 * and checks user input against it with match. Every constructor calls init, so each instance gets
 * its own code once, which stays the same across redraws.
 */
package com.garvatec.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class EMSecurityCodeView extends AppCompatImageView {

	private String codeText;
    private Paint paint;
    
	public EMSecurityCodeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	public EMSecurityCodeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public EMSecurityCodeView(Context context) 
	{
		super(context);
		init();
    }
	
	private void init()
	{	
		 // Each digit is (int)(10 * random), and Math.random is below 1.0, so each digit lies in 0
		 // to 9. Leading zeros are possible, which is why the code is kept as a string such as
		 // "03918274".
		 paint = new Paint();
		 paint.setColor(Color.WHITE);
		 codeText = "";
		 
		 for (int i = 0; i < 8; i++)
		 {
			 int d = (int)(10.0*Math.random());
			 codeText += d;
		 }
	}
	
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{ 
		// Preferred size is 300 by 80 pixels. EXACTLY takes the given size, AT_MOST caps the
		// preferred size (AT_MOST 200 gives width 200) and UNSPECIFIED takes the preferred size.
		int desiredWidth = 300; 
		int desiredHeight = 80;
		
	    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
	    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
	    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
	    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
	    
	    int width;
	    int height;

	    //Measure Width
	    if (widthMode == MeasureSpec.EXACTLY)
	    {
	        //Must be this size
	        width = widthSize;
	    } 
	    else if (widthMode == MeasureSpec.AT_MOST)
	    {
	        //Can't be bigger than...
	        width = Math.min(desiredWidth, widthSize);
	    } 
	    else
	    {
	        //Be whatever you want
	        width = desiredWidth;
	    }

	    //Measure Height
	    if (heightMode == MeasureSpec.EXACTLY)
	    {
	        //Must be this size
	        height = heightSize;
	    }
	    else if (heightMode == MeasureSpec.AT_MOST)
	    {
	        //Can't be bigger than...
	        height = Math.min(desiredHeight, heightSize);
	    } 
	    else
	    {
	        //Be whatever you want
	        height = desiredHeight;
	    }
       
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{	
		super.onDraw(canvas);
			
		// Text size equals the view height, and the baseline sits on the bottom edge, so digits,
		// which have no descenders, fill the height.
		paint.setTextSize(getMeasuredHeight());
		canvas.drawText(codeText, (canvas.getWidth() - paint.measureText(codeText))/2f, getMeasuredHeight(), paint);
	}
	
	/**
	 * Exact string comparison, so added spaces fail; a null code throws NullPointerException.
	 */
	public boolean match(String code)
	{
		return (code.equals(codeText));
	}
}
