package com.sf.sdk.ui.widget.treeview.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sf.sdk.util.DensityUtils;

/**
 * Wraps a tree node's view, indented by the node's level, above the container of its children
 * (tagged "node_items", hidden until the node is expanded).
 */
public class TreeNodeWrapperView extends LinearLayout {

    private final FrameLayout nodeContainer;

    public TreeNodeWrapperView(Context context, int level) {
        super(context);
        setOrientation(VERTICAL);
        nodeContainer = new FrameLayout(context);
        // The indent is set on the node's own row, so nested children do not add it up twice.
        nodeContainer.setPadding(DensityUtils.dpToPx(getResources(), 16) * level, 0, 0, 0);
        addView(nodeContainer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout items = new LinearLayout(context);
        items.setOrientation(VERTICAL);
        items.setTag("node_items");
        items.setVisibility(GONE);
        addView(items, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setNodeView(View nodeView) {
        nodeContainer.addView(nodeView);
    }

    public View getNodeContainer() {
        return nodeContainer;
    }
}
