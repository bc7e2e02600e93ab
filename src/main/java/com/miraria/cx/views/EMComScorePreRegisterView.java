/*
 * Builds and validates a demographic pre-registration survey whose questions depend on the
 * device's country code, then stores the answers as the user's profile and starts registration.
 * For Spain, doShow builds an eleven-question EMTForm from the get...Question builders and hands
 * it to the activity's form view. addQuestionCount numbers each question, and hidden locale and
 * IMEI fields are appended after them. For every other country it inflates a country-specific
 * layout and fills spinners whose first entry is the choose prompt. It hides the fields that
 * country does not ask and wires the register button, which gathers the answers, runs
 * validationPasses and only then builds an EMTUserProfile. isRegionNeeded is fixed in the
 * constructor and read both when the survey is shown and when it is validated.
 */
package com.miraria.cx.views;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.model.EMTUserProfile;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMPreRegSurveyViewAbstract;
import com.garvatec.core.view.helpers.EMMultiLineDropdownAdapter;
import com.miraria.cx.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EMComScorePreRegisterView extends EMPreRegSurveyViewAbstract {
    /**
     * Controls whether the region spinner is shown, read and required. Only the constructor
     * assigns it, so it stays fixed for the life of the view.
     */
    private boolean isRegionNeeded = false;

    /**
     * The country code is read only once here for isRegionNeeded, while doShow, onClick and
     * validationPasses read it again each time they run.
     */
    public EMComScorePreRegisterView(EMCoreActivity activity, Bundle bundle) {
        super(activity, bundle);

        // Eight country codes get a region question. GB, and any code not in the list, leave the
        // flag false, so their region label and spinner are hidden and region stays null in the
        // profile. ES is not listed and takes the form path in doShow.
        if (
                activity.getUserDevice().getCountryCode().equals("AR")
                        || activity.getUserDevice().getCountryCode().equals("MX")
                        || activity.getUserDevice().getCountryCode().equals("ID")
                        || activity.getUserDevice().getCountryCode().equals("MY")
                        || activity.getUserDevice().getCountryCode().equals("DE")
                        || activity.getUserDevice().getCountryCode().equals("FR")
                        || activity.getUserDevice().getCountryCode().equals("CA")
                        || activity.getUserDevice().getCountryCode().equals("NO")
        ) {
            isRegionNeeded = true;
        } else {
            isRegionNeeded = false;
        }
    }

    @Override
    public void doShow() {
        // Spain is handled entirely by the generic form view. None of the layout, spinner or
        // button wiring below runs for ES, so validationPasses is never called on that path.
        if (this.activity.getUserDevice().getCountryCode().equals("ES")) {
            EMTForm form = getForm();
            this.activity.showFormView(form, false, true);
        } else {
            // Picks the layout by country. GB, AR, DE, FR and every other unlisted code share
            // pre_register_survey, so that layout serves both the GB branch, which fills its extra
            // spinners, and the default branch, which hides them.
            if (this.activity.getUserDevice().getCountryCode().equals("CA")) {
                activity.setContentView(R.layout.pre_register_survey_can);
            } else if (this.activity.getUserDevice().getCountryCode().equals("NO")) {
                activity.setContentView(R.layout.pre_register_survey_nor);
            } else if (this.activity.getUserDevice().getCountryCode().equals("MX")) {
                activity.setContentView(R.layout.pre_register_survey_mex);
            } else if (this.activity.getUserDevice().getCountryCode().equals("ID")
                || this.activity.getUserDevice().getCountryCode().equals("MY")) {
                activity.setContentView(R.layout.pre_register_survey_idn_mys);
            } else {
                activity.setContentView(R.layout.pre_register_survey);
            }

            final EditText etBirthYear = (EditText) activity.findViewById(R.id.etBirthYear);
            // Four characters only triggers hiding the keyboard. The length is not capped here, so
            // a wrong length is left to the digit and age checks in validationPasses.
            setEditTextHideKeyboardAfterXChars(this.activity, etBirthYear, 4);

            final Spinner spinGender = (Spinner) activity.findViewById(R.id.spinner_gender);
            setGenderSpinner(spinGender);

            TextView textRegion = (TextView) activity.findViewById(R.id.text_region);
            final Spinner spinRegion = (Spinner) activity.findViewById(R.id.spinner_region);
            // Countries without a region question hide both the label and the spinner. The click
            // handler then leaves region null, and validationPasses skips the region checks.
            if (isRegionNeeded) {
                setRegionSpinner(spinRegion);
            } else {
                textRegion.setVisibility(View.GONE);
                spinRegion.setVisibility(View.GONE);
            }

            final EditText etPostalCode = (EditText) activity.findViewById(R.id.etPostalCode);

            // All of these views are looked up for every country. Each one is touched only in the
            // country branches below and in the matching branches of the click handler.
            final Spinner spinOccupation = (Spinner) activity.findViewById(R.id.spinner_occupation);
            final Spinner spinHouseHoldPeople = (Spinner) activity.findViewById(R.id.spinner_household_people);
            final Spinner spinHouseholdChildren = (Spinner) activity.findViewById(R.id.spinner_household_children);

            //Canada
            final Spinner spinHouseholdIncome = (Spinner) activity.findViewById(R.id.spinner_household_income);
            final Spinner spinChildLanguage = (Spinner) activity.findViewById(R.id.spinner_child_language);
            final Spinner spinHomeLanguage = (Spinner) activity.findViewById(R.id.spinner_home_language);

            // These per-country branches must stay in step with those in onClick and
            // validationPasses: a spinner read there for a country must have been given an adapter
            // here for the same country.
            if (this.activity.getUserDevice().getCountryCode().equals("GB")) {
                setOccupationSpinner(spinOccupation);
                setHouseholdPeopleSpinner(spinHouseHoldPeople);
                setHouseholdChildrenSpinner(spinHouseholdChildren);
            } else if (this.activity.getUserDevice().getCountryCode().equals("CA")) {
                setHouseholdIncomeSpinner(spinHouseholdIncome);
                setLanguageSpinner(spinChildLanguage);
                setLanguageSpinner(spinHomeLanguage);
            } else if (this.activity.getUserDevice().getCountryCode().equals("MX")) {
                // Mexico needs no spinner setup. Its postal code field hides the keyboard at five
                // characters, which matches the five-digit check in validationPasses.
                setEditTextHideKeyboardAfterXChars(this.activity, etPostalCode, 5);
            }
            else if (this.activity.getUserDevice().getCountryCode().equals("ID")
                || this.activity.getUserDevice().getCountryCode().equals("MY")) {
                setHouseholdPeopleSpinner(spinHouseHoldPeople);
            } else if (this.activity.getUserDevice().getCountryCode().equals("NO")) {
                setHouseholdIncomeSpinner(spinHouseholdIncome);
                setHouseholdPeopleSpinner(spinHouseHoldPeople);
                setHouseholdChildrenSpinner(spinHouseholdChildren);
            } else {
                // AR, DE, FR and any other code not matched above hide the postal code, occupation
                // and both household questions along with their labels. GB is the only country on
                // the default layout that keeps them.
                activity.findViewById(R.id.text_postal_code).setVisibility(View.GONE);
                etPostalCode.setVisibility(View.GONE);

                activity.findViewById(R.id.text_occupation).setVisibility(View.GONE);
                spinOccupation.setVisibility(View.GONE);

                activity.findViewById(R.id.text_household_people).setVisibility(View.GONE);
                spinHouseHoldPeople.setVisibility(View.GONE);

                activity.findViewById(R.id.text_household_children).setVisibility(View.GONE);
                spinHouseholdChildren.setVisibility(View.GONE);
            }

            final Button button = (Button) activity.findViewById(R.id.button_register);
            // All reading, validation and registration happen on this click. Nothing is stored
            // until validationPasses returns true.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the view's activity field is null, the click is ignored and nothing is
                    // read or saved.
                    if (EMComScorePreRegisterView.this.activity == null) {
                        return;
                    }

                    String birthYear = etBirthYear.getText().toString();

                    // The displayed gender text is what gets validated against the localized male
                    // and female strings. The value returned by getEnglishGenderString is what
                    // goes into the profile.
                    String gender = spinGender.getSelectedItem().toString();
                    String englishGender = getEnglishGenderString(gender);

                    String region = null;
                    if (isRegionNeeded) {
                        region = spinRegion.getSelectedItem().toString();
                    }

                    // Every country-specific answer starts as null and is filled only for the
                    // countries that ask it, so the profile carries null for every question a
                    // country did not show. For example, an ID device sets only householdPeople
                    // among these seven.
                    String zip = null;
                    String occupation = null;
                    String householdPeople = null;
                    String householdChildren = null;
                    String income = null;
                    String childLanguage = null;
                    String homeLanguage = null;

                    // These are independent if statements rather than else-ifs. A device reports
                    // one country code, so at most one of them matches.
                    if (EMComScorePreRegisterView.this.activity.getUserDevice().getCountryCode().equals("GB")) {
                        zip = etPostalCode.getText().toString();
                        occupation = spinOccupation.getSelectedItem().toString();
                        householdPeople = spinHouseHoldPeople.getSelectedItem().toString();
                        householdChildren = spinHouseholdChildren.getSelectedItem().toString();
                    }

                    if (EMComScorePreRegisterView.this.activity.getUserDevice().getCountryCode().equals("CA")) {
                        zip = etPostalCode.getText().toString();
                        income = spinHouseholdIncome.getSelectedItem().toString();
                        childLanguage = spinChildLanguage.getSelectedItem().toString();
                        homeLanguage = spinHomeLanguage.getSelectedItem().toString();
                    }

                    if (EMComScorePreRegisterView.this.activity.getUserDevice().getCountryCode().equals("MX")) {
                        zip = etPostalCode.getText().toString();
                    }

                    if (EMComScorePreRegisterView.this.activity.getUserDevice().getCountryCode().equals("NO")) {
                        zip = etPostalCode.getText().toString();
                        income = spinHouseholdIncome.getSelectedItem().toString();
                        householdPeople = spinHouseHoldPeople.getSelectedItem().toString();
                        householdChildren = spinHouseholdChildren.getSelectedItem().toString();
                    }

                    if (EMComScorePreRegisterView.this.activity.getUserDevice().getCountryCode().equals("ID")
                            || EMComScorePreRegisterView.this.activity.getUserDevice().getCountryCode().equals("MY")) {
                        householdPeople = spinHouseHoldPeople.getSelectedItem().toString();
                    }

                    // All ten answers are copied into the profile, including the nulls for
                    // questions this country did not ask.
                    if (validationPasses(gender, birthYear, region, zip, occupation, householdPeople, householdChildren, income, childLanguage, homeLanguage)) {
                        EMTUserProfile userProfile = new EMTUserProfile();
                        userProfile.setBirthYear(birthYear);
                        userProfile.setGender(englishGender);
                        userProfile.setRegion(region);
                        userProfile.setZip(zip);
                        userProfile.setEmployStatus(occupation);
                        userProfile.setHouseholdPeople(householdPeople);
                        userProfile.setHouseholdChildren(householdChildren);
                        userProfile.setIncome(income);
                        userProfile.setChildLanguage(childLanguage);
                        userProfile.setHomeLanguage(homeLanguage);

                        // The language code of the current configuration locale is saved both on
                        // the profile and under KEY_CONFIG_LOCALE, the same key getForm writes on
                        // the Spain path. A null locale sets neither.
                        Locale l = EMComScorePreRegisterView.this.activity.getResources().getConfiguration().locale;
                        if (l != null) {
                            userProfile.setLocale(l.getLanguage());
                            EMMasterUtil.setStringValue(EMComScorePreRegisterView.this.activity, "KEY_CONFIG_LOCALE", l.getLanguage());
                        }

                        // The profile is placed on the user device first, so it is already in
                        // place when onHandleRegister is called.
                        EMComScorePreRegisterView.this.activity.getUserDevice().setUserProfile(userProfile);

                        EMComScorePreRegisterView.this.activity.onHandleRegister();
                    }
                }
            });
        }
    }

    /**
     * Replaces the inherited gender setup with three entries: the choose prompt at position 0,
     * then female and male. validationPasses rejects the prompt because it matches neither gender
     * string.
     */
    @Override
    protected void setGenderSpinner(Spinner spinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        adapter.add(activity.getResources().getString(R.string.choose));
        adapter.add(activity.getString(R.string.female));
        adapter.add(activity.getString(R.string.male));
        spinner.setAdapter(adapter);
    }

    /**
     * Attaches a watcher that hides the soft keyboard when the text length becomes exactly xChars;
     * a null field gets no watcher. Because the test is equality, typing a fifth character into a
     * four-character field does nothing, while deleting back to four hides the keyboard again.
     * doShow uses 4 for birth year and 5 for the Mexican postal code.
     */
    public static void setEditTextHideKeyboardAfterXChars(final Activity activity, final EditText et, final int xChars) {
        if (et == null) {
            return;
        }

        et.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() == xChars) {
                    EMMasterUtil.hideKeyboard(activity, et);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * Builds the region list from the choose prompt followed by the string array for the device's
     * country, so a country with no branch gets only the prompt. Each of the eight codes the
     * constructor enables has a branch here.
     */
    private void setRegionSpinner(Spinner spinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        adapter.add(activity.getResources().getString(R.string.choose));

        if (activity.getUserDevice().getCountryCode().equals("AR")) {
            adapter.addAll(activity.getResources().getStringArray(R.array.region_options_arg));
        } else if (activity.getUserDevice().getCountryCode().equals("MX")) {
            adapter.addAll(activity.getResources().getStringArray(R.array.region_options_mex));
        } else if (activity.getUserDevice().getCountryCode().equals("ID")) {
            adapter.addAll(activity.getResources().getStringArray(R.array.region_options_idn));
        } else if (activity.getUserDevice().getCountryCode().equals("MY")) {
            adapter.addAll(activity.getResources().getStringArray(R.array.region_options_mys));
        } else if (activity.getUserDevice().getCountryCode().equals("DE")) {
            adapter.addAll(activity.getResources().getStringArray(R.array.region_options_deu));
        }  else if (activity.getUserDevice().getCountryCode().equals("FR")) {
            adapter.addAll(activity.getResources().getStringArray(R.array.region_options_fra));
        } else if (activity.getUserDevice().getCountryCode().equals("ES")) {
            adapter.addAll(activity.getResources().getStringArray(R.array.region_options_esp));
        } else if (activity.getUserDevice().getCountryCode().equals("CA")) {
            adapter.addAll(activity.getResources().getStringArray(R.array.region_options_can));
        } else if (activity.getUserDevice().getCountryCode().equals("NO")) {
            adapter.addAll(activity.getResources().getStringArray(R.array.region_options_nor));
        }

        spinner.setAdapter(adapter);
    }

    /**
     * Occupation choices are the choose prompt followed by occupation_options_uk, copied into an
     * ArrayList for EMMultiLineDropdownAdapter. doShow populates this spinner only for GB.
     */
    private void setOccupationSpinner(Spinner spinner) {
        ArrayList<String> occupationList = new ArrayList<String>();
        occupationList.add(activity.getResources().getString(R.string.choose));

        String[] occupationOptions = activity.getResources().getStringArray(R.array.occupation_options_uk);

        for (int i = 0; i < occupationOptions.length; i++) {
            occupationList.add(occupationOptions[i]);
        }

        ArrayAdapter<String> adapter = new EMMultiLineDropdownAdapter(activity, occupationList);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Household size uses one array for GB, another for NO, and a shared array for ID and MY. Any
     * other country would get only the prompt.
     */
    private void setHouseholdPeopleSpinner(Spinner spinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        adapter.add(activity.getResources().getString(R.string.choose));

        if (activity.getUserDevice().getCountryCode().equals("GB")) {
            adapter.addAll(activity.getResources().getStringArray(R.array.household_people_options));
        } else if (activity.getUserDevice().getCountryCode().equals("NO")) {
            adapter.addAll(activity.getResources().getStringArray(R.array.household_people_options_nor));
        } else if (activity.getUserDevice().getCountryCode().equals("ID")
                || activity.getUserDevice().getCountryCode().equals("MY")) {
            adapter.addAll(activity.getResources().getStringArray(R.array.household_people_options_idn_mys));
        }
        spinner.setAdapter(adapter);
    }

    /**
     * The children question is a fixed list of prompt, yes and no. It is filled for GB and NO, and
     * validationPasses rejects only the prompt.
     */
    private void setHouseholdChildrenSpinner(Spinner spinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        adapter.add(activity.getResources().getString(R.string.choose));
        adapter.add(activity.getResources().getString(R.string.yes));
        adapter.add(activity.getResources().getString(R.string.no));
        spinner.setAdapter(adapter);
    }

    /**
     * Income choices append the CA or NO array after the prompt, element by element, into the list
     * given to EMMultiLineDropdownAdapter. A spinner set up for any other country would hold only
     * the prompt.
     */
    private void setHouseholdIncomeSpinner(Spinner spinner) {
        ArrayList<String> incomeList = new ArrayList<String>();
        incomeList.add(activity.getResources().getString(R.string.choose));

        if (activity.getUserDevice().getCountryCode().equals("CA")) {
            String[] incomeOptions = activity.getResources().getStringArray(R.array.annual_househole_income_options_can);

            for (int i = 0; i < incomeOptions.length; i++) {
                incomeList.add(incomeOptions[i]);
            }
        } else if (activity.getUserDevice().getCountryCode().equals("NO")) {
            String[] incomeOptions = activity.getResources().getStringArray(R.array.annual_househole_income_options_nor);

            for (int i = 0; i < incomeOptions.length; i++) {
                incomeList.add(incomeOptions[i]);
            }
        }



        ArrayAdapter<String> adapter = new EMMultiLineDropdownAdapter(activity, incomeList);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Each Canadian language spinner gets its own adapter and list built from
     * language_options_can. The child and home selections are therefore independent, though the
     * choices are the same.
     */
    private void setLanguageSpinner(Spinner spinner) {
        ArrayList<String> languageList = new ArrayList<String>();
        languageList.add(activity.getResources().getString(R.string.choose));

        String[] languageOptions = activity.getResources().getStringArray(R.array.language_options_can);

        for (int i = 0; i < languageOptions.length; i++) {
            languageList.add(languageOptions[i]);
        }

        ArrayAdapter<String> adapter = new EMMultiLineDropdownAdapter(activity, languageList);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Age is the current calendar year minus the birth year, ignoring month and day, and both
     * bounds are inclusive. For a current year Y, a birth year of Y-13 gives 13 and passes, Y-100
     * gives 100 and fails, and any year after Y gives a negative age and fails.
     */
    private boolean isValidAge(int birthYear, int minAge, int maxAge) {
        final Calendar cal = Calendar.getInstance();
        int thisYear = cal.get(Calendar.YEAR);

        int age = thisYear - birthYear;

        if (age >= minAge && age <= maxAge) {
            return true;
        }

        return false;
    }

    /**
     * Returns true only if every check passes. At the first failure it shows one message and
     * returns false, so the user sees one problem at a time. Missing or unanswered fields use
     * invalid_pre_reg_answers, while birth year and postal code format failures get their own
     * strings.
     */
    private boolean validationPasses(String gender, String birthYear, String region, String zip, String occupation, String householdPeople, String householdChildren, String income, String childLanguage, String homeLanguage) {
        final String errorMsg = activity.getString(R.string.invalid_pre_reg_answers);

        // This emptiness check must come before the digit check, because TextUtils.isDigitsOnly
        // returns true for an empty string. Region is required only when isRegionNeeded, so the
        // null region of other countries passes.
        if (TextUtils.isEmpty(gender) || TextUtils.isEmpty(birthYear) || (isRegionNeeded && TextUtils.isEmpty(region))) {
            EMMasterUtil.showMessage(activity, errorMsg);
            return false;
        }

        if (!TextUtils.isDigitsOnly(birthYear) || !isValidAge(Integer.valueOf(birthYear), 13, 99)) {
            String localizedErrorMsg = activity.getString(R.string.invalid_birth_year);
            EMMasterUtil.showMessage(activity, localizedErrorMsg);
            return false;
        }

        // Comparing against the localized male and female strings is what rejects the choose
        // prompt left at spinner position 0.
        if (!gender.equals(activity.getString(R.string.male)) && !gender.equals(activity.getString(R.string.female))) {
            EMMasterUtil.showMessage(activity, errorMsg);
            return false;
        }

        // Region must differ from the choose prompt. This also rejects a country whose region list
        // held only the prompt.
        if (isRegionNeeded && region.equals(activity.getString(R.string.choose))) {
            EMMasterUtil.showMessage(activity, errorMsg);
            return false;
        }

        // For GB, a blank postal code or any of the three spinners still on the prompt gives the
        // generic message. Only a non-empty code that fails the pattern gets
        // invalid_postal_code_uk. The pattern handles case through explicit letter ranges and
        // allows any number of spaces before the final digit and two letters. For example, SW1A
        // 1AA matches through the letter-letter-digit-letter alternative.
        if (this.activity.getUserDevice().getCountryCode().equals("GB")) {
            if (TextUtils.isEmpty(zip)
                    || occupation.equals(activity.getString(R.string.choose))
                    || householdPeople.equals(activity.getString(R.string.choose))
                    || householdChildren.equals(activity.getString(R.string.choose))) {
                EMMasterUtil.showMessage(activity, errorMsg);
                return false;
            } else if (!zip.matches("^(([gG][iI][rR] {0,}0[aA]{2})|((([a-pr-uwyzA-PR-UWYZ][a-hk-yA-HK-Y]?[0-9][0-9]?)|(([a-pr-uwyzA-PR-UWYZ][0-9][a-hjkstuwA-HJKSTUW])|([a-pr-uwyzA-PR-UWYZ][a-hk-yA-HK-Y][0-9][abehmnprv-yABEHMNPRV-Y]))) {0,}[0-9][abd-hjlnp-uw-zABD-HJLNP-UW-Z]{2}))$")) {
                String localizedErrorMsg = activity.getString(R.string.invalid_postal_code_uk);
                EMMasterUtil.showMessage(activity, localizedErrorMsg);
                return false;
            }
        }

        // The Canadian pattern is letter, digit, letter, an optional single space, then digit,
        // letter, digit, with each letter drawn from the listed set in either case. K1A 0B1 and
        // k1a0b1 both pass, and because matches needs the whole string, leading or trailing spaces
        // fail.
        if (this.activity.getUserDevice().getCountryCode().equals("CA")) {
            if (TextUtils.isEmpty(zip)
                    || income.equals(activity.getString(R.string.choose))
                    || childLanguage.equals(activity.getString(R.string.choose))
                    || homeLanguage.equals(activity.getString(R.string.choose))) {
                EMMasterUtil.showMessage(activity, errorMsg);
                return false;
            } else if (!zip.matches("[ABCEGHJKLMNPRSTVXYabceghjklmnprstvxy][0-9][ABCEGHJKLMNPRSTVWXYZabceghjklmnprstvwxyz] ?[0-9][ABCEGHJKLMNPRSTVWXYZabceghjklmnprstvwxyz][0-9]")) {
                String localizedErrorMsg = activity.getString(R.string.invalid_postal_code);
                EMMasterUtil.showMessage(activity, localizedErrorMsg);
                return false;
            }
        }

        // Mexico needs exactly five digits. 06600 passes, while 6600 and 0660A fail with
        // invalid_postal_code.
        if (this.activity.getUserDevice().getCountryCode().equals("MX")) {
            if (TextUtils.isEmpty(zip)) {
                EMMasterUtil.showMessage(activity, errorMsg);
                return false;
            } else if (!TextUtils.isDigitsOnly(zip) || zip.length() != 5) {
                String localizedErrorMsg = activity.getString(R.string.invalid_postal_code);
                EMMasterUtil.showMessage(activity, localizedErrorMsg);
                return false;
            }
        }

        // Norway requires income, household size and children to be answered, and a postal code
        // that is exactly four digits; 0150 passes and 150 fails.
        if (this.activity.getUserDevice().getCountryCode().equals("NO")) {
            if (TextUtils.isEmpty(zip)
                    || income.equals(activity.getString(R.string.choose))
                    || householdPeople.equals(activity.getString(R.string.choose))
                    || householdChildren.equals(activity.getString(R.string.choose))) {
                EMMasterUtil.showMessage(activity, errorMsg);
                return false;
            } else if (!zip.matches("^\\d{4}$")) {
                String localizedErrorMsg = activity.getString(R.string.invalid_postal_code);
                EMMasterUtil.showMessage(activity, localizedErrorMsg);
                return false;
            }
        }

        // ID and MY add only the household size check. Their region is already covered by the
        // isRegionNeeded check above.
        if ((this.activity.getUserDevice().getCountryCode().equals("ID")
            || this.activity.getUserDevice().getCountryCode().equals("MY"))
            && householdPeople.equals(activity.getString(R.string.choose))) {
            EMMasterUtil.showMessage(activity, errorMsg);
            return false;
        }

        // Countries such as AR, DE and FR reach this point after passing only the common gender,
        // birth year and region checks.
        return true;
    }

    /**
     * Builds the Spanish survey as eleven numbered questions in a fixed order, followed by hidden
     * fields. The total of 11 is repeated in every addQuestionCount call, so adding or removing a
     * question means updating all of them.
     */
    private EMTForm getForm() {
        List<EMTFormElement> elements = new ArrayList<EMTFormElement>();

        elements.add(addQuestionCount(getBirthYearQuestion(), 1, 11));
        elements.add(addQuestionCount(getGenderQuestion(), 2, 11));
        elements.add(addQuestionCount(getRegionQuestion(), 3, 11));
        elements.add(addQuestionCount(getHouseholdQuestion(), 4, 11));
        elements.add(addQuestionCount(getChildrenQuestion(), 5, 11));
        elements.add(addQuestionCount(getEducationQuestion(), 6, 11));
        elements.add(addQuestionCount(getEmploymentSituationQuestion(), 7, 11));
        elements.add(addQuestionCount(getOccupationQuestion(), 8, 11));
        elements.add(addQuestionCount(getIncomePeopleQuestion(), 9, 11));
        elements.add(addQuestionCount(getHeadOfHouseQuestion(), 10, 11));
        elements.add(addQuestionCount(getHeadOfPurchaseQuestion(), 11, 11));

        // The hidden IMEI field is added only on Android API level 28 or lower. Newer devices send
        // the form without it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            elements.add(getHiddenImei(activity.getUserDevice().getImei()));
        }

        // As in the click handler, a null locale skips both the hidden locale field and the stored
        // KEY_CONFIG_LOCALE value.
        Locale l = activity.getResources().getConfiguration().locale;
        if (l != null) {
            elements.add(getHiddenLocale(l.getLanguage()));
            EMMasterUtil.setStringValue(activity, "KEY_CONFIG_LOCALE", l.getLanguage());
        }

        return new EMTForm(elements);
    }

    /**
     * Prefixes the label in place and returns the same object, so it can wrap a builder call
     * directly. For index 3 of 11, the label becomes a space, an opening parenthesis, the question
     * string, " 3/11)<br>", and then the original label.
     */
    private EMTFormElement addQuestionCount(EMTFormElement formEl, int index, int total) {
        String origLabel = formEl.label;
        formEl.label = " (" + activity.getString(R.string.question) + " " + index + "/" + total + ")<br>" + origLabel;
        return formEl;
    }

    /**
     * The birth year checks on this path exist only as the flags and the maxLength of "4" carried
     * by the element. validationPasses does not run for the form.
     */
    private EMTFormElement getBirthYearQuestion() {
        final EMTFormElement formEl = new EMTFormElement();
        formEl.id = "S1_BirthYear";
        formEl.type = "TEXT";

        List<String> flags = new ArrayList<String>();
        flags.add("NUMERIC_FORMAT_REQUIRED");
        flags.add("BIRTHYEAR_FORMAT_REQUIRED");
        flags.add("MANDATORY");
        flags.add("REQUIRED_MAX_LENGTH");
        formEl.flags = flags;

        formEl.maxLength = "4";
        formEl.hint = activity.getString(R.string.birth_year_hint);
        formEl.label = activity.getString(R.string.birth_year_title);

        return formEl;
    }

    /**
     * Unlike the spinner layout, form dropdowns get no choose prompt entry, so only female and
     * male are offered.
     */
    private EMTFormElement getGenderQuestion() {
        final EMTFormElement formEl = new EMTFormElement();
        formEl.id = "S2_Gender";
        formEl.type = "DROPDOWN";
        formEl.label = activity.getString(R.string.gender_title);

        List<String> choicesList = new ArrayList<String>();
        choicesList.add(activity.getString(R.string.female));
        choicesList.add(activity.getString(R.string.male));

        formEl.choices = choicesList;

        List<String> flags = new ArrayList<String>();
        flags.add("MANDATORY");
        formEl.flags = flags;

        return formEl;
    }

    /**
     * Region choices come straight from the Spanish region array, with no prompt entry.
     */
    private EMTFormElement getRegionQuestion() {
        final EMTFormElement formEl = new EMTFormElement();
        formEl.id = "S3_Region";
        formEl.type = "DROPDOWN";
        formEl.label = activity.getString(R.string.region_title);

        List<String> choicesList = new ArrayList<String>();
        String[] languageOptions = activity.getResources().getStringArray(R.array.region_options_esp);

        for (int i = 0; i < languageOptions.length; i++) {
            choicesList.add(languageOptions[i]);
        }

        formEl.choices = choicesList;

        List<String> flags = new ArrayList<String>();
        flags.add("MANDATORY");
        formEl.flags = flags;

        return formEl;
    }

    /**
     * Household size reuses household_people_options, the same array the GB spinner uses.
     */
    private EMTFormElement getHouseholdQuestion() {
        final EMTFormElement formEl = new EMTFormElement();
        formEl.id = "S4_Household";
        formEl.type = "DROPDOWN";
        formEl.label = activity.getString(R.string.household_people_title);

        List<String> choicesList = new ArrayList<String>();
        String[] languageOptions = activity.getResources().getStringArray(R.array.household_people_options);

        for (int i = 0; i < languageOptions.length; i++) {
            choicesList.add(languageOptions[i]);
        }

        formEl.choices = choicesList;

        List<String> flags = new ArrayList<String>();
        flags.add("MANDATORY");
        formEl.flags = flags;

        return formEl;
    }

    /**
     * The children question offers only yes and no.
     */
    private EMTFormElement getChildrenQuestion() {
        final EMTFormElement formEl = new EMTFormElement();
        formEl.id = "S5_Children";
        formEl.type = "DROPDOWN";
        formEl.label = activity.getString(R.string.household_children_title);

        List<String> choicesList = new ArrayList<String>();
        choicesList.add(activity.getResources().getString(R.string.yes));
        choicesList.add(activity.getResources().getString(R.string.no));

        formEl.choices = choicesList;

        List<String> flags = new ArrayList<String>();
        flags.add("MANDATORY");
        formEl.flags = flags;

        return formEl;
    }

    /**
     * Education choices are copied from education_esp in array order.
     */
    private EMTFormElement getEducationQuestion() {
        final EMTFormElement formEl = new EMTFormElement();
        formEl.id = "S6_Education";
        formEl.type = "DROPDOWN";
        formEl.label = activity.getString(R.string.education);

        List<String> choicesList = new ArrayList<String>();
        String[] languageOptions = activity.getResources().getStringArray(R.array.education_esp);

        for (int i = 0; i < languageOptions.length; i++) {
            choicesList.add(languageOptions[i]);
        }

        formEl.choices = choicesList;

        List<String> flags = new ArrayList<String>();
        flags.add("MANDATORY");
        formEl.flags = flags;

        return formEl;
    }

    /**
     * showNext holds the option texts at positions 0, 1 and 3 of employment_situation_options_esp.
     * That array therefore needs at least four entries, or this throws
     * ArrayIndexOutOfBoundsException, and reordering the array changes which answers are listed.
     */
    private EMTFormElement getEmploymentSituationQuestion() {
        final EMTFormElement formEl = new EMTFormElement();
        formEl.id = "S7_EmploymentSituation";
        formEl.type = "DROPDOWN";
        formEl.label = activity.getString(R.string.employment_situation);

        List<String> choicesList = new ArrayList<String>();
        String[] languageOptions = activity.getResources().getStringArray(R.array.employment_situation_options_esp);

        for (int i = 0; i < languageOptions.length; i++) {
            choicesList.add(languageOptions[i]);
        }

        formEl.choices = choicesList;

        List<String> showNextIds = new ArrayList<String>();
        showNextIds.add(languageOptions[0]);
        showNextIds.add(languageOptions[1]);
        showNextIds.add(languageOptions[3]);
        formEl.showNext = showNextIds;

        List<String> flags = new ArrayList<String>();
        flags.add("MANDATORY");
        formEl.flags = flags;

        return formEl;
    }

    /**
     * The Spanish form uses occupation_options_esp, not the occupation_options_uk array used by
     * the GB spinner.
     */
    private EMTFormElement getOccupationQuestion() {
        final EMTFormElement formEl = new EMTFormElement();
        formEl.id = "S8_Occupation";
        formEl.type = "DROPDOWN";
        formEl.label = activity.getString(R.string.occupation_title);

        List<String> choicesList = new ArrayList<String>();
        String[] languageOptions = activity.getResources().getStringArray(R.array.occupation_options_esp);

        for (int i = 0; i < languageOptions.length; i++) {
            choicesList.add(languageOptions[i]);
        }

        formEl.choices = choicesList;

        List<String> flags = new ArrayList<String>();
        flags.add("MANDATORY");
        formEl.flags = flags;

        return formEl;
    }

    /**
     * Choices are copied from income_people_options, whose array has no country suffix, unlike
     * most arrays in this class.
     */
    private EMTFormElement getIncomePeopleQuestion() {
        final EMTFormElement formEl = new EMTFormElement();
        formEl.id = "S9_Income";
        formEl.type = "DROPDOWN";
        formEl.label = activity.getString(R.string.income_people);

        List<String> choicesList = new ArrayList<String>();
        String[] languageOptions = activity.getResources().getStringArray(R.array.income_people_options);

        for (int i = 0; i < languageOptions.length; i++) {
            choicesList.add(languageOptions[i]);
        }

        formEl.choices = choicesList;

        List<String> flags = new ArrayList<String>();
        flags.add("MANDATORY");
        formEl.flags = flags;

        return formEl;
    }

    /**
     * The head-of-house question offers only yes and no.
     */
    private EMTFormElement getHeadOfHouseQuestion() {
        final EMTFormElement formEl = new EMTFormElement();
        formEl.id = "S10_HeadOfHouse";
        formEl.type = "DROPDOWN";
        formEl.label = activity.getString(R.string.head_of_house);

        List<String> choicesList = new ArrayList<String>();
        choicesList.add(activity.getResources().getString(R.string.yes));
        choicesList.add(activity.getResources().getString(R.string.no));

        formEl.choices = choicesList;

        List<String> flags = new ArrayList<String>();
        flags.add("MANDATORY");
        formEl.flags = flags;

        return formEl;
    }

    /**
     * The head-of-purchase question offers only yes and no.
     */
    private EMTFormElement getHeadOfPurchaseQuestion() {
        final EMTFormElement formEl = new EMTFormElement();
        formEl.id = "S11_HeadOfPurchase";
        formEl.type = "DROPDOWN";
        formEl.label = activity.getString(R.string.head_of_purchase);

        List<String> choicesList = new ArrayList<String>();
        choicesList.add(activity.getResources().getString(R.string.yes));
        choicesList.add(activity.getResources().getString(R.string.no));

        formEl.choices = choicesList;

        List<String> flags = new ArrayList<String>();
        flags.add("MANDATORY");
        formEl.flags = flags;

        return formEl;
    }

    /**
     * Carries the locale's language code as the value of a hidden element with id locale.
     */
    private EMTFormElement getHiddenLocale(String value) {
        final EMTFormElement formEL = new EMTFormElement();
        formEL.id = "locale";
        formEL.type = "HIDDEN";
        formEL.value = value;

        return formEL;
    }

    /**
     * Carries the device IMEI as the value of a hidden element with id imei. getForm adds it only
     * on older API levels.
     */
    private EMTFormElement getHiddenImei(String value) {
        final EMTFormElement formEL = new EMTFormElement();
        formEL.id = "imei";
        formEL.type = "HIDDEN";
        formEL.value = value;

        return formEL;
    }

    /**
     * Reports MENU_ACTION_NONE to the base class for this view.
     */
    @Override
    protected String getMenuAction() {
        return "MENU_ACTION_NONE";
    }
}
