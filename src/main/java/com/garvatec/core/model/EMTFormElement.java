/*
 * Models one form field. Its type, flags, choices and current value decide whether it is
 * read-only, writable or reveals the next field. validate checks the value by type and throws
 * EMException with a localized message from the Context on the first rule that fails. validate
 * also rewrites value in place: it trims TEXT input and strips defaultValue from some CHECKBOX
 * values, so callers should read value after validating. Flags and type codes are matched exactly
 * and case-sensitively.
 */
package com.garvatec.core.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.garvatec.core.R;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.util.EMMasterUtil;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EMTFormElement {

    public List<String> choices; // list of values to choose from for dropdowns, checkboxes

    // Values of this element for which the next element should be shown
    public List<String> showNext;

    public String id;
    public String type;
    /**
     * Starts as an empty string, so the POSTAL_CODE and CONSENT substring checks in validate work
     * even when no token is set.
     */
    public String token = "";
    public String label;

    public String value;
    public String defaultValue; // default value to be pre-filled
    public String hint;
    public String size;
    public String maxLength;

    // list of flags
    public List<String> flags;

    public String minValue;
    public String maxValue;

    // Case for when the field coming from the server is empty
    public boolean isEmptyFromServer;

    // Checks whether the next element should be shown for the current value.
    public boolean shouldShowNextElement() {
        // With no showNext list, every value shows the next element. Otherwise value must be
        // non-null and one of its choices ("a|b|" for several) must equal an entry exactly, as in
        // EMFormViewController.shouldShowElement.
        if (this.showNext == null) return true;
        for (String shownext : this.showNext) {
            // split drops trailing empty parts, so "a|b|" gives two choices. An empty value gives
            // one empty choice, which matches only an empty showNext entry.
            for (String choice : this.value.split("\\|")) {
                if (choice.equals(shownext)) return true;
            }
        }
        return false;
    }

    /**
     * Example: a READONLY field with value "x" and isEmptyFromServer true is neither read-only nor
     * writable.
     */
    public boolean isReadonly() {
        if (isHiddenType()) return false;
        return isReadOnlyWithValue() && !isEmptyFromServer;
    }

    /**
     * A READONLY field whose value is empty is still writable.
     */
    public boolean isWritable() {
        if (isHiddenType()) return false;
        return !isReadOnlyWithValue();
    }

    public boolean isReadOnlyWithValue() {
        return hasReadOnlyFlag() && hasValue();
    }

    public boolean isHiddenType() {
        if (this.type == null) return false;
        return this.type.equals("HIDDEN");
    }

    public boolean hasReadOnlyFlag() {
        return hasFlag("READONLY");
    }

    public boolean hasValue() {
        return !TextUtils.isEmpty(this.value);
    }

    /**
     * type must be non-null. Only DROPDOWN, TEXT, CHECKBOX and RATING are checked; other types
     * pass unchecked.
     */
    public void validate(Context context)
            throws EMException {
        if (type.equals("DROPDOWN")) {
            boolean contains = false;
            // A non-mandatory dropdown is not checked. A mandatory one needs a non-null value
            // equal to one of choices, ignoring letter case, and choices must be non-null once
            // value is.
            if (hasFlag("MANDATORY")) {
                if (value != null) {
                    for (String choice : this.choices) {
                        if (this.value .toUpperCase() .equals(choice.toUpperCase())) {
                            contains = true;
                        }
                    }
                }
                if (!contains) {
                    throw new EMException(context.getString(R.string.choose_value));
                }
            }
        } else if (type.equals("TEXT")) {
            // The trim is written back to value, so it stays even when a later check throws.
            String trimmedValue = this.value;
            if (trimmedValue != null) {
                this.value = trimmedValue.trim();
            }
            // A value that is blank after trimming skips every format check and fails only under
            // MANDATORY.
            if (TextUtils.isEmpty(this.value)) {
                if (hasFlag("MANDATORY")) {
                    throw new EMException(context.getString(R.string.enter_value));
                }
            } else {
                // The checks below run in this order and the first failure is thrown, so a value
                // that breaks several rules reports only the earliest.
                if (hasFlag("EMAIL_FORMAT_REQUIRED")) {
                    if (!Patterns.EMAIL_ADDRESS.matcher(this.value).matches()) {
                        throw new EMException(context.getString(R.string.email_not_valid));
                    }
                }

                if (hasFlag("PHONE_NUMBER_FORMAT_REQUIRED")) {
                    if (!Patterns.PHONE.matcher(this.value).matches()) {
                        throw new EMException(context.getString(R.string.phone_num_not_valid));
                    }
                }

                if (hasFlag("NUMERIC_FORMAT_REQUIRED")) {
                    if (!this.value.matches("^[0-9]*$")) {
                        throw new EMException(context.getString(R.string.enter_numbers_only));
                    }
                }

                if (hasFlag("BIRTHDATE_FORMAT_REQUIRED")) {
                    if (!isValidDate(true)) {
                        throw new EMException(context.getString(R.string.date_not_valid));
                    }
                }

                if (hasFlag("BIRTHYEAR_FORMAT_REQUIRED")) {
                    // Integer.parseInt reads value, so text that is not an integer throws
                    // NumberFormatException instead of EMException.
                    if (!isValidAge(13, 99)) {
                        throw new EMException(context.getString(R.string.invalid_birth_year));
                    }
                }

                if (hasFlag("DATE_FORMAT_REQUIRED")) {
                    if (!isValidDate(false)) {
                        throw new EMException(context.getString(R.string.date_not_valid));
                    }
                }

                if (hasFlag("REQUIRED_MAX_LENGTH")) {
                    // The length must equal the number isValidInteger returns for maxLength, so
                    // this is an exact-length rule, not an upper bound.
                    if (this.value.length()
                            != EMMasterUtil.isValidInteger(this.maxLength)) {
                        throw new EMException(context.getString(R.string.required_length, this.maxLength));
                    }
                }

                if (this.token != null) {
                    // Any token containing POSTAL_CODE needs exactly five characters of any kind.
                    if (this.token.contains("POSTAL_CODE")) {
                        if (this.value.length() != 5) {
                            throw new EMException(context.getString(R.string.zipcode_invalid));
                        }
                    }
                }

                // value must pass isStringValidNumber first, else enter_numbers_only is reported,
                // and a minValue that fails the same test reports min_value_not_valid. The value
                // is rejected only when isLeftValueGreater(minValue, value) holds.
                if(!TextUtils.isEmpty(minValue)) {
                    if(EMMasterUtil.isStringValidNumber(value)) {
                        if(EMMasterUtil.isStringValidNumber(this.minValue)) {
                            if(EMMasterUtil.isLeftValueGreater(this.minValue, value)) {
                                throw new EMException(context.getString(R.string.required_min_value, this.minValue));
                            }
                        }
                        else {
                            throw new EMException(context.getString(R.string.min_value_not_valid));
                        }

                    }
                    else {
                        throw new EMException(context.getString(R.string.enter_numbers_only));
                    }
                }
                // Mirrors the minimum check with the arguments swapped, so the value is rejected
                // when isLeftValueGreater(value, maxValue) holds.
                if(!TextUtils.isEmpty(this.maxValue)) {
                    if(EMMasterUtil.isStringValidNumber(value)) {
                        if(EMMasterUtil.isStringValidNumber(this.maxValue)) {
                            if(EMMasterUtil.isLeftValueGreater(value, this.maxValue)) {
                                throw new EMException(context.getString(R.string.required_max_value, this.maxValue));
                            }
                        }
                        else {
                            throw new EMException(context.getString(R.string.max_value_not_valid));
                        }

                    }
                    else {
                        throw new EMException(context.getString(R.string.enter_numbers_only));
                    }
                }
            }
        } else if (type.equals("CHECKBOX")) {
            // A CONSENT token makes the box required whether or not MANDATORY is set.
            if (this.token != null && this.token.contains("CONSENT")) {
                if (this.value == null || this.value.isEmpty()) {
                    throw new EMException(context.getString(R.string.check_consent_box));
                }
            } else {
                if ((this.value == null || this.value.isEmpty())
                        && hasFlag("MANDATORY")) {
                    throw new EMException(context.getString(R.string.select_atleast_one));
                }
                // Runs after the MANDATORY check, so a value that is only defaultValue passes it
                // and then becomes empty. Every occurrence is removed: "AxA" with defaultValue "A"
                // becomes "x". defaultValue must be non-null here.
                if (!TextUtils.isEmpty(this.value)
                        && hasFlag("SHOW_NEXT_CHILD")) {
                    this.value = this.value.replace(this.defaultValue, "");
                }
            }
        } else if (type.equals("RATING")) {
            if (TextUtils.isEmpty(this.value)) {
                if (hasFlag("MANDATORY")) {
                    throw new EMException(context.getString(R.string.give_rating));
                }
            }
        }
    }

    /**
     * A null or empty list has no flags, and each entry in the list must be non-null.
     */
    public boolean hasFlag(String flagName) {
        if (this.flags == null || this.flags.size() == 0) return false;
        for (String flag : this.flags) {
            if (flag.equals(flagName)) return true;
        }
        return false;
    }

    /**
     * value must be non-null. The pattern takes month, day and year in that order, separated by /,
     * . or -, and the two separators may differ, as in "2/29/2000" or "02-29.2000". Years run from
     * 1900 to 2099. With checkYear the range narrows to 1900 through 2014.
     */
    public boolean isValidDate(boolean checkYear) {
        String date_pattern = "^(0?[1-9]|1[012])[/.-](0?[1-9]|[12][0-9]|3[01])[/.-]((19|20)[0-9][0-9])$";
        Pattern r = Pattern.compile(date_pattern);
        Matcher m = r.matcher(value);
        if (m.find()) {
            int month = Integer.parseInt(m.group(1));
            int day = Integer.parseInt(m.group(2));
            int year = Integer.parseInt(m.group(3));

            if(checkYear) {
                if(year < 1900 || year > 2014) return false;
            }

            // The pattern already limits month to 1..12 and day to 1..31. This switch only rejects
            // day 31 in 30-day months and excess February days, and the default case is never
            // reached.
            switch (month) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    return day < 32;
                case 4:
                case 6:
                case 9:
                case 11:
                    return day < 31;
                case 2:
                    // 2000 is a leap year because 2000 % 400 is 0. 1900 is not, because its
                    // remainder is 300. 2012 is, because 2012 % 4 is 0.
                    int century = year % 100;

                    // leap year
                    if ((century == 0 && year % 400 == 0) || (century != 0 && year % 4 == 0)) {
                        return day < 30;
                    } else {
                        return day < 29;
                    }
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Age is the current calendar year minus the birth year, ignoring month and day. Both bounds
     * are inclusive, so with 13 and 99 a birth year 13 years back passes and one 12 years back
     * fails.
     */
    private boolean isValidAge(int minAge, int maxAge) {
        int age;
        boolean isValidAge = false;
        int registeredYOB = Integer.parseInt(this.value);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        age = currentYear-registeredYOB;
        if(age >= minAge && age <= maxAge) {
            isValidAge = true;
        }

        return isValidAge;
    }

    @Override
    public String toString() {
        return "EMTFormElement{"
                + "choices="
                + choices
                + "showNext="
                + showNext
                + ", id='"
                + id
                + '\''
                + ", type='"
                + type
                + '\''
                + ", token='"
                + token
                + '\''
                + ", label='"
                + label
                + '\''
                + ", value='"
                + value
                + '\''
                + ", hint='"
                + hint
                + '\''
                + ", size='"
                + size
                + '\''
                + ", maxLength='"
                + maxLength
                + '\''
                + ", defaultValue='"
                + defaultValue
                + '\''
                + ", flags="
                + flags
                + ", minValue='"
                + minValue
                + '\''
                + ", maxValue='"
                + maxValue
                + '\''
                + '}';
    }
}
