/*
 * Turns three parallel lists of app links, icon links and names into grid cells, one per name,
 * each showing the name and icon at that index. getView fills a cell and, the first time an icon
 * link is seen, starts a worker thread that downloads and decodes it. The result is posted back to
 * the UI thread, stored in the icon map, and followed by a full redraw. Each icon link is fetched
 * at most once per adapter, so cells that share a link share one download, and a failed fetch is
 * never retried.
 */
package dj.dd.electricscreen.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import dj.dd.electricscreen.R;

/**
 * Grid cells with each app's icon and name, in the order of the lists. Icons are fetched off the
 * UI thread and set on it.
 */
public class AppGridAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The caller's lists are held by reference, so the count and cells follow whatever those lists
     * contain when the grid next asks; iconLinks and appLinks must be at least as long as
     * appNames.
     */
    private final List<String> appLinks, iconLinks, appNames;
    /**
     * Bound to the main looper, so posted results run on the UI thread whichever thread posts
     * them.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /** Icons by link, null while fetching or when the fetch failed. Only the UI thread touches it. */
    private final HashMap<String, Bitmap> icons = new HashMap<String, Bitmap>();

    public AppGridAdapter(Context context, List<String> appLinks, List<String> iconLinks, List<String> appNames) {
        this.context = context;
        this.appLinks = appLinks;
        this.iconLinks = iconLinks;
        this.appNames = appNames;
    }

    @Override
    public int getCount() {
        return appNames.size();
    }

    @Override
    public Object getItem(int position) {
        return appLinks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell may still show another app's icon, which the setImageBitmap below
        // overwrites, with null while that link's fetch is pending or failed.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.app_grid_item, parent, false);
        ((TextView) view.findViewById(R.id.appName)).setText(appNames.get(position));
        final String iconLink = iconLinks.get(position);
        ((ImageView) view.findViewById(R.id.appIcon)).setImageBitmap(icons.get(iconLink));
        // containsKey, not get, separates "never asked" from a stored null, so a pending or failed
        // link does not start a second thread.
        if (!icons.containsKey(iconLink)) {
            // The null entry marks the fetch as started; its result redraws the cells.
            icons.put(iconLink, null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = fetchIcon(iconLink);
                    // The map is written only on the UI thread, so getView never races the worker.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            icons.put(iconLink, bitmap);
                            // Redrawing every cell makes the grid call getView again, and the
                            // cells with this link now find the bitmap.
                            notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        }
        return view;
    }

    /**
     * Returns null when the link cannot be opened or read, or when BitmapFactory cannot decode the
     * bytes; getView treats both as "no icon".
     */
    private static Bitmap fetchIcon(String iconLink) {
        try {
            InputStream in = new URL(iconLink).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
