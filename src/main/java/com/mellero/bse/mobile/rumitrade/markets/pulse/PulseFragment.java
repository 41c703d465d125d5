/*
 * Shows a pull-to-refresh, endlessly scrolling list of pulse events from the RumiTrade API in a
 * MarketsActivity, drawn by PulseAdapter. onCreateView wires the swipe gesture to
 * loadStartingPulse, builds the list and starts the first load. loadStartingPulse empties the
 * shared messageList, fetches the first page and on success installs a scroll listener that calls
 * loadMoreData when the last row is on screen. The loading flag keeps a single next-page request
 * pending, and lastID is the cursor passed from page to page. The activity's feedFilter decides
 * whether the user ID is sent: 0 sends null.
 */
package com.mellero.bse.mobile.rumitrade.markets.pulse;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.rumitrade.api.RumiTrade;
import com.mellero.bse.mobile.rumitrade.api.RumiTradeError;
import com.mellero.bse.mobile.rumitrade.api.RumiTradeResponseHandler;
import com.mellero.bse.mobile.rumitrade.api.feeds.FeedItem;
import com.mellero.bse.mobile.rumitrade.markets.MarketsActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class PulseFragment extends Fragment {

    /* package */ LinearLayoutManager mLayoutManager;
    private OnFragmentInteractionListener mListener;

    private RecyclerView mMessageRecycler;
    private PulseAdapter mMessageAdapter;

    /**
     * Shared by reference with PulseAdapter, so clearing it here empties the adapter too.
     */
    private final List<FeedItem> messageList = new ArrayList<>();
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * lastID is the event ID of the last appended item and is the cursor for the next getPulse
     * call.
     */
    String lastID, startId;
    /**
     * True lets the next scroll to the end request a page; false while one is pending.
     */
    boolean loading = true;
    SwipeRefreshLayout mSwipeRefreshLayout;

    public PulseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returned as null if inflation or setup throws before assignment.
        View view=null;
        try {
            view = inflater.inflate(R.layout.markets_fragment_pulse, container, false);

            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pulse_swipe_container);
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            loadStartingPulse();
                        }
                    }
            );

            // Assumes the host is a MarketsActivity; a different host throws ClassCastException,
            // caught and printed below.
            final MarketsActivity activity = ((MarketsActivity) getActivity());
            mMessageRecycler = (RecyclerView) view.findViewById(R.id.pulse_event_recycler);
            // Made visible only by a successful first load; on error or failure the list stays
            // hidden.
            mMessageRecycler.setVisibility(View.INVISIBLE);
            mMessageAdapter = new PulseAdapter(messageList, activity);
            mLayoutManager = new LinearLayoutManager(activity);
            mMessageRecycler.setLayoutManager(mLayoutManager);
            mMessageRecycler.setAdapter(mMessageAdapter);

            // The first page is requested straight away, not only on swipe.
            loadStartingPulse();
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the listener gets a printed stack trace instead of a crash, leaving
            // mListener null so onButtonPressed is a no-op.
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed stops reaching a detached host.
        mListener = null;
    }

    /**
     * Restarts from the first page; run on view creation and on every swipe-to-refresh.
     */
    public void loadStartingPulse() {
        try {
            final MarketsActivity activity = ((MarketsActivity) getActivity());
            // Clear messages
            messageList.clear();
            // Old rows are removed on screen before the new request is sent.
            mMessageAdapter.notifyDataSetChanged();

            // 0 sends a null user ID; any other value sends rumitradeUserID.
            int feedFilter=activity.feedFilter;

            RumiTrade.getApiService().getPulse("YOUR_API_KEY", feedFilter==0?null:activity.rumitradeUserID)
                    .enqueue(new RumiTradeResponseHandler<FeedItem[]>() {
                        @Override
                        public void onSuccess(FeedItem[] result) {
                            for (int i = 0; i < result.length; i++) {
                                FeedItem pulse = result[i];

                                if (i == 0) {
                                    startId = pulse.getEventID();
                                }
                                // Ends as the ID of the page's final item; IDs p1 to p15 leave
                                // lastID = p15.
                                lastID = pulse.getEventID();

                                mMessageAdapter.add(pulse);
                            }
                            mSwipeRefreshLayout.setRefreshing(false);
                            mMessageRecycler.setVisibility(View.VISIBLE);
                            // Re-armed here so a refresh restores paging even while an older
                            // next-page request is pending.
                            loading = true;

                            // Removing the old listener first stops refreshes from stacking
                            // listeners that would each fire loadMoreData.
                            mMessageRecycler.clearOnScrollListeners();
                            mMessageRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);

                                    visibleItemCount = mLayoutManager.getChildCount();
                                    totalItemCount = mLayoutManager.getItemCount();
                                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                                    if (loading) {
                                        // With 6 rows shown from position 24 in a 30-item list, 6
                                        // + 24 = 30 >= 30 triggers a load; from position 23 the
                                        // sum is 29 and nothing happens.
                                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                            // Cleared before the call so the scroll events that
                                            // follow cannot send a second request.
                                            loading = false;
                                            loadMoreData();
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(RumiTradeError e) {
                            Log.d(App.TAG, "Error ocurred in loading pulse" + e);
                            // Only the spinner stops; no listener is installed, though one left
                            // from an earlier success keeps working.
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onFailure(Call<FeedItem[]> call, Throwable t) {
                            Log.d(App.TAG, "Exception ocurred in loading pulse", t);
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Append the next page of data into the adapter
    private void loadMoreData() {
        // The request carries lastID so the server continues after the last row shown.
        try {
            final MarketsActivity activity = ((MarketsActivity) getActivity());

            RumiTrade.getApiService().getPulse("YOUR_API_KEY",
                    lastID, activity.feedFilter==0?null:activity.rumitradeUserID)
                    .enqueue(new RumiTradeResponseHandler<FeedItem[]>() {
                        @Override
                        public void onSuccess(FeedItem[] result) {
                            // Set back to true when the page has answered, as on an error or
                            // failure, so the next scroll asks again.
                            loading = true;
                            // The flag starts false, so only index 0 is dropped: a page of 8
                            // appends 7 and moves lastID to the eighth; an empty page changes
                            // nothing.
                            Boolean shownBlank = false;
                            Log.i("...", "Result:" + result.length);
                            // The first item of each page is skipped
                            for (FeedItem pulse : result) {
                                if (!shownBlank) {
                                    shownBlank = true;
                                    continue;
                                }
                                lastID = pulse.getEventID();
                                mMessageAdapter.add(pulse);
                            }
                        }

                        @Override
                        public void onError(RumiTradeError e) {
                            Log.d(App.TAG, "Error ocurred in loading pulse" + e);
                            loading = true;
                        }

                        @Override
                        public void onFailure(Call<FeedItem[]> call, Throwable t) {
                            Log.d(App.TAG, "Exception ocurred in loading pulse", t);
                            loading = true;
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
