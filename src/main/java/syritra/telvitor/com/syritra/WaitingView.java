package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

/**
 * A view element that consists of a partially transparent background and a progress indicator
 */
public class WaitingView extends RelativeLayout
{
	/**
	 * Access to the used progress indicator
	 */
	private ProgressBar progressBar;

	public WaitingView(Context context)
	{
		this(context, null);
	}

	/**
	 * Applies the given style
	 *
	 * @param style the style to apply
	 * @param ignoreColor whether to use a transparent background instead of the style's background color
	 */
	public void applyStyle(int style, boolean ignoreColor)
	{
		// Style 1 uses the primary color as background with a white spinner. Any other value uses
		// the background color with a primary spinner.
		int colorProgress = resolveColor(R.color.colorPrimary);
		int colorBackground;

		if (style == 1)
		{
			colorBackground = colorProgress;
			colorProgress = Color.WHITE;
		}
		else
		{
			colorBackground = resolveColor(R.color.background);
		}

		// ignoreColor gives a fully transparent background whatever the style.
		setBackgroundColor(ignoreColor ? Color.TRANSPARENT : ColorUtils.setAlphaComponent(colorBackground, (int) (0.75f * 255)));
		// SRC_ATOP tints only the spinner's drawn pixels and keeps its shape.
		progressBar.getIndeterminateDrawable().setColorFilter(colorProgress, PorterDuff.Mode.SRC_ATOP);
	}

	public void setStyle(int style)
	{
		applyStyle(style, false);
	}

	public WaitingView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public WaitingView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		progressBar = new ProgressBar(context);
		// Added before applyStyle runs, because applyStyle uses the progress bar.
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// Index 0 is the style and index 1 the ignore flag, with defaults 0 and false. recycle
		// runs even if reading throws.
		TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WaitingView, 0, 0);
		int style;
		boolean ignoreColor;
		try
		{
			style = attributes.getInteger(0, 0);
			ignoreColor = attributes.getBoolean(1, false);
		}
		finally
		{
			attributes.recycle();
		}

		applyStyle(style, ignoreColor);
		setGravity(Gravity.CENTER);
	}

	private int resolveColor(int id)
	{
		return ResourcesCompat.getColor(getResources(), id, null);
	}
}
