/*
 * Shows a public-transport point as a fixed page that is also its own SlidingHeader; the header
 * never moves, so setPosition and setExpanded do nothing. The item and page position come from the
 * arguments bundle built by newInstance. The views come from onCreateView, and bindHeader fills
 * them and registers the header with the host. bindHeader runs from onActivityCreated when a
 * service is already known, and again each time onServiceAvailable delivers one.
 */
package com.welrira.ui.activity.map.fragments.point;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.services.core.CoreService;
import com.welrira.ui.graphics.DrawableKey;
import com.welrira.ui.utils.PointListItem;
import com.welrira.utils.Formatter;

public final class PublicTransportPointFragment extends BasePointFragment implements SlidingHeader {
    private PointListItem pointItem;
    private int position;

    private ScrollView contentScroll;
    private View header;
    private TextView line1;
    private TextView line2;
    private ImageView iconImage;
    private TextView iconText;

    public static PublicTransportPointFragment newInstance(final PointListItem item, final int position) {
        final Bundle arguments = new Bundle();
        // These keys must match the ones read back in onCreate.
        arguments.putParcelable("extra.item", item);
        arguments.putInt("extra.position", position);

        final PublicTransportPointFragment fragment = new PublicTransportPointFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final ContentHash getPointInfo() {
        // This page has no content hash, so callers of getPointInfo must handle null.
        return null;
    }

    @Override
    public final ScrollView getScrollView() {
        return contentScroll;
    }

    @Override
    public final SlidingHeader getHeader() {
        return this;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        if (arguments == null) {
            // Arguments are required, so a fragment created without newInstance fails here.
            throw new IllegalStateException();
        }
        pointItem = arguments.getParcelable("extra.item");
        position = arguments.getInt("extra.position");
    }

    @NonNull
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.pto_layout, container, false);

        header = view.findViewById(R.id.header);
        contentScroll = (ScrollView) view.findViewById(R.id.content_scroll);

        // The text and icon views are looked up inside the header, not in the whole page.
        line1 = (TextView) header.findViewById(R.id.line1);
        line2 = (TextView) header.findViewById(R.id.line2);
        iconImage = (ImageView) header.findViewById(R.id.icon_image);
        iconText = (TextView) header.findViewById(R.id.icon_text);
        return view;
    }

    /**
     * Requires the views from onCreateView and a non-null host. contextService is used only when
     * the item has a left icon. Null text fields become empty strings, and a missing icon clears
     * the image.
     */
    private void bindHeader() {
        line1.setText(Formatter.nullToEmpty(pointItem.title));
        line2.setText(Formatter.nullToEmpty(pointItem.subtitle));
        final DrawableKey leftIcon = this.pointItem.leftIcon;
        iconImage.setImageDrawable(leftIcon != null ? contextService.drawableFactory.createDrawable(leftIcon) : null);
        iconText.setText(Formatter.nullToEmpty(pointItem.detail));

        // Hands this fragment to the host as the header for its position, together with the scroll
        // view.
        host.setupHeader(position, this, contentScroll);
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a service at this point, binding waits for onServiceAvailable.
        if (contextService != null) {
            bindHeader();
        }
    }

    @Override
    public final void onServiceAvailable(CoreService service) {
        super.onServiceAvailable(service);
        // Binds again on every new service, which also calls host.setupHeader again. It assumes
        // onCreateView has already run.
        bindHeader();
    }

    @Override
    public final View getHeaderView() {
        return header;
    }

    /**
     * No-op, like setExpanded below, because this header does not slide.
     */
    @Override
    public final void setPosition(float position) {
    }

    @Override
    public final void setExpanded(boolean setExpanded, boolean expand) {
    }
}
