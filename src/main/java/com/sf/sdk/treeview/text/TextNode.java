/*
 * Renderer that shows a node's data as plain text using String.valueOf, so null data appears as
 * "null". Selection changes are ignored.
 */
package com.sf.sdk.treeview.text;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sf.sdk.treeview.TreeNode;

public class TextNode extends TreeNode.TreeNodeRenderer {

	public TextNode(Context context) {
		super(context);
	}

	@Override
	public View createView(TreeNode node, Object data) {
		TextView tv = new TextView(context);
		tv.setText(String.valueOf(data));
		return tv;
	}


	@Override
	public void onSelectChanged(boolean selected) {

	}
}
