/*
 * Lets the user tick which groups of stored data to reset and turns the ticks into a bit mask.
 * onCreateDialog builds a fixed list of labelled bits, adds one more when has_received is true,
 * restores any ticks saved by onSaveInstanceState, and hands the list to PreferenceListManager.
 * The checked-change callback writes into the shared flags array. The positive callback ORs the
 * checked bits and, if any are set, opens ResetConfirmDialog with the mask and a message listing
 * the chosen labels. Choosing nothing, the negative button and cancel each dismiss the dialog and
 * finish the host activity.
 */
package com.welrira.ui.activity.menus.settings.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.welrira.Orange.R;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.ui.activity.menus.PreferenceListManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FlagSelectionDialog extends BaseDialog
{
    private PreferenceListManager dialogBuilder;
    /**
     * Items in display order; positions from the checked-change callback index directly into this
     * array.
     */
    private MenuFlag[] flags;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.dialogBuilder = new PreferenceListManager(null);

        // The bits are listed out of numeric order (1, 2, 64, 8, 32, 16), so display order does
        // not follow bit value. The optional bit 4 is always appended last.
        List<MenuFlag> flagsList = new ArrayList<>(Arrays.asList(new MenuFlag(1, getString(R.string.my_points)), 
                                                               new MenuFlag(2, getString(R.string.route_point_ss_recent)), 
                                                               new MenuFlag(64, getString(R.string.settings)),  
                                                               new MenuFlag(8, getString(R.string.route_recently_planned)), 
                                                               new MenuFlag(32, getString(R.string.on_board_css_on_board_comp)), 
                                                               new MenuFlag(16, getString(R.string.stored_trips))));

        if (getArguments().getBoolean("has_received"))
        {
            flagsList.add(new MenuFlag(4, getString(R.string.monapi_show_msgs)));
        }

        this.flags = flagsList.toArray(new MenuFlag[flagsList.size()]);

        // Restoring by index relies on the list being rebuilt in the same order and length. This
        // holds because the has_received argument survives recreation.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey("extra.flags")))
        {
            applyFlags(this.flags, savedInstanceState.getBooleanArray("extra.flags"));
        }

        return this.dialogBuilder.createConfirmDialog(getActivity(), this.flags, new PreferenceListManager.CheckedChangeListener()
        {
            public void onItemChecked(int position, boolean checked)
            {
                FlagSelectionDialog.this.flags[position].checked = checked;
            }
        }, new PreferenceListManager.PositiveCallback()
        {
            public void onPositive()
            {
                // The message starts with the agreement text and a blank line; each checked label
                // then gets its own line.
                StringBuilder builder = new StringBuilder(FlagSelectionDialog.this.getString(R.string.reset_agreement)).append('\n').append('\n');
                int flag = 0;
                for (FlagSelectionDialog.MenuFlag f : FlagSelectionDialog.this.flags)
                {
                    if (f.checked)
                    {
                        // Example: ticking the first and third items (bits 1 and 64) gives a flag
                        // of 65.
                        flag |= f.flag;
                        builder.append(f.label).append('\n');
                    }

                }

                FragmentActivity activity = FlagSelectionDialog.this.getActivity();
                if (flag != 0)
                {
                    // The cast requires the host to be a BaseActivity. If it is not resumed, no
                    // confirmation is shown and this dialog is not dismissed.
                    if (((BaseActivity) activity).getResumed())
                    {
                        String message = builder.toString();

                        BaseDialog dialog = new ResetConfirmDialog();
                        Bundle info = new Bundle();
                        info.putString("extra.message", message);
                        info.putInt("extra.reset_flags", flag);
                        dialog.setArguments(info);

                        dialog.show(activity.getSupportFragmentManager(), "cleanup_dialog");
                    }

                }
                else
                {
                    // With nothing ticked, the dialog closes together with its host activity
                    // instead of asking for confirmation.
                    FlagSelectionDialog.this.dismiss();
                    activity.finish();
                }
            }
        }, new PreferenceListManager.NegativeCallback()
        {
            public void onNegative()
            {
                FlagSelectionDialog.this.dismiss();
                FlagSelectionDialog.this.getActivity().finish();
            }
        });
    }

    /**
     * Copies saved ticks by position. futureFlags must be at least as long as menuFlags, or the
     * loop throws ArrayIndexOutOfBoundsException.
     */
    private static void applyFlags(MenuFlag[] menuFlags, boolean[] futureFlags)
    {
        for (int i = 0; i < menuFlags.length; i++)
        {
            menuFlags[i].checked = futureFlags[i];
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog)
    {
        super.onCancel(dialog);
        dismiss();
        getActivity().finish();
    }

    public static DialogFragment newInstance(boolean hasReceived)
    {
        DialogFragment dialog = new FlagSelectionDialog();
        Bundle args = new Bundle();
        args.putBoolean("has_received", hasReceived);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // One boolean per item, in the same order that applyFlags reads them back.
        boolean[] extraFlags = new boolean[this.flags.length];
        int index = 0;
        for (FlagSelectionDialog.MenuFlag f : this.flags)
            extraFlags[(index++)] = f.checked;

        outState.putBooleanArray("extra.flags", extraFlags);
    }

    /**
     * One labelled bit of the reset mask. checked holds its current tick and is what isChecked
     * reports to the list.
     */
    private static final class MenuFlag
        implements PreferenceListManager.CheckableItem
    {
        final String label;
        final int flag;
        boolean checked;

        public MenuFlag(int flag, String label)
        {
            this.label = label;
            this.flag = flag;
        }

        @Override
        public CharSequence getTitle()
        {
            return this.label;
        }

        @Override
        public boolean isChecked()
        {
            return this.checked;
        }
    }
}
