/*
 * Holds a user's profile fields, including passwords, sex, contact data and consent flags, and
 * moves them to and from a property bag. Equality and hashing treat a null text field and a blank
 * one as the same. So a profile read from a bag that stored a blank value still equals one built
 * with null. The two helpers at the end carry that rule and are shared by equals and hashCode.
 */
package com.welrira.net.protocol.objects;

import com.welrira.model.Sex;
import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

public final class UserProfile implements PropertyBagProvider {

    public final String nickname;
    public final String oldPassword;
    public final String password;
    public final String email;
    public final Sex sex;
    public final String city;
    public final String phone;
    public final boolean personalConsent;
    public final boolean marketingConsent;
    public final Boolean emptyPassword;

    /**
     * Short form for nickname and email only: every other object field is null and both consents
     * are false.
     */
    public UserProfile(String nickname, String email) {
        this(nickname, null, null, email, null, null, null, false, false, null);
    }

    public UserProfile(String nickname, String oldPassword, String password, String email, Sex sex, String city, String phone, boolean personalConsent, boolean marketingConsent, Boolean emptyPassword) {
        this.nickname = nickname;
        this.oldPassword = oldPassword;
        this.password = password;
        this.email = email;
        this.sex = sex;
        this.city = city;
        this.phone = phone;
        this.personalConsent = personalConsent;
        this.marketingConsent = marketingConsent;
        this.emptyPassword = emptyPassword;
    }

    /**
     * Reads each field by key; the sex code goes through Sex.fromCode only when present, so a
     * missing key leaves sex null.
     */
    public UserProfile(PropertyBag bag) {
        nickname = bag.getString("nickname");
        oldPassword = bag.getString("old.password");
        password = bag.getString("password");
        email = bag.getString("email");
        String sexName = bag.getString("sex");
        sex = sexName != null ? Sex.fromCode(sexName) : null;
        city = bag.getString("city");
        phone = bag.getString("phone");
        personalConsent = bag.getBoolean("personal.consent");
        marketingConsent = bag.getBoolean("mktg.consent");
        emptyPassword = bag.getBoolean("empty.password");
    }

    @Override
    public final PropertyBag toBag() {
        PropertyBag bag = new PropertyBag();
        bag.putObject("nickname", nickname);
        bag.putObject("old.password", oldPassword);
        bag.putObject("password", password);
        bag.putObject("email", email);
        // Sex is written as its code, the form the bag constructor reads back; a null sex leaves
        // the key out.
        if (sex != null) {
            bag.putObject("sex", sex.code);
        }
        bag.putObject("city", city);
        bag.putObject("phone", phone);
        bag.putBoolean("personal.consent", personalConsent);
        bag.putBoolean("mktg.consent", marketingConsent);
        bag.putObject("empty.password", emptyPassword);

        return bag;
    }

    public static UserProfile fromStorage(BagHolder holder) {
        if (holder == null) {
            return null;
        }

        return new UserProfile(holder.getBag());
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof suffices since the class is final, so no subclass can break symmetry.
        if (!(obj instanceof UserProfile)) {
            return false;
        }
        UserProfile other = (UserProfile) obj;
        if (personalConsent != other.personalConsent) {
            return false;
        }
        if (marketingConsent != other.marketingConsent) {
            return false;
        }
        // A null field and a blank counterpart match in either direction.
        if (!equalsIgnoringBlank(nickname, other.nickname)) {
            return false;
        }
        if (!equalsIgnoringBlank(oldPassword, other.oldPassword)) {
            return false;
        }
        if (!equalsIgnoringBlank(password, other.password)) {
            return false;
        }
        if (!equalsIgnoringBlank(email, other.email)) {
            return false;
        }
        // Enum constants are singletons, so reference comparison is enough.
        if (sex != other.sex) {
            return false;
        }
        if (!equalsIgnoringBlank(city, other.city)) {
            return false;
        }
        if (!equalsIgnoringBlank(phone, other.phone)) {
            return false;
        }
        // The Boolean wrapper is compared with null handling: two nulls match, but null and FALSE
        // do not.
        return emptyPassword != null
                ? emptyPassword.equals(other.emptyPassword)
                : other.emptyPassword == null;
    }

    /**
     * Uses blankHash for the text fields so null and blank strings both give 0, which keeps equal
     * profiles hashing alike under the blank-tolerant equals.
     */
    @Override
    public final int hashCode() {
        int result = blankHash(nickname);
        result = 31 * result + blankHash(oldPassword);
        result = 31 * result + blankHash(password);
        result = 31 * result + blankHash(email);
        result = 31 * result + (sex != null ? sex.hashCode() : 0);
        result = 31 * result + blankHash(city);
        result = 31 * result + blankHash(phone);
        result = 31 * result + (personalConsent ? 1 : 0);
        result = 31 * result + (marketingConsent ? 1 : 0);
        result = 31 * result + (emptyPassword != null ? emptyPassword.hashCode() : 0);
        return result;
    }

    /**
     * Null or whitespace-only gives 0; any other string gives its own hashCode, so a single space
     * and null both map to 0.
     */
    private static int blankHash(String s) {
        return s == null || s.trim().length() == 0 ? 0 : s.hashCode();
    }

    /**
     * True when both strings are equal, both are null, or one is null and the other trims to
     * empty. Two non-null blanks that differ, such as one space and two spaces, do not match.
     */
    private static boolean equalsIgnoringBlank(String s1, String s2) {
        return (s1 != null && s2 != null && s1.equals(s2))
                || (s1 == null && s2 != null && s2.trim().length() == 0)
                || (s2 == null && s1 != null && s1.trim().length() == 0)
                || (s1 == null && s2 == null);
    }
}
