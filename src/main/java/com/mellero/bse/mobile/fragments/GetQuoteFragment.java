/*
 * Searches quotes by instrument kind. A tab row picks the kind, and any text of three or more
 * trimmed characters in the search field starts a DownloadSearchScrip background task. The task's
 * string result is split into rows for a RecyclerView. The tab listener, the text watcher and the
 * task share mutable fields for the current kind, the query and a generation counter, and the task
 * reads the query fields when it runs. In watchlist or Portfolio mode, chosen by the EditType
 * argument, only two tabs appear and tapping a row stores it through HomeActivity.db; otherwise a
 * tap opens a detail fragment through App.homeActivity. Derivative searches take two steps: first
 * a list of underlyings, then a tap on one loads its quote list.
 */
package com.mellero.bse.mobile.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.DerivativeGetQuoteAdapter1;
import com.mellero.bse.mobile.adapter.GetQuoteAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.sqlite.PortfolioItem;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.ItemClickSupport;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.util.ArrayList;
import java.util.Locale;

import static com.mellero.bse.mobile.App.TAG;

/**
 * UI callbacks on the main thread and DownloadSearchScrip tasks share these fields; doInBackground
 * reads CURRENT_SEARCH and CURRENT_DERIVATIVE_SEARCH off the main thread.
 */
public class GetQuoteFragment extends Fragment {

    private Context context = null;
    /**
     * Kind codes equal the tab position plus one. The row click handler compares
     * GETQUOTESEARCHITEM with 1 and 3 directly, so renumbering these changes the EQ/MF/DEBT type
     * it sends.
     */
    private int EQUITIES = 1, DERIVATIVES = 2, MFETFS = 3, DEBT = 4;
    private HomeActivity actHome;
    /**
     * Kind of the selected tab. It starts as EQUITIES to match tab 0, which gets selected before
     * the listener is attached.
     */
    private int GETQUOTESEARCHITEM = 1;
    /**
     * Last trimmed query of three or more characters, written by the text watcher and read by the
     * task in doInBackground.
     */
    private String CURRENT_SEARCH = "";
    /**
     * Symbol taken from a tapped derivative row, used only by the action 1 fetch.
     */
    private String CURRENT_DERIVATIVE_SEARCH = "";
    /**
     * Incremented only on a tab change. Each task copies it when built and drops its result if the
     * value has moved on, so a result for an earlier tab never fills the list.
     */
    private int searchGeneration = 0;
    private EditText eText = null;
    private RecyclerView recyclerview;
    private ProgressBar progressbarList = null;
    private TabLayout tabLayout;
    /**
     * EditType argument. The prefixes "watchlist" and "Portfolio" make a row tap save the scrip
     * instead of opening a detail screen, and they also drop the last two tabs.
     */
    private String watch = "";
    private View rootView = null;

    /**
     * Request code that onActivityResult matches to pick out the speech recognizer's reply.
     */
    private  final int REQ_CODE_SPEECH_INPUT = 100;
    /**
     * Drawable ids for the icon at the right of the search field. currentAction holds one of them,
     * and the touch handler uses it to decide what a tap on the icon does.
     */
    private final int CLOSE = R.drawable.action_close_gr;
    private final int VOICE = R.drawable.action_voice_gr;

