/*
 * Shows a pull-to-refresh, endlessly scrolling list of feed items from the RumiTrade API inside a
 * MarketsActivity. onCreateView builds the list, hooks the swipe gesture to loadStartingPulse and
 * calls it once. loadStartingPulse empties the shared messageList, fetches the first page and, on
 * success, installs a scroll listener that calls loadMoreData when the last row comes into view.
 * The loading flag keeps one next-page request in flight at a time, and lastID carries the cursor
 * from one page to the next. The activity's feedFilter decides whether the user ID is sent: 0
 * sends null.
 */
package com.mellero.bse.mobile.rumitrade.markets.news;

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

import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.rumitrade.api.RumiTrade;
import com.mellero.bse.mobile.rumitrade.api.RumiTradeError;
import com.mellero.bse.mobile.rumitrade.api.RumiTradeResponseHandler;
import com.mellero.bse.mobile.rumitrade.api.feeds.FeedItem;
import com.mellero.bse.mobile.rumitrade.markets.MarketsActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class NewsFragment extends Fragment{

    /* package */ LinearLayoutManager mLayoutManager;
    private OnFragmentInteractionListener mListener;

    private RecyclerView mMessageRecycler;
    private FeedAdapter mMessageAdapter;

    /**
     * The same list object is handed to FeedAdapter, so clearing or filling it here changes what
     * the adapter shows.
     */
    private final List<FeedItem> messageList = new ArrayList<>();
    /**
     * Scratch values rewritten on every scroll event; they only feed the end-of-list test.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * lastID holds the event ID of the most recently appended item and is sent as the cursor for
     * the next page.
     */
    String lastID, startId;
    /**
     * True means a scroll to the end may start a next-page request; false while one is pending.
     */
    boolean loading = true;
    View bottomSheet;
    SwipeRefreshLayout swipeRefreshLayout;

    public NewsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stays null if inflation throws, and then null is returned.
        View view=null;
        try {
            view = inflater.inflate(R.layout.markets_fragment_news, container, false);
            // Assumes the host is a MarketsActivity; any other host throws ClassCastException,
            // which the catch below prints.
            final MarketsActivity activity = ((MarketsActivity) getActivity());

            mMessageRecycler = (RecyclerView) view.findViewById(R.id.pulse_event_recycler);
            // Kept hidden until the first load answers; success, error and failure all make it
            // visible again.
            mMessageRecycler.setVisibility(View.INVISIBLE);
            mMessageAdapter = new FeedAdapter(messageList, activity);
            mLayoutManager = new LinearLayoutManager(activity);
            mMessageRecycler.setLayoutManager(mLayoutManager);
            mMessageRecycler.setAdapter(mMessageAdapter);

            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pulse_swipe_container);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadStartingPulse();
                }
            });

            // The first page is requested as soon as the view exists, without waiting for a swipe.
            loadStartingPulse();
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Forwards to the host only while it is attached and implements the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener gets a printed stack trace instead of a
            // crash, and mListener stays null, so onButtonPressed does nothing.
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
        // Dropped on detach so onButtonPressed stops reaching the old host.
        mListener = null;
    }

    /**
     * Restarts the list from the first page; called at view creation and on every
     * swipe-to-refresh.
     */
    public void loadStartingPulse() {
        try {
            final MarketsActivity activity = ((MarketsActivity) getActivity());
            // Clear messages
            messageList.clear();
            // The adapter is told the list is empty before the request goes out, so old rows
            // vanish at once.
            mMessageAdapter.notifyDataSetChanged();

            // 0 sends a null user ID; any other value sends the activity's rumitradeUserID.
            int feedFilter=activity.feedFilter;

            RumiTrade.getApiService().getFeed("YOUR_API_KEY", feedFilter==0?null:activity.rumitradeUserID)
                    .enqueue(new RumiTradeResponseHandler<FeedItem[]>() {
                        @Override
                        public void onSuccess(FeedItem[] result) {
                            for (int i = 0; i < result.length; i++) {
                                FeedItem pulse = result[i];

                                if (i == 0) {
                                    startId = pulse.getEventID();
                                }
                                // After the loop lastID is the ID of the page's last item; a page
                                // with IDs e1 to e20 leaves lastID = e20.
                                lastID = pulse.getEventID();

                                mMessageAdapter.add(pulse);
                            }
                            swipeRefreshLayout.setRefreshing(false);
                            mMessageRecycler.setVisibility(View.VISIBLE);
                            // Re-armed here so a refresh restores paging even if a previous
                            // next-page request is still pending.
                            loading = true;

                            // Cleared first so repeated refreshes do not stack listeners that
                            // would each call loadMoreData.
                            mMessageRecycler.clearOnScrollListeners();
                            mMessageRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);

                                    visibleItemCount = mLayoutManager.getChildCount();
                                    totalItemCount = mLayoutManager.getItemCount();
                                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                                    if (loading) {
                                        // Fires once the last row is on screen: 5 children shown
                                        // from position 15 in a 20-item list gives 5 + 15 = 20 >=
                                        // 20; from position 14 it gives 19 and nothing happens.
                                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                            // Cleared before the request so further scroll events
                                            // cannot send a duplicate.
                                            loading = false;
                                            loadMoreData();
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(RumiTradeError e) {
                            // No listener is installed on error; a listener left by an earlier
                            // success keeps working.
                            swipeRefreshLayout.setRefreshing(false);
                            mMessageRecycler.setVisibility(View.VISIBLE);
                            Log.d("NewsFragment", "Error ocurred in loading," + e);
                        }

                        @Override
                        public void onFailure(Call<FeedItem[]> call, Throwable t) {
                            swipeRefreshLayout.setRefreshing(false);
                            mMessageRecycler.setVisibility(View.VISIBLE);
                            Log.e("NewsFragment", "Exception ocurred in loading,", t);
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Append the next page of data into the adapter
    private void loadMoreData() {
        // Sends lastID as the cursor so the server returns items after the last one shown.
        try {
            final MarketsActivity activity = ((MarketsActivity) getActivity());

            RumiTrade.getApiService().getFeed("", lastID, activity.feedFilter==0?null:activity.rumitradeUserID)
                    .enqueue(new RumiTradeResponseHandler<FeedItem[]>() {
                        @Override
                        public void onSuccess(FeedItem[] result) {
                            // Every answer re-enables loading, an error or failure too, so the
                            // next scroll asks again.
                            loading = true;
                            // Only index 0 is dropped: a page of 10 items appends 9 and leaves
                            // lastID at the tenth; an empty page appends nothing and leaves lastID
                            // unchanged.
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
                            Log.d("NewsFragment", "Error ocurred in loading," + e);
                            loading = true;
                        }

                        @Override
                        public void onFailure(Call<FeedItem[]> call, Throwable t) {
                            Log.e("NewsFragment", "Exception ocurred in loading,", t);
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
         * Receives whatever uri is passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
