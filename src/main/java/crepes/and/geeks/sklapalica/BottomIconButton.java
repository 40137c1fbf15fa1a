package crepes.and.geeks.sklapalica;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Compound button that inflates bottom_icon_button into itself and reads its icon, text, colour
 * and size from XML attributes by fixed index.
 */
public class BottomIconButton extends LinearLayout {
    private ImageView icon = null;
    private TextView caption = null;
    int textColor;

    public BottomIconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public BottomIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BottomIconButton(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {

        View view = null;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(inflater != null)
            view = inflater.inflate(R.layout.bottom_icon_button, this, true);

        icon = view.findViewById(R.id.bottom_icon_button_image_view);
        caption = view.findViewById(R.id.bottom_icon_button_text);

        // Without attributes the icon and caption keep whatever the layout gives them, and
        // textColor is the caption's own colour.
        textColor = caption.getCurrentTextColor();
        if (attrs != null) {

            TypedArray styledAttributes = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.BottomIconButton);

            // Attribute indices: 0 icon, 1 text, 2 text color, 3 text size
            String drawableIdentifierString = styledAttributes.getString(0);

            if ( drawableIdentifierString != null) {

                Resources  res = getResources();

                // The icon attribute holds a drawable name, not a reference, so it is looked up by
                // name in the app's own package and loaded from the resources by that id.
                int resourceId = res.getIdentifier(drawableIdentifierString,
                        "drawable",
                        context.getPackageName());

                Drawable drawable= res.getDrawable(resourceId);

                icon.setImageDrawable(drawable);
            }

            String text = styledAttributes.getString(1);

            if (text != null) {
                caption.setText(text);
            }

            textColor = styledAttributes.getColor(
                    2,
                    Color.BLACK);

            caption.setTextColor(textColor);

            String textSizeString = styledAttributes.getString(3);

            // Only the first two characters are parsed and used as sp, e.g. "18sp" gives 18. The
            // value must therefore start with two digits, or this throws. Without it the caption
            // keeps the layout's size.
            if (textSizeString != null) {
                Integer textSize = Integer.valueOf(textSizeString.substring(0,2));
                caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }

            styledAttributes.recycle();
        }
    }

    /**
     * Disabled dims the icon to 30% and the caption to 50% and forces black text. Enabling
     * restores the colour read in init.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled) {
            icon.setAlpha(1.0f);
            caption.setAlpha(1.0f);
            caption.setTextColor(textColor);
        } else {
            icon.setAlpha(0.3f);
            caption.setAlpha(0.5f);
            caption.setTextColor(Color.BLACK);
        }
    }
}
