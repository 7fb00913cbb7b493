/*
 * An empty-state view that inflates its own layout. It fills an icon, a title and a subtitle from
 * the NoEntriesView styled attributes set in XML.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NoEntriesView extends LinearLayout
{
    public NoEntriesView(Context context)
    {
        this(context, null);
    }

    public NoEntriesView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public NoEntriesView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.view_no_entries, this);

        // The defStyle passed to the constructor is not used here, because both default style
        // arguments are 0.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.NoEntriesView,
                0, 0);

        Drawable image;
        String title;
        String subtitle;

        try
        {
            // Indices into the NoEntriesView styleable, read as image 0, subtitle 1 and title 2.
            image = typedArray.getDrawable(0);
            title = typedArray.getString(2);
            subtitle = typedArray.getString(1);
        }
        finally
        {
            // Recycled in finally so the array is released even if a read throws.
            typedArray.recycle();
        }

        // Without an image, the layout's own icon stays. The title and subtitle are set even when
        // they are null.
        if (image != null) {
            ImageView imageView = (ImageView) findViewById(R.id.no_entries_icon);
            imageView.setImageDrawable(image);
        }

        TextView titleView = (TextView) findViewById(R.id.no_entries_title);
        titleView.setText(title);

        TextView subtitleView = (TextView) findViewById(R.id.no_entries_subtitle);
        subtitleView.setText(subtitle);
    }
}
