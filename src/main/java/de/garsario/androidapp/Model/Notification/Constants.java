package de.garsario.androidapp.Model.Notification;

/**
 * Android keeps a channel's user settings under its ID, so keep CHANNEL_ID unchanged.
 */
public class Constants {

	// Notification channel ID
	public static final String CHANNEL_ID = "ypichannelID";
	// Notification channel NAME
	public static final String CHANNEL_NAME = "ypichannel";
	public static final String CHANNEL_DESCRIPTION = "YPI Notification Channel";
}
