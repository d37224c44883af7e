/*
 * Fills a grid with one icon and label cell per share target, read straight from the enum, so the
 * adapter holds no list of its own. The position is also the item id, so a click position maps
 * back to the same ShareTarget constant.
 */
package app.ui.videolist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Afri24.News.R;

import app.ui.share.ShareTarget;

/**
 * One cell per ShareTarget, in enum order: the dialogs index ShareTarget.values() by position.
 */
public class ShareAdapter extends BaseAdapter {
    public final Context context;

    public ShareAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return ShareTarget.values().length;
    }

    @Override
    public Object getItem(int position) {
        return ShareTarget.values()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused and only its icon and label are reset, so every cell
        // must come from list_item_share.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item_share, parent, false);
        ShareTarget target = ShareTarget.values()[position];
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(target.iconRes);
        ((TextView) view.findViewById(R.id.title)).setText(target.labelRes);
        return view;
    }
}
