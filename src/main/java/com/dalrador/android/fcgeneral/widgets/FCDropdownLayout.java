package com.dalrador.android.fcgeneral.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** FCDropdownLayout - A LinearLayout that provides functionality similar to a
 * standard Android Spinner dropdown, switching between a collapsed state and
 * an expanded state.
 * 
 * When collapsed, every child View after the first one is hidden. When
 * expanded, all children are shown.
 * 
 * FCDropdownLayouts are designed in a way that doesn't really support custom layout
 * parameters very well.  For that reason, everything is just assumed to follow
 * LinearLayout parameters.
 */

public class FCDropdownLayout extends LinearLayout {
    protected static final boolean DISPLAY_SELECTED_ITEM_IN_DROPDOWN = true;

    protected boolean m_expanded;
    protected int m_selectedIndex;
    /**
     * Stays null until a child exists at m_selectedIndex; onLayout retries the lookup while it is
     * null.
     */
    protected View m_selectedView; // Not guaranteed to be set

    /**** CONSTRUCTION ****/

    public FCDropdownLayout(Context context) {
        super(context);
        initializeDropdown(0);
    }

    public FCDropdownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeDropdown(0);
    }

    /**
     * Starts collapsed with no cached View, because children are usually not attached yet during
     * construction.
     */
    protected void initializeDropdown(int selectedIndex) {
        m_expanded = false;
        m_selectedIndex = selectedIndex;
        m_selectedView = null;
    }


    /**** SELECTION ****/

    public int getSelectedIndex() { return m_selectedIndex; }
    public void setSelectedIndex(int selectedIndex) {
        m_selectedIndex = selectedIndex;
        // Returns null when the index has no child yet, which leaves onLayout to fill it in later.
        m_selectedView = getChildAt(selectedIndex);
    }

    /**** LAYOUT ****/

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // If we can't get a selected View during construction, we should be
        // able to at the point the View has been laid out.
        if(null == m_selectedView)
            m_selectedView = getChildAt(m_selectedIndex);
    }

    /** expand - Expands the dropdown menu, making every child visible.
     */
    public void expand() {
        int limit = getChildCount();
        for(int i = 0; i < limit; i++) {
            // Every child is made visible, including any hidden by an earlier collapse.
            getChildAt(i).setVisibility(VISIBLE);
        }
        m_expanded = true;
        invalidate();
    }

    /** collapse - Collapses the dropdown menu, hiding every child after the first.
     */
    public void collapse() {
        int limit = getChildCount();
        // Starts at 1 so the first child always stays visible as the collapsed header.
        for(int i = 1; i < limit; i++) {
            getChildAt(i).setVisibility(GONE);
        }

        m_expanded = false;
        invalidate();
    }
    /** toggleExpansion - If the dropdown is expanded, collapse it.  If the dropdown is
     *     collapsed, expand it.
     */
    public void toggleExpansion() {
        if(m_expanded)
            collapse();
        else
            expand();
    }

    /** isExpanded - Returns true if the dropdown menu is expanded and false if the
     *     dropdown menu is collapsed.
     */
    public boolean isExpanded() { return m_expanded; }

    protected int getIndexForView(View view) {
        int numChildren = getChildCount();
        for(int i = 0; i < numChildren; i++) {
            if(getChildAt(i) == view) {
                return i;
            }
        }
        // -1 means the View is not a direct child of this layout.
        return -1;
    }
}
