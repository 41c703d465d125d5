/*
 * Shows one basket's stocks and lets the user follow or unfollow it. onCreate reads the basket id
 * and name from the intent extras and connects a BasketDetailAdapter to the shared messageList. It
 * then starts updateFab and requests the basket; on success the items are sorted and appended to
 * messageList, and the adapter is notified. updateFab loads the user's preferences and sets the
 * floating button's icon and click action by whether the basket id is in the followed set. A click
 * changes that set, saves the whole preferences object, and on success calls updateFab again to
 * re-read the state.
 */
package com.mellero.bse.mobile.rumitrade.baskets;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.rumitrade.api.RumiTrade;
import com.mellero.bse.mobile.rumitrade.api.RumiTradeError;
import com.mellero.bse.mobile.rumitrade.api.RumiTradeResponseHandler;
import com.mellero.bse.mobile.rumitrade.api.RumitradeSuccessResponse;
import com.mellero.bse.mobile.rumitrade.api.baskets.Basket;
import com.mellero.bse.mobile.rumitrade.api.baskets.BasketItem;
import com.mellero.bse.mobile.rumitrade.api.iam.UserPreferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;

public class BasketDetailActivity extends AppCompatActivity {

  /**
   * Also used by BasketDetailAdapter for its log lines.
   */
  protected static final String LOG_TAG = BasketDetailActivity.class.getSimpleName();
  /**
   * The same list instance is held by the adapter, so filling it here and calling
   * notifyDataSetChanged is what puts rows on screen.
   */
  private final List<BasketItem> messageList = new ArrayList<BasketItem>();
  BasketDetailAdapter mMessageAdapter;
  ProgressBar spinner;
  FloatingActionButton fab;
  /**
   * The updateFab callbacks read this field when they run, so it must be assigned before updateFab
   * is called.
   */
  String basketID;
  private RecyclerView mMessageRecycler;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      setContentView(R.layout.activity_basket_detail);

