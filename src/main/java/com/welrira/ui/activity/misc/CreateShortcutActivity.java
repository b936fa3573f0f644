/*
 * Lets the user build a home-screen shortcut to a destination from a name, a route kind and one of
 * eight icons, composed into a preview bitmap. The destination arrives serialized in the intent;
 * route kind and chosen icon survive recreation through saved state. Views are filled in
 * onServiceBound once the available route types are known. Each change of route kind or icon
 * redraws the preview, which onCreateShortcutClicked hands to ShortcutHelper along with the
 * cleaned name.
 */
package com.welrira.ui.activity.misc;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.services.context.ContextService;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.controller.ShortcutHelper;
import com.welrira.utils.DataChunkParcelable;
import com.welrira.view.GridViewWithoutScroll;

public class CreateShortcutActivity extends BaseActivity implements ModeSelectorView.ModeListener {

    /**
     * Selectable icons in grid order; the first is the default pick.
     */
    private static final int[] shortcutIcons = new int[] {
            R.drawable.shortcut1,
            R.drawable.shortcut2,
            R.drawable.shortcut3,
            R.drawable.shortcut4,
            R.drawable.shortcut5,
            R.drawable.shortcut6,
            R.drawable.shortcut7,
            R.drawable.shortcut8
    };

    private int userIconRes;
    private int routeKindIconRes;
    /**
     * Route kind id; 1 to 4 map to the car, pedestrian, public transport and bike overlay icons in
     * routeKindIcons, with 1 as default.
     */
    private int routeKind;
    private ModeSelectorView routeKindPicker;
    private ImageView iconPreview;
    private FavoriteLocation destination;
    private Matrix matrix;
    /**
     * Current composed icon; renderPreview recycles it before building the next one.
     */
    private Bitmap preview;
    private ShortcutHelper shortcutCreator;
    private ShortcutIconAdapter userIconAdapter;
    private Paint paint;
    private SparseIntArray routeKindIcons;
    private EditText nameInput;

