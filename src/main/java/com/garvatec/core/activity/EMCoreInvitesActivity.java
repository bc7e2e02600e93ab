package com.garvatec.core.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.invites.EMInvite;
import com.garvatec.core.invites.EMInviteRestMethods;
import com.garvatec.core.invites.EMInviteUtils;
import com.garvatec.core.invites.EMInvitesView;
import com.garvatec.core.util.EMInvitesUtil;
import com.garvatec.core.util.EMMasterUtil;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Shows the invite feature in one of two ways. A targeted action shares an invite link straight
 * through the system share chooser. Otherwise a processing view is shown and the invite history is
 * requested over REST. processInvitesRestResult then parses the JSON reply and shows it in an
 * invites view. Request code 8765 ties the share chooser to handleInvitesResult.
 */
public abstract class EMCoreInvitesActivity extends EMCoreActivity {

	@Override
	public void showInviteFeature() {
		showInviteFeature(false);
	}

	@Override
	public void showInviteFeature(boolean useTargetedAction) {
		// A targeted action skips the history request and opens the chooser with the third invite
		// text option.
		if (useTargetedAction) {
			sendInviteShareIntent(getString(R.string.invite_text_option_3));
		} else {
			showProcessingView(getString(R.string.get_invite_history_msg));
			EMInviteRestMethods.callReadInvites(this);			
		}
	}

	private void sendInviteShareIntent(String introText) {
		try {
			String baseUrl = EMMasterUtil.getStringValue(this, "CONFIG_BASE_URL");
			// An empty base URL or phone number throws EMException, which the catch below turns
			// into an error message for the user.
			if (TextUtils.isEmpty(baseUrl)) 
				throw new EMException("TextUtils.isEmpty(baseUrl)");
			// Drops the last four characters of the stored base URL before the invite path is
			// appended. For example, a 20-character URL keeps its first 16.
			baseUrl = baseUrl.substring(0, baseUrl.length() - 4); 

			if (TextUtils.isEmpty(getUserDevice().getPhoneNumber())) 
				throw new EMException("TextUtils.isEmpty(getUserDevice().getPhoneNumber())");
			String phoneNumber = EMInvite.formatPhoneNumber(getUserDevice().getPhoneNumber());

			// The path holds the formatted phone number followed by its hash. The body is the
			// intro text, a space, the trimmed base URL, then this path.
			String path = "bin/invite/" + phoneNumber + "/" + EMInvitesUtil.getHashedInvitePhoneNumber(phoneNumber);	
			String body = introText + " " + baseUrl + path;
			
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_subject));
			shareIntent.putExtra(Intent.EXTRA_TEXT, body);
			shareIntent.setType("text/plain");
			// The chooser is started for a result with request code 8765, the code
			// handleInvitesResult checks.
			startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.invite_chooser_text)), 8765);	
		
		} catch (EMException | ActivityNotFoundException | UnsupportedEncodingException | NoSuchAlgorithmException e) {
			// Each of the four caught failures shows the same message to the user and logs the
			// exception text.
			EMMasterUtil.showMessage(this, getString(R.string.invite_send_error));
			getOS().logMessage("Send Invite Error: " +  e.getMessage());
		}
	}

	public void handleInvitesResult(int requestCode, int resultCode, Intent data){
		// Only logs the result code, and only in debug mode for the invite request code.
		if (requestCode == 8765 && EMCoreConstant.DEBUG) {
			Log.d("EMActivity", "handleInvitesResult() - resultCode: " + resultCode);
		}	
	}
	
	public void processInvitesRestResult(String result) {
		List<EMInvite> invites = EMInviteUtils.getInvitesFromJson(result); // Parse result
		// The view is shown before the parsed list is passed to it.
		EMInvitesView view = new EMInvitesView(this, null);
		view.show();
		view.updateInviteStatusList(invites);
	}
		
}
