/*
 * Hosts the chatbot conversation. On create it loads past messages from the API into messageList,
 * then sends a "Get Started" event whose reply is the welcome message. Typed text and quick-reply
 * taps go through sendRequest, which hides the quick-reply bar and stamps and posts the message.
 * Each reply is appended through the adapter, fills up to ten quick-reply buttons, replaces the
 * context attached to the next request and is spoken when voice is on. Between onStart and onStop,
 * a local broadcast receiver turns "ChatNotification" messages into robo rows, and a static flag
 * on the application class marks the chat as open.
 */
package com.mellero.bse.mobile.rumitrade.chatbot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.dialog.ProgressD;
import com.mellero.bse.mobile.rumitrade.RumiTradeApplication;
import com.mellero.bse.mobile.rumitrade.api.RumiTrade;
import com.mellero.bse.mobile.rumitrade.api.RumiTradeError;
import com.mellero.bse.mobile.rumitrade.api.RumiTradeResponseHandler;
import com.mellero.bse.mobile.rumitrade.api.chat.ChatMessage;
import com.mellero.bse.mobile.rumitrade.api.chat.ClientMessage;
import com.mellero.bse.mobile.rumitrade.api.chat.QuickReplyButton;
import com.mellero.bse.mobile.rumitrade.api.chat.RoboMessage;
import com.mellero.bse.mobile.utility.Utilities;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;

public class RoboTalkActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {
    /**
     * Read from default preferences in onCreate and null when none is stored; used as sender and
     * user ID on each outgoing message and passed to both API calls.
     */
    String userID;
    /**
     * Starts true, is reloaded from the "voiceON" preference whenever the menu title is refreshed,
     * and gates speakOut.
     */
    boolean voiceON = true;
    private static final String LOG_TAG = RoboTalkActivity.class.getSimpleName();
    public ProgressD progressD;
    /**
     * Public so the card buttons in MessageListAdapter can append, scroll and send through this
     * activity.
     */
    public RecyclerView mMessageRecycler;
    public MessageListAdapter mMessageAdapter;
    /**
     * Ten slots filled from the layout in onCreate; each reply shows the first min(10, n) of them,
     * and clearQuickReplies hides all ten.
     */
    private final QuickReplyButton[] quickReplyButtons = new QuickReplyButton[10];
    /**
     * The one list behind the adapter: history loading and the broadcast receiver append to it
     * directly and call notifyDataSetChanged, while sends and replies go through the adapter's
     * add.
     */
    final ArrayList<ChatMessage> messageList = new ArrayList<ChatMessage>();
    /**
     * Context JSON from the latest reply, attached to every outgoing message while non-null and
     * dropped when a reply sets clearContext.
     */
    private JsonNode currentContext;

    //tts engine
    private TextToSpeech tts;




