/*
 * A route context menu is shown as a list dialog whose entries depend on the kind of route.
 * newInstance picks a ContextMenuConfig and stores only its ordinal and the action id in the
 * arguments, so the dialog can be recreated from its Bundle. onCreateDialog rebuilds the labels
 * from that ordinal. A tap passes the chosen CommandItem to the CommandAction listener found by
 * the ActionDialog base through the stored action id.
 */
package com.welrira.ui.activity.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welrira.Orange.R;
import com.welrira.o.widget.WelriRaWidgetProvider;
import com.welrira.services.map.RouteRepresentation;
import com.welrira.ui.controller.CommandAction;
import com.welrira.ui.controller.CommandItem;
import com.welrira.view.AlertDialogBuilder;

public final class ContextMenuDialog extends ActionDialog {

    /**
     * Each constant is the ordered list of commands shown for one kind of route. List positions
     * map one-to-one to the commands array, so order here is the display order.
     */
    private static enum ContextMenuConfig {
        ROUTE_MEMORY_ONE_POINT(CommandItem.NAVIGATE, CommandItem.EDIT, CommandItem.DELETE, CommandItem.DETAILS),
        ROUTE_MEMORY(CommandItem.NAVIGATE, CommandItem.EDIT, CommandItem.COPY, CommandItem.DELETE, CommandItem.DETAILS),
        ROUTE_STORED(CommandItem.NAVIGATE, CommandItem.EDIT, CommandItem.COPY, CommandItem.RENAME, CommandItem.DELETE,
                CommandItem.DETAILS);

        final CommandItem[] commands;

        ContextMenuConfig(CommandItem... commands) {
            this.commands = commands;
        }
    }

    public static ContextMenuDialog newInstance(CommandAction actionId,
                                               RouteRepresentation data) {
        ContextMenuDialog dialog = new ContextMenuDialog();
        Bundle params = new Bundle();
        params.putInt("param.action_id", actionId.id);
        // Web routes get ROUTE_STORED, the only variant with RENAME. Other routes with two or more
        // points get ROUTE_MEMORY. A route with exactly one point gets ROUTE_MEMORY_ONE_POINT,
        // which has no COPY. For example, a non-web route of 3 points yields ROUTE_MEMORY.
        ContextMenuConfig menuConfig = (data.isWebRoute()) ? ContextMenuConfig.ROUTE_STORED
                : (data.getDeclaration().routePoints.items.length > 1) ? ContextMenuConfig.ROUTE_MEMORY
                : ContextMenuConfig.ROUTE_MEMORY_ONE_POINT;
        params.putInt("param.config_ordinal", menuConfig.ordinal());
        dialog.setArguments(params);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The ordinal written by newInstance indexes values(). Arguments created without
        // newInstance give -1 and this indexing throws ArrayIndexOutOfBoundsException.
        final ContextMenuConfig config = ContextMenuConfig.values()[getArguments().getInt("param.config_ordinal", -1)];

        // build menu labels
        Resources res = getResources();
        String[] labels = new String[config.commands.length];
        for (int i = 0; i < labels.length; ++i) {
            labels[i] = res.getString(config.commands[i].labelResId);
        }

        // display menu
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.listview_item_menu, R.id.menu_item, labels));
        // The tag string identifies the list to the dialog builder as the view to place in the
        // dialog body.
        list.setTag(getResources().getString(R.string.navi_dialog_builder_place_for_view_tag));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View v, int index, long id) {
                CommandAction listener = getCommandListener();
                // With no registered listener the tap is ignored and the menu stays open.
                // Otherwise widgets are refreshed before the command runs, and the dialog closes
                // afterwards.
                if (listener != null) {
                    WelriRaWidgetProvider.refreshWidgets(getActivity());
                    listener.execute(config.commands[index], getActivity());
                    dismiss();
                }
            }
        });
        return new AlertDialogBuilder(getActivity())
                .setView(list)
                .create();
    }

    @Override
    protected int getActionId() {
        // Only valid when created by newInstance, which always puts this key.
        return getArguments().getInt("param.action_id");
    }

    protected CommandAction getCommandListener() {
        return (CommandAction) super.getActionListener();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        super.getActionListener();
    }

}
