/*
 * Lists the user's cards in a RecyclerView, with one extra footer row after the last card that
 * opens AddCardActivity. The card list, the context and the footer view are static, so they are
 * shared by every instance and let isCardLimitReached and setFooterVisibility work without an
 * adapter object. updateCards replaces or extends the list, then hides the footer once the card
 * limit is reached. In mode 0 a tap goes to the click listener and the checkbox is hidden; any
 * other mode shows the checkbox and sends taps to the select listener.
 */
package com.raltetec.globalcard.moudle.setting.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.TempCard;
import com.raltetec.globalcard.moudle.setting.activity.AddCardActivity;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.UserSessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡管理适配器
 */
public class CardManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so every adapter instance shares one list; it stays null until updateCards or
     * getCards sets it, and getItemCount returns 0 while it is null.
     */
    private static List<TempCard> cards;
    /**
     * Each new adapter overwrites this shared context, which the footer uses to start
     * AddCardActivity and the card rows use for string resources.
     */
    private static Context context;
    int mode = 0;//管理模式
    private OnCardClickListener onCardClickListener;//卡点击事件
    private OnCardSelectListener onCardSelectListener;//卡选择事件
    private int selectionState = 0;
    private String emptyText = "";

    public CardManageAdapter(Context context) {
        this.context = context;
    }

    /**
     * 判断卡个数是否已达到最大值
     * @return 达到或超过最大值时为true
     */
    public static boolean isCardLimitReached() {
        // The limit comes from the session value associatedCardMaxCount, which must parse as an
        // integer, and falls back to 10 when that value is empty. cards must be non-null here. A
        // limit of 3 with 3 cards gives true, so the footer is hidden.
        int cardMaxCount;//卡数量上限
        String cardCountStr = UserSessionManager.getInstance().getString("associatedCardMaxCount");

        if (StringUtils.isNotEmpty(cardCountStr)) {
            cardMaxCount = Integer.valueOf(cardCountStr);
        } else {
            cardMaxCount = 10;
        }

        int cardCount = cards.size();
        if (cardCount >= cardMaxCount) {
            return true;
        }
        return false;
    }

    public List<TempCard> getCards() {
        if (cards == null) {
            cards = new ArrayList<>();
        }
        return cards;
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void setOnCardClickListener(OnCardClickListener onCardClickListener) {
        this.onCardClickListener = onCardClickListener;
    }

    public void setOnCardSelectListener(OnCardSelectListener onCardSelectListener) {
        this.onCardSelectListener = onCardSelectListener;
    }

    /**
     * With growing false the given list replaces the current one by reference; with growing true
     * it is appended, which needs an existing list. The footer's visibility is recomputed before
     * the redraw.
     */
    public void updateCards(List<TempCard> cardList, boolean growing) {
        //刷新数据
        if (!growing) {
            cards = cardList;
        } else {
            cards.addAll(cardList);
        }
        if (isCardLimitReached()) {
            CardFooterViewHolder.setFooterVisibility(View.GONE);
        } else {
            CardFooterViewHolder.setFooterVisibility(View.VISIBLE);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One row more than the card count, for the footer: 2 cards give 3 rows, with the footer
        // at position 2.
        return cards != null ? cards.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (cards != null && position == cards.size()) {
            // Marks the footer row; card rows keep the default type from super, so
            // onCreateViewHolder tells the two apart only by this value.
            return 10000;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (cards == null) {
            return;
        }
        // Footer holders need no binding; their visibility and click are set in their constructor
        // and through setFooterVisibility.
        if (holder instanceof CardViewHolder) {
            if (position == cards.size()) {
                return;
            }
            final CardViewHolder cardHolder = (CardViewHolder) holder;
            // Reads the card at getAdapterPosition rather than at the position argument.
            TempCard card = cards.get(holder.getAdapterPosition());
            cardHolder.iccidView.setText(context.getResources().getString(R.string.internet_card_number) + card.getICCID());


            if (StringUtils.isNotEmpty(card.getRemark())) {
                cardHolder.remarkView.setText("(" + card.getRemark() + ")");
            } else {
                cardHolder.remarkView.setText(context.getResources().getString(R.string.setting_card_manage_edit_note));
            }

            //是否是绑定卡为绑定卡展示“已绑定”
            if (card != null && card.isBindCard) {
                // The bound-card badge image is chosen by the locale's country: CN and HK each
                // have their own image, and any other country uses the English one.
                String locale = LocaleUtils.getLocaleCountry(context);
                cardHolder.selectedIcon.setVisibility(View.VISIBLE);
                if ("CN".equals(locale)) { // zh - CN
                    cardHolder.selectedIcon.setImageResource(R.drawable.ic_binding_china);
                } else if ("HK".equals(locale)) {  // zh - hant - HK.
                    cardHolder.selectedIcon.setImageResource(R.drawable.ic_binding_fan);
                } else {
                    cardHolder.selectedIcon.setImageResource(R.drawable.ic_binding_en);
                }
            } else {
                cardHolder.selectedIcon.setVisibility(View.GONE);
            }
            if (mode == 0) {
                cardHolder.checkBox.setVisibility(View.GONE); //普通模式下隐藏勾选框
            } else {
                cardHolder.checkBox.setVisibility(View.VISIBLE);
                if (card.isSelect()) {
                    cardHolder.checkBox.setImageResource(R.drawable.ic_card_check_pre);
                } else {
                    cardHolder.checkBox.setImageResource(R.drawable.ic_card_check_nor);
                }
            }
            cardHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mode is read when the tap happens, not when the row was bound. The listener
                    // for the current mode must already be set, since it is called without a null
                    // check.
                    if (mode == 0) {
                        onCardClickListener.onCardClicked(cardHolder.getAdapterPosition(), cards);
                    } else {
                        onCardSelectListener.onCardSelected(cardHolder.getAdapterPosition(), cards);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == 10000) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_card_manage_footer, parent, false);
            holder = new CardFooterViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_manage, parent, false);
            holder = new CardViewHolder(view);
        }
        return holder;
    }

    /**
     * 卡点击事件
     */
    public interface OnCardClickListener {
        void onCardClicked(int position, List<TempCard> cards);
    }

    /**
     * 卡选择事件
     */
    public interface OnCardSelectListener {
        void onCardSelected(int position, List<TempCard> cards);
    }

    /**
     * 添加卡view
     */
    public static class CardFooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the most recently created footer so that the static setFooterVisibility can reach
         * it from updateCards; it is null until a footer is created.
         */
        private static View footerView;

        public CardFooterViewHolder(View view) {
            super(view);
            // Stores this footer in the shared field before setting its visibility, because
            // updateCards may have run before any footer existed.
            footerView = view;

            //卡数量是否已达到最大值
            if (isCardLimitReached()) {
                setFooterVisibility(View.GONE);
            } else {
                setFooterVisibility(View.VISIBLE);
            }

            //添加卡点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the page with the adapter's shared static context.
                    openAddCard(context);
                }
            });
        }

        /**
         * 设置footer展示还是隐藏
         *
         * @param visibility View的可见性
         */
        public static void setFooterVisibility(int visibility) {
            if (footerView != null) {
                footerView.setVisibility(visibility);
            }

        }

        /**
         * 打开添加卡页面
         *
         * @param context 用于启动页面
         */
        private void openAddCard(Context context) {
            Intent intent = new Intent(context, AddCardActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 卡view
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView selectedIcon, checkBox;//绑定图标、勾选图标
        TextView iccidView, remarkView;//ICCID、备注
        RelativeLayout rootView;

        public CardViewHolder(View itemView) {
            super(itemView);
            checkBox = (ImageView) itemView.findViewById(R.id.iv_check_box);
            iccidView = (TextView) itemView.findViewById(R.id.tv_card_iccid);
            remarkView = (TextView) itemView.findViewById(R.id.tv_card_remark);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected_icon);

            rootView = (RelativeLayout) itemView.findViewById(R.id.root_view);
        }
    }
}
