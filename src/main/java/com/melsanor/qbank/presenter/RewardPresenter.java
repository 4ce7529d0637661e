/*
 * Feeds a rewards screen with three things: a one-shot list of reward rules grouped under section
 * headers, a paged list of reward records, and a server-driven command posted on RxBus.
 * loadRewardRules flattens the rule groups into one mixed list of MenuInfo headers, maps and rule
 * items for showData. refreshRewardRecords and loadRewardRecords share pageIndex, which the
 * server's returned offset advances, so each load continues after the last page received.
 * dispatchPushCommand touches no view and posts a PushCommand only when the reply carries content.
 */
package com.melsanor.qbank.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.lib.contract.UiContract;
import com.welbefen.lib.update.presenter.BasePresenter;
import com.welbefen.lib.rx.callback.ResponseCallback;
import com.welbefen.lib.rx.network.ApiException;
import com.kw.rxbus.RxBus;
import com.melsanor.qbank.R;
import com.melsanor.qbank.bean.MenuInfo;
import com.melsanor.qbank.bean.PageData;
import com.melsanor.qbank.bean.PushCommand;
import com.melsanor.qbank.bean.RewardRecord;
import com.melsanor.qbank.bean.RewardRuleList;
import com.melsanor.qbank.contract.RewardContract2;
import com.melsanor.qbank.repository.RewardRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardPresenter<T extends RewardContract2.RewardView & UiContract.DialogView> extends BasePresenter<T> implements RewardContract2.RewardPresenter {

    /**
     * These are the type codes carried by the MenuInfo entries built in loadRewardRules, one per
     * section: daily, study, info and the credit description.
     */
    public final static int TYPE_DAILY_RULE = 1;
    public final static int TYPE_STUDY_RULE = 2;
    public final static int TYPE_INFO_RULE = 3;
    public final static int TYPE_CREDIT = 4;

    public final static int PAGE_SIZE_MAX = 10;

    /**
     * The 1-based index of the next records page. It is reset by refreshRewardRecords and set from
     * the server's offset after each non-empty page. pageSize stays at PAGE_SIZE_MAX, since
     * nothing here reassigns it.
     */
    private int pageIndex = 1;
    private int pageSize = PAGE_SIZE_MAX;

    private final RewardRepository rewardRepository;

    public RewardPresenter(Context context) {
        super(context);
        rewardRepository = new RewardRepository(context);
    }

    @Override
    public void loadRewardRules() {
        addDisposable(
                rewardRepository.fetchRewardRules(
                        new ResponseCallback<RewardRuleList>() {
                            @Override
                            public void onStart() {
                                getView().showLoading();
                            }

                            @Override
                            public void onCancel() {
                                getView().hideLoading();
                            }

                            @Override
                            public void onNext(RewardRuleList ruleList) {
                                getView().hideLoading();
                                // A null ruleList hides the loading state but calls neither
                                // showData nor showFooterEnd.
                                if (ruleList != null) {

                                    // Example: 2 daily rules, 3 study rules, no info rules and a
                                    // credit text give 7 items: the daily header, one map, the
                                    // study header, 3 study rules and the credit entry.
                                    List<Object> items = new ArrayList<>();

                                    if (ruleList.getDailyRules() != null && !ruleList.getDailyRules().isEmpty()) {
                                        items.add(new MenuInfo(getViewContext().getString(R.string.group_dailyrules), RewardPresenter.TYPE_DAILY_RULE));

                                        // Daily rules go in as a single map from the section title
                                        // to the whole list, rather than as separate items like
                                        // the study and info rules.
                                        Map map = new HashMap<>();
                                        map.put(getViewContext().getString(R.string.group_dailyrules), ruleList.getDailyRules());
                                        items.add(map);
                                    }

                                    if (ruleList.getStudyRules() != null && !ruleList.getStudyRules().isEmpty()) {
                                        MenuInfo studyMenu = new MenuInfo(getViewContext().getString(R.string.group_studyrules), RewardPresenter.TYPE_STUDY_RULE);
                                        studyMenu.setSubTitle(getViewContext().getString(R.string.group_study_btn));
                                        items.add(studyMenu);

                                        int size = ruleList.getStudyRules().size();
                                        for (int i = 0; i < size; i++) {
                                            items.add(ruleList.getStudyRules().get(i));
                                        }
                                    }

                                    if (ruleList.getInfoRules() != null && !ruleList.getInfoRules().isEmpty()) {
                                        MenuInfo infoMenu = new MenuInfo(getViewContext().getString(R.string.group_inforules), RewardPresenter.TYPE_INFO_RULE);
                                        infoMenu.setSubTitle(getViewContext().getString(R.string.group_info_btn));
                                        items.add(infoMenu);

                                        int size = ruleList.getInfoRules().size();
                                        for (int i = 0; i < size; i++) {
                                            items.add(ruleList.getInfoRules().get(i));
                                        }
                                    }

                                    // The credit description itself becomes the MenuInfo title,
                                    // and it is added last, after all rule groups.
                                    if (!TextUtils.isEmpty(ruleList.getCreditDesc())) {
                                        items.add(new MenuInfo(ruleList.getCreditDesc(), RewardPresenter.TYPE_CREDIT));
                                    }

                                    // showFooterEnd follows at once because rules are not paged. A
                                    // ruleList whose groups are all empty still calls showData
                                    // with an empty list.
                                    getView().showData(items);
                                    getView().showFooterEnd();
                                }
                            }

                            @Override
                            public void onError(ApiException exeption) {
                                getView().hideLoading();
                                getView().showApiError(exeption);
                            }

                            @Override
                            public void onComplete() {

                            }
                        }
                ));
    }

    @Override
    public void refreshRewardRecords() {
        // Requests page 1 again. Whether the list is rebuilt rather than appended depends on the
        // reply's offset being 1, as checked in onNext.
        pageIndex = 1;
        loadRewardRecords();
    }

    @Override
    public void loadRewardRecords() {

        addDisposable(
                rewardRepository.fetchRewardRecords(
                        pageIndex,
                        pageSize,
                        new ResponseCallback<PageData<RewardRecord>>() {
                            @Override
                            public void onStart() {
                                getView().showFooterLoading();
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onNext(PageData<RewardRecord> stringBaseResult) {
                                getView().hideLoading();
                                // A null reply or null data ends paging at once without changing
                                // pageIndex.
                                if (stringBaseResult != null && stringBaseResult.data != null) {
                                    List<RewardRecord> remoteDatas = stringBaseResult.data;
                                    if (remoteDatas.isEmpty()) {
                                        // An empty first page still calls showRecords, so the old
                                        // list is replaced with nothing. An empty later page
                                        // leaves the list as it is and only shows the end footer.
                                        if (stringBaseResult.offset == 1) {
                                            getView().showRecords(remoteDatas, false);
                                        }

                                        getView().showFooterEnd();
                                    } else {
                                        // The second showRecords argument is false for the first
                                        // page and true for every later page.
                                        if (stringBaseResult.offset == 1) {
                                            getView().showRecords(remoteDatas, false);
                                        } else {
                                            getView().showRecords(remoteDatas, true);
                                        }

                                        // pageIndex follows the server's offset, not the requested
                                        // index, and empty pages never move it.
                                        pageIndex = stringBaseResult.offset + 1;
                                        // A short page marks the end. Example: size 10 and offset
                                        // 2 with 4 records appends them, sets pageIndex to 3 and
                                        // shows the end footer. A full page of 10 leaves further
                                        // loads possible.
                                        if (remoteDatas.size() < stringBaseResult.size) {
                                            getView().showFooterEnd();
                                        }
                                    }
                                } else {
                                    getView().showFooterEnd();
                                }
                            }

                            // pageIndex is untouched on error, so the next loadRewardRecords asks
                            // for the same page again.
                            @Override
                            public void onError(ApiException exeption) {
                                getView().hideLoading();
                                getView().showApiError(exeption);
                            }

                            @Override
                            public void onComplete() {

                            }
                        }
                )
        );
    }

    @Override
    public void dispatchPushCommand(int pageSize) {

        addDisposable(
                rewardRepository.fetchRewardSummary(pageSize, new ResponseCallback<Map<String, String>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onNext(Map<String, String> stringStringMap) {
                        if (stringStringMap != null) {
                            String commandData = stringStringMap.get("content");
                            // Empty or missing content means no command is posted. The type value
                            // is passed to fromValue as read, which is null when the key is
                            // absent.
                            if (!TextUtils.isEmpty(commandData)) {
                                String commandType = stringStringMap.get("type");
                                PushCommand pushCommand = new PushCommand("", PushCommand.CommandType.fromValue(commandType), commandData);
                                RxBus.getDefault().post(pushCommand);
                            }
                        }

                    }

                    // Errors and cancels are ignored, so a failed summary request shows nothing to
                    // the user.
                    @Override
                    public void onError(ApiException exeption) {

                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );
    }
}