    /**
     * Starts as VOICE, matching an empty field.
     */
    int currentAction = VOICE;
    public MaterialRippleLayout rippleLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_get_quote, container, false);
        try {
            // Without arguments, bundle is null and getString throws. The outer catch logs it, and
            // the view is returned with setup stopped at that point.
            final Bundle bundle = getArguments();
            actHome = App.homeActivity;
            watch = bundle.getString("EditType");
            context = rootView.getContext();
            App.sendFirebaseAnalytics("GetQuoteSearch");
            TextView title = (TextView) rootView.findViewById(R.id.imtitle);
            ImageView img_watchlist = (ImageView) rootView.findViewById(R.id.img_addWatchlist);
            progressbarList = (ProgressBar) rootView.findViewById(R.id.progressbar_list);
            progressbarList.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            progressbarList.setVisibility(View.GONE);
            tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
            // Tabs are added before the selection listener is attached, so a selection made while
            // adding them never reaches the listener, which uses eText, still unassigned here.
            addTab(R.string.searchEquities);
            addTab(R.string.searchDerivatives);

            // Watchlist and Portfolio modes keep only the equity and derivative tabs, so positions
            // 2 and 3 cannot be selected there.
            if (watch.startsWith("watchlist")) {
                title.setText(getResources().getString(R.string.mWatchlist));
                img_watchlist.setVisibility(View.VISIBLE);
            } else if (watch.startsWith("Portfolio")) {
                title.setText(getResources().getString(R.string.mPortfolio));
                img_watchlist.setVisibility(View.VISIBLE);
            } else {
                addTab(R.string.searchMfEtf);
                addTab(R.string.searchDebtOthers);
            }

            // Each tab change resets the hint and maps the position to a kind. It then clears the
            // text and the list and bumps searchGeneration, so a task still running for the old
            // tab is ignored.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    eText.setHint("Enter Scrip Name/Id/Code");
                    if(tab.getPosition() == 0) {
                        GETQUOTESEARCHITEM = EQUITIES;
                    } else if(tab.getPosition() == 1) {
                        eText.setHint("Enter Underlying Index Name / Security Name");
                        GETQUOTESEARCHITEM = DERIVATIVES;
                    } else if(tab.getPosition() == 2) {
                        GETQUOTESEARCHITEM = MFETFS;
                    } else if(tab.getPosition() == 3) {
                        GETQUOTESEARCHITEM = DEBT;
                    }
                    // Clearing the text runs the text watcher with an empty string, which puts the
                    // voice icon back.
                    eText.setText("");
                    recyclerview.setAdapter(null);
                    searchGeneration++;
                    progressbarList.setVisibility(View.GONE);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            eText = (EditText) rootView.findViewById(R.id.searchscrip);
            // With long click off and an action mode callback whose onCreateActionMode returns
            // false, the copy and paste toolbar never opens for this field.
            eText.setLongClickable(false);
            eText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode actionMode) {}
            });
            eText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if(event.getAction() == MotionEvent.ACTION_UP) {
                            // A tap is on the right icon when its x lies within the icon's width
                            // of the right edge. For a 600 px field with a 48 px icon that means x
                            // of 552 or more. With no right drawable set, the lookup throws and
                            // the catch logs it.
                            if(event.getX() >= (eText.getWidth() - eText.getCompoundDrawables()[2].getBounds().width())) {
                                // With the voice icon, a tap opens the recognizer. With the close
                                // icon, it clears the field and swaps back to the voice icon.
                                if (currentAction == VOICE) {
                                    promptSpeechInput();
                                } else {
                                    currentAction = VOICE;
                                    eText.setText("");
                                    eText.setCompoundDrawablesWithIntrinsicBounds(0, 0, VOICE, 0);
                                }
                                // Consumes the tap on the icon so it is not passed on to the
                                // field's own touch handling.
                                return true;
                            } else {
                                // A tap elsewhere shows the close icon and asks for the keyboard;
                                // returning false below lets the field still handle the touch
                                // itself.
                                currentAction = CLOSE;
                                eText.setCompoundDrawablesWithIntrinsicBounds(0, 0, currentAction, 0);
                                InputMethodManager mgr = (InputMethodManager) actHome.getSystemService(Context.INPUT_METHOD_SERVICE);
                                mgr.showSoftInput(eText, 0);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error(GetQStockTradingFragment.onCreateView4):" + Utilities.printErrorStack(e));
                    }
                    return false;
                }
            });
            // Gaining focus records CLOSE and shows its icon. Losing focus resets both the state
            // and the icon.
            eText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    try {
                        if (hasFocus) {
                            currentAction = CLOSE;
                            eText.setCompoundDrawablesWithIntrinsicBounds(0, 0, currentAction, 0);
                        } else {
                            currentAction = VOICE;
                            eText.setCompoundDrawablesWithIntrinsicBounds(0, 0, currentAction, 0);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error(GetQStockTradingFragment.onCreateView5):" + Utilities.printErrorStack(e));
                    }
                }
            });
            eText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Runs on every edit, including setText calls from the tab listener, the clear
                // icon and speech input. A trimmed length of 3 or more starts a search, 1 or 2
                // only shows the close icon, and 0 shows the voice icon: "ab" fetches nothing,
                // while "abc" starts a task.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        String str = eText.getText().toString();
                        if (str != null) {
                            if (str.trim().length() > 2) {
                                // action picks the fetch in doInBackground: 11 for derivatives, 2
                                // for MF/ETF, 3 for debt. The equities tab leaves it 0, which
                                // falls to the default branch there.
                                int action = 0;
                                // The spinner is shown and the list hidden until onPostExecute
                                // swaps them back.
                                progressbarList.setVisibility(View.VISIBLE);
                                recyclerview.setVisibility(View.GONE);
                                CURRENT_SEARCH = str.trim();
                                if(GETQUOTESEARCHITEM == DERIVATIVES) {
                                    action = 11;
                                } else if(GETQUOTESEARCHITEM == MFETFS) {
                                    action = 2;
                                } else if(GETQUOTESEARCHITEM == DEBT) {
                                    action = 3;
                                }
                                // Each qualifying keystroke starts its own task; doInBackground
                                // never reads the empty string parameter.
                                new DownloadSearchScrip(action).execute(new String[]{""});
                            } else if(str.trim().length() > 0) {
                                currentAction = CLOSE;
                                eText.setCompoundDrawablesWithIntrinsicBounds(0, 0, currentAction, 0);
                            } else {
                                currentAction = VOICE;
                                eText.setCompoundDrawablesWithIntrinsicBounds(0, 0, currentAction, 0);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error(GetQStockTradingFragment.onCreateView6):" + Utilities.printErrorStack(e));
                    }
                }
            });
            // Called only after eText is assigned, since setTextSize uses it.
            setTextSize();

        } catch (Exception e) {
            Log.e(TAG, "Error(GetQuoteFragment.onCreateView):" + Utilities.printErrorStack(e));
        }
        // The view is returned even if setup threw part way.
        return rootView;
    }

    /**
     * Call order sets tab positions, which the tab listener maps to kinds.
     */
    private void addTab(int id) {
        tabLayout.addTab(tabLayout.newTab().setText(getString(id)));
    }


    /**
     * Sets the title one unit and the search field two units below Sizes.textDataSize.
     */
    private void setTextSize() {
        try {
            ((TextView) rootView.findViewById(R.id.imtitle)).setTextSize(Sizes.textDataSize - 1);
            eText.setTextSize(Sizes.textDataSize - 2);
        } catch (Exception e) {
            Log.e(TAG, "Error(setTextSize):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Fetch for action 1: quotes for the tapped derivative underlying. These helpers return "" on
     * exception, which onPostExecute treats as no result.
     */
    private String searchDerivativeGetQuote(String CURRENT) {
        try {
            final Fetch fetch = new Fetch();
            return fetch.getDerivativeMostActive(CURRENT.trim());
        } catch (Exception e) {
            Log.e(TAG, "Error(GetQuoteFragment.searchDerivativeGetQuote):" + e.toString());
            return "";
        }
    }

    /**
     * Fetch for action 11, the list of underlyings matching the query; onPostExecute splits it on
     * '#'.
     */
    private String searchDerivativeScrips(String CURRENT) {
        try {
            final Fetch fetch = new Fetch();
            return fetch.getDerivativeSearch(CURRENT);
        } catch (Exception e) {
            Log.e(TAG, "Error(GetQuoteFragment.searchDerivativeScrips):" + e.toString());
            return "";
        }
    }
    /**
     * Fetch for action 2, from the MF/ETF tab.
     */
    private String searchMFETFSScrips(String CURRENT) {
        try {
            final Fetch fetch = new Fetch();
            return fetch.getMFETFSSearch(CURRENT);
        } catch (Exception e) {
            Log.e(TAG, "Error(GetQuoteFragment.searchMFETFSScrips):" + e.toString());
            return "";
        }
    }

    /**
     * Fetch for action 3, from the debt tab.
     */
    private String searchDebtScrips(String CURRENT) {
        try {
            final Fetch fetch = new Fetch();
            return fetch.getDebtSearch(CURRENT);
        } catch (Exception e) {
            Log.e(TAG, "Error(GetQuoteFragment.searchDebtScrips):" + e.toString());
            return "";
        }
    }


    /**
     * Default fetch, used for action 0 from the equities tab. Unlike the helpers above, it returns
     * null on exception, which onPostExecute also treats as no result.
     */
    private String searchGetQuote(String GetQScripString) {
        String response = null;
        try {
            final Fetch fetch = new Fetch();
            response = fetch.getScripDetails(GetQScripString.trim());
        } catch (Exception e) {
            Log.e(TAG, "Error(GetQuoteFragment.searchGetQuote):" + Utilities.printErrorStack(e));
        }
        return response;
    }


    /**
     * Showing speech input dialog
     * */
    private void promptSpeechInput() {
        // Requests free-form recognition in the device's default locale; the answer comes back
        // through onActivityResult with REQ_CODE_SPEECH_INPUT.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toString());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.abc_action_menu_overflow_description));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(actHome.getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Error(promptSpeechInput.DownloadSearchScrip):" + Utilities.printErrorStack(a));
        }
    }

    /**
     * Receiving speech input
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // Only a successful result with data is used, so a cancelled prompt leaves the
                // field as it was.
                if (resultCode == Activity.RESULT_OK && null != data) {
                    try {
                        ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        // The first, best-ranked match is put in the field. This runs the text
                        // watcher, so a phrase of three or more characters starts a search at
                        // once.
                        eText.setText(result.get(0));
                    } catch (Exception e) {
                        Log.e(TAG, "Error(onActivityResult):" + Utilities.printErrorStack(e));
                    }
                }
                break;
            }
        }
    }

    /**
     * doInBackground runs the fetch chosen by action off the main thread. onPostExecute, back on
     * the main thread, splits the string and installs an adapter and a click handler for the rows.
     */
    private class DownloadSearchScrip extends AsyncTask<String, Void, String> {

        int action = 0;
        /**
         * Copied from searchGeneration when the task is built on the main thread, for the
         * staleness check in onPostExecute.
         */
        final int generation = searchGeneration;

        DownloadSearchScrip(int action) {
            this.action = action;
        }
        /**
         * The query fields are read here, when the task runs, not when it was created.
         */
        protected String doInBackground(String... params) {
            String result = "";
            Log.d(TAG, "action === " + action);
            if(action == 1) {
                result = searchDerivativeGetQuote(CURRENT_DERIVATIVE_SEARCH);
            } else if(action == 11) {
                result = searchDerivativeScrips(CURRENT_SEARCH);
            } else if(action == 2) {
                result = searchMFETFSScrips(CURRENT_SEARCH);
            } else if(action == 3) {
                result = searchDebtScrips(CURRENT_SEARCH);
            } else {
                result = searchGetQuote(CURRENT_SEARCH);
            }
            return result;
        }

        protected void onPostExecute(String result) {
            // A tab change since this task was built makes its result stale, and the list stays as
            // the tab listener cleared it.
            if (generation != searchGeneration) {
                return;
            }
            try {
                if( (result != null) && !result.equals("") && !result.startsWith("<!") ) {
                    // Cuts the response at the first "<!" so that any trailing markup is dropped.
                    // A response that begins with "<!" is handled as empty, like "" above.
                    int end = result.indexOf("<!");
                    // The test is end > 0 rather than >= 0, since a result starting with "<!" was
                    // already rejected. For example, "A|1#B|2<!x" gives end 7 and keeps "A|1#B|2".
                    if(end > 0) {
                        result = result.substring(0, end);
                    }
                    // Action 1 gives derivative quotes: rows are separated by '@' and shown by
                    // GetQuoteAdapter in mode 2.
                    if(action == 1) {
                        final String[] infos = result.split("\\@");
                        recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                        final GetQuoteAdapter adapter = new GetQuoteAdapter(getActivity(), infos, 2);
                        recyclerview.setAdapter(Animation.getAnimatedAdapter(adapter));
                        ItemClickSupport.addTo(recyclerview).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                            @Override
                            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                                Log.d(TAG, "(GetQuoteAdapter): ItemClickSupport");
                                TextView tvTest = (TextView) v.findViewById(R.id.getquotescrips);
                                TextView itemPrice = (TextView) v.findViewById(R.id.getquotetext);
                                // The row text is split on '|' and its trimmed first part is the
                                // scrip name, so "ABC | 12.5" gives "ABC".
                                String[] buyScrips = tvTest.getText().toString().split("\\|");
                                String scripName = buyScrips[0].trim();
                                // In watchlist or Portfolio mode, the row is saved with its price
                                // text and zeros for the other values, and fragment 103 opens only
                                // when addToPortfolioDirect returns true. Otherwise fragment 203
                                // opens with the name under "scrips".
                                if (watch.startsWith("watchlist")) {
                                    PortfolioItem item = new PortfolioItem(scripName, itemPrice.getText().toString(), 0, 0.0, "");
                                    if (HomeActivity.db.addToPortfolioDirect(item)) {
                                        App.homeActivity.addFragment(103, null);
                                    }
                                } else if(watch.startsWith("Portfolio")) {
                                    PortfolioItem item = new PortfolioItem(scripName, itemPrice.getText().toString(), 0, 0.0, "");
                                    if (HomeActivity.db.addToPortfolioDirect(item)) {
                                        App.homeActivity.addFragment(103, null);
                                    }
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("scrips", scripName);
                                    App.homeActivity.addFragment(203, bundle);
                                }
                            }
                        });
                    } else if(action == 11) {
                        // Action 11 gives the list of underlyings, with rows separated by '#'; a
                        // tap starts the second step.
                        final String[] infos = result.split("\\#");
                        recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                        final DerivativeGetQuoteAdapter1 adapter = new DerivativeGetQuoteAdapter1(getActivity(), infos);
                        recyclerview.setAdapter(Animation.getAnimatedAdapter(adapter));
                        ItemClickSupport.addTo(recyclerview).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                            @Override
                            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                                Log.d(TAG, "( else if DerivativeGetQuoteAdapter1): ItemClickSupport");
                                TextView tvTest = (TextView) v.findViewById(R.id.dgetquotescrips);
                                String[] qstockScrips = tvTest.getText().toString().split("\\|");
                                String symbol = qstockScrips[0].trim();
                                if (symbol != null) {
                                    if (symbol.trim().length() > 0) {
                                        progressbarList.setVisibility(View.VISIBLE);
                                        recyclerview.setVisibility(View.GONE);
                                        // The tapped symbol becomes the action 1 query.
                                        // GETQUOTESEARCHITEM stays DERIVATIVES, so the tab state
                                        // is unchanged.
                                        CURRENT_DERIVATIVE_SEARCH = symbol.trim();
                                        GETQUOTESEARCHITEM = DERIVATIVES;
                                        // searchGeneration is not bumped, so this result fills the
                                        // list unless the tab changes first.
                                        new DownloadSearchScrip(1).execute(new String[]{""});
                                    } else {
                                        // Reached only for an empty symbol, since trim never
                                        // returns null.
                                        Toast.makeText(App.getContext(), "Please input atleast 3 characters to search the scrip", Toast.LENGTH_LONG).show();
                                    }
                                    //hide keyboard
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    // The keyboard is hidden whether or not a search started.
                                    imm.hideSoftInputFromWindow(eText.getApplicationWindowToken(), 0);
                                }
                            }
                        });
                    } else {
                        // Actions 0, 2 and 3: rows are separated by '#', and the adapter is given
                        // the current kind.
                        final String[] infos = result.split("\\#");
                        recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                        final GetQuoteAdapter adapter = new GetQuoteAdapter(getActivity(), infos, GETQUOTESEARCHITEM);
                        recyclerview.setAdapter(Animation.getAnimatedAdapter(adapter));
                        ItemClickSupport.addTo(recyclerview).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                            @Override
                            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                                Log.d(TAG, "(else GetQuoteAdapter): ItemClickSupport");
                                TextView tvTest = (TextView) v.findViewById(R.id.getquotescrips);
                                TextView itemPrice = (TextView) v.findViewById(R.id.getquotetext);
                                String[] buyScrips = tvTest.getText().toString().split("\\|");
                                String scripName = buyScrips[0].trim();
                                if (watch.startsWith("watchlist")) {
                                    PortfolioItem item = new PortfolioItem(scripName, itemPrice.getText().toString(), 0, 0.0, "");
                                    if (HomeActivity.db.addToPortfolioDirect(item)) {
                                        App.homeActivity.addFragment(103, null);
                                    }
                                } else if(watch.startsWith("Portfolio")) {
                                    PortfolioItem item = new PortfolioItem(scripName, itemPrice.getText().toString(), 0, 0.0, "");
                                    if (HomeActivity.db.addToPortfolioDirect(item)) {
                                        App.homeActivity.addFragment(103, null);
                                    }
                                } else {
                                    // The type sent to fragment 202 comes from the kind at tap
                                    // time: 1 gives EQ, 3 gives MF and anything else gives DEBT,
                                    // so the debt tab (4) sends DEBT.
                                    String src = "EQ";
                                    if (GETQUOTESEARCHITEM == 1) {
                                        src = "EQ";
                                    } else if(GETQUOTESEARCHITEM == 3) {
                                        src = "MF";
                                    } else {
                                        src = "DEBT";
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("scrips", scripName);
                                    bundle.putString("type", src);
                                    App.homeActivity.addFragment(202, bundle);
                                }
                            }
                        });
                    }
                    // On success the spinner is hidden and the list shown again, undoing what the
                    // text watcher set.
                    progressbarList.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.VISIBLE);
                } else {
                    // With an empty, null or markup-only result, both the spinner and the list
                    // are hidden, leaving nothing shown.
                    progressbarList.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Errors while building rows are only logged.
                Log.e(TAG, "Error(GetQuoteFragment.DownloadSearchScrip):" + Utilities.printErrorStack(e));
            }
        }
    }

}
