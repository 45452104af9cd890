/*
 * Tree node carrying an arbitrary data object, an ordered child list, a parent link and an
 * optional renderer. addChild gives each child its parent and a 1-based index from that parent's
 * counter. A renderer is bound to a node through setRenderer; it then builds the node's content
 * view and wraps it in a TreeNodeWrapperView, which it caches.
 */
package com.sf.sdk.treeview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sf.sdk.widget.NodeBinder;
import com.sf.sdk.ui.widget.treeview.view.TreeNodeWrapperView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 基本树节点
 */
@SuppressWarnings("unused")
public class TreeNode {

	/**
	 * Null for the node made by createRoot.
	 */
	private final Object data;

	/**
	 * 子节点
	 */
	private final List<TreeNode> children = new ArrayList<>();

	/**
	 * Only ever incremented, so children get indexes 1, 2, 3 in the order they were added.
	 */
	private int childCounter;

	private int index;

	@Nullable
	private TreeNode parent;

	@Nullable
	private TreeNodeRenderer renderer;

	@Nullable
	private NodeClickListener listener;

	/**
	 * 节点是否有效
	 * <p>默认有效</p>
	 */
	private boolean enabled = true;

	/**
	 * 节点是否可点击
	 */
	private boolean selectable;

	/**
	 * 节点是否展开
	 */
	private boolean visible;

	/**
	 * 创建根节点
	 *
	 * @return 返回根节点
	 */
	public static TreeNode createRoot() {
		// The root has null data and is disabled, so isShown is false for it.
		TreeNode root = new TreeNode(null);
		root.setEnabled(false);
		return root;
	}

	public TreeNode(Object data) {
		this.data = data;
	}

	@Nullable
	public NodeClickListener getListener() {
		return listener;
	}

	/**
	 * 设置子节点
	 *
	 * @param childNode 待加入节点
	 * @return {@code this}
	 */
	public TreeNode addChild(@NonNull TreeNode childNode) {
		// The node is not removed from any previous parent. Adding the same node twice lists it
		// twice, and it keeps the later index. The method returns the parent for chaining.
		childNode.parent = this;
		childNode.index = nextChildIndex();
		children.add(childNode);
		return this;
	}

	/**
	 * 节点下的所有子节点
	 *
	 * @return 返回树节点列表
	 */
	@NonNull
	public List<TreeNode> getChildren() {
		// Read-only view; children change only through addChild.
		return Collections.unmodifiableList(children);
	}

	private int nextChildIndex() {
		return ++childCounter;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * 设置节点是否可点击
	 *
	 * @param selectable 可否
	 * @return {@code this}
	 */
	public TreeNode setSelectable(boolean selectable) {
		this.selectable = selectable;
		return this;
	}

	/**
	 * Sets the back link that buildView reads. If one renderer is set on two nodes, it follows the
	 * last node it was set on.
	 */
	public TreeNode setRenderer(@Nullable TreeNodeRenderer renderer) {
		this.renderer = renderer;
		if (renderer != null) {
			renderer.node = this;
		}
		return this;
	}

	// 节点标记
	public interface NodeTag {

	}

	// 节点点击回调
	public interface NodeClickListener {

		void onClick(TreeNode node, Object value);
	}

	@Nullable
	public NodeTag getTag() {
		// No tag is ever returned by this class.
		return null;
	}

	/**
	 * 节点绑定的数据
	 *
	 * @return 返回数据
	 */
	public Object getData() {
		return data;
	}

	@Nullable
	public TreeNodeRenderer getRenderer() {
		return renderer;
	}

	public boolean isSelectable() {
		return selectable;
	}

	/**
	 * 节点是否展开并可见
	 *
	 * @return 返回真时可见，否则不可见
	 */
	public boolean isShown() {
		// Both flags must be true.
		return enabled && visible;
	}

	/**
	 * 树节点渲染器
	 */
	public static abstract class TreeNodeRenderer {

		/**
		 * Filled by TreeNode.setRenderer; buildView fails while it is null.
		 */
		protected TreeNode node;

		protected Context context;

		/**
		 * Passed to the wrapper only when it is first built, so a later setLevel does not change
		 * an existing view.
		 */
		protected int level;

		private View view;

		protected NodeBinder binder;

		public int getLevel() {
			return level;
		}

		@NonNull
		public Context getContext() {
			return context;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public void setBinder(NodeBinder binder) {
			this.binder = binder;
		}

		public TreeNodeRenderer(Context context) {
			this.context = context;
		}

		/**
		 * 生成节点内容View
		 *
		 * @param node 节点
		 * @param data 数据
		 * @return 返回View
		 */
		public abstract View createView(TreeNode node, Object data);

		/**
		 * 节点勾选状态变化时的回调
		 *
		 * @param selected 是否勾选
		 */
		public void onSelectChanged(boolean selected) {
		}

		/**
		 * 节点展开或折叠的状态变化时的回调
		 *
		 * @param expand 是否展开
		 */
		public void onExpandChanged(boolean expand) {
		}

		public ViewGroup getItemsContainer() {
			// Builds the wrapper if needed, then looks for a child tagged "node_items". It returns
			// null if the wrapper has no such view.
			return (ViewGroup) getWrapperView().findViewWithTag("node_items");
		}

		/**
		 * 创建内容View
		 *
		 * @return 返回当前节点内容View
		 */
		@NonNull
		public View buildView() {
			// Creates a new view on every call; getWrapperView calls it once and reuses the
			// result.
			return createView(node, node.getData());
		}

		public NodeBinder getBinder() {
			return binder;
		}

		@NonNull
		public View getWrapperView() {
			// The cached wrapper is returned from then on, so createView runs only once through
			// this path.
			if (view != null) {
				return view;
			}
			View content = buildView();
			TreeNodeWrapperView wView = new TreeNodeWrapperView(content.getContext(), getLevel());
			wView.setNodeView(content);
			view = wView;
			return wView;
		}

	}
}
