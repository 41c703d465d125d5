/*
 * Renders the chat conversation in a RecyclerView, using each message's numeric type as the view
 * type: types 2 and 4 get the sent-bubble layout, type 1 the received-bubble layout and type 3 a
 * row of cards. The adapter keeps the very list it is given. RoboTalkActivity appends to that same
 * list either through add, which notifies one insertion, or directly followed by
 * notifyDataSetChanged. Binding casts each message to ClientMessage or RoboMessage by that type.
 * Card buttons build a type-4 ClientMessage and pass it back through the activity's adapter,
 * recycler and sendRequest, the same path as the activity's own quick-reply bar.
 */
package com.mellero.bse.mobile.rumitrade.chatbot;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.rumitrade.api.chat.CardItem;
import com.mellero.bse.mobile.rumitrade.api.chat.ChatMessage;
import com.mellero.bse.mobile.rumitrade.api.chat.ClientMessage;
import com.mellero.bse.mobile.rumitrade.api.chat.QuickReplyElement;
import com.mellero.bse.mobile.rumitrade.api.chat.RoboMessage;

import java.util.List;

class MessageListAdapter extends RecyclerView.Adapter {

    /**
     * Serves as the Context for time formatting and as the layout inflater for cards; card button
     * clicks reach the activity's adapter, recycler, message list and sendRequest through it.
     */
    RoboTalkActivity activity;
    /**
     * Held by reference, not copied, so rows the activity appends to its messageList show here
     * once a notify call is made.
     */
    private final List<ChatMessage> mMessageList;

    public MessageListAdapter(RoboTalkActivity activity2, List<ChatMessage> messageList) {
        activity = activity2;
        mMessageList = messageList;
    }

    @Override
    public int getItemCount() {
        Log.i("chatadapter","size:"+mMessageList.size());
        return mMessageList.size();
    }

    // The view type is the message type of the message.
    @Override
    public int getItemViewType(int position) {
        ChatMessage message = mMessageList.get(position);

        // The message type code doubles as the RecyclerView view type, so recycled holders are
        // only reused for messages with the same code.
        return message.getMessageType();
    }

