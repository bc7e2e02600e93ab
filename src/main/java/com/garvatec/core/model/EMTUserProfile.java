/*
 * Holds a user's profile answers as strings and flattens them into key/value request parameters
 * through the static setParams. The form field can be set either from an EMTForm, which is turned
 * into JSON text by Gson, or directly from a string. setParams appends pairs in a fixed order and
 * skips empty fields, except for the carrier. Several keys differ from the field names. toString
 * masks the password.
 */
package com.garvatec.core.model;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * EMUserProfile holds the user profile parameters.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class EMTUserProfile {

    private String age;
    private String gender;
    private String zip;
    private String planType;
    private String dataPlanType;
    private String income;
    private String carrier;
    private String employScreen;
    private String employStatus;
    private String birthYear;
    private String dateOfBirth;
    private String email;
    // Sent under the key "pw" and masked in toString.
    private String pw;
    private String device;
    private String numOfDevices;
    private String race;
    private String hispanic;
    private String locale;
    private String region;
    private String householdPeople;
    private String householdChildren;
    private String childLanguage;
    private String homeLanguage;
    private String guardianConsent;
    // Holds JSON text when set through setForm(EMTForm), or whatever string setForm(String) is
    // given. It is sent as profile_form.
    private String form;

    public String getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public String getZip() {
        return zip;
    }

    public String getPlanType() {
        return planType;
    }

    public String getDataPlanType() {
        return dataPlanType;
    }

    public String getIncome() {
        return income;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getEmployScreen() {
        return employScreen;
    }

    public String getEmployStatus() {
        return employStatus;
    }

    public String getBirthYear() {return birthYear;}

    public String getDateOfBirth() {return dateOfBirth;}

    public String getEmail() {return email;}

    public String getPw() {return pw;}

    public String getDevice() {return device;}

    public String getNumberOfDevices() {return numOfDevices;}

    public String getRace() {
        return race;
    }

    public String getHispanic() {
        return hispanic;
    }

    public void setBirthYear(String byear) {
        birthYear = byear;
    }

    public void setDateOfBirth(String dob) {
        dateOfBirth = dob;
    }

    public String getForm() {return form;}
    public String getLocale() {return locale;}
    public String getRegion() {return region;}
    public String getHouseholdPeople() {return householdPeople;}
    public String getHouseholdChildren() {return householdChildren;}
    public String getChildLanguage() {return childLanguage;}
    public String getHomeLanguage() {return homeLanguage;}
    public String getGuardianConsent() {return guardianConsent;}

    // Gson serializes the form into JSON. A null tForm is serialized as the text "null", which is
    // non-empty and so would still be sent.
    public void setForm(EMTForm tForm) {form = new Gson().toJson(tForm);}

    // Appends to params without clearing it. If params or mUserProfile is null, nothing is added.
    // Empty or null fields are skipped, so the receiver must treat a missing key as unset.
    public static void setParams(List<Pair<String, String>> params, EMTUserProfile mUserProfile, boolean disableCarrier) {
        if (params != null && mUserProfile != null) {
            if (!TextUtils.isEmpty(mUserProfile.getAge())) {
                params.add(new Pair<>("age", mUserProfile.getAge()));
            }
            if (!TextUtils.isEmpty(mUserProfile.getGender())) {
                params.add(new Pair<>("gender", mUserProfile.getGender()));
            }
            if (!TextUtils.isEmpty(mUserProfile.getZip())) {
                // zip is sent under home_zip_code.
                params.add(new Pair<>("home_zip_code", mUserProfile.getZip()));
            }
            if (!TextUtils.isEmpty(mUserProfile.getPlanType())) {
                params.add(new Pair<>("plan_type", mUserProfile.getPlanType()));
            }
            if (!TextUtils.isEmpty(mUserProfile.getDataPlanType())) {
                // The value is URL-encoded as UTF-8, so "5 GB" is sent as "5+GB". UTF-8 is always
                // available, so the fallback that sends the raw value should not be reached.
                try {
                    String bEncoded = URLEncoder.encode(mUserProfile.getDataPlanType(), "UTF-8");
                    params.add(new Pair<>("data_plan", bEncoded));
                } catch (UnsupportedEncodingException ex) { //Not gonna happen
                    params.add(new Pair<>("data_plan", mUserProfile.getDataPlanType()));
                }
            }
            if (!TextUtils.isEmpty(mUserProfile.getIncome())) {
                params.add(new Pair<>("income", mUserProfile.getIncome()));
            }

            // Unlike the other fields, the carrier is added whenever disableCarrier is false, even
            // when it is null or empty.
            if (!disableCarrier) {
                params.add(new Pair<>("selected_operator_name", mUserProfile.getCarrier()));
            }

            if (!TextUtils.isEmpty(mUserProfile.getEmployScreen())) {
                params.add(new Pair<>("employScreen", mUserProfile.getEmployScreen()));
            }
            if (!TextUtils.isEmpty(mUserProfile.getEmployStatus())) {
                params.add(new Pair<>("employStatus", mUserProfile.getEmployStatus()));
            }
            if (!TextUtils.isEmpty(mUserProfile.getBirthYear())) {
                params.add(new Pair<>("birthYear", mUserProfile.getBirthYear()));
            }
            if (!TextUtils.isEmpty(mUserProfile.getDateOfBirth())) {
                params.add(new Pair<>("dateOfBirth", mUserProfile.getDateOfBirth()));
            }
            if (!TextUtils.isEmpty(mUserProfile.getEmail())) {
                params.add(new Pair<>("email", mUserProfile.getEmail()));
            }
            if (!TextUtils.isEmpty(mUserProfile.getPw())) {
                params.add(new Pair<>("pw", mUserProfile.getPw()));
            }
            if (!TextUtils.isEmpty(mUserProfile.getDevice())) {
                params.add(new Pair<>("device", mUserProfile.getDevice()));
            }
            if (!TextUtils.isEmpty(mUserProfile.getNumberOfDevices())) {
                params.add(new Pair<>("numOfDevices", mUserProfile.getNumberOfDevices()));
            }
            if (!TextUtils.isEmpty(mUserProfile.getRace())) {
                params.add(new Pair<>("race", mUserProfile.getRace()));
            }
            if (!TextUtils.isEmpty(mUserProfile.getHispanic())) {
                // hispanic is sent under is_hispanic, and the language fields below use snake_case
                // keys.
                params.add(new Pair<>("is_hispanic", mUserProfile.getHispanic()));
            }
            if (!TextUtils.isEmpty(mUserProfile.getLocale())) {
                params.add(new Pair<>("locale", mUserProfile.getLocale()));
            }
            if (!TextUtils.isEmpty(mUserProfile.getRegion())) {
                params.add(new Pair<>("region", mUserProfile.getRegion()));
            }
            if (!TextUtils.isEmpty(mUserProfile.getHouseholdPeople())) {
                params.add(new Pair<>("householdPeople", mUserProfile.getHouseholdPeople()));
            }
            if (!TextUtils.isEmpty(mUserProfile.getHouseholdChildren())) {
                params.add(new Pair<>("householdChildren", mUserProfile.getHouseholdChildren()));
            }
            if (!TextUtils.isEmpty(mUserProfile.getChildLanguage())) {
                params.add(new Pair<>("child_language", mUserProfile.getChildLanguage()));
            }
            if (!TextUtils.isEmpty(mUserProfile.getHomeLanguage())) {
                params.add(new Pair<>("home_language", mUserProfile.getHomeLanguage()));
            }
            if (!TextUtils.isEmpty(mUserProfile.getGuardianConsent())) {
                params.add(new Pair<>("guardian_consent", mUserProfile.getGuardianConsent()));
            }
            // Sends the stored JSON or raw form string as profile_form.
            if (!TextUtils.isEmpty(mUserProfile.getForm())) {
                params.add(new Pair<>("profile_form", mUserProfile.getForm()));
            }
        }
    }

    public void setAge(String value) {
        age = value;
    }

    public void setCarrier(String value) {
        carrier = value;
    }

    public void setDevice(String value) {
        device = value;
    }

    public void setNumberOfDevices(String value) {
        numOfDevices = value;
    }

    public void setEmail(String value) {
        email = value;
    }

    public void setEmployScreen(String value) {
        employScreen = value;
    }

    public void setEmployStatus(String value) {
        employStatus = value;
    }

    // Stores the string as given, with no JSON conversion; the EMTForm overload above does the
    // conversion.
    public void setForm(String value) {form = value;}

    public void setGender(String value) {
        this.gender = value;
    }

    public void setHispanic(String value) {
        hispanic = value;
    }

    public void setIncome(String value) {
        income = value;
    }

    public void setPlanType(String value) {
        planType = value;
    }

    public void setDataPlanType(String value) {
        dataPlanType = value;
    }

    public void setPw(String value) {
        pw = value;
    }

    public void setRace(String value) {
        race = value;
    }

    public void setZip(String value) {
        zip = value;
    }

    public void setLocale(String value) {locale = value;}

    public void setRegion(String value) {region = value;}

    public void setHouseholdPeople(String value) {householdPeople = value;}

    public void setHouseholdChildren(String value) {householdChildren = value;}

    public void setChildLanguage(String value) {childLanguage = value;}

    public void setHomeLanguage(String value) {homeLanguage = value;}

    public void setGuardianConsent(String value) {guardianConsent = value;}

    @Override
    public String toString() {
        // pw prints as *** when set and as null when not, so the password itself never appears in
        // the string. race and hispanic are not printed.
        return "EMUserProfile{" + "age='" + age + '\'' + ", gender='" + gender + '\'' + ", zip='" + zip + '\'' + ", planType='" + planType + '\'' + ", dataPlanType='" + dataPlanType + '\'' + ", income='" + income + '\'' + ", carrier='" + carrier + '\'' + ", employScreen='" + employScreen + '\'' + ", employStatus='" + employStatus + '\'' + ", birthYear='" + birthYear + '\'' + ", dateOfBirth='" + dateOfBirth + '\'' + ", email='" + email + '\'' + ", pw='" + (pw != null ? "***" : null) + '\'' + ", device='" + device + '\'' + ", numOfDevices='" + numOfDevices + '\'' + ", locale='" + locale + '\'' + ", region='" + region + '\'' + ", householdPeople='" + householdPeople + '\'' + ", householdChildren='" + householdChildren + '\'' + ", childLanguage='" + childLanguage + '\'' + ", homeLanguage='" + homeLanguage + '\'' + ", guardianConsent='" + guardianConsent + '\'' + '}';
    }
}