    @Override
    protected void onStart() {
        super.onStart();
        try {
            Log.d(LOG_TAG, "Robotalk opened, registereing");
            // The flag is true from start to stop, the same window in which the receiver below is
            // registered.
            RumiTradeApplication.isTalking = true;
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("ChatNotification"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Each "ChatNotification" broadcast becomes a type-1 RoboMessage with the extra's text, no
     * quick replies and the current time, so it renders as a received bubble. It is not spoken and
     * does not change the quick-reply bar or context. Because it is appended directly, it needs
     * notifyDataSetChanged rather than a single insertion notice.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            try {
                String message = intent.getStringExtra("message");

                RoboMessage childMessage = new RoboMessage();
                childMessage.setClearContext(false);
                childMessage.setLongMessage(message);
                childMessage.setQuickReplies(new ArrayList<>());
                childMessage.setMsgTime(Calendar.getInstance().getTimeInMillis());
                // 1: robo response
                childMessage.setMessageType(1);
                childMessage.setSender("Robo");
                messageList.add(childMessage);
                mMessageAdapter.notifyDataSetChanged();
                mMessageRecycler.scrollToPosition(messageList.size() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.robotalk_menu, menu);
            // The voice item's title is set from the stored preference as soon as the menu exists.
            refreshVoice(menu.findItem(R.id.robotal_voice));
        } catch (Exception e) {
            e.printStackTrace();

        }

        return true;
    }
    private void refreshVoice(final MenuItem voiceMenu){
        try {
            final SharedPreferences prefs =   PreferenceManager.getDefaultSharedPreferences(this);
            // Defaults to true when the preference was never written.
            voiceON = prefs.getBoolean("voiceON", true);
            if (voiceON) {
                voiceMenu.setTitle("VOICE ON");
            } else {
                voiceMenu.setTitle("VOICE OFF");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onStop() {
        try {
            super.onStop();
            RumiTradeApplication.isTalking = false;
            // Unregistering here pairs with the registration in onStart, so pushed messages arrive
            // only while the activity is started.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy(){

       // destroy tts object
       if(tts!=null){
           tts.stop();
           tts.shutdown();
       }
       RumiTradeApplication.isTalking=false;

       super.onDestroy();


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_robo_talk);
        try {

            progressD = new ProgressD(this);
            userID = PreferenceManager.getDefaultSharedPreferences(this).getString("rumitradeUserID", null);




            // Get reference to the status bar
            Window window = this.getWindow();
            // Drawing system bar backgrounds with the translucent flag cleared lets
            // setStatusBarColor, available from API 21, paint the bar in the primary color.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= 21) {
                window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimary));}

            // Set a Toolbar to replace the ActionBar.
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // Enable the Up button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(" RoboTalk");

            //start tts engine
            tts = new TextToSpeech(this,this);




            // quick reply(templates).
            quickReplyButtons[0] = (QuickReplyButton) findViewById(R.id.quick_reply_1);
            quickReplyButtons[1] = (QuickReplyButton) findViewById(R.id.quick_reply_2);
            quickReplyButtons[2] = (QuickReplyButton) findViewById(R.id.quick_reply_3);
            quickReplyButtons[3] = (QuickReplyButton) findViewById(R.id.quick_reply_4);
            quickReplyButtons[4] = (QuickReplyButton) findViewById(R.id.quick_reply_5);
            quickReplyButtons[5] = (QuickReplyButton) findViewById(R.id.quick_reply_6);
            quickReplyButtons[6] = (QuickReplyButton) findViewById(R.id.quick_reply_7);
            quickReplyButtons[7] = (QuickReplyButton) findViewById(R.id.quick_reply_8);
            quickReplyButtons[8] = (QuickReplyButton) findViewById(R.id.quick_reply_9);
            quickReplyButtons[9] = (QuickReplyButton) findViewById(R.id.quick_reply_10);
            for (final QuickReplyButton q : quickReplyButtons) {
                // Values are read from the button at click time, so each tap sends the intent,
                // label and payload the latest reply assigned. The label keeps the padding added
                // in sendRequest: a reply titled "Buy" gives a display text of "   Buy   ".
                q.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ClientMessage outGoingQuickReplyClick = new ClientMessage();
                        outGoingQuickReplyClick.setIntent(q.getIntentID());
                        outGoingQuickReplyClick.setDisplayText(q.getText().toString());
                        // 4: client event
                        outGoingQuickReplyClick.setMessageType(4);
                        outGoingQuickReplyClick.setPayload(q.getPayLoad());

                        mMessageAdapter.add(outGoingQuickReplyClick);
                        mMessageRecycler.scrollToPosition(messageList.size() - 1);
                        sendRequest(outGoingQuickReplyClick);
                    }
                });
            }










            //messgae lists setup: message list recycleview setup
            mMessageRecycler = (RecyclerView) findViewById(R.id.reyclerview_message_list);
            // The adapter wraps messageList itself, so every later append, direct or through add,
            // shows in the recycler.
            mMessageAdapter = new MessageListAdapter(this, messageList);

            Button chatSend = (Button) findViewById(R.id.button_chatbox_send);
            final EditText editText = (EditText) findViewById(R.id.robotalk_chattext);
            chatSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only an empty box is ignored; whitespace-only text is still sent.
                    if (editText.getText().toString().isEmpty()) {
                        return;
                    }
                    // No type is set, so sendRequest marks it 2, a client request; the display
                    // text mirrors the typed text.
                    final ClientMessage outgoingChatMessage = new ClientMessage();
                    outgoingChatMessage.setText(editText.getText().toString());
                    outgoingChatMessage.setDisplayText(outgoingChatMessage.getText());
                    mMessageAdapter.add(outgoingChatMessage);
                    mMessageRecycler.scrollToPosition(messageList.size() - 1);
                    sendRequest(outgoingChatMessage);
                    // The box is cleared only after sendRequest has queued the call.
                    editText.setText("");

                }
            });

            mMessageRecycler.setLayoutManager(new LinearLayoutManager(this));
            mMessageRecycler.setAdapter(mMessageAdapter);
            // History loads last, once the recycler and adapter exist, because its callback
            // notifies the adapter and scrolls the recycler.
            initPubNub();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(App.TAG, "onCreateRoobotalk" + Utilities.printErrorStack(e));
        }
    }


    private void initPubNub() {
        try {

            Long since = Calendar.getInstance().getTimeInMillis();
            Call<String[]> call = RumiTrade.getApiService().history("YOUR_RUMITRADE_API_KEY", userID, 0L);
            call.enqueue(new RumiTradeResponseHandler<String[]>() {


                @Override
                public void onSuccess(String[] history) {
                    Log.d("Robotalk", "History receieved with count:" + history.length);


                    for (String historEntryString : history) {
                        ObjectMapper mapper = new ObjectMapper();
                        try {
                            // Each entry is a JSON string. Its messageType is read from the tree
                            // first to pick the class the whole entry maps to: 2 and 4 become
                            // ClientMessage, 1 and 3 become RoboMessage, and any other code is
                            // read but not added.
                            JsonNode node = mapper.readTree(historEntryString);
                            int messageType = node.get("messageType").asInt();

                            ChatMessage historyEntryMessage;
                            // 1: robo response, 2: client request, 3: robo cards, 4: client event
                            switch (messageType) {

                                case 4:
                                    historyEntryMessage = mapper.readValue(historEntryString, ClientMessage.class);
                                    messageList.add(historyEntryMessage);
                                    break;
                                case 2:
                                    historyEntryMessage = mapper.readValue(historEntryString, ClientMessage.class);
                                    messageList.add(historyEntryMessage);
                                    break;
                                case 1:
                                    historyEntryMessage = mapper.readValue(historEntryString, RoboMessage.class);
                                    messageList.add(historyEntryMessage);
                                    break;
                                case 3:
                                    historyEntryMessage = mapper.readValue(historEntryString, RoboMessage.class);
                                    messageList.add(historyEntryMessage);
                                    break;

                            }

                            // Notify and scroll run once per entry, inside the loop, so the list
                            // redraws as each entry is added.
                            mMessageAdapter.notifyDataSetChanged();
                            mMessageRecycler.scrollToPosition(messageList.size() - 1);
                        } catch (IOException e) {

                            // An entry that fails to parse is logged and skipped; later entries
                            // still load.
                            Log.e("Robotalk", "exception parsing message", e);
                        }
                    }
                    // at the end of loading historical messages, retreive the welcome message.
                    final ClientMessage initialMessage = new ClientMessage();
                    initialMessage.setMessageType(4);
                    initialMessage.setDisplayText("Get Started");
                    initialMessage.setIntent(0);
                    sendRequest(initialMessage);

                }

                @Override
                public void onError(final RumiTradeError error) {
                    // On error or failure no "Get Started" event is sent, so no welcome reply
                    // appears.
                    Log.e("Robotalk", "unknown error fetching history");

                }

                @Override
                public void onFailure(final Call<String[]> call, final Throwable t) {
                    Log.e("Robotalk", "exception loading history messages", t);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                finish();
                return true;
            }
            if (item.getItemId() == R.id.robotal_voice) {

                final SharedPreferences prefs =   PreferenceManager.getDefaultSharedPreferences(this);
                // The flag is flipped and stored with commit, which writes before returning, so
                // refreshVoice re-reads the new value when it sets the title.
                voiceON = !voiceON;
                prefs.edit().putBoolean("voiceON",voiceON).commit();
                refreshVoice(item);
                return true;
            }



            if (item.getItemId() == R.id.robotalk_refresh) {

                // Refresh repeats the "Get Started" event sent after history loading, again
                // without adding it to the list.
                final ClientMessage initialMessage = new ClientMessage();
                initialMessage.setMessageType(4);
                initialMessage.setDisplayText("Get Started");
                initialMessage.setIntent(0);
                sendRequest(initialMessage);
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();

        }

        // Any other item, or an exception above, falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Hides all ten buttons; it runs at the start of each send so options from the previous reply
     * cannot be tapped while the next reply is awaited.
     */
    private void clearQuickReplies() {
        try {
            for (QuickReplyButton q : quickReplyButtons) {
                q.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Completes the message before posting it: time, sender, type 2 if none was set, the current
     * context, and fixed account, live and session fields. The reply is appended, drives the
     * quick-reply bar and context, and is spoken. Error and failure only log, leaving the bar
     * hidden.
     */
    public void sendRequest(ClientMessage message) {
        try {

            clearQuickReplies();

            message.setMsgTime(Calendar.getInstance().getTimeInMillis());
            message.setSender(userID);
            // Events arrive with type 4 already set and keep it; only typed messages, which carry
            // no type, become 2.
            if (message.getMessageType() == null) {
                // 2: client request
                message.setMessageType(2);
            }

            if (currentContext != null) {
                message.setContext(currentContext);
            }

            message.setUserID(userID);
            message.setAccountID("");
            message.setLive(true);
            message.setSessionKey("");

            Call<RoboMessage> call = RumiTrade.getApiService().message("YOUR_RUMITRADE_API_KEY", userID, message);

            call.enqueue(new RumiTradeResponseHandler<RoboMessage>() {

                @Override
                public void onSuccess(RoboMessage response) {
                    // The reply's own type (1 or 3) selects a text bubble or a card row in the
                    // adapter.
                    mMessageAdapter.add(response);

                    mMessageRecycler.scrollToPosition(messageList.size() - 1);

                    // At most ten buttons exist. A reply with 12 quick replies fills buttons 0 to
                    // 9; one with 3 fills 0 to 2 and leaves 3 to 9 hidden by clearQuickReplies.
                    final int numberOfQuickReplies = Math.min(10, response.quickReplies.size());
                    for (int i = 0; i < numberOfQuickReplies; i++) {
                        final QuickReplyButton quickReplyButton = quickReplyButtons[i];
                        quickReplyButton.setText("   " + response.quickReplies.get(i).getTitle() + "   ");
                        quickReplyButton.setPayLoad(response.quickReplies.get(i).getPayload());
                        quickReplyButton.setIntentID(response.quickReplies.get(i).getClientIntent());
                        quickReplyButton.setVisibility(View.VISIBLE);
                    }

                    // getClearContext returns a Boolean that may be null; null or false keeps the
                    // reply's context, which then goes out with the next request.
                    if (response.getClearContext() != null && response.getClearContext()) {
                        currentContext = null;
                    } else {
                        currentContext = response.getContext();

                    }
                    //speak out, if voice is on
                    speakOut(response.getLongMessage());


                }

                @Override
                public void onError(final RumiTradeError error) {
                    Log.e("Robotalk", "unknown error parsing robo message");
                }

                @Override
                public void onFailure(final Call<RoboMessage> call, final Throwable t) {
                    Log.e("Robotalk", "exception parsing robo response", t);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onInit(int status) {
        try {
            // On success the engine is set to US English; a missing or unsupported language is
            // only logged, and speakOut still calls speak.
            if (status == TextToSpeech.SUCCESS) {

                int result = tts.setLanguage(Locale.US);

                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("TTS", "This Language is not supported");
                }

            } else {
                Log.e("TTS", "Initilization Failed!");
            }

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    private void speakOut(String text) {
        try {
            if (voiceON) {
                // QUEUE_FLUSH drops anything still being spoken, so only the latest reply is read
                // out.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
