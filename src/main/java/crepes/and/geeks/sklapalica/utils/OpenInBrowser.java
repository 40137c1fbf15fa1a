package crepes.and.geeks.sklapalica.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class OpenInBrowser {

    /**
     * Opens the url in the browser; the context may be the application's, so a new task is asked for.
     */
    public static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
