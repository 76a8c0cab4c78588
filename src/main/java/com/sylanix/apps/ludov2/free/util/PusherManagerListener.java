/*
 * Callbacks from PusherManager: presence membership changes, decoded match-start, dice and chat
 * messages, authentication failure and connection state; dice and chat come only from other
 * players.
 */
package com.sylanix.apps.ludov2.free.util;

import com.pusher.client.channel.PresenceChannel;
import com.pusher.client.channel.User;

import org.json.JSONObject;

public interface PusherManagerListener {
	
	
/*************************  Presence channel callbacks **********************/

	public void pusherOpponentSubscribed(String channelName, User user);
	public void pusherOpponentUnsubscribed(String channelName, User user);
	public void pusherPresenceSelfSubscribed(PresenceChannel presenceChannel);
	public void pusherMatchStartReceived(JSONObject data);
	/**
	 * Also called once for each opponent dice throw replayed by fetchCacheMessages.
	 */
	public void pusherDiceThrownReceived(JSONObject data);
	public void pusherAuthFailed();
	public void pusherChatDataReceived(JSONObject data);
	
	
/*************************  Connection callbacks **********************/

	public void pusherClientConnected();
	public void pusherClientReconnecting();
	public void pusherClientDisconnected();
	/**
	 * Not called for a replaced client or while the connection is closing.
	 */
	public void pusherConnectionError();
	
}
