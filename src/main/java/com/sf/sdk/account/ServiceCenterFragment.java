/*
 * Shows a dialog, sized to the orientation, that loads FAQ data and lets the user pick questions
 * from a tree, appending each pick to a scrolling list. onCreateView inflates the layout, shows
 * the contact entry only when a customer service URL exists and a user is signed in, then calls
 * loadQuestions. The FAQ request is sent only when the current domain has a customer URL. Its
 * result returns on the UI thread, where showQuestions builds the tree into a list header and
 * attaches the adapter. Tapping a tree node resets that node's colour and adds its ChannelInfo to
 * QuestionAdapter.
 */
package com.sf.sdk.account;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.sdk.api.FaqApi;
import com.sf.sdk.callback.CloseListener;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.lifecycle.BaseDialogFragment;
import com.sf.sdk.model.ChannelInfo;
import com.sf.sdk.model.ServerUrls;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.treeview.TreeNode;
import com.sf.sdk.util.DensityUtils;
import com.sf.sdk.util.UiUtils;
import com.sf.sdk.widget.NodeBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog showing common questions and answers, with an entry to contact customer service.
 */
public class ServiceCenterFragment extends BaseDialogFragment {

    /**
     * Kept from onCreateView so the async result can inflate the header; showQuestions recreates
     * it from the activity if it is missing.
     */
    private LayoutInflater inflater;
    private ListView questionList;
    /**
     * Holds only the questions the user picked; it starts empty and is attached to the list after
     * the tree header.
     */
    private final QuestionAdapter adapter = new QuestionAdapter();
    private ServiceCenterListener listener;

