/*
 * Shows every AppTheme as a coloured circle in a grid dialog and saves the tapped one as the app
 * theme. Grid position i always stands for AppTheme.values()[i], in the click listener, getCount
 * and getView alike, so the cells follow the enum's declaration order. Tapping a cell dismisses
 * the dialog and writes the theme's enum name under "theme_app" in the default shared preferences.
 * ThemeAdapter marks the theme whose name equals AppPreferences.getThemeName with a check icon,
 * tinted dark or white.
 */
package app.ui.entries;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.Afri24.News.R;

import app.data.AppPreferences;
import app.ui.theme.AppTheme;
import app.util.AppUtils;

/*
 * Theme selection {@link DialogFragment} implementation.
 */
public class ThemeDialogFragment extends DialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a host activity there is no context to build the grid, so the superclass's plain
        // dialog is returned instead.
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        final GridView gridView = new GridView(getActivity());
        gridView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gridView.setHorizontalSpacing(AppUtils.dpToPx(getActivity(),16f));
        gridView.setVerticalSpacing(AppUtils.dpToPx(getActivity(),16f));
        gridView.setColumnWidth(AppUtils.dpToPx(getActivity(),56f));
        final int gridPadding = AppUtils.dpToPx(getActivity(),22f);
        gridView.setPadding(gridPadding, gridPadding, gridPadding, gridPadding);
        gridView.setClipToPadding(false);
        gridView.setSelector(android.R.color.transparent);
        gridView.setGravity(Gravity.CENTER);
        // AUTO_FIT: the column count follows from the 56dp column width, 16dp
        // spacing and the available width.
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setAdapter(new ThemeAdapter(getActivity()));
        gridView.setOnItemClickListener((adapterView, view, position, l) -> {
            // The click position indexes the enum directly, so it must stay in step with the
            // adapter's count and its getView lookup.
            final AppTheme newTheme = AppTheme.values()[position];

            // The dialog is dismissed before the preference is written, so it closes even if the
            // write below fails.
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }

            // save setting value to prefs
            final FragmentActivity ac = getActivity();

            try {
                // apply() writes asynchronously and stores only the enum name. Any exception is
                // logged and the choice is dropped, while the dialog stays closed.
                PreferenceManager.getDefaultSharedPreferences(ac).edit().putString("theme_app", newTheme.name()).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(gridView);
        builder.setTitle(getString(R.string.nav_drawer_themes));

        return builder.create();
    }

   /**
    * Binds one cell per AppTheme constant, using the ViewHolder pattern to reuse grid cells.
    */
   public class ThemeAdapter extends BaseAdapter {
        public Context context;
        public LayoutInflater inflater;

        public ThemeAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return AppTheme.values().length;
        }

        @Override
        public Object getItem(int i) {
            // No item object is exposed; both the click listener and getView resolve the theme
            // from the position.
            return null;
        }

        @Override
        public long getItemId(int i) {
            // The id is the position, so it is also the theme's ordinal.
            return i;
        }

        @SuppressWarnings("ConstantConditions")
        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;
            final ThemeViewHolder holder;
            final AppTheme t = AppTheme.values()[position];

            // A new cell is inflated and its two child lookups are cached in the tag. A recycled
            // cell reuses that cached holder and skips findViewById.
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_item_theme_dialog, parent, false);
                holder = new ThemeViewHolder();

                holder.themeView = view.findViewById(R.id.theme);
                holder.iconView = view.findViewById(R.id.icon);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ThemeViewHolder) view.getTag();
            }

            // A fresh oval is made on each bind, so every cell owns its own paint colour instead
            // of sharing one drawable.
            final ShapeDrawable themeDrawable = new ShapeDrawable(new OvalShape());

            if (holder.iconView != null) {
                // The check icon shows only on the theme whose name matches the stored one. Every
                // other cell sets it to GONE, so a recycled cell never keeps a stale check.
                if (AppPreferences.getThemeName(context).equals(t.name())) {
                    holder.iconView.setVisibility(View.VISIBLE);

                    if (AppUtils.useDarkIcons(context))
                        holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.grey_deepen));
                    else
                        holder.iconView.setColorFilter(ContextCompat.getColor(context, android.R.color.white));

                } else
                    holder.iconView.setVisibility(View.GONE);
            }

            // The circle's fill comes from the theme's colour resource and is set as the cell's
            // background.
            if (holder.themeView != null) {
                //noinspection ConstantConditions
                themeDrawable.getPaint().setColor(ContextCompat.getColor(context, t.colorRes));
                holder.themeView.setBackground(themeDrawable);
            }

            return view;
        }
    }

    /**
     * Either field is null if the inflated layout lacks that id, which is why getView checks both
     * before use.
     */
    public static class ThemeViewHolder {
        public View themeView;
        public ImageView iconView;
    }
}
