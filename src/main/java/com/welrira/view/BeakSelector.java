/*
 * Turns the direct children of a container into a single-choice row. Clicks on children become
 * select calls, which mark the chosen child selected and the rest unselected. Subclasses keep the
 * selected index through getSelectedIndex and onSelectionChanged, and an optional
 * SelectionListener hears only real changes. Each child is expected to hold beak_text and
 * beak_icon views.
 */
package com.welrira.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrira.Orange.R;

public abstract class BeakSelector implements View.OnClickListener {
  public final ViewGroup container;
  public SelectionListener listener;

  protected BeakSelector(ViewGroup container) {
    this.container = container;
    // Only children present at this point get the click listener, so children added later are not
    // clickable through this selector.
    for (int i = 0, num = container.getChildCount(); i < num; ++i)
      container.getChildAt(i).setOnClickListener(this);
  }

  protected static TextView findBeakText(View container) {
    return (TextView)container.findViewById(R.id.beak_text);
  }

  protected abstract int getSelectedIndex();

  protected abstract void onSelectionChanged(int index);

  protected final View getChild(int i) {
    return container.getChildAt(i);
  }

  public final void select(int index)  {
    for (int i = 0, num = container.getChildCount(); i < num; ++i) {
      final View item = container.getChildAt(i);
      setItemSelected(item, i == index);
    }

    // Compared before onSelectionChanged runs, because the subclass may update its stored index
    // there, and the comparison would then always see no change.
    final boolean changed = index != getSelectedIndex();
    onSelectionChanged(index);
    if (changed && this.listener != null)
      this.listener.onSelectionChanged(index);
  }

  @Override
  public void onClick(View v) {
    int index = container.indexOfChild(v);
    // A click on the child that is already selected is ignored.
    if (index != getSelectedIndex())
      select(index);
  }

  protected void setItemSelected(final View item, boolean selected) {
    item.setSelected(selected);
  }

  public final void setItemWithoutIcon(int index, int textId) {
    setItemText(index, textId);
    ImageView icon = findBeakIcon(index);
    icon.setVisibility(View.GONE);
    icon.setImageDrawable(null);
  }

  public final void setItemWithIcon(int index, int textId, int imageRes) {
    setItemText(index, textId);
    ImageView icon = findBeakIcon(index);
    icon.setVisibility(View.VISIBLE);
    icon.setImageResource(imageRes);
  }

  private void setItemText(int index, int textId) {
    TextView textView = findBeakText(getChild(index));
    textView.setText(textId);
  }

  private ImageView findBeakIcon(int index) {
    return (ImageView)container.getChildAt(index).findViewById(R.id.beak_icon);
  }

  public interface SelectionListener {
    void onSelectionChanged(int index);
  }
}
