/*
 * Stand-in for the ExpandableLayout library: written for this project from its callers,
 * not the library's code. Its attribute (app:el_expanded) is declared in
 * src/main/res/values/attrs_expandablelayout.xml.
 */
package net.cachapa.expandablelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.drareno.drareno.R;

/**
 * A FrameLayout that shows its children when expanded and takes no space (GONE) when collapsed,
 * switching at once, without animation.
 */
public class ExpandableLayout extends FrameLayout {

    private boolean mExpanded;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
        setExpanded(a.getBoolean(R.styleable.ExpandableLayout_el_expanded, false));
        a.recycle();
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        setVisibility(expanded ? VISIBLE : GONE);
    }
}