    /**
     * Renders the question data obtained from the backend as a tree.
     *
     * @param categories the common questions and categories, each item a
     *                   {@link com.sf.sdk.model.ChannelInfo}
     */
    private void showQuestions(List categories) {
        // The FAQ result arrives asynchronously, so the activity may already be finishing or
        // destroyed, and then nothing is built.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (inflater == null) {
            inflater = LayoutInflater.from(activity);
        }
        View tree = buildQuestionTree(categories);
        int id = UiUtils.getResourceIdByName(activity,
                "R.layout.sf_layout_service_chat_question");
        View header = inflater.inflate(id, questionList, false);
        ViewGroup treeContainer = (ViewGroup) UiUtils.findViewByName(header, "R.id.sf_service_questions");
        treeContainer.addView(tree);
        // The header is added before setAdapter, which older ListView versions require, so the
        // tree sits above the picked entries.
        questionList.addHeaderView(header);
        questionList.setAdapter(adapter);
    }

    /**
     * Sends an API request to obtain common questions and answers.
     */
    private void loadQuestions() {
        ServerUrls urls = SdkSession.getInstance().getCurrentDomain();
        // Without a customer URL the request is skipped and no loading dialog appears, leaving the
        // list empty.
        if (urls == null || TextUtils.isEmpty(urls.getCustomerUrl())) {
            return;
        }
        showLoadingDialog();
        FaqApi.queryFaqs(new ResultCallback() {
            @Override
            public void onSuccess(final Object data) {
                // The payload is cast to a List of ChannelInfo here, on the callback's thread.
                final List categories = (List) data;
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update if the fragment was removed or detached while the
                        // request was running.
                        if (isAdded() && !isDetached()) {
                            dismissDialog();
                            showQuestions(categories);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure only the loading dialog goes away; no message is shown and
                        // the list stays empty.
                        dismissDialog();
                    }
                });
            }
        });
    }

    /**
     * Adds the current question and its subquestions to the tree node.
     *
     * @param parentNode      the parent node; pass the root node if none exists
     * @param question        the question for the current node
     */
    private void addNodes(TreeNode parentNode, ChannelInfo question) {
        // Each question becomes a node under its parent, and its options are added beneath it
        // depth first, so nesting in the data becomes nesting in the tree.
        TreeNode node = new TreeNode(question);
        parentNode.addChild(node);
        List options = question.getOptions();
        // Null or empty options make the node a leaf and end this branch of the recursion.
        if (options == null || options.isEmpty()) {
            return;
        }
        for (Object option : options) {
            addNodes(node, (ChannelInfo) option);
        }
    }

    /**
     * Adds selected questions to the question list.
     *
     * @param question the question selected by the user
     */
    private void addQuestion(ChannelInfo question) {
        // Entries lacking an id or a name are not added, because the row shows both.
        if (TextUtils.isEmpty(question.getId()) || TextUtils.isEmpty(question.getName())) {
            return;
        }
        adapter.addItem(question);
        // The ListView count includes the header: with the header and three picked entries the
        // count is 4, so position 3, the newest entry, is scrolled into view.
        questionList.setSelection(questionList.getCount() - 1);
    }

    /**
     * Builds the tree UI for the list of common questions.
     *
     * @param categories the common questions and categories, each item a
     *                   {@link com.sf.sdk.model.ChannelInfo}
     * @return tree view
     */
    private View buildQuestionTree(List categories) {
        NodeBinder nodeBinder = new NodeBinder(activity);
        nodeBinder.setSelectable(true);
        int id = UiUtils.getResourceIdByName(activity, "R.style.SFTreeNodeStyle");
        nodeBinder.setStyle(id);
        nodeBinder.setRendererClass(QuestionNodeView.class);
        nodeBinder.setOnNodeClickListener(new TreeNode.NodeClickListener() {
            @Override
            public void onClick(TreeNode node, Object data) {
                // cancel node selected style
                QuestionNodeView view = (QuestionNodeView) node.getRenderer();
                view.applyCommonStyle();
                // The clicked node's data is appended to the answer list, subject to the checks in
                // addQuestion.
                addQuestion((ChannelInfo) data);
            }
        });

        // Top-level categories hang off a root node created here.
        TreeNode rootNode = TreeNode.createRoot();
        for (Object question : categories) {
            addNodes(rootNode, (ChannelInfo) question);
        }
        nodeBinder.setRoot(rootNode);
        return nodeBinder.build();
    }

    public void setListener(ServiceCenterListener listener) {
        this.listener = listener;
    }

    /**
     * Resizes the dialog to fit the screen orientation.
     *
     * @param view the dialog view
     */
    private void resizeDialog(View view) {
        // The cast requires that the view already carries MarginLayoutParams.
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int orientation = getResources().getConfiguration().orientation;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Portrait on a 1080 by 2340 pixel screen gives 0.85 × 1080 = 918 wide and 0.75 × 2340 =
        // 1755 high; landscape swaps the factors, and any other orientation value leaves the
        // params unchanged.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // vertical screen layout
            params.width = (int) (0.85f * metrics.widthPixels);
            params.height = (int) (0.75f * metrics.heightPixels);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // horizontal screen layout
            params.width = (int) (0.75f * metrics.widthPixels);
            params.height = (int) (0.85f * metrics.heightPixels);
        }
        view.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the size for the new orientation; requireView throws if the view no longer
        // exists.
        resizeDialog(requireView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        View contentView = inflater.inflate(
                UiUtils.getResourceIdByName(activity, "R.layout.sf_layout_service_center"),
                container,
                false);
        // Sized before the view is returned, so the first layout already uses the size for the
        // current orientation.
        resizeDialog(contentView);
        UiUtils.findViewByName(contentView, "R.id.sf_service_close")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                });
        // Whatever getCustomerServiceJumpUrl returns is passed unchanged to onContact.
        final String contact = SdkSession.getInstance().getCustomerServiceJumpUrl();
        View contactView = UiUtils.findViewByName(contentView, "R.id.sf_service_contact");
        // The contact entry is hidden together with its parent when there is no URL or no
        // signed-in user.
        if (TextUtils.isEmpty(contact) || SdkPlatform.getInstance().getCurrentUser() == null) {
            ((ViewGroup) contactView.getParent()).setVisibility(View.GONE);
        } else {
            contactView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onContact(contact);
                    }
                }
            });
        }
        questionList = (ListView) UiUtils.findViewByName(contentView, "R.id.sf_service_questions");
        // Starts the async load last, after questionList is assigned, because showQuestions later
        // adds to it.
        loadQuestions();
        return contentView;
    }

    public interface ServiceCenterListener extends CloseListener {
        /**
         * Receives the customer service jump URL read in onCreateView.
         */
        void onContact(String key);
    }

    /**
     * Custom quick question-and-answer list adapter.
     */
    private static class QuestionAdapter extends BaseAdapter {

        /**
         * Raw list of ChannelInfo that grows only through addItem; each add refreshes the list.
         */
        private final List items = new ArrayList();

        public void addItem(ChannelInfo item) {
            items.add(item);
            notifyDataSetChanged();
        }

        @Override
        public ChannelInfo getItem(int position) {
            return (ChannelInfo) items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            ChannelInfo question = getItem(position);
            ViewHolder holder;
            // Rows are inflated once and then reused through the ViewHolder stored as the view's
            // tag.
            if (convertView == null) {
                int id = UiUtils.getResourceIdByName(context,
                        "R.layout.sf_layout_service_chat_answer");
                convertView = LayoutInflater.from(context).inflate(id, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The id is shown on the question line and the name on the answer line.
            holder.questionText.setText(new SpannableString(question.getId()));
            holder.answerText.setText(new SpannableString(question.getName()));
            return convertView;
        }

        private static class ViewHolder {
            final ImageView headerIcon;
            final TextView questionText;
            final TextView answerText;

            private ViewHolder(View itemView) {
                headerIcon = (ImageView) UiUtils.findViewByName(itemView, "R.id.sf_service_header");
                questionText = (TextView) UiUtils.findViewByName(itemView, "R.id.sf_service_question");
                answerText = (TextView) UiUtils.findViewByName(itemView, "R.id.sf_service_answer");
            }
        }
    }

    /**
     * question tree node
     */
    public static class QuestionNodeView extends TreeNode.TreeNodeRenderer {

        /**
         * Set in createView, so applyCommonStyle works only after the node's view has been
         * created.
         */
        private TextView textView;

        public QuestionNodeView(Context context) {
            super(context);
        }

        public View createView(TreeNode node, ChannelInfo question) {
            textView = new TextView(getContext());
            textView.setText(question.getId());
            textView.setTextSize(14);
            textView.setLineSpacing(0, 1.2f);
            int color = UiUtils.getColor(getContext(), "R.color.sf_primary_text");
            textView.setTextColor(color);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // A minimum height of 24 dp, converted to pixels for the current screen density.
            textView.setMinHeight(DensityUtils.dpToPx(getContext().getResources(), 24.0f));
            // The selected state mirrors node.isShown() when the view is created.
            textView.setSelected(node.isShown());
            textView.setLongClickable(false);
            return textView;
        }

        @Override
        public View createView(TreeNode node, Object value) {
            // Entry point used by the tree, narrowing the node value to ChannelInfo.
            return createView(node, (ChannelInfo) value);
        }

        /**
         * reset the node text style to normal
         */
        public void applyCommonStyle() {
            Context context = getContext();
            // Switches the text from the primary colour set in createView to the common colour.
            int color = UiUtils.getColor(context, "R.color.sf_common_text");
            textView.setTextColor(color);
        }
    }
}
