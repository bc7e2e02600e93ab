/*
 * Supplies flavor defaults for the app's configuration interface: a profile name, feature flags
 * that all return false, and per-country choices of server base URL, web-service user name and
 * reward flow number. Each country choice upper-cases the code before comparing, so case does not
 * matter, and an empty code gets the default. The class is abstract, so a concrete flavor can
 * override any of these. getBaseUrl reads getConfigProfile, so overriding the profile changes how
 * the URL is chosen.
 */
package com.miraria.cx.app_specific;

import android.text.TextUtils;

import com.garvatec.config.EMFlavorConfig;

public abstract class EMComScoreConstantFlavor implements EMFlavorConfig
{

    @Override
    public String getConfigProfile()
    {
        return "PROFILE_DEFAULT";
    }
    
    public boolean isDemoApp()
    {
        return false;
    }
    
    public boolean allowTestEngineCommands()
    {
        return false;
    }

    public boolean isDebugUploadTimer()
    {
        return false;
    }

    @Override
    public String getBaseUrl(String countryCode)
    {
        String baseUrl = "https://us.embeecloud.com/comscore/mpm/";
        
        // Country routing happens only under the default profile; any other profile skips it and
        // returns baseUrl.
        if(getConfigProfile().equals("PROFILE_DEFAULT"))
        {
            
            // Empty or null codes, AR, CA and every unlisted code all get the same host as
            // baseUrl. DE and GB share one host, FR, ES and NO share another, MX has its own, and
            // ID and MY share a fourth.
            if (TextUtils.isEmpty(countryCode)){
                return "https://us.embeecloud.com/comscore/mpm/";
            }
            
            String countryCodeUpper = countryCode.toUpperCase();
            
            if (countryCodeUpper.equals("DE"))
            {
                return "https://eu.embeecloud.com/comscore/mpm/";
            }
            else if (countryCodeUpper.equals("FR") || countryCodeUpper.equals("ES"))
            {
                return "https://eu2.embeecloud.com/comscore/mpm/";
            }
            else if (countryCodeUpper.equals("GB"))
            {
                return "https://eu.embeecloud.com/comscore/mpm/";
            }
            else if (countryCodeUpper.equals("NO"))
            {
                return "https://eu2.embeecloud.com/comscore/mpm/";
            }
            else if (countryCodeUpper.equals("AR"))
            {
                return "https://us.embeecloud.com/comscore/mpm/";
            }
            else if (countryCodeUpper.equals("MX"))
            {
                return "https://us3.embeecloud.com/comscore/mpm/";
            }
            else if (countryCodeUpper.equals("CA"))
            {
                return "https://us.embeecloud.com/comscore/mpm/";
            }
            else if (countryCodeUpper.equals("ID") || countryCodeUpper.equals("MY"))
            {
                return "https://ap.embeecloud.com/comscore/mpm/";
            }
            else
            {
                return "https://us.embeecloud.com/comscore/mpm/";
            }

        }
        
        return baseUrl;
    }

    /**
     * Returns a username required to access the webservice, according to the country
     * 
     * @param countryCode
     * @return
     */
    @Override
    public String getUserName(String countryCode)
    {
        // The default name serves empty, null and unlisted codes. Each of the ten listed countries
        // gets the base name plus a suffix, e.g. "es" is upper-cased to ES and takes the _ESP
        // suffix.
        String userName = "COMSCORE";
        if (TextUtils.isEmpty(countryCode))
        {
            return userName;
        }
        
        String countryCodeUpper = countryCode.toUpperCase();
        
        if (countryCodeUpper.equals("DE"))
        {
            userName = "COMSCORE_DEU";
        }
        else if (countryCodeUpper.equals("FR"))
        {
            userName = "COMSCORE_FRA";
        }
        else if (countryCodeUpper.equals("ES"))
        {
            userName = "COMSCORE_ESP";
        }
        else if (countryCodeUpper.equals("GB"))
        {
            userName = "COMSCORE_GBR";
        } else if (countryCodeUpper.equals("AR"))
        {
            userName = "COMSCORE_ARG";
        } else if (countryCodeUpper.equals("MX"))
        {
            userName = "COMSCORE_MEX";
        } else if (countryCodeUpper.equals("CA"))
        {
            userName = "COMSCORE_CAN";
        } else if (countryCodeUpper.equals("NO"))
        {
            userName = "COMSCORE_NOR";
        } else if (countryCodeUpper.equals("ID"))
        {
            userName = "COMSCORE_IDN";
        } else if (countryCodeUpper.equals("MY"))
        {
            userName = "COMSCORE_MYS";
        }
        
        return userName;
    }

    
    
    public boolean hasDebugAccess()
    {
        return false;
    }

    @Override
    public boolean isDebug()
    {
        return false;
    }
    
    /**
     * Dependent on country, the flow of the reward will change
     * @param countryCode
     * @return 
     */
    @Override
    public int getRewardModeInt(String countryCode)
    {
        // Made this a default value
        int rewardModeInt = 2;
        
        // Empty or null codes keep 2, as do all countries not listed below; DE, FR, ES, GB, CA, NO
        // and US give 0. E.g. "mx" upper-cases to MX, matches nothing and returns 2.
        if(TextUtils.isEmpty(countryCode))
        {
            return rewardModeInt;
        }
        
        String countryCodeUpper = countryCode.toUpperCase();
        
        if (countryCodeUpper.equals("DE"))
        {
            rewardModeInt = 0;
        }
        else if (countryCodeUpper.equals("FR"))
        {
            rewardModeInt = 0;
        }
        else if (countryCodeUpper.equals("ES"))
        {
            rewardModeInt = 0;
        }
        else if (countryCodeUpper.equals("GB"))
        {
            rewardModeInt = 0;
        }
        else if (countryCodeUpper.equals("CA"))
        {
            rewardModeInt = 0;
        }
        else if (countryCodeUpper.equals("NO"))
        {
            rewardModeInt = 0;
        }
        else if (countryCodeUpper.equals("US"))
        {
            rewardModeInt = 0;
        }
        
        return rewardModeInt;
    }
    
}
