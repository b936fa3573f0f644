/*
 * Renders one regulatory screen in one of three modes: MESSAGE shows text with an optional
 * continue button, QUESTION highlights a link in the text and asks for acknowledgement, and
 * PROGRESS shows only a spinning button. newInstance packs the two messages and the mode name into
 * the arguments, and onCreate unpacks them. onCreateView then picks button texts, margins and
 * listeners by mode before bindMessage fills the two text views. The host activity must implement
 * both RegulatoryHelper.ButtonListener and RegulatoryHelper.EulaListener, since onAttach casts the
 * context to each.
 */
package com.welrira.ui.activity.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.ui.activity.dialogs.DialogViews;
import com.welrira.utils.Formatter;
import com.welrira.view.ProgressButton;

public final class RegulatoryFragment extends Fragment {
   private RegulatoryFragment.ClickableMessage message;
   private RegulatoryFragment.ClickableMessage privacyMessage;
   RegulatoryFragment.Mode mode;
   RegulatoryHelper.ButtonListener buttonListener;
   RegulatoryHelper.EulaListener eulaListener;
   /**
    * Set in onCreateView; the host activity reaches in to show or hide its progress, so it is null
    * before the view exists.
    */
   ProgressButton nextButton;

   /**
    * Either message may be null; the mode is stored by name and read back with Mode.fromName.
    */
   public static RegulatoryFragment newInstance(RegulatoryFragment.ClickableMessage message, RegulatoryFragment.ClickableMessage privacyMessage, RegulatoryFragment.Mode mode) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("extra.param1", message);
      bundle.putParcelable("extra.param2", privacyMessage);
      bundle.putString("extra.mode", mode.name());
      RegulatoryFragment fragment = new RegulatoryFragment();
      fragment.setArguments(bundle);
      return fragment;
   }

   @Override
   public final void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle arguments = this.getArguments();
      // Without arguments all three fields stay null, and a null mode reaches the switch in
      // onCreateView, where switching on null throws NullPointerException.
      if(arguments != null) {
         this.mode = Mode.fromName(arguments.getString("extra.mode"));
         this.message = (RegulatoryFragment.ClickableMessage)arguments.getParcelable("extra.param1");
         this.privacyMessage = (RegulatoryFragment.ClickableMessage)arguments.getParcelable("extra.param2");
      }

   }

   @Override
   @Nullable
   public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View.OnClickListener listener = null;
      View view = inflater.inflate(R.layout.regulatory_fragment, (ViewGroup)null);
      ClickableMessage clickableMessage = this.message;
      this.nextButton = (ProgressButton)view.findViewById(R.id.nextButton);
      ProgressButton abortButton = (ProgressButton)view.findViewById(R.id.abort_button);
      // Progress is cleared first so that only PROGRESS mode shows it.
      this.nextButton.hideProgress();
      switch(this.mode) {
      case MESSAGE:
         setVerticalMargins(this.nextButton, false);
         RegulatoryHelper.Button button = RegulatoryHelper.Button.NEUTRAL;
         // A non-blank link turns the button into "continue" with POSITIVE. Without a link the
         // button is hidden and the NEUTRAL listener is kept.
         if(Formatter.isNotBlank(clickableMessage.link)) {
            this.nextButton.setText(R.string.do_continue);
            button = RegulatoryHelper.Button.POSITIVE;
         } else {
            this.nextButton.setVisibility(View.GONE);
         }

         listener = new ButtonClickListener(this, button);
         if(abortButton != null) {
            abortButton.setText(R.string.back);
            break;
         }
         break;
      case QUESTION:
         setVerticalMargins(this.nextButton, false);
         this.nextButton.setText(R.string.regulations_ack);
         // QUESTION always uses the positive listener, whatever the link.
         listener = new PositiveClickListener(this);
         break;
      case PROGRESS:
         // Only PROGRESS keeps vertical margins; see setVerticalMargins.
         setVerticalMargins(this.nextButton, true);
         this.nextButton.showProgress();
         if(abortButton != null) {
            abortButton.setVisibility(View.GONE);
            break;
         }
         break;
      default:
         break;
      }

      // In every mode the abort button, when the layout has one, reports through the negative
      // listener.
      if(abortButton != null) {
         abortButton.setOnClickListener(new NegativeClickListener(this));
      }

      // In PROGRESS mode listener is still null, so no click handler is attached to the button.
      this.nextButton.setOnClickListener(listener);
      // The main message gets the link listener and the privacy message the dismiss listener;
      // bindMessage skips a view or message that is null.
      bindMessage((TextView)view.findViewById(com.facebook.R.id.message), this.message, new LinkClickListener(this));
      bindMessage((TextView)view.findViewById(R.id.privacyPolicy), this.privacyMessage, new DismissClickListener(this));
      return view;
   }

   private void bindMessage(TextView textView, RegulatoryFragment.ClickableMessage message, View.OnClickListener listener) {
      if(textView != null && message != null) {
         String text = message.text;
         String link = message.link;
         switch(this.mode) {
         case MESSAGE:
            // Example: text T with a non-blank link L becomes "T\n\nL"; a blank link leaves just
            // T.
            StringBuilder builder = new StringBuilder();
            builder.append(text);
            if(Formatter.isNotBlank(link)) {
               builder.append("\n\n").append(link);
            }

            textView.setText(builder.toString());
            break;
         // The color keeps only its RGB bits, so an accent of 0xFF3366CC is written as "#3366CC".
         case QUESTION:
            // Underlines the link inside the text and paints it in the accent color.
            Object[] colorArgs = new Object[]{Integer.valueOf(0xffffff & this.getResources().getColor(R.color.navi_accented))};
            // The link is matched literally, so characters such as '.' or '?' in it match only
            // themselves. A null link throws here.
            text = text.replace(link, "<font color=\"" + String.format("#%06X", colorArgs) + "\"><u>" + link + "</u></font>");
            // The whole text view, not only the link, gets the click listener.
            DialogViews.setLinkifiedText(textView, text);
            textView.setOnClickListener(listener);
            break;
         case PROGRESS:
            // PROGRESS hides both text views.
            textView.setVisibility(View.GONE);
            break;
         default:
            break;
         }
      }

   }

   /**
    * Copies the left margin to top and bottom when asked, e.g. a left margin of 16 gives 16 above
    * and below; otherwise both become 0. Left and right stay as they are.
    */
   private static void setVerticalMargins(ProgressButton button, boolean withMargins) {
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)button.getLayoutParams();
      layoutParams.topMargin = withMargins ? layoutParams.leftMargin : 0;
      layoutParams.bottomMargin = withMargins ? layoutParams.leftMargin : 0;
      button.setLayoutParams(layoutParams);
   }

   @Override
   public final void onAttach(Context context) {
      super.onAttach(context);
      // A host that lacks either interface fails here with ClassCastException.
      this.buttonListener = (RegulatoryHelper.ButtonListener)context;
      this.eulaListener = (RegulatoryHelper.EulaListener)context;
   }

   public static enum Mode {
      MESSAGE,
      PROGRESS,
      QUESTION;

      /**
       * Linear search by name; a null or unknown name returns null rather than throwing as valueOf
       * does.
       */
      static RegulatoryFragment.Mode fromName(String name) {
         RegulatoryFragment.Mode[] modes = values();
         int length = modes.length;

         for(int i = 0; i < length; ++i) {
            RegulatoryFragment.Mode mode = modes[i];
            if(mode.name().equals(name)) {
               return mode;
            }
         }

         return null;
      }
   }

   public static class ClickableMessage implements Parcelable {
      public static final Parcelable.Creator<ClickableMessage> CREATOR = new Parcelable.Creator() {
         @Override
         public final Object createFromParcel(Parcel parcel) {
            return new ClickableMessage(parcel);
         }

         @Override
         public final Object[] newArray(int size) {
            return new ClickableMessage[size];
         }
      };
      /**
       * Either value may be null; Parcel writeString and readString carry null through.
       */
      final String text;
      final String link;

      ClickableMessage(String text, String link) {
         this.text = text;
         this.link = link;
      }

      /**
       * Reads the two strings in the order writeToParcel wrote them: text first, then link.
       */
      ClickableMessage(Parcel parcel) {
         this.text = parcel.readString();
         this.link = parcel.readString();
      }

      @Override
      public int describeContents() {
         return 0;
      }

      @Override
      public void writeToParcel(Parcel parcel, int flags) {
         parcel.writeString(this.text);
         parcel.writeString(this.link);
      }
   }
}
