/*
 * Holds a user's preferences as a Jackson-mapped bean: identity fields, a login flag, and string
 * sets for baskets, strategies and five favorites lists. Unknown JSON properties are skipped on
 * reading, and null fields are left out on writing. Callers reach a favorites list by position
 * through getFavoritesAt, addToFavorites and removeFromFavorites, which share one mapping:
 * positions 2 to 5 select favorites1 to favorites4, and any other position selects favorites.
 * Adding creates a list when it is missing, and removing the last entry sets the list back to
 * null, so an emptied list disappears from the serialized JSON rather than appearing as an empty
 * array.
 */
package com.mellero.bse.mobile.rumitrade.api.iam;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashSet;
import java.util.Set;

/**
 * POJO representation of users preference
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserPreferences
{
    /**
     * The default favorites list, chosen by any position outside 2 to 5, including 0, 1 and
     * negative values.
     */
    private Set<String> favorites;
    private Set<String> favorites1;
    private Set<String> favorites2;
    private Set<String> favorites3;
    private Set<String> favorites4;
    private Set<String> baskets;
    private Set<String> strategies;
    private String userID;
    private String userName;
    private String firstName;
    private String firebaseToken;
    private String referralCode;
    /**
     * Boxed Boolean, so with NON_NULL an unset login state is left out of the JSON rather than
     * written as false.
     */
    private Boolean loggedIn;

    public Boolean getLoggedIn()
    {
        return loggedIn;
    }

    public void setLoggedIn(Boolean loggedIn)
    {
        this.loggedIn = loggedIn;
    }

    public Set<String> getFavorites1()
    {
        return favorites1;
    }

    /**
     * Stores the given set by reference, so later addToFavorites and removeFromFavorites calls at
     * position 2 change the caller's set too, until an emptied list is replaced by null.
     */
    public void setFavorites1(Set<String> favorites1)
    {
        this.favorites1 = favorites1;
    }

    public Set<String> getFavorites2()
    {
        return favorites2;
    }

    public void setFavorites2(Set<String> favorites2)
    {
        this.favorites2 = favorites2;
    }

    public Set<String> getFavorites3()
    {
        return favorites3;
    }

    public void setFavorites3(Set<String> favorites3)
    {
        this.favorites3 = favorites3;
    }

    public Set<String> getFavorites4()
    {
        return favorites4;
    }

    public void setFavorites4(Set<String> favorites4)
    {
        this.favorites4 = favorites4;
    }

    public Set<String> getBaskets()
    {
        return baskets;
    }

    public void setBaskets(Set<String> baskets)
    {
        this.baskets = baskets;
    }

    public String getReferralCode()
    {
        return referralCode;
    }

    public void setReferralCode(String referralCode)
    {
        this.referralCode = referralCode;
    }

    public Set<String> getStrategies()
    {
        return strategies;
    }

    public void setStrategies(Set<String> strategies)
    {
        this.strategies = strategies;
    }

    public String getFirebaseToken()
    {
        return firebaseToken;
    }

    public void setFirebaseToken(String firebaseToken)
    {
        this.firebaseToken = firebaseToken;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getUserID()
    {
        return userID;
    }

    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    public Set<String> getFavorites()
    {
        return favorites;
    }

    public void setFavorites(Set<String> favorites)
    {
        this.favorites = favorites;
    }

    /**
     * Uses the same position table as the add and remove methods: getFavoritesAt(3) returns
     * favorites2, while getFavoritesAt(1) or getFavoritesAt(9) fall through to favorites. The
     * result is the field itself or null, never a copy.
     */
    @JsonIgnore
    public Set<String> getFavoritesAt(int position)
    {
        switch(position)
        {
            case 2:
                return favorites1;
            case 3:
                return favorites2;
            case 4:
                return favorites3;
            case 5:
                return favorites4;
        }

        return favorites;
    }

    /**
     * Removes symbolKey from the list at position, and does nothing when that list is null, is
     * empty or lacks the key. When the removal empties the list, the field is set to null so
     * NON_NULL drops it from the JSON; for example, removing "A" at position 3 when favorites2 is
     * {"A"} leaves favorites2 null. Any exception thrown by the set, such as from an unmodifiable
     * set passed in through a setter, is printed and swallowed, so the caller gets no signal.
     */
    @JsonIgnore
    public void removeFromFavorites(int position, String symbolKey)
    {
        try
        {
            switch (position)
            {
                // Case labels start at 2, so positions 0 and 1 both reach the default branch and
                // act on favorites.
                case 2:
                    if (this.favorites1 == null || (this.favorites1.isEmpty()))
                    {
                        return;
                    }
                    if (this.favorites1.contains(symbolKey))
                    {
                        this.favorites1.remove(symbolKey);
                        if (this.favorites1.isEmpty()) this.favorites1 = null;
                    }
                    break;
                case 3:
                    if (this.favorites2 == null || (this.favorites2.isEmpty()))
                    {
                        return;
                    }
                    if (this.favorites2.contains(symbolKey))
                    {
                        this.favorites2.remove(symbolKey);
                        if (this.favorites2.isEmpty()) this.favorites2 = null;
                    }
                    break;
                case 4:
                    if (this.favorites3 == null || (this.favorites3.isEmpty()))
                    {
                        return;
                    }
                    if (this.favorites3.contains(symbolKey))
                    {
                        this.favorites3.remove(symbolKey);
                        if (this.favorites3.isEmpty()) this.favorites3 = null;
                    }
                    break;
                case 5:
                    if (this.favorites4 == null || (this.favorites4.isEmpty()))
                    {
                        return;
                    }
                    if (this.favorites4.contains(symbolKey))
                    {
                        this.favorites4.remove(symbolKey);
                        if (this.favorites4.isEmpty()) this.favorites4 = null;
                    }
                    break;
                default:
                    if (this.favorites == null || (this.favorites.isEmpty()))
                    {
                        return;
                    }
                    if (this.favorites.contains(symbolKey))
                    {
                        this.favorites.remove(symbolKey);
                        if (this.favorites.isEmpty()) this.favorites = null;
                    }
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Adds symbolKey to the list at position, first creating a HashSet when the field is null, as
     * it is after removeFromFavorites empties it. Adding a key that is already present leaves the
     * set unchanged; for example, calling addToFavorites(4, "B") twice leaves favorites3 as {"B"}.
     * Exceptions from the set are printed and swallowed, as in removeFromFavorites.
     */
    @JsonIgnore
    public void addToFavorites(int position, String symbolKey)
    {
        try
        {
            switch(position)
            {
                case 2:
                    if(this.favorites1 == null)
                    {
                        this.favorites1 = new HashSet<>();
                    }
                    this.favorites1.add(symbolKey);
                    break;
                case 3:
                    if(this.favorites2 == null)
                    {
                        this.favorites2 = new HashSet<>();
                    }
                    this.favorites2.add(symbolKey);
                    break;
                case 4:
                    if(this.favorites3 == null)
                    {
                        this.favorites3 = new HashSet<>();
                    }
                    this.favorites3.add(symbolKey);
                    break;
                case 5:
                    if(this.favorites4 == null)
                    {
                        this.favorites4 = new HashSet<>();
                    }
                    this.favorites4.add(symbolKey);
                    break;
                default:
                    if(this.favorites == null)
                    {
                        this.favorites = new HashSet<>();
                    }
                    this.favorites.add(symbolKey);
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }
}
