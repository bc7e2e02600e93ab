/*
 * Builds the report sender that ACRA uses. For each crash, four report fields are copied into
 * named request parameters. These are posted through EMRestMethods.logCrashReport with a device
 * object created from the sender's context.
 */
package com.garvatec.core.crash_reports;

import android.content.Context;
import android.util.Pair;

import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.user_device.EMCoreUserDevice;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

import java.util.LinkedList;
import java.util.List;

/**
 * ACRA's sender: each crash report goes to the server as log_crash.
 */
public class EMSenderFactory implements ReportSenderFactory {

	@Override
	public ReportSender create(Context context, ACRAConfiguration config) {
		// Each create call returns a new sender that holds no state, so every send builds its own
		// parameter list.
		return new ReportSender() {
			@Override
			public void send(Context context, CrashReportData report) {
				List<Pair<String, String>> params = new LinkedList<>();
				params.add(new Pair<>("app_version_code", report.getProperty(ReportField.APP_VERSION_CODE)));
				params.add(new Pair<>("android_version", report.getProperty(ReportField.ANDROID_VERSION)));
				params.add(new Pair<>("phone_model", report.getProperty(ReportField.PHONE_MODEL)));
				params.add(new Pair<>("stack_trace", report.getProperty(ReportField.STACK_TRACE)));
				// The device object is created again for each report, from the context ACRA passes
				// in.
				EMRestMethods.logCrashReport(EMCoreUserDevice.create(context), params);
			}
		};
	}
}
