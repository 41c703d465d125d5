/*
 * Shows the baskets screen as one tab per basket category. onCreate sets up the action bar, then
 * asks the API for all baskets without blocking. When they arrive, the success callback groups
 * them by category into a map, wraps the map in a BasketPager, and links the TabLayout to the
 * ViewPager so each category gets a tab. The adapter and viewPager fields are only filled once
 * that callback runs. Back presses close the start drawer before they leave the screen.
 */
package com.mellero.bse.mobile.rumitrade.baskets;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.rumitrade.RumiTradeActivity;
import com.mellero.bse.mobile.rumitrade.api.RumiTrade;
import com.mellero.bse.mobile.rumitrade.api.RumiTradeError;
import com.mellero.bse.mobile.rumitrade.api.RumiTradeResponseHandler;
import com.mellero.bse.mobile.rumitrade.api.baskets.Basket;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

public class BasketActivity extends RumiTradeActivity implements BasketListingFragment.OnFragmentInteractionListener {
  BasketPager adapter;
  ViewPager viewPager;
  /**
   * This class calls no setContentView, so the tabLayout and viewpager views that onCreate looks
   * up must come from whatever layout super.onCreate installs.
   */
  public BasketActivity() {
    super(R.id.bottom_nav_basket,R.layout.activity_basket);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // Any exception during setup, such as a null action bar, is printed here, and the screen stays
    // without tabs.
    try {
      ActionBar actionBar = getSupportActionBar();
      getSupportActionBar().setLogo(R.drawable.ic_action_logo);
      actionBar.setTitle("   Baskets");
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
      // Declared final because the anonymous callback below reads it when the response arrives.
      final TabLayout tabLayout = findViewById(R.id.tabLayout);

      viewPager = findViewById(R.id.viewpager);
      // enqueue returns at once, so onCreate finishes while the pager is still empty; tabs appear
      // only after onSuccess.
      RumiTrade.getApiService().getAllBaskets("YOUR_API_KEY")
          .enqueue(new RumiTradeResponseHandler<Basket[]>() {
            @Override
            public void onSuccess(Basket[] baskets) {
              // Groups baskets by category. For example, A(Tech), B(Bank), C(Tech) gives {Tech:
              // [A, C], Bank: [B]}, and each list keeps the response order.
              HashMap<String, ArrayList<Basket>> basket_map = new HashMap<>();
              for (Basket b: baskets) {
                ArrayList<Basket> basket_list = basket_map.get(b.getBasketCategory());
                if (basket_list == null) {
                  basket_list = new ArrayList<>();
                  basket_map.put(b.getBasketCategory(), basket_list);
                }
                basket_list.add(b);
              }

              // The pager is built here and not in onCreate because the category keys it sorts
              // into tabs are only known once the response has arrived.
              adapter = new BasketPager(getSupportFragmentManager(), basket_map);
              viewPager.setAdapter(adapter);
              // setupWithViewPager creates one tab per page and takes each tab's label from
              // BasketPager.getPageTitle.
              tabLayout.setupWithViewPager(viewPager);

            }

            @Override
            public void onError(RumiTradeError errorDescription) {
              Log.e("basket","error ocurrend: " + errorDescription);
              // API errors show a toast, but network failures in onFailure below are only logged.
              Toast.makeText(BasketActivity.this, "Could not load baskets", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<Basket[]> call, Throwable throwable) {
              Log.e("Basket", "exception", throwable);
            }
          });
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up arrow finishes this activity instead of navigating to a declared parent.
      case android.R.id.home:
        Log.d("img_back", "onOptionsItemSelected");
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }

  }
  @Override
  public void onBackPressed() {
    try {
      // If no drawer_layout view exists, drawer is null and the exception is caught below, so the
      // back press is consumed without leaving the screen.
      DrawerLayout drawer = findViewById(R.id.drawer_layout);
      if (drawer.isDrawerOpen(GravityCompat.START)) {
        drawer.closeDrawer(GravityCompat.START);
      } else {
        super.onBackPressed();
      }
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  @Override
  public void onFragmentInteraction(Uri uri) {
    // Only logs the URI's fragment part.
    Log.d("URIInterac", "Fragment Loaded:" + uri.getFragment());
  }
}
