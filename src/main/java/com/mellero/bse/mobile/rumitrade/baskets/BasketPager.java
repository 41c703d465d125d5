/*
 * Supplies one BasketListingFragment page per basket category for the tabbed ViewPager. The
 * constructor copies the category keys into names and sorts them, and each position indexes names
 * to find the key for that page. The title, the fragment and its list argument for a given
 * position all come through that key.
 */
package com.mellero.bse.mobile.rumitrade.baskets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.mellero.bse.mobile.rumitrade.api.baskets.Basket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

class BasketPager extends FragmentStatePagerAdapter {
  private final HashMap<String, ArrayList<Basket>> baskets;
  /**
   * Built once from the map's keys; changes to the map after construction do not reach the tab
   * order.
   */
  private ArrayList<String> names = new ArrayList<>();

  public BasketPager(FragmentManager fm, HashMap<String, ArrayList<Basket>> baskets) {
    super(fm);
    this.baskets = baskets;
    names.addAll(baskets.keySet());
    // Sorts by natural String order, so {Tech, Bank, Auto} becomes [Auto, Bank, Tech], and
    // uppercase letters come before lowercase.
    Collections.sort(names);

  }

  @Override
  public CharSequence getPageTitle(int position) {
    String name = names.get(position);
    Log.d("basket", "name at index" + name);
    return name;
  }

  @Override
  public Fragment getItem(int index) {
    // Stays null if any step below throws, and that null is what gets returned for the page.
    Fragment fragment = null;
    try {
      String key = names.get(index);
      ArrayList<Basket> tmpList = baskets.get(key);
      fragment = new BasketListingFragment();
      Bundle args = new Bundle();
      // The page's baskets go into the fragment's arguments under the key "list" as a Serializable
      // ArrayList.
      args.putSerializable("list", tmpList);
      fragment.setArguments(args);
    } catch (Exception e) {
      e.printStackTrace();

    }

    return fragment;
  }


  @Override
  public int getCount() {
    Log.d("basket", "total pager" + baskets.size());
    // The map size equals the length of names, because names holds exactly the map's keys.
    return baskets.size();
  }
}
