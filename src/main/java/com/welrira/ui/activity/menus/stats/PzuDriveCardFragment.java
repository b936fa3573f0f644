/*
 * Shows one drive card page from a parcelable in the fragment arguments. onCreate reads the card,
 * plus an optional help page, and onCreateView uses it to build the layout. Views are shown or
 * hidden depending on whether the card is active and whether its progress has reached the goal,
 * and the texts, barcode, progress bar and goal message are filled from the card. Both link
 * buttons open the card's subtitle through PzuLinkClickListener with request code 123. When that
 * activity returns, onActivityResult shows a message dialog styled with the inherited
 * promoVariant.
 */
package com.welrira.ui.activity.menus.stats;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.activity.dialogs.MessageDialog;
import com.welrira.utils.Formatter;
import com.welrira.view.ProgressWithDotView;

public final class PzuDriveCardFragment extends StatsFragment {
    /**
     * Package-private so that PzuLinkClickListener can read the subtitle URI; set in onCreate, so
     * every other method here needs onCreate to have run.
     */
    PzuDriveCardPageParcelable driveCard;
    /**
     * Stays null when the argument bundle has no "arg.ubi.help.page" entry.
     */
    PzuUBIHelpPageParcelable helpPage;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is null unless arguments were set, as newInstance does; without them this
        // line throws a NullPointerException.
        this.driveCard = this.getArguments().getParcelable("arg.ubi.page");

        if (this.getArguments().containsKey("arg.ubi.help.page")) {
            this.helpPage = this.getArguments().getParcelable("arg.ubi.help.page");
        }
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pzu_drive_card, null);

        boolean active = this.driveCard.active;
        // The goal counts as reached when startTime has caught up with endTime, e.g. startTime 5
        // and endTime 5 gives true, while 4 and 5 gives false.
        boolean goalReached = this.driveCard.startTime >= this.driveCard.endTime;

        // An inactive card shows both action buttons and the bottom barcode label; an active card
        // shows the top label, partner logo and promotion button instead.
        root.findViewById(R.id.first_button).setVisibility(active ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.barcode_top_label).setVisibility(active ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.barcode_bottom_label).setVisibility(active ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.partner_logo_image).setVisibility(active ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.promotion_details_btn).setVisibility(active ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.hint).setVisibility(goalReached ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.second_button).setVisibility(active ? View.GONE : View.VISIBLE);
        // The progress bar and its label are hidden only when the card is active and the goal is
        // reached, which is exactly when goal_reached_info is shown.
        root.findViewById(R.id.pzu_progress).setVisibility(active && goalReached ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.pzu_progress_label).setVisibility(active && goalReached ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.goal_reached_info).setVisibility(active && goalReached ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.pzu_info_btn).setOnClickListener(new PzuHelpClickListener(this));

        TextView cardNo = root.findViewById(R.id.card_no);
        cardNo.setText(this.driveCard.title);

        TextView status = root.findViewById(R.id.status_value);

        if (active) {
            status.setText(R.string.pzu_card_status_positive);
            status.setTextColor(ContextCompat.getColor(this.getContext(), R.color.pzu_primary));
        } else {
            status.setText(R.string.pzu_card_status_negative);
            status.setTextColor(ContextCompat.getColor(this.getContext(), R.color.navi_text_2));
        }

        // first_button and second_button share one listener, so both open the same subtitle URI.
        Button bagdeBtn = root.findViewById(R.id.first_button);
        Button infoBtn = root.findViewById(R.id.second_button);
        Button promoBtn = root.findViewById(R.id.promotion_details_btn);
        PzuLinkClickListener clickListener = new PzuLinkClickListener(this);
        bagdeBtn.setOnClickListener(clickListener);
        infoBtn.setOnClickListener(clickListener);
        promoBtn.setOnClickListener(new PzuPromotionDetailsClickListener(this));
        bagdeBtn.setText(this.driveCard.link);
        infoBtn.setText(this.driveCard.note);
        promoBtn.setText(this.driveCard.footer);

        ImageView barcodeImg = root.findViewById(R.id.barcode_image);
        View barcodeLabel = root.findViewById(R.id.barcode_top_label);

        // This check runs after the visibility rules above, so a card with no image hides the top
        // label even when it is active.
        if (this.driveCard.image != null) {
            byte[] codeImage = this.driveCard.image.data;
            barcodeImg.setImageBitmap(BitmapFactory.decodeByteArray(codeImage, 0, codeImage.length));
            barcodeImg.setVisibility(View.VISIBLE);
            barcodeLabel.setVisibility(View.VISIBLE);
        } else {
            barcodeImg.setVisibility(View.GONE);
            barcodeLabel.setVisibility(View.GONE);
        }

        ((TextView)root.findViewById(R.id.hint)).setText(this.driveCard.code);

        ProgressWithDotView progressBar = root.findViewById(R.id.pzu_progress);
        // Both values are narrowed to int casts; the bar's maximum is endTime and its position is
        // startTime.
        progressBar.setMaxValue((int)this.driveCard.endTime);
        progressBar.setProgress((int)this.driveCard.startTime);

        TextView goalReachedInfo = root.findViewById(R.id.goal_reached_info);
        // The "[uri]" placeholder in the message is replaced with the card description and the
        // result is rendered as HTML; a null description would make String.replace throw.
        String url = this.getString(R.string.pzu_card_goal_reached_message).replace("[uri]", this.driveCard.description);
        goalReachedInfo.setText(Formatter.fromHtml(url));
        // LinkMovementMethod makes links in the rendered HTML clickable.
        goalReachedInfo.setMovementMethod(LinkMovementMethod.getInstance());

        return root;
    }

    /**
     * The bundle must hold the card under "arg.ubi.page" for onCreate to succeed.
     */
    public static PzuDriveCardFragment newInstance(Bundle arguments) {
        PzuDriveCardFragment f = new PzuDriveCardFragment();
        f.setArguments(arguments);
        return f;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 123 is the request code used when opening the card link
        if (requestCode == 123) {
            // The dialog is shown whatever resultCode the opened activity returns.
            String title = this.getString(R.string.pzu_card_dialog_title);
            String message = this.getString(R.string.pzu_card_dialog_message);
            MessageDialog.newInstanceWithVariant(title, message, this.promoVariant).show(this.getFragmentManager(), "dialog.after.pzu.link.clicked");
        }
    }
}
