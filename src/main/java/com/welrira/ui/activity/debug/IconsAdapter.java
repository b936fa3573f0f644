/*
 * List adapter for a debug icon browser that mixes header rows and icon rows. Rows are ListItem
 * subclasses: HeaderItem carries only text, while IconItem carries a store kind and an index and
 * renders its bitmap through IconRenderer from the icon set the DrawableFactory returns for that
 * kind. getViewTypeCount and getItemViewType give the ListView one recycling pool per Type, so a
 * recycled view always has the layout its row needs. getView builds every view in code and takes
 * the DrawableFactory from the ContextService on each bind.
 */
package com.welrira.ui.activity.debug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.services.context.ContextService;
import com.welrira.ui.DrawableFactory;
import com.welrira.ui.graphics.icons.IconRenderer;
import com.welrira.ui.graphics.icons.IconStoreKind;

public final class IconsAdapter extends ArrayAdapter<IconsAdapter.ListItem> {

    /**
     * Held only for its drawableFactory, which is read each time an icon row is bound.
     */
    private final ContextService contextService;

    public IconsAdapter(@NonNull Context context, ContextService contextService) {
        // The layout passed to the superclass is never used, because getView is overridden and
        // never calls super.getView.
        super(context, android.R.layout.simple_list_item_1);
        this.contextService = contextService;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every ordinal getItemViewType can return; a new Type constant raises the
        // count on its own.
        return Type.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // HEADER maps to 0 and ICON to 1; the ListView only hands back a convertView of the same
        // type, which is what makes the casts in getView hold.
        return getItem(position).getType().ordinal();
    }

    @Override
    public @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ListItem item = getItem(position);
        View result;
        // New ICON rows are a horizontal LinearLayout with an ImageView and then a TextView, each
        // given an id so the bind step below can find them in recycled views too; headers are a
        // bare TextView.
        if (convertView == null) {
            Type type = item.getType();
            Context context = getContext();
            switch (type) {
                case ICON:
                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    ImageView imageView = new ImageView(context);
                    imageView.setId(R.id.imageView);
                    layout.addView(imageView);
                    TextView textView = new TextView(context);
                    textView.setId(R.id.textView);
                    layout.addView(textView);
                    result = layout;
                    break;
                case HEADER:
                default:
                    result = new TextView(context);
                    break;
            }
        } else {
            result = convertView;
        }
        switch (item.getType()) {
            case ICON:
                // The bitmap is rendered again on every bind, including when a row scrolls back
                // into view; nothing here caches it.
                Bitmap bitmap = item.createBitmap(this.contextService.drawableFactory);
                BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
                ImageView imageView = (ImageView) result.findViewById(R.id.imageView);
                imageView.setImageDrawable(drawable);
                TextView textView = (TextView) result.findViewById(R.id.textView);
                textView.setText(item.getTitle());
                break;
            case HEADER:
            default:
                ((TextView) result).setText(item.getTitle());
                break;
        }
        return result;
    }

    private enum Type {
        HEADER, ICON
    }

    /**
     * Both accessors return null in the base; HeaderItem overrides only the title, and IconItem
     * overrides the title and the bitmap, the two things getView reads for an icon row.
     */
    abstract static class ListItem {

        private final Type type;

        public ListItem(Type type) {
            this.type = type;
        }

        public Type getType() {
            return type;
        }

        public String getTitle() {
            return null;
        }

        public Bitmap createBitmap(DrawableFactory drawableFactory) {
            return null;
        }
    }

    public static final class HeaderItem extends ListItem {

        private final String text;

        public HeaderItem(String s) {
            super(Type.HEADER);
            this.text = s;
        }

        @Override
        public String getTitle() {
            return text;
        }
    }

    public static final class IconItem extends ListItem {

        private final IconStoreKind iconStoreKind;
        private final int iconIndex;

        public IconItem(IconStoreKind iconStoreKind, int iconIndex) {
            super(Type.ICON);
            this.iconStoreKind = iconStoreKind;
            this.iconIndex = iconIndex;
        }

        @Override
        public Bitmap createBitmap(DrawableFactory drawableFactory) {
            // iconsFor picks the icon set for this kind and renderIcon draws the entry at
            // iconIndex from it.
            return IconRenderer.renderIcon(drawableFactory.iconsFor(iconStoreKind), iconIndex);
        }

        @Override
        public String getTitle() {
            // For index 3 the title is the kind's string form followed by a space and 3.
            return iconStoreKind + " " + iconIndex;
        }
    }
}
