/*
 * Two-level contact picker used for forwarding. FirstNode groups (view type 0, full span) hold
 * SecondNode contacts (type 1), and one contact may appear in several groups. Selecting a contact
 * or a whole group sets the selected flag on equal SecondNodes across all groups in firstNodes.
 * notifySelectionChanged then collects the selected contacts from the adapter's data, skipping
 * excluded and repeated peer uids, hands that list to the listener and refreshes. Clicks from both
 * providers go only to the listener. firstNodes is filled through addFirstNodes and is kept apart
 * from the adapter's data.
 */
package com.obsarex.im.chat.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.obsarex.imsdk.contact.adapter.provider.RootNodeProvider;
import com.obsarex.imsdk.contact.adapter.provider.SecondNodeProvider;
import com.obsarex.imsdk.contact.bean.FirstNode;
import com.obsarex.imsdk.contact.bean.SecondNode;
import com.obsarex.jimsdk.language.MultiLanguageUtil;
import com.logan.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class ForwardNodeAdapter extends BaseNodeAdapter {

    /**
     * Groups used to keep selection in sync across groups; collectSelectedNodes reads the
     * adapter's data instead, so both must hold the same node objects.
     */
    public List<FirstNode> firstNodes = new ArrayList<>();

    public int language;

    public onClickListener listener;

    /**
     * Reused on every collection: it is cleared and refilled, and the same instance is passed to
     * the listener.
     */
    public List<SecondNode> selectedSecondNodes = new ArrayList<>();

    /**
     * Contacts never collected even when selected; setExcludedNodes replaces the set itself.
     */
    public Set<SecondNode> excludedNodes = new HashSet<>();

    public ForwardNodeAdapter() {
        RootNodeProvider rootNodeProvider = new RootNodeProvider();
        rootNodeProvider.setOnClickListener(new RootNodeProvider.onClickListener() {
            @Override
            public void onClick(FirstNode data) {
                if (listener != null) {
                    listener.onFirstNodeClick(data);
                }
            }
        });
        addFullSpanNodeProvider(rootNodeProvider);

        language = MultiLanguageUtil.getInstance().getLanguageType();
        SecondNodeProvider secondNodeProvider = new SecondNodeProvider(language);
        secondNodeProvider.setOnClickListener(new SecondNodeProvider.onClickListener() {
            @Override
            public void onClick(BaseNode data) {
                if (listener != null) {
                    listener.onSecondNodeClick(data);
                }
            }
        });
        addNodeProvider(secondNodeProvider);
    }


    @Override
    public int getItemType(@NotNull List<? extends BaseNode> data, int position) {
        // 0 and 1 must match the view types reported by RootNodeProvider and SecondNodeProvider;
        // other nodes get -1.
        BaseNode node = data.get(position);
        if (node instanceof FirstNode) {
            return 0;
        } else if (node instanceof SecondNode) {
            return 1;
        }
        return -1;
    }

    public void addFirstNodes(List<FirstNode> firstNodeList) {
        firstNodes.addAll(firstNodeList);
    }

    public void setExcludedNodes(Set<SecondNode> excluded) {
        excludedNodes = excluded;
    }

    public List<SecondNode> getSelectedSecondNodes() {
        return selectedSecondNodes;
    }

    public void setListener(onClickListener listener) {
        this.listener = listener;
    }

    //二级节点选中状态改变
    public void applySecondNodeSelection(SecondNode item, boolean isSelected, boolean needRefresh) {
        // A contact without a peer uid is ignored with no change and no notification.
        if (TextUtils.isEmpty(item.getPeerUid())) {
            return;
        }
        long startTimeMillis = System.currentTimeMillis();
        //同步所有联系人列表与二级节点关联状态
        firstNodes.stream()
                .filter(ForwardNodeAdapter::hasChildren)
                .forEach(p -> {
                    // indexOf finds only the first child equal to item in each group, so at most
                    // one copy per group is updated.
                    setChildSelected(item, isSelected, p);
                });
        long endTimeMillis = System.currentTimeMillis();
        Logger.debug("选择耗时: selectChange timeMillis = " + (endTimeMillis - startTimeMillis));
        // Passing false lets a caller change several contacts and notify once afterwards.
        if (needRefresh) {
            notifySelectionChanged();
        }
    }

    /**
     * Like hasChildren, but also skips type 0 groups; used when the clicked group is itself type
     * 0.
     */
    public static boolean hasSelectableChildren(FirstNode node) {
        return node != null
                && node.getType() != 0
                && node.getChildNode() != null
                && !node.getChildNode().isEmpty();
    }

    public static Stream<BaseNode> childStream(BaseNode node) {
        return node.getChildNode().stream();
    }

    public static void selectAndRecord(boolean isSelected, Set<SecondNode> selectedNodes, SecondNode child) {
        child.setSelected(isSelected);
        selectedNodes.add(child);
    }

    public static SecondNode asSecondNode(BaseNode item) {
        return (SecondNode) item;
    }

    public static void setChildSelected(SecondNode item, boolean isSelected, FirstNode p) {
        int index = p.getChildNode().indexOf(item);
        if (index >= 0) {
            ((SecondNode) p.getChildNode().get(index)).setSelected(isSelected);
        }
    }

    public static boolean hasChildren(FirstNode p) {
        return p != null
                && p.getChildNode() != null
                && !p.getChildNode().isEmpty();
    }

    public static boolean hasChildNodes(BaseNode node) {
        return node != null
                && node.getChildNode() != null
                && !node.getChildNode().isEmpty();
    }

    /**
     * Only contacts that are enabled and not status-disabled are changed by a group selection.
     */
    public static boolean isEnabledSecond(SecondNode secondNode) {
        return secondNode.isEnabled()
                && !secondNode.isStatusDisabled();
    }


    //一级节点选中状态改变
    public void applyFirstNodeSelection(FirstNode item, boolean isSelected, final int maxNum) {
        // An empty group is a no-op and sends no notification.
        if (item.getChildNode() == null || item.getChildNode().isEmpty()) {
            return;
        }

        HashSet<SecondNode> selectedNodes = new HashSet<>();

        Stream<SecondNode> children = item.getChildNode().stream()
                .filter(ForwardNodeAdapter::isSecondNode)
                .map(ForwardNodeAdapter::asSecondNode)
                .filter(ForwardNodeAdapter::isEnabledSecond);

        // -1 means no limit; otherwise only the first maxNum eligible children in list order
        // change. For example, maxNum 9 with 20 eligible children changes the first 9 and leaves
        // 11 as they were. Any other negative value makes Stream.limit throw
        // IllegalArgumentException.
        if (maxNum != -1) {
            children = children.limit(maxNum);

        }

        // Sets each chosen child's flag and records it, so equal copies in other groups can be
        // matched next.
        children.forEach(child -> {
            selectAndRecord(isSelected, selectedNodes, child);
        });

        // For a type 0 group the recorded contacts are synced into every non-type-0 group that has
        // children; for other types into every group with children, type 0 groups included. Both
        // branches then notify.
        if (item.getType() == 0) {
            firstNodes.stream()
                    .filter(ForwardNodeAdapter::hasSelectableChildren)
                    .forEach(p -> {
                        selectChildrenFrom(selectedNodes, isSelected, p);
                    });
            notifySelectionChanged();
        } else {
            firstNodes.stream()
                    .filter(ForwardNodeAdapter::hasChildren)
                    .forEach(p -> {
                        selectChildrenFrom(selectedNodes, isSelected, p);
                    });
            notifySelectionChanged();
        }
    }

    // 将其他分组中相同的联系人同步选中或取消选中
    public static void selectChildrenFrom(Set<SecondNode> selectedNodes, boolean isSelected, FirstNode group) {
        // Matching uses HashSet.contains, so it depends on SecondNode's equals and hashCode.
        group.getChildNode().stream()
                .filter(selectedNodes::contains)
                .forEach(child -> {
                    ((SecondNode) child).setSelected(isSelected);
                });
    }

    public static boolean isSecondNode(BaseNode node) {
        return node instanceof SecondNode;
    }



    //通知选中状态改变
    public void notifySelectionChanged() {
        // With no listener set, neither the callback nor the refresh runs.
        if (listener != null) {
            long startTimeMillis = System.currentTimeMillis();
            listener.onSelectionUpdated(collectSelectedNodes());
            notifyDataSetChanged();

            long endTimeMillis = System.currentTimeMillis();
            Logger.debug("选择耗时: reFresh onSuccess timeMillis = " + (endTimeMillis - startTimeMillis));

        }
    }

    //收集选中的二级节点
    private List<SecondNode> collectSelectedNodes() {
        selectedSecondNodes.clear();
        Set<String> uniquePeerUids = new HashSet<>();

        // Walks each node in the adapter's data that has children and keeps its selected,
        // non-excluded SecondNode children. A peer uid is kept only the first time it is met, so a
        // contact selected in groups X and Y is listed once, from whichever group comes first.
        getData().stream()
                .filter(ForwardNodeAdapter::hasChildNodes)
                .flatMap(ForwardNodeAdapter::childStream)
                .filter(ForwardNodeAdapter::isSecondNode)//二级节点
                .map(ForwardNodeAdapter::asSecondNode)
                .filter(node -> isCollectable(uniquePeerUids, node))
                .forEach(node -> {
                    //添加到目标列表
                    addSelectedNode(uniquePeerUids, node);
                });
        return selectedSecondNodes;
    }

    public static boolean isRootGroupWithChildren(FirstNode n) {
        return n != null
                && n.getType() == 0
                && n.getChildNode() != null
                && !n.getChildNode().isEmpty();
    }

    /**
     * A node is collected when it is not excluded, is selected and its peer uid has not been
     * collected yet.
     */
    public final boolean isCollectable(Set<String> uniquePeerUids, SecondNode node) {
        return !excludedNodes.contains(node)
                && node.isSelected()
                && !uniquePeerUids.contains(node.getPeerUid());
    }

    public final void addSelectedNode(Set<String> uniquePeerUids, SecondNode node) {
        selectedSecondNodes.add(node);
        uniquePeerUids.add(node.getPeerUid());
    }


    /**
     * onSelectionUpdated receives the adapter's own selectedSecondNodes list, which the next
     * collection clears and refills.
     */
    public interface onClickListener {
        void onFirstNodeClick(FirstNode node);

        void onSecondNodeClick(BaseNode node);

        void onSelectionUpdated(List<SecondNode> nodes);
    }
}
