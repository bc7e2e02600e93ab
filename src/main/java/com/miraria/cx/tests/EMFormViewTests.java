/*
 * Holds an empty static entry point for showing a test survey.
 */
package com.miraria.cx.tests;

import com.miraria.cx.activities.EMComScoreActivity;

public class EMFormViewTests {
    
    public static void showTestSurvey(EMComScoreActivity parentActivity) {
    }
}
