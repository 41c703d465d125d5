// Stand-in for the RumiTrade sign-in, which lies outside this code: the RumiTrade screens
// (RumiTradeActivity, BasketDetailActivity, RoboTalkActivity) read the account it leaves on the
// device, under rumitradeUserID in the default shared preferences, and write it nowhere. It signs
// the device in as a user of the RumiTrade replacement, a row of stubs/server/data/rumi_users.csv.
package stubs.host;

import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Map;

import stubs.market.DataSet;

public final class RumiSignIn {
    private RumiSignIn() {
    }

    /** Signs the device in as the user with this user name and returns the user's id. */
    public static String signIn(String userName) throws IOException {
        Map<String, String> user = DataSet.load(System.getProperty("stub.data", "stubs/server/data"))
                .find("rumi_users", "userName", userName);
        if (user == null) {
            throw new IllegalArgumentException("no RumiTrade user " + userName);
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("rumitradeUserID", user.get("userID")).commit();
        return user.get("userID");
    }
}
