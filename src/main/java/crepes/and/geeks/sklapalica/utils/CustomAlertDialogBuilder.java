/*
 * Wraps an AlertDialog.Builder so that the dialog title is drawn in a colour chosen by its
 * DialogType. Callers set the title and message here, then take the builder from getBuilder to add
 * buttons and show the dialog.
 */
package crepes.and.geeks.sklapalica.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.app.AlertDialog;

import crepes.and.geeks.sklapalica.R;

/**
 * AlertDialog.Builder whose title is coloured by the kind of the dialog.
 */
public class CustomAlertDialogBuilder {

    public enum DialogType { NEUTRAL, WARNING, SUCCESS }

    private Context context;
    private AlertDialog.Builder builder;

    public CustomAlertDialogBuilder(Context context, int theme) {
        this.context = context;
        builder = new AlertDialog.Builder(context, theme);
    }

    public void setTitle(String title, DialogType type) {
        // WARNING gives red and SUCCESS gives green. NEUTRAL, or a null type, falls through both
        // comparisons to light blue.
        int colorId = type == DialogType.WARNING ? R.color.gcRed
                : type == DialogType.SUCCESS ? R.color.gcGreen : R.color.gcLightBlue;
        SpannableString text = new SpannableString(title);
        // The span runs from 0 to the title's length, so the whole title takes the colour, which
        // is resolved from the context's resources.
        text.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(text);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public AlertDialog.Builder getBuilder() {
        return builder;
    }
}
