/*
 * Drives a multi-type expandable RecyclerView for the training plan, in which the day, achievement
 * and title groups each map to their own view type, layout and holder. The library uses isGroup,
 * isChild and the view-type methods to classify each flat position, then calls the create and bind
 * methods. Binding reads the TrainingItem in a group to pick icons, texts and backgrounds. Clicks
 * on day groups, day children and achievements post the group or TrainingItem on the default
 * RxBus, and the first bind of a day group also posts the initial day group once.
 */
package com.melsanor.qbank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kw.rxbus.RxBus;
import com.melsanor.qbank.R;
import com.melsanor.qbank.bean.Quiz;
import com.melsanor.qbank.bean.TrainingItem;
import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public class TrainingItemAdapter extends MultiTypeExpandableRecyclerViewAdapter<GroupViewHolder, ChildViewHolder> {
    /**
     * Group and child types use disjoint numbers, so isGroup and isChild can tell a flat
     * position's kind from its view type alone.
     */
    public final static int GROUP_TYPE_DAY = 3,
            GROUP_TYPE_ACHIEVEMENT = 4,
            GROUP_TYPE_TITLE = 5,
            CHILD_TYPE_TRAINING = 6,
            CHILD_TYPE_ACHIEVEMENT = 7;

    private Context context;
    /**
     * Eight background drawables for a day row, chosen by day count modulo 8.
     */
    private int[] dayBackgrounds;
    /**
     * Group to post once on the bus, or null to post nothing.
     */
    private TrainingItemDayGroup initialDayGroup;
    /**
     * Set after the first post so that later binds of day groups do not post again.
     */
    private boolean initialGroupPosted;

    public TrainingItemAdapter(Context context, List<ExpandableGroup> groups, TrainingItemDayGroup dayGroup) {
        super(groups);
        this.context = context;
        this.initialDayGroup = dayGroup;
        dayBackgrounds = new int[]{
                R.drawable.bg_training_knowledge_1,
                R.drawable.bg_training_knowledge_2,
                R.drawable.bg_training_knowledge_3,
                R.drawable.bg_training_knowledge_4,
                R.drawable.bg_training_knowledge_5,
                R.drawable.bg_training_knowledge_6,
                R.drawable.bg_training_knowledge_7,
                R.drawable.bg_training_knowledge_8
        };
    }

    @Override
    public boolean isGroup(int viewType) {
        return viewType == GROUP_TYPE_DAY ||
                viewType == GROUP_TYPE_ACHIEVEMENT ||
                viewType == GROUP_TYPE_TITLE;
    }

    @Override
    public boolean isChild(int viewType) {
        return viewType == CHILD_TYPE_TRAINING ||
                viewType == CHILD_TYPE_ACHIEVEMENT;
    }

    @Override
    public int getGroupViewType(int flatPos, ExpandableGroup group) {
        // Known group classes get their own type; any other group falls back to the library's
        // default type.
        int viewType = GROUP_TYPE_TITLE;
        if (group instanceof TrainingItemDayGroup) {
            viewType = GROUP_TYPE_DAY;
        } else if (group instanceof TrainingItemAchievementGroup) {
            viewType = GROUP_TYPE_ACHIEVEMENT;
        } else if (group instanceof TrainingItemTitleGroup) {
            viewType = GROUP_TYPE_TITLE;
        } else {
            return super.getGroupViewType(flatPos, group);
        }
        return viewType;
    }

    @Override
    public int getChildViewType(int flatPos, ExpandableGroup group, int childIndex) {
        // Day groups get training children and achievement groups get the empty child; a title
        // group falls to the library default.
        int viewType = CHILD_TYPE_TRAINING;
        if (group instanceof TrainingItemDayGroup) {
            viewType = CHILD_TYPE_TRAINING;
        } else if (group instanceof TrainingItemAchievementGroup) {
            viewType = CHILD_TYPE_ACHIEVEMENT;
        } else {
            return super.getChildViewType(flatPos, group, childIndex);
        }
        return viewType;
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // A view type other than the three group types leaves the result null.
        GroupViewHolder groupViewHolder = null;
        if (viewType == GROUP_TYPE_DAY) {
            View groupView = LayoutInflater.from(context).inflate(R.layout.item_training_list_group_day, parent, false);
            groupViewHolder = new DayGroupViewHolder(context, groupView);
        } else if (viewType == GROUP_TYPE_ACHIEVEMENT) {
            View groupView = LayoutInflater.from(context).inflate(R.layout.item_training_list_group_achievement, parent, false);
            groupViewHolder = new AchievementGroupViewHolder(groupView);
        } else if (viewType == GROUP_TYPE_TITLE) {
            View groupView = LayoutInflater.from(context).inflate(R.layout.item_training_list_group_title, parent, false);
            groupViewHolder = new TitleGroupViewHolder(groupView);
        }
        return groupViewHolder;
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        ChildViewHolder childViewHolder = null;
        if (viewType == CHILD_TYPE_TRAINING) {
            View childView = LayoutInflater.from(context).inflate(R.layout.item_training_list_child, parent, false);
            // The listener gets the clicked container, reads the TrainingItem that
            // onBindChildViewHolder stored under R.id.OBJECT and posts it; a view without such a
            // tag posts nothing.
            View.OnClickListener itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object obj = v.getTag(R.id.OBJECT);
                    if (obj != null && obj instanceof TrainingItem) {
                        TrainingItem item = (TrainingItem) obj;
                        RxBus.getDefault().post(item);
                    }
                }
            };
            childViewHolder = new TrainingChildViewHolder(childView, itemClickListener);
        } else if (viewType == CHILD_TYPE_ACHIEVEMENT) {
            // Achievement groups are built with a null child list, so this plain view only gives
            // the type a holder.
            View childView = new View(context);
            childViewHolder = new EmptyChildViewHolder(childView);
        }
        return childViewHolder;
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int flatPos, ExpandableGroup group) {
        // The library's view type for this flat position, which comes back through
        // getGroupViewType.
        int viewType = getItemViewType(flatPos);
        if (viewType == GROUP_TYPE_DAY) {
            TrainingItemDayGroup dayGroup = (TrainingItemDayGroup) group;
            String title = group.getTitle();
            // The first item holds the day's quiz and status, so a day group needs at least one
            // item.
            TrainingItem item = dayGroup.getItems().get(0);
            Quiz quiz = item.getQuiz();
            // The defaults are the unlocked icon with the locked text; the branches below replace
            // one or both.
            int iconResId = R.drawable.ic_training_unlocked;
            String lockStatus = context.getString(R.string.locked);
            if (quiz != null) {
                // With a quiz, status 1 gives the practicing text on the unlocked icon, 2 gives
                // the finished text and icon, and any other status gives the locked icon with the
                // locked text.
                if (quiz.getStatus() == 1) {
                    lockStatus = context.getString(R.string.practicing);
                } else if (quiz.getStatus() == 2) {
                    lockStatus = context.getString(R.string.finished);
                    iconResId = R.drawable.ic_training_finished;
                } else {
                    iconResId = R.drawable.ic_training_locked;
                }
            } else {
                // Without a quiz the day status decides: 1 and 3 show unlocked text and icon, 2
                // shows locked, and any other value keeps the locked text and takes the locked
                // icon.
                switch (item.getDayStatus()) {
                    case 1:
                        lockStatus = context.getString(R.string.unlocked);
                        break;
                    case 2:
                        iconResId = R.drawable.ic_training_locked;
                        lockStatus = context.getString(R.string.locked);
                        break;
                    case 3:
                        lockStatus = context.getString(R.string.unlocked);
                        break;
                    default:
                        iconResId = R.drawable.ic_training_locked;
                        break;
                }
            }
            DayGroupViewHolder dayGroupViewHolder = (DayGroupViewHolder) holder;
            dayGroupViewHolder.bind(iconResId, title, lockStatus, dayGroup);

            //初始的分组只自动发送一次
            if (!initialGroupPosted && this.initialDayGroup != null) {
                // The post rides on whichever day group binds first, not on the initial group's
                // own row.
                initialGroupPosted = true;
                RxBus.getDefault().post(initialDayGroup);
            }
        } else if (viewType == GROUP_TYPE_ACHIEVEMENT) {
            TrainingItemAchievementGroup achievementGroup = (TrainingItemAchievementGroup) group;
            TrainingItem trainingItem = achievementGroup.getItem();
            String title = group.getTitle();
            // Day counts other than 7, 14 and 21 keep the 7-day background.
            int bgResId = R.drawable.bg_training_achievement_7;
            switch (trainingItem.getDayCount()) {
                case 7:
                    bgResId = R.drawable.bg_training_achievement_7;
                    break;
                case 14:
                    bgResId = R.drawable.bg_training_achievement_14;
                    break;
                case 21:
                    bgResId = R.drawable.bg_training_achievement_21;
                    break;

            }
            // The holder forwards row clicks here with its root view, whose tag is set by
            // setTrainingItem below, and the item is posted on the bus.
            View.OnClickListener itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object obj = v.getTag(R.id.OBJECT);
                    if (obj != null && obj instanceof TrainingItem) {
                        TrainingItem item = (TrainingItem) obj;
                        RxBus.getDefault().post(item);
                    }
                }
            };
            AchievementGroupViewHolder achievementViewHolder = (AchievementGroupViewHolder) holder;
            // Only day status 1 counts as unlocked; any other value draws the row in the pressed
            // and selected state.
            boolean unlocked = false;
            if (trainingItem.getDayStatus() == 1) {
                unlocked = true;
            }

            achievementViewHolder.bindAchievement(context, title, bgResId, itemClickListener, unlocked);
            achievementViewHolder.setTrainingItem(trainingItem);
        } else if (viewType == GROUP_TYPE_TITLE) {
            TitleGroupViewHolder titleGroupViewHolder = (TitleGroupViewHolder) holder;
            titleGroupViewHolder.setSubjectName(group.getTitle());
        }
    }


    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int flatPos, ExpandableGroup group, int childIndex) {
        int viewType = getItemViewType(flatPos);
        String desc = "";
        if (viewType == CHILD_TYPE_TRAINING) {
            // Every child of a day group shows the group's first item, whatever childIndex is.
            TrainingItem item = (TrainingItem) group.getItems().get(0);
            desc = item.getDayDesc();
            TrainingChildViewHolder childViewHolder = (TrainingChildViewHolder) holder;
            // A null day count uses background index 0; otherwise day 10 gives 10 % 8 = 2, the
            // third drawable, and day 8 wraps to the first.
            int backgroundResId = 0;
            if (item.getDayCount() != null) {
                backgroundResId = item.getDayCount() % 8;
            }
            childViewHolder.bindDay(context, desc, dayBackgrounds[backgroundResId]);
            // Stores the item on the container for the click listener created in
            // onCreateChildViewHolder.
            childViewHolder.setTrainingItem(item);
        }
    }

    /**
     * Expands or collapses the given group (the library's toggleGroup takes a flat position).
     */
    public boolean toggleGroup(ExpandableGroup group) {
        // indexOf matches by equals; a group not in the list gives -1, and the method then returns
        // false without toggling.
        int groupIndex = expandableList.groups.indexOf(group);
        // Child index -1 marks a group position, not a child one.
        return groupIndex >= 0 && toggleGroup(expandableList.getFlattenedGroupIndex(
                ExpandableListPosition.obtain(ExpandableListPosition.GROUP, groupIndex, -1, -1)));
    }
}
