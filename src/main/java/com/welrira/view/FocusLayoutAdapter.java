/*
 * Links a FocusLayout to BeakSelector by passing the selected index straight through to the layout
 * for both reads and writes.
 */
package com.welrira.view;

public final class FocusLayoutAdapter extends BeakSelector {
    private final FocusLayout layout;

    public FocusLayoutAdapter(FocusLayout layout) {
        super(layout);
        this.layout = layout;
    }

    @Override
    protected final int getSelectedIndex() {
        return layout.getSelectedIndex();
    }

    @Override
    protected final void onSelectionChanged(int index) {
        layout.setSelectedIndex(index);
    }
}
