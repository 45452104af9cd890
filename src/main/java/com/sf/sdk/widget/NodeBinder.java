package com.sf.sdk.widget;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sf.sdk.treeview.TreeNode;
import com.sf.sdk.treeview.text.TextNode;
import com.sf.sdk.ui.widget.treeview.view.TreeNodeWrapperView;

/**
 * Builds the view of a node tree: each node below the root is drawn by a renderer of the given
 * class and expands or collapses its children when tapped.
 */
public class NodeBinder {

    private final Context context;
    private TreeNode root;
    private boolean selectable;
    private int style;
    private Class rendererClass = TextNode.class;
    private TreeNode.NodeClickListener listener;

    public NodeBinder(Context context) {
        this.context = context;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * A theme overlay for the nodes' views; 0 keeps the context's own theme.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * The renderer class needs a public constructor taking a Context.
     */
    public void setRendererClass(Class rendererClass) {
        this.rendererClass = rendererClass;
    }

    public void setOnNodeClickListener(TreeNode.NodeClickListener listener) {
        this.listener = listener;
    }

    public void setRoot(TreeNode root) {
        this.root = root;
    }

    /**
     * The root itself is not drawn; its children are the top level, with every level collapsed.
     */
    public View build() {
        Context nodeContext = style == 0 ? context : new ContextThemeWrapper(context, style);
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        for (TreeNode child : root.getChildren()) {
            addNode(nodeContext, view, child, 0);
        }
        return view;
    }

    private void addNode(Context nodeContext, ViewGroup parent, final TreeNode node, int level) {
        TreeNode.TreeNodeRenderer renderer = node.getRenderer();
        if (renderer == null) {
            try {
                renderer = (TreeNode.TreeNodeRenderer) rendererClass
                        .getConstructor(Context.class).newInstance(nodeContext);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create renderer " + rendererClass, e);
            }
            node.setRenderer(renderer);
        }
        renderer.setLevel(level);
        renderer.setBinder(this);
        node.setSelectable(selectable);
        TreeNodeWrapperView wrapper = (TreeNodeWrapperView) renderer.getWrapperView();
        parent.addView(wrapper);
        for (TreeNode child : node.getChildren()) {
            addNode(nodeContext, renderer.getItemsContainer(), child, level + 1);
        }
        wrapper.getNodeContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(node);
                if (node.isSelectable() && listener != null) {
                    listener.onClick(node, node.getData());
                }
            }
        });
    }

    private void toggle(TreeNode node) {
        if (node.getChildren().isEmpty()) {
            return;
        }
        ViewGroup items = node.getRenderer().getItemsContainer();
        boolean expand = items.getVisibility() != View.VISIBLE;
        items.setVisibility(expand ? View.VISIBLE : View.GONE);
        node.getRenderer().onExpandChanged(expand);
    }
}