    @Override
    public final void onModeSelected(int mode) {
        routeKind = mode;
        // renderPreview uses iconPreview, which is looked up in onServiceBound, so this must not
        // run before the service binds.
        routeKindIconRes = routeKindIcons.get(routeKind);
        renderPreview();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_shortcut);
        destination = FavoriteLocation.fromStorage(
                DataChunkParcelable.readFromIntent(getIntent(), CreateShortcutActivity.PARAM_DESTINATION));
        int kind = savedInstanceState != null?
                savedInstanceState.getInt("route.kind", -1): -1;
        // -1 marks no saved kind, which falls back to 1.
        routeKind = kind == -1? 1: kind;
        userIconRes = savedInstanceState != null? savedInstanceState.getInt("user.type",
                shortcutIcons[1]) : shortcutIcons[0];
        routeKindIcons = new SparseIntArray();
        routeKindIcons.put(1, R.drawable.overlay_car);
        routeKindIcons.put(2, R.drawable.overlay_pedestrian);
        routeKindIcons.put(3, R.drawable.overlay_public_transport);
        routeKindIcons.put(4, R.drawable.overlay_bike);
        userIconAdapter = new ShortcutIconAdapter(this);
        routeKindPicker = new ModeSelectorView((LinearLayout)findViewById(R.id.route_kinds));
        routeKindPicker.modeListener = this;
        paint = new Paint();
        matrix = new Matrix();
        shortcutCreator = new ShortcutHelper(this);
    }

    @Override
    protected void onServiceBound(boolean justCreated, ContextService service) {
        super.onServiceBound(justCreated, service);
        nameInput = (EditText)findViewById(R.id.shortcut_name);
        iconPreview = (ImageView)findViewById(R.id.shortcut_icon_preview);
        nameInput.setText(destination.getName());
        // Only the route types the service lists are shown.
        routeKindPicker.setVisibleModes(service.navigationService.settings.remoteData.storage.getRouteTypes());
        routeKindPicker.selectMode(routeKind);
        // Called directly once iconPreview exists, so the first preview is drawn here.
        onModeSelected(routeKind);
        GridViewWithoutScroll gridView = (GridViewWithoutScroll)findViewById(R.id.user_icons_grid);
        ShortcutIconAdapter adapter = userIconAdapter;
        int[] buttons = shortcutIcons;
        // Cleared first so a rebind does not append the eight icons twice.
        adapter.clear();
        // -1 means nothing selected yet, so the first icon becomes selected.
        if (adapter.selectedIcon == -1) adapter.selectedIcon = buttons[0];
        for (int button : buttons) adapter.add(button);
        gridView.setAdapter(userIconAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the choice, redraws the preview, then marks the new icon selected in the
                // grid.
                userIconRes = userIconAdapter.getItem(position);
                view.setEnabled(false);
                renderPreview();
                refreshUserIcon();
            }
        });
        refreshUserIcon();
        matrix.reset();
        matrix.postRotate(180.0F);
    }

    protected final void refreshUserIcon() {
        ShortcutIconAdapter adapter = userIconAdapter;
        adapter.selectedIcon = userIconRes;
        adapter.notifyDataSetChanged();
    }

    public void onCreateShortcutClicked(View view) {
        // Each line-break character becomes a space before trimming: "Home\r\nWork " becomes "Home
        // Work".
        String shortcutName = ((EditText)findViewById(R.id.shortcut_name)).getText().toString().replaceAll("\\n|\\r", " ").trim();
        // The current preview bitmap becomes the shortcut icon.
        shortcutCreator.onCreateShortcutClicked(this, shortcutName, preview, destination, routeKind);
        finish();
    }

    private void renderPreview() {
        // Detached from the view before recycling so the view never draws a recycled bitmap.
        iconPreview.setImageBitmap(null);
        if (preview != null) preview.recycle();
        Resources resources = getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoded as ARGB_8888; the copy below uses the same config, giving a mutable canvas of
        // the background's size.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap background = BitmapFactory.decodeResource(resources, R.drawable.shortcut_bg, options);
        final int width = background.getWidth();
        preview = Bitmap.createBitmap(width, background.getHeight(), background.getConfig());
        Canvas canvas = new Canvas(preview);
        canvas.drawBitmap(background, 0.0F, 0.0F, null);
        background.recycle();
        paint.setFilterBitmap(true);
        float kindIconX = resources.getDimension(R.dimen.shortcut_route_kind_x);
        float kindIconY = resources.getDimension(R.dimen.shortcut_route_kind_y);
        Bitmap kindIcon = BitmapFactory.decodeResource(resources, routeKindIconRes);
        Rect src = new Rect(0, 0, kindIcon.getWidth(), kindIcon.getHeight());
        float scaleFactor = 0.4F;
        // Route kind icon drawn at 40% size at the dimension offsets: a 100×80 icon at (10, 12)
        // fills (10, 12) to (50, 44).
        RectF dest = new RectF(kindIconX, kindIconY, kindIconX + (float)src.width() * scaleFactor, kindIconY + (float)src.height() * scaleFactor);
        canvas.drawBitmap(kindIcon, src, dest, paint);
        kindIcon.recycle();
        float sx = resources.getDimension(R.dimen.shortcut_scaled_user_icon_size);
        Bitmap userIcon = BitmapFactory.decodeResource(resources, userIconRes);
        src = new Rect(0, 0, userIcon.getWidth(), userIcon.getHeight());
        // User icon is scaled into a square of side sx at the top-right corner: width 96 and sx 40
        // give (56, 0) to (96, 40).
        dest = new RectF((float)width - sx, 0.0F, (float)width, sx);
        canvas.drawBitmap(userIcon, src, dest, paint);
        userIcon.recycle();
        iconPreview.setImageBitmap(preview);
    }

    public static Intent createIntent(Activity activity, FavoriteLocation destination) {
        // The destination is serialized with DataChunkParcelable under PARAM_DESTINATION and read
        // back with FavoriteLocation.fromStorage in onCreate.
        return new Intent(activity, CreateShortcutActivity.class)
                .putExtra(PARAM_DESTINATION, DataChunkParcelable.fromBuilder(destination));
    }

    public static void start(Activity activity, FavoriteLocation destination) {
            activity.startActivity(createIntent(activity, destination));
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Both values are read back in onCreate.
        bundle.putInt("route.kind", routeKind);
        bundle.putInt("user.type", userIconRes);
    }

    private static final String PARAM_DESTINATION = "param.destination";

}
