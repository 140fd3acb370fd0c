/*
 * TextView whose constructors, after super, look up the customFont attribute in the BaseTextView
 * styleable and switch the text to the typeface FontCache returns for that file name.
 */
package com.fensavel.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fensavel.graphics.FontCache;
import com.cybemex.littlelunch.R;

public class BaseTextView extends TextView
{
	public BaseTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		applyCustomFont(context, attrs);
	}
	
	public BaseTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		applyCustomFont(context, attrs);
	}

	private void applyCustomFont(Context ctx, AttributeSet attrs)
	{
		// Get the custom font filename
		TypedArray a = ctx.obtainStyledAttributes(attrs,
				R.styleable.BaseTextView);
		
		String customFontPath = a.getString(R.styleable.BaseTextView_customFont);
		// The array is returned right after the read, ahead of any font loading.
		a.recycle();

		// Skips loading when the attribute is absent or empty.
		if (customFontPath != null && customFontPath.length() > 0)
		{
			// Sets the font on the TextView
			Typeface font = FontCache.loadTypeface(customFontPath);
			
			// When the cache gives back null, the existing typeface is kept.
			if (font != null) setTypeface(font);
		}
	}
}
