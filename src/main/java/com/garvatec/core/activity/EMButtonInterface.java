/*
 * Declares the callbacks an activity implements to react to user actions; three of them carry user
 * text: an email subject and message, a support message with a planet name, and a mobile info
 * message.
 */
package com.garvatec.core.activity;

public interface EMButtonInterface {
	public void    onHandleEnterEmail(String subject, String message);	
	public void    onHandleRegister();
	public void    onHandleAgent();
	public void    onHandleRedeem();
	public void    onHandleDecline();	
	public void    onRedeemFinish();
	public void    onHandleSupportRequest(String message, String planetName);
	public void    onHandleMobileInfo(String message);	
	public void    onHandleTos();
	public void    onHandleTosXml();
	public void    onHandleRefresh();	
	public void    onHandleExit();
	public void    onHandlePreRegister();
}