      spinner = findViewById(R.id.basket_stocks_prg);
      mMessageRecycler = findViewById(R.id.basket_stocks_recycler);
      // The adapter is attached while the list is still empty; the recycler shows no rows until
      // the basket request succeeds.
      mMessageAdapter = new BasketDetailAdapter(messageList, this);
      mMessageRecycler.setLayoutManager(new LinearLayoutManager(this));
      mMessageRecycler.setAdapter(mMessageAdapter);
      // If the activity was started without extras, this is null and the next line throws; the
      // outer catch then skips the rest of setup.
      Bundle extras = getIntent().getExtras();
      basketID = extras.getString("basketID");
      String basketName = extras.getString("basketName");
      fab = findViewById(R.id.basket_follow_fab);
      // Runs only after basketID has been read, because the membership check in its callback
      // compares against that field.
      updateFab();
      final TextView desc = findViewById(R.id.basket_detail_description);
      Toolbar toolbar = findViewById(R.id.toolbar);
      // The toolbar must be installed as the action bar before the getSupportActionBar calls below
      // can use it.
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
      getSupportActionBar().setTitle(basketName);
      RumiTrade.getApiService().getBasket("YOUR_API_KEY", basketID)
          .enqueue(new RumiTradeResponseHandler<Basket[]>() {
            @Override
            public void onSuccess(Basket[] baskets) {
              // Loading ends before the result is checked, so an empty response still hides the
              // spinner.
              spinner.setVisibility(View.GONE);
              mMessageRecycler.setVisibility(View.VISIBLE);
              if (baskets == null || baskets.length == 0) {
                Toast.makeText(BasketDetailActivity.this, "Could not load the basket", Toast.LENGTH_SHORT).show();
                return;
              }
              // Only the first element of the returned array is shown.
              Basket basket = baskets[0];
              if (basket.getBasketImageURL() != null) {
                ImageView imageView = findViewById(R.id.basket_detail_image);
                Picasso.get().load(basket.getBasketImageURL()).placeholder(R.drawable.action_close_gr)
                    .error(R.drawable.action_close_gr)
                    .into(imageView);

              }
              desc.setText(basket.getBasketDescription());
              List<BasketItem> basketItemList = new ArrayList<BasketItem>();
              basketItemList.addAll(basket.getItems().values());
              // Sorting uses BasketItem's own compareTo, so the row order follows that type's
              // natural ordering.
              Collections.sort(basketItemList);
              // Items are appended to the shared list, and notifyDataSetChanged redraws all rows.
              messageList.addAll(basketItemList);
              mMessageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(RumiTradeError errorDescription) {
              Log.e("basket", "error fetching");
              spinner.setVisibility(View.GONE);
              Toast.makeText(BasketDetailActivity.this, "Could not load the basket", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<Basket[]> call, Throwable throwable) {
              Log.e("basket", "exception", throwable);
              spinner.setVisibility(View.GONE);
              Toast.makeText(BasketDetailActivity.this, "Could not load the basket", Toast.LENGTH_SHORT).show();
            }
          });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    try {
      switch (item.getItemId()) {
        case android.R.id.home:
          finish();
          return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return super.onOptionsItemSelected(item);
  }

  private void updateFab() {
    try {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      // Null if no user id has been stored under "rumitradeUserID"; that value is passed to
      // getUser unchanged.
      String USER_ID = prefs.getString("rumitradeUserID", null);
      RumiTrade.getApiService().getUser("YOUR_API_KEY", USER_ID).enqueue(new RumiTradeResponseHandler<UserPreferences>() {
        @Override
        public void onSuccess(final UserPreferences pref) {
          // With no preferences, the button keeps its layout icon and gets no click listener.
          if (pref == null) return;
          Set<String> baskets;
          // A missing set is replaced by an empty one and attached to pref, so a later add changes
          // the object that saveUser sends.
          if (pref.getBaskets() == null) {
            baskets = new HashSet<>();
            pref.setBaskets(baskets);
          } else {
            baskets = pref.getBaskets();

          }
          // Membership picks the mode: a followed basket gets the minus icon and its click removes
          // the id; otherwise it gets the plus icon and its click adds the id.
          if (baskets.contains(basketID)) {
            fab.setImageResource(R.drawable.minusfinal);
            // This is the same set object that pref holds, so changing it updates pref before it
            // is saved.
            final Set<String> finalBaskets = baskets;
            fab.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                finalBaskets.remove(basketID);
                RumiTrade.getApiService().saveUser("YOUR_API_KEY", pref)
                    .enqueue(new RumiTradeResponseHandler<RumitradeSuccessResponse>() {
                      @Override
                      public void onSuccess(RumitradeSuccessResponse successResponse) {
                        Toast.makeText(BasketDetailActivity.this, "Unfollowed the basket", Toast.LENGTH_SHORT).show();
                        // Re-fetching through updateFab, instead of flipping the icon here, makes
                        // the button follow the saved server state and installs the opposite
                        // listener.
                        updateFab();
                      }

                      @Override
                      public void onError(RumiTradeError errorDescription) {
                        Log.e(LOG_TAG, "Exception" + errorDescription);
                      }

                      @Override
                      public void onFailure(Call<RumitradeSuccessResponse> call, Throwable throwable) {
                        Log.e(LOG_TAG, "Exception", throwable);
                        Toast.makeText(BasketDetailActivity.this, "Unknown Error Ocurred", Toast.LENGTH_SHORT).show();
                      }
                    });

              }
            });

          } else {
            fab.setImageResource(R.drawable.plusfinal);
            final Set<String> finalBaskets = baskets;
            fab.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // Adding is a no-op if the id is already present, because the set ignores
                // duplicates.
                finalBaskets.add(basketID);
                RumiTrade.getApiService().saveUser("YOUR_API_KEY", pref)
                    .enqueue(new RumiTradeResponseHandler<RumitradeSuccessResponse>() {
                      @Override
                      public void onSuccess(RumitradeSuccessResponse successResponse) {
                        Toast.makeText(BasketDetailActivity.this, "Followed the basket", Toast.LENGTH_SHORT).show();
                        // As with unfollow, success re-reads the preferences so the icon becomes
                        // minus and the next click removes the id.
                        updateFab();
                      }

                      @Override
                      public void onError(RumiTradeError errorDescription) {
                        Log.e(LOG_TAG, "Error ocurred in loading basket detail" + errorDescription);
                      }

                      @Override
                      public void onFailure(Call<RumitradeSuccessResponse> call, Throwable throwable) {
                        Log.e(LOG_TAG, "Error ocurred in loading basket detail", throwable);
                      }
                    });

              }
            });

          }
        }

        @Override
        public void onError(RumiTradeError errorDescription) {
          Log.e(LOG_TAG, "Error ocurred in loading user preferences" + errorDescription);
        }

        @Override
        public void onFailure(Call<UserPreferences> call, Throwable throwable) {
          Log.e(LOG_TAG, "Error ocurred in loading basket detail", throwable);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();

    }
  }
}
