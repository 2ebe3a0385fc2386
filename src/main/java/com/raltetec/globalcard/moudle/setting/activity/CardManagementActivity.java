/*
 * Lists the cards associated with the signed-in account and lets the user rename, switch to or
 * unbind them, either one at a time from a per-card menu or in bulk through an edit mode with
 * select-all and delete. Rename and unbind requests go through sendRelationshipRequest, which
 * stores the request in relationshipInput and shows a loading dialog. Results come back as
 * messages in onMessage, where a finished change triggers a fresh query and a finished query
 * rebuilds cardList. Selection state is spread across selectedCards, selectedCount, allSelected
 * and each card's select flag, and the select-all and delete labels are rewritten whenever these
 * change. Switching goes through the card presenter's bindAccount, and on success the remembered
 * ICCID and access code are bound on the account presenter.
 */
package com.raltetec.globalcard.moudle.setting.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.AssociatedCard;
import com.raltetec.globalcard.apigw.entity.TempCard;
import com.raltetec.globalcard.apigw.requestentity.BindAccountInput;
import com.raltetec.globalcard.apigw.requestentity.RelationshipManageInput;
import com.raltetec.globalcard.apigw.response.RelationshipManageResp;
import com.raltetec.globalcard.apigw.response.UserInfoResp;
import com.raltetec.globalcard.base.ActivityStack;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.bus.MessageBus;
import com.raltetec.globalcard.moudle.account.presenter.LoginPresenter;
import com.raltetec.globalcard.moudle.main.model.MainView;
import com.raltetec.globalcard.moudle.setting.adapter.CardManageAdapter;
import com.raltetec.globalcard.moudle.setting.logic.ConfigModel;
import com.raltetec.globalcard.common.views.dialog.ConfirmDialog2;
import com.raltetec.globalcard.common.views.dialog.ConfirmDialog3;
import com.raltetec.globalcard.common.views.dialog.LoadingDialog;
import com.raltetec.globalcard.common.views.dialog.MessageDialog;
import com.raltetec.globalcard.util.KeyboardUtil;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.UserSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardManagementActivity extends BaseActivity implements View.OnClickListener, CardManageAdapter.OnCardClickListener, CardManageAdapter.OnCardSelectListener {
    private TextView editView;
    private TextView selectAllView;
    private TextView deleteView;
    private LinearLayout bottomBar;
    /**
     * editState is passed to the adapter through setMode and flips between 0 and 1 in
     * toggleEditMode; inEditMode is kept equal to editState == 1 and is what onCardSelected checks
     * before changing any selection.
     */
    private int editState = 0;  // 0：普通浏览模式；1：编辑模式
    private boolean inEditMode = false;
    private boolean allSelected = false; // 是否全部选中
    private ConfigModel relationshipPresenter;   //绑定关系列表
    private MainView cardPresenter;
    private LoginPresenter accountPresenter;
    private LoadingDialog loadingDialog;
    private RecyclerView cardRecycler;
    private LinearLayoutManager layoutManager;
    private CardManageAdapter cardAdapter;
    private List<TempCard> cardList = new ArrayList<TempCard>();
    /**
     * Keyed by ICCID, so cards sharing an ICCID hold a single entry; confirmDelete and
     * deleteSelected read this map, while the delete label shows selectedCount instead.
     */
    private Map<String, TempCard> selectedCards = new HashMap<>();  // 选中了的项
    private int selectedCount = 0;
    private MessageDialog messageDialog;
    CardMenuFragment cardMenu = null;

    /**
     * Holds the last relationship request sent; onMessage reads its operation to decide whether a
     * response answers a query or a change, so every new request replaces what the next response
     * is matched against.
     */
    private RelationshipManageInput relationshipInput;
    /**
     * Raised when an unbind includes the card whose ICCID equals the session account name; while
     * it is true, onMessage shows neither the unbind success toast nor the failure toast.
     */
    private boolean unbindingCurrent = false;

    /**
     * Set by switchCard so the bind-success case in onMessage can pass them on to
     * accountPresenter.bindCard.
     */
    String currentIccid;
    String currentAccessCode;

    /**
     * Asks the card presenter to bind the account to the given card; the outcome arrives later in
     * onMessage, either as the bind-success message or as the one that shows the switching error
     * toast.
     */
    private void switchCard(TempCard card) {
        String token = UserSessionManager.getInstance().getLoginToken();
        String accountNo = UserSessionManager.getInstance().getOpenId();
        BindAccountInput bindAccountInput = new BindAccountInput();
        bindAccountInput.accessToken = token;
        bindAccountInput.accountType = 103;
        // With userStatus 1 the account is named by the full phone number and sent as type 104,
        // otherwise by the open id as type 103; sendRelationshipRequest makes the same choice.
        if (UserSessionManager.getInstance().getUserInfo().userStatus == 1) {
            accountNo = UserSessionManager.getInstance().getFullPhone();
            bindAccountInput.accountType = 104;
        }
        bindAccountInput.accountName = accountNo;
        bindAccountInput.iccid = card.getICCID();
        bindAccountInput.accessCode = card.getAccessCode();

        KeyboardUtil.hideKeyboard(this);

        // The loading dialog is created on first use and shown only if it is not already up, so
        // back-to-back requests share one dialog; the onMessage handlers and dismissDialogs close
        // it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        cardPresenter.bindAccount(bindAccountInput);
        currentIccid = card.getICCID();
        currentAccessCode = card.getAccessCode();
    }

    /**
     * Sends a one-card change request (operation 3) carrying the new remark; its response in
     * onMessage triggers a fresh query, and that query's response redraws the list.
     */
    private void updateRemark(TempCard card, String msg) {
        List<AssociatedCard> associatedCardList = new ArrayList<>();
        AssociatedCard associatedCard = new AssociatedCard();
        associatedCard.setAccessCode(card.getAccessCode());
        associatedCard.setICCID(card.getICCID());
        associatedCard.setRemark(msg);
        associatedCardList.add(associatedCard);
        sendRelationshipRequest(associatedCardList, 3);
    }

    /**
     * With a server response the list is rebuilt from the response's cards; with null, as after
     * the local-list message or a failed request, it is rebuilt from the cards already on screen.
     */
    private void refreshCardList(RelationshipManageResp resp) {
        UserInfoResp userInfo = UserSessionManager.getInstance().getUserInfo();
        String accountName = UserSessionManager.getInstance().getAccountName(userInfo);
        if (resp != null) {
            cardList.clear();
            fillCardList(accountName, resp.associatedCardList);
        } else {
            // The current cards are copied out before cardList is cleared, because fillCardList
            // appends back into that same list; clearing first would leave nothing to copy.
            List<AssociatedCard> cards = new ArrayList<>();
            if (cardList != null && cardList.size() > 0) {
                for (TempCard card : cardList) {
                    AssociatedCard associatedCard = new AssociatedCard();
                    associatedCard.setAccessCode(card.getAccessCode());
                    associatedCard.setICCID(card.getICCID());
                    associatedCard.setRemark(card.getRemark());
                    cards.add(associatedCard);
                }
            }
            cardList.clear();
            fillCardList(accountName, cards);
        }
    }

    /**
     * Appends a TempCard for each associated card, marks the one whose ICCID equals the account
     * name as bound and inserts it at index 0, then hands cardList to the adapter. Example: name B
     * with cards A, B, C gives B, A, C with only B bound. A null or empty list adds nothing, but
     * cardList is still passed to the adapter.
     */
    private void fillCardList(String name, List<AssociatedCard> list) {
        if (list != null && list.size() > 0) {
            for (AssociatedCard associatedCard : list) {
                if (StringUtils.isNotEmpty(name) && name.equals(associatedCard.getICCID())) {
                    TempCard card = new TempCard();
                    card.isBindCard = true;// 当前卡
                    card.setRemark(associatedCard.getRemark());
                    card.setICCID(associatedCard.getICCID());
                    card.setAccessCode(associatedCard.getAccessCode());
                    cardList.add(0, card);
                } else {
                    TempCard card = new TempCard();
                    card.isBindCard = false;
                    card.setRemark(associatedCard.getRemark());
                    card.setICCID(associatedCard.getICCID());
                    card.setAccessCode(associatedCard.getAccessCode());
                    cardList.add(card);
                }
            }
        }
        cardAdapter.updateCards(cardList, false);
    }


    /**
     * Builds and sends a relationship request for the given operation and keeps it in
     * relationshipInput; cards may be null, as for the query sent with operation 0.
     */
    private void sendRelationshipRequest(List<AssociatedCard> cards, int operation) {
        String token = UserSessionManager.getInstance().getLoginToken();
        String accountNo = UserSessionManager.getInstance().getOpenId();
        relationshipInput = new RelationshipManageInput();
        relationshipInput.accessToken = token;
        relationshipInput.accountType = 103;
        if (UserSessionManager.getInstance().getUserInfo().userStatus == 1) {
            accountNo = UserSessionManager.getInstance().getFullPhone();
            relationshipInput.accountType = 104;
        }
        // For an unbind, if any card's ICCID equals the session account name, the request also
        // carries unbindOtherAccount and unbindingCurrent is raised. Every card in the list needs
        // a non-null ICCID here, since equals is called on it.
        if (cards != null && cards.size() > 0 && operation == 2) {
            String iccid = UserSessionManager.getInstance().getAccountName(UserSessionManager.getInstance().getUserInfo());
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).getICCID().equals(iccid)) {
                    relationshipInput.unbindOtherAccount = "103";
                    unbindingCurrent = true;
                }
            }
        }
        relationshipInput.accountName = accountNo;
        relationshipInput.associatedCardList = cards;
        relationshipInput.operation = operation; // 0：查询；2：解绑；3：修改备注

        KeyboardUtil.hideKeyboard(this);

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(CardManagementActivity.this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        relationshipPresenter.manageRelationship(relationshipInput);
    }

    private void queryCardStatus(TempCard card) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(CardManagementActivity.this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        cardPresenter.unbindHimsi();
    }

    /**
     * Wires the adapter's click and select callbacks to this activity, then sends the first query
     * with operation 0; the list fills once its response reaches onMessage.
     */
    private void initCardList() {
        // 设置 RecyclerView
        layoutManager = new LinearLayoutManager(this);
        cardRecycler.setLayoutManager(layoutManager);
        cardAdapter = new CardManageAdapter(this);
        cardRecycler.setAdapter(cardAdapter);
        cardAdapter.setOnCardClickListener(this);
        cardAdapter.setOnCardSelectListener(this);
        sendRelationshipRequest(null, 0);
    }


    /**
     * 切换全选 / 取消全选，并更新删除按钮上的数量
     */
    private void toggleSelectAll() {
        // Nothing can be selected before initCardList has created the adapter.
        if (cardAdapter == null) return;
        if (!allSelected) {
            // Selecting all marks every adapter card and fills selectedCards by ICCID;
            // selectedCount takes the list size, so with 3 cards the delete label ends in (3).
            int size = cardAdapter.getCards().size();
            for (int i = 0; i < size; i++) {
                cardAdapter.getCards().get(i).setSelect(true);
                selectedCards.put(cardAdapter.getCards().get(i).getICCID(), cardAdapter.getCards().get(i));
            }
            selectedCount = cardAdapter.getCards().size();
            selectAllView.setText(getResources().getString(R.string.setting_card_manage_select_all_cancel));
            allSelected = true;
        } else {
            // Deselecting all goes through clearSelection, which sets selectedCount to 0, so the
            // label below ends in (0).
            clearSelection();
        }
        cardAdapter.notifyDataSetChanged();
        deleteView.setText(getResources().getString(R.string.setting_card_manage_del) + "(" + String.valueOf(selectedCount) + ")");
    }

    /**
     * Clears the map, every card's select flag, the count, and the select-all label and flag; it
     * does not call notifyDataSetChanged itself.
     */
    private void clearSelection() {
        selectedCards.clear();
        int size = cardAdapter.getCards().size();
        for (int i = 0; i < size; i++) {
            cardAdapter.getCards().get(i).setSelect(false);
        }
        selectedCount = 0;
        selectAllView.setText(getResources().getString(R.string.setting_card_manage_select_all));
        allSelected = false;
    }

    /**
     * Asks for confirmation only when something is selected; confirming sends the unbind through
     * deleteSelected, and with nothing selected the tap does nothing.
     */
    private void confirmDelete() {
        if (selectedCards.size() > 0) {
            final ConfirmDialog3 confirmDialog = new ConfirmDialog3(this);
            confirmDialog.setTitleText(getResources().getString(R.string.tips_title));
            confirmDialog.setMessageText(getResources().getString(R.string.setting_card_manage_del_card_remind));
            confirmDialog.setOnConfirmListener(new ConfirmDialog3.OnConfirmListener() {
                @Override
                public void onCancel() {
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }
                }

                @Override
                public void onConfirm() {
                    deleteSelected();
                }
            });
            confirmDialog.show();
        }

    }

    /**
     * Turns each selected card into an AssociatedCard and sends them all as one unbind (operation
     * 2); the response in onMessage reloads user info and sends a fresh query.
     */
    private void deleteSelected() {
        List<AssociatedCard> cards = new ArrayList<>();
        for (String iccid : selectedCards.keySet()) {
            TempCard deleteCard = selectedCards.get(iccid);
            if (deleteCard != null) {
                AssociatedCard card = new AssociatedCard();
                card.setRemark(deleteCard.getRemark());
                card.setICCID(deleteCard.getICCID());
                card.setAccessCode(deleteCard.getAccessCode());
                cards.add(card);
            }
        }
        sendRelationshipRequest(cards, 2);
    }

    /**
     * Flips between browsing and editing. Entering clears any earlier selection and shows the
     * bottom bar, leaving hides it and resets the labels, and either way the adapter receives the
     * new editState.
     */
    private void toggleEditMode() {
        editState = (editState == 0) ? 1 : 0;
        if (editState == 1) {
            selectedCards.clear();
            editView.setText(getResources().getString(R.string.setting_card_manage_cancel));
            bottomBar.setVisibility(View.VISIBLE);
            inEditMode = true;
            clearSelection();
        } else {
            editView.setText(getResources().getString(R.string.setting_card_manage_edit));
            bottomBar.setVisibility(View.GONE);
            inEditMode = false;
            resetEditState();
        }
        cardAdapter.setMode(editState);
    }

    /**
     * Resets the selection map, count, flag and labels, with the delete label shown without a
     * count; the cards' own select flags are left as they are.
     */
    private void resetEditState() {
        selectedCards.clear();
        selectedCount = 0;
        deleteView.setText(getResources().getString(R.string.setting_card_manage_del));
        allSelected = false;
        selectAllView.setText(getResources().getString(R.string.setting_card_manage_select_all));
    }

    /**
     * Closes the card menu and the loading dialog when present, so neither stays up once a result
     * has been handled.
     */
    private void dismissDialogs() {
        if (cardMenu != null && cardMenu.getShowsDialog()) {
            cardMenu.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 弹出卡片管理按钮
     */
    @Override
    public void onCardClicked(int position, List<TempCard> cards) {
        //点击卡片，弹出卡片管理按钮的fragment
        cardMenu = new CardMenuFragment();
        // A new menu fragment is created for each click and kept in cardMenu so dismissDialogs can
        // close it when a request finishes; its three listeners below start a rename, a switch or
        // a single-card unbind.
        cardMenu.setCard(cards.get(position));
        cardMenu.show(getFragmentManager(), "BottomMenuFragment");

        //修改备注名称/解绑卡片/切换卡片
        // 备注
        cardMenu.setOnMenuEditListener(new CardMenuFragment.OnMenuEditListener() {
            @Override
            public void onEdit(final TempCard card) {
                final ConfirmDialog3 confirmDialog = new ConfirmDialog3(CardManagementActivity.this);
                confirmDialog.setTitleText(getResources().getString(R.string.setting_card_manage_update_remind));
                confirmDialog.setMessageVisibility(View.GONE);
                confirmDialog.setInputVisibility(View.VISIBLE);
                // An existing non-empty remark is prefilled in the input.
                if (StringUtils.isNotEmpty(card.getRemark()))
                    confirmDialog.setInputText(card.getRemark());
                confirmDialog.setOnConfirmListener(new ConfirmDialog3.OnConfirmListener() {
                    @Override
                    public void onCancel() {
                        if (confirmDialog != null && confirmDialog.isShowing()) {
                            confirmDialog.dismiss();
                        }
                    }

                    @Override
                    public void onConfirm() {
                        // Whatever the input holds, an empty string included, is sent as the new
                        // remark.
                        String msg = confirmDialog.getInputText();
                        updateRemark(card, msg);
                    }
                });
                confirmDialog.show();
            }
        });

        // 切换
        cardMenu.setOnMenuSwitchListener(new CardMenuFragment.OnMenuSwitchListener() {
            @Override
            public void onSwitch(final TempCard card) {
                final ConfirmDialog2 confirmDialog = new ConfirmDialog2(CardManagementActivity.this);
                confirmDialog.setMessageText(getString(R.string.setting_card_manage_switch_card_remind));
                confirmDialog.setDialogListener(new ConfirmDialog2.DialogListener() {
                    @Override
                    public void onCancel() {
                        if (confirmDialog != null && confirmDialog.isShowing()) {
                            confirmDialog.dismiss();
                        }
                    }

                    @Override
                    public void onConfirm() {
                        // Confirming only starts the bind request; its success or error is handled
                        // in onMessage.
                        switchCard(card);
                    }
                });
                confirmDialog.show();
            }
        });

        // 解绑
        cardMenu.setOnMenuDeleteListener(new CardMenuFragment.OnMenuDeleteListener() {
            @Override
            public void onDelete(TempCard card) {
                // Unbinding from the menu sends an unbind (operation 2) of this one card, as
                // deleteSelected does for the cards selected in edit mode.
                List<AssociatedCard> associatedCardList = new ArrayList<>();
                AssociatedCard associatedCard = new AssociatedCard();
                associatedCard.setAccessCode(card.getAccessCode());
                associatedCard.setICCID(card.getICCID());
                associatedCard.setRemark(card.getRemark());
                associatedCardList.add(associatedCard);
                sendRelationshipRequest(associatedCardList, 2);
            }
        });
    }

    /**
     * 点击边框选中
     */
    @Override
    public void onCardSelected(int position, List<TempCard> cards) {
        // Taps change selection only in edit mode. Selecting raises the count and, when it reaches
        // the list size, switches to the cancel-all label, as when the third of 3 cards is picked.
        // Deselecting lowers the count and always clears allSelected.
        if (inEditMode) {
            TempCard card = cards.get(position);
            if (!card.isSelect()) {
                selectedCount++;
                selectedCards.put(card.getICCID(), card);
                card.setSelect(true);
                if (selectedCount == cards.size()) {
                    allSelected = true;
                    selectAllView.setText(getResources().getString(R.string.setting_card_manage_select_all_cancel));
                }
            } else {
                if (selectedCards.containsKey(card.getICCID())) {
                    selectedCards.remove(card.getICCID());
                }
                card.setSelect(false);
                selectedCount--;
                allSelected = false;
                selectAllView.setText(getResources().getString(R.string.setting_card_manage_select_all));
            }
            deleteView.setText(getResources().getString(R.string.setting_card_manage_del) + "(" + String.valueOf(selectedCount) + ")");
            cardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 268435457: {  // 读本地卡列表
                refreshCardList(null);
                break;
            }
            // Switch succeeded: the confirmation dialog is shown, the remembered card is bound on
            // the account presenter, a delayed message closes that dialog 2500 ms later, and user
            // info is reloaded.
            case 268435472: { // 绑定卡
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                if (messageDialog == null) {
                    messageDialog = new MessageDialog(this);
                }
                messageDialog.setMessageText(getResources().getString(R.string.setting_card_manage_switch_card_ok));
                messageDialog.show();

                accountPresenter.bindCard(currentIccid, currentAccessCode);
                MessageBus.getInstance().broadcastDelayed(268435499, 2500L);
                cardPresenter.getUserInfo(1);
                break;
            }
            // Switch failed: only the loading dialog is closed and an error toast shown; the list
            // is not reloaded.
            case 268435473: {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(this, R.string.switching_card_error, Toast.LENGTH_SHORT).show();
                break;
            }
            case 268435489: {  // 解绑失败
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The toast is skipped when the unbind included the card matching the account
                // name.
                if (!unbindingCurrent) {
                    Toast.makeText(this, R.string.setting_card_manage_unselect_fail, Toast.LENGTH_SHORT).show();
                }
                dismissDialogs();
                break;
            }
            // On success the user info is reloaded before the dialogs are closed; as in the
            // failure case, the toast depends on unbindingCurrent.
            case 268435488: { // 解绑成功
                cardPresenter.getUserInfo(1);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (!unbindingCurrent) {
                    Toast.makeText(this, R.string.setting_card_manage_unselect_success, Toast.LENGTH_SHORT).show();
                }
                dismissDialogs();
                break;
            }
            // Sent from the bind-success case with a 2500 ms delay.
            case 268435499: { // 切换成功提示延时关闭
                if (messageDialog != null) {
                    messageDialog.dismiss();
                }
                dismissDialogs();
                break;
            }
            case 536870918: { // 绑定关系请求返回
                // A response to a change (operation 1, 2 or 3) is not drawn; user info is reloaded
                // for 1 and 2 and a query is sent instead. Because that query replaces
                // relationshipInput, its own response then takes the else branch and fills the
                // list.
                if (relationshipInput != null && (relationshipInput.operation == 1 || relationshipInput.operation == 2 || relationshipInput.operation == 3)) {
                    if (relationshipInput.operation == 2 || relationshipInput.operation == 1) {
                        cardPresenter.getUserInfo(1);
                    }
                    sendRelationshipRequest(null, 0);
                } else {
                    // A null resp makes refreshCardList rebuild from the local list instead.
                    RelationshipManageResp resp = (RelationshipManageResp) msg.obj;
                    dismissDialogs();
                    refreshCardList(resp);
                    resetEditState();
                }
                break;
            }
            case 536870919: {  // 绑定关系请求失败，使用本地卡列表
                refreshCardList(null);
                dismissDialogs();
            }
            default:
                break;
        }
    }


    @Override
    protected void initLogics() {
        // These presenters must be set before the first request, since initCardList in onCreate
        // already calls relationshipPresenter.
        relationshipPresenter = (ConfigModel) getLogic(ConfigModel.class);
        cardPresenter = (MainView) getLogic(MainView.class);
        accountPresenter = (LoginPresenter) getLogic(LoginPresenter.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 编辑
            case R.id.tv_right_edit: {
                // Leaving edit mode is always allowed; entering it needs at least one card,
                // otherwise a toast says there are none.
                if (editState == 1 || (cardList != null && cardList.size() > 0)) {
                    // 切换编辑模式
                    toggleEditMode();
                } else {
                    Toast.makeText(getApplicationContext(), "" + getResources().getString(R.string.setting_no_card_tips), Toast.LENGTH_LONG).show();
                }
                break;
            }

            // 全选
            case R.id.tv_select_all: {
                // 切换全选状态
                toggleSelectAll();
                break;
            }

            // 删除
            case R.id.tv_delete: {
                // 提示用户是否确定删除
                confirmDelete();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.activity_card_management);
        setTextById(R.id.tv_title, getString(R.string.setting_global_card_manage));
        setBackButtonVisible(true);

        cardRecycler = (RecyclerView) findViewById(R.id.rl_card_management);
        editView = (TextView) findViewById(R.id.tv_right_edit);
        bottomBar = (LinearLayout)findViewById(R.id.ll_card_bottom_dialog);
        selectAllView = (TextView) findViewById(R.id.tv_select_all);
        deleteView = (TextView) findViewById(R.id.tv_delete);

        // 编辑按钮可见
        editView.setVisibility(View.VISIBLE);

        // 设置点击监听器
        editView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);

        // Runs last, since it needs cardRecycler, and its query's response updates the views found
        // above.
        initCardList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen resets the selection labels and reloads the card list from the
        // server.
        resetEditState();
        sendRelationshipRequest(null, 0);
    }
}
