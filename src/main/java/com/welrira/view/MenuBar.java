/*
 * A switcher of menu bars that sets up click navigation between them after inflation. Each child
 * bar with a nonzero group id is indexed by that id. Each item in such a bar that is both a
 * MenuActionSource and a ClickListenerHolder gets a listener. A click on an item with a target
 * group switches to that group's bar and records it on backStack, and a click on an item with an
 * action id passes the id to the action executor. Going to the bar just below the top of backStack
 * pops the stack instead of pushing onto it.
 */
package com.welrira.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.welrira.ui.controller.MenuActionSource;

import java.util.Stack;

public final class MenuBar extends ViewSwitcher {
	/**
	 * Holds the child indices of the bars shown; onFinishInflate pushes 0 first as the root.
	 */
	public final Stack<Integer> backStack = new Stack<>();
    /**
     * Maps each group id to its child index; it is filled only in onFinishInflate.
     */
    private final SparseIntArray groupIndexes = new SparseIntArray();
    /**
     * True for every orientation except landscape; it is fixed when the bar is constructed.
     */
    public final boolean portrait;
    private MenuActionSource.ActionListener actionExecutor;
    
    public MenuBar(final Context context) {
        super(context);
        portrait = MenuBar.isPortraitOrientation(context);
    }
    
    public MenuBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        portrait = isPortraitOrientation(context);
    }
    
    public final void setActionExecutor(MenuActionSource.ActionListener executor) {
		// Read at click time, so it may be set after inflation; while it is null, action items do
		// nothing.
		this.actionExecutor = executor;
	}
    
    public final int getCurrentBarID() {
        // Uses the same index space as the entries of backStack.
        return getDisplayedChild();
    }
    
    public final void setCurrentBar(final int barIndex) {
        setDisplayedChild(barIndex);
    }
    
    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        final int childCount = getChildCount();
        
        if (childCount > 0) {
			// Child 0 is the first bar shown, so it becomes the root of the stack.
			backStack.push(0);
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                if (child instanceof MenuActionSource.GroupIdProvider && child instanceof ViewGroup) {
                    final MenuActionSource.GroupIdProvider gidProvider = (MenuActionSource.GroupIdProvider) child;
                    if (gidProvider.getGroupID() != 0) {
                        groupIndexes.put(gidProvider.getGroupID(), i);
                        
                        final ViewGroup bar = (ViewGroup) child;
                        final int subViewCount = bar.getChildCount();
                        
                        for (int j = 0; j < subViewCount; j++) {
                            final View subChild = bar.getChildAt(j);
                            
                            if (subChild instanceof MenuActionSource && subChild instanceof ClickListenerHolder) {
                                final ClickListenerHolder clickListenerHolder = (ClickListenerHolder) subChild;
                                final MenuActionSource source = (MenuActionSource) subChild;
                                
                                clickListenerHolder.setClickListener(new View.OnClickListener() {
									@Override
									public void onClick (final View view) {
										if (source.getTargetGroupID() != 0) {
											final int toGroupID = source.getTargetGroupID();
											
											// A target whose group has no registered bar is
											// ignored.
											if (groupIndexes.indexOfKey(toGroupID) >= 0) {
												final int targetBarID = groupIndexes.get(toGroupID);
												
												if (backStack.size() > 0) {
													if (backStack.size() > 1) {
														// Example: from [0], a target at index 1 gives [0,
														// 1]; from there, a target at index 0 pops back to
														// [0] and shows bar 0.
														final Integer current = backStack.pop();
														
														// going to the previous bar acts as going back
														if (backStack.peek() == targetBarID) {
															setDisplayedChild(targetBarID);
															return;
														}
														else {
															backStack.push(current);
														}
													}
													
													backStack.push(targetBarID);
													setDisplayedChild(targetBarID);
												}
											}
										}
										else if (source.getActionID() != 0 && actionExecutor != null) {
											actionExecutor.onAction(source.getActionID());
										}
									}
								});
                            }
                        }
                    }
                }
            }
        }
    }

	private static boolean isPortraitOrientation(Context context) {
		return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}
}