    // Inflates the appropriate layout according to the ViewType.
    // 1: robo response, 2: client request, 3: robo cards, 4: client event
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        try {
            // Typed requests (2) and button or start events (4) share one layout;
            // SentMessageHolder.bind decides which text field to show.
            if (viewType == 2 ||viewType== 4) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message_sent, parent, false);
                return new SentMessageHolder(view);
            } else if(viewType ==1){
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_msesage_received, parent, false);
                return new ReceivedMessageHolder(view);
            } else if(viewType ==3){

                Log.i("chat","viewholder generation for card(s)");
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_element_scroller,parent,false);



                return new ReceivedCardHolder(view);
            }
            } catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }





    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            ChatMessage message = (ChatMessage) mMessageList.get(position);
            // The holder's view type came from getItemViewType for this position, so it matches
            // the message's type code and the casts below line up; case 2 falls through to 4, and
            // both bind as ClientMessage.
            switch (holder.getItemViewType()) {
                case 2:

                case 4:
                    ((SentMessageHolder) holder).bind((ClientMessage) message);
                    break;
                case 1:
                    ((ReceivedMessageHolder) holder).bind((RoboMessage) message);
                    break;
                case 3:
                    ((ReceivedCardHolder) holder).bind((RoboMessage) message);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Appends to the shared list and notifies only the new last index, so existing rows are not
     * rebound; callers scroll to that index themselves.
     */
    public void add(ChatMessage message){
        mMessageList.add(message);
        notifyItemInserted(mMessageList.size() - 1);
    }

    // Holder class for sent messages
    private class SentMessageHolder extends RecyclerView.ViewHolder {
        final TextView messageText;
        final TextView timeText;

        SentMessageHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.text_message_body);
            timeText = (TextView) itemView.findViewById(R.id.text_message_time);
        }

        void bind(ClientMessage message) {
            try {
                // Events of type 4 carry only a display text, such as a button title or "Get
                // Started", while typed messages carry text, so the field shown follows the type.
                if(message.getMessageType().intValue() == 4){
                    messageText.setText(message.getDisplayText());}
                else{
                messageText.setText(message.getText());}
                // A message with no stored time shows an empty time field rather than being passed
                // to formatDateTime.
                if (message.getMsgTime() != null) {
                    timeText.setText(DateUtils.formatDateTime(activity, message.getMsgTime(), DateUtils.FORMAT_SHOW_TIME));
                } else {
                    timeText.setText("");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    // Holder class for received messages
    private class ReceivedMessageHolder extends RecyclerView.ViewHolder {
        final TextView messageText;
        final TextView timeText;
        ImageView profileImage;

        ReceivedMessageHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.text_message_body);
            timeText = (TextView) itemView.findViewById(R.id.text_message_time);
            profileImage = (ImageView) itemView.findViewById(R.id.image_message_profile);
        }

        void bind(RoboMessage message) {
            // Shows the long message field, the same text the activity speaks aloud for replies.
            messageText.setText(message.getLongMessage());
            // Format the stored timestamp into a readable String using method.
            timeText.setText(DateUtils.formatDateTime(activity, message.getMsgTime(), DateUtils.FORMAT_SHOW_TIME));
        }
    }
    // Holder class for received Card
    private class ReceivedCardHolder extends RecyclerView.ViewHolder {
        /**
         * The container inside the card scroller layout that receives one inflated view per card.
         */
        final LinearLayout layout;

        ReceivedCardHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.card_scroll_container);

        }



        void bind(RoboMessage message) {

            try {
                // Holders are recycled, so cards added by an earlier bind must be removed or they
                // would stay beside the new ones.
                layout.removeAllViews();
                for (CardItem cardToBind : message.getCardItems()) {
                    // Inflated without a parent, so its layout parameters are supplied when it is
                    // added to the container at the end of the loop.
                    final View newCard = activity.getLayoutInflater().inflate(R.layout.card_chat_response, null);
                    TextView cardSubTitle = (TextView) newCard.findViewById(R.id.chat_card_subtitle);
                    TextView cardTitle = (TextView) newCard.findViewById(R.id.card_title);
                    WebView cardHTML = (WebView) newCard.findViewById(R.id.card_html);
                    // Returning true for ACTION_MOVE consumes drags before the WebView handles
                    // them, so the card's HTML does not scroll on its own; down, up and other
                    // events return false and still reach the WebView.
                    cardHTML.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent e) {
                            return (e.getAction() == MotionEvent.ACTION_MOVE);
                        }
                    });

                    cardTitle.setText(cardToBind.getTitle());
                    // Null base and history URLs; the HTML string is passed raw with its MIME type
                    // and UTF-8 encoding.
                    cardHTML.loadDataWithBaseURL(null, cardToBind.getHtml(), "text/html", "utf-8", null);
                    cardSubTitle.setText(cardToBind.getSubtitle());
                    LinearLayout buttonLayout = (LinearLayout) newCard.findViewById(R.id.card_button_list);
                    // Each card button becomes one full-width Button whose click handler captures
                    // this element and sends its intent, title and payload as a type-4 event.
                    for (final QuickReplyElement quickReplyButton : cardToBind.getButtons()) {
                        Button newButton = (Button) activity.getLayoutInflater().inflate(R.layout.card_button, null);
                        newButton.setText(quickReplyButton.getTitle());
                        newButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final ClientMessage outGoingQuickReplyClick = new ClientMessage();
                                outGoingQuickReplyClick.setIntent(quickReplyButton.getClientIntent());
                                outGoingQuickReplyClick.setDisplayText(quickReplyButton.getTitle());
                                outGoingQuickReplyClick.setMessageType(4);
                                outGoingQuickReplyClick.setPayload(quickReplyButton.getPayload());
                                // Appending first makes size - 1 the new row; messageList is the
                                // same list the adapter holds. sendRequest then hides the
                                // quick-reply bar and posts the event.
                                activity.mMessageAdapter.add(outGoingQuickReplyClick);
                                activity.mMessageRecycler.scrollToPosition(activity.messageList.size() - 1);
                                activity.sendRequest(outGoingQuickReplyClick);
                            }
                        });
                        buttonLayout.addView(newButton, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Margins are in pixels: 10 left, 5 top, 5 right, none below.
                    lp.setMargins(10, 5, 5, 0);
                    layout.addView(newCard, lp);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
