/*
 * Connects one player to a Pusher presence channel for a game room and exchanges game messages
 * through HTTP endpoints that the server relays onto that channel. subscribe2PresenceChannel
 * creates the client with auth headers built from selfPlayer. bindPresenceEvents must follow it,
 * so that match-start, dice and chat events reach the PusherManagerListener, with the player's own
 * echoes dropped. Dice throws go through syncMessageQueue and are posted one at a time, each
 * waiting for the one before it to succeed; match start and chat are posted directly, and bot
 * requests go to the public URL. HTTP outcomes go to the PusherHttpListener, and
 * fetchCacheMessages replays missed opponent dice throws.
 */
package com.sylanix.apps.ludov2.free.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PresenceChannel;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.User;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.pusher.client.util.HttpAuthorizer;
import com.sylanix.apps.ludov2.free.AppConstants;
import com.sylanix.apps.ludov2.free.SnlApplication;
import com.sylanix.apps.ludov2.free.data.DOPlayer;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PusherManager {

	private Context context;
	/**
	 * Its objectID is stamped on every outgoing message and compared against incoming ones to drop
	 * this player's own echoes.
	 */
	public DOPlayer selfPlayer;
	private PusherManagerListener listener;
	private PusherHttpListener httpListener;

	private PresenceChannel presenceChannel;
	private Pusher pusher;

	/**
	 * Private endpoints: start match and the async push take a posted channel, event and message;
	 * the sync push and pull also carry a roomId.
	 */
	private final String URL_START_MATCH = AppConstants.DO_BOX_PRIVATE_URL + "startmatch";
	private final String URL_PUSH_SYNC_MESSAGE = AppConstants.DO_BOX_PRIVATE_URL + "pushsyncmessage";
	private final String URL_PUSH_ASYNC_MESSAGE = AppConstants.DO_BOX_PRIVATE_URL + "pushasyncmessage";
	private final String URL_PULL_SYNC_MESSAGE = AppConstants.DO_BOX_PRIVATE_URL + "pullsyncmessage";
	
	// Key for the sender's player object id in messages
	public final String PLAYER_OBJECT_ID = "playerId";
	
	// Events
	private final String EVENT_MATCH_START = "publishStartMatchEvent";
	private final String EVENT_THROW_DICE = "throwDice";
	private final String EVENT_CHAT = "sendChat";
	/**
	 * Written into each message's "type" field, so receivers and the cache replay can tell message
	 * kinds apart.
	 */
	public final int EVENT_MATCH_START_TYPE = 0;
	public final int EVENT_THROW_DICE_TYPE = 1;
	public final int EVENT_CHAT_TYPE = 4;

	// Public messages - for BOTs
	private final String EVENT_PUBLIC_JOIN_ROOM = "joinroom";
	/**
	 * Path segment on the public URL shared by four request types (6, 8, 9 and 10) in
	 * sendBotsEvents.
	 */
	private final String EVENT_PUBLIC_GET_PLAYERS = "startmatch";
	private final String EVENT_PUBLIC_GET_ONE_PLAYER = "getplayer";
	private final String EVENT_PUBLIC_THROW_DICE = "rolldice";
	private final String EVENT_PUBLIC_CHAT = "playerchat";
	public final int EVENT_PUBLIC_GET_RANDOM_PLAYERS = 6;
	public final int EVENT_PUBLIC_GET_SPECIFIC_PLAYER = 7;
	public final int EVENT_PUBLIC_GET_COUNTRY_PLAYERS = 8;
	public final int EVENT_PUBLIC_GET_NEW_PLAYERS = 9;
	public final int EVENT_PUBLIC_GET_TOP_PLAYERS = 10;
	/**
	 * Types 11 and 12 are sent as GET requests without a body; the others are POSTed with
	 * postData.
	 */
	public final int EVENT_PUBLIC_JOIN_ROOM_TYPE = 11;
	public final int EVENT_PUBLIC_THROW_DICE_TYPE = 12;
	public final int EVENT_PUBLIC_CHAT_TYPE = 13;
	
	// Synchronus message
	public List<JSONObject> syncMessageQueue;
	/**
	 * True while one dice message is in flight; postSync sends nothing more until the success or
	 * failure handler clears it.
	 */
	public boolean isSyncMessageBeingPushed;

	/**
	 * selfPlayer and listener must not be null; both are used directly once messages or events
	 * arrive.
	 */
	public PusherManager(Context context_, DOPlayer selfPlayer_, PusherManagerListener listener_) {
		context = context_;
		selfPlayer = selfPlayer_;
		listener = listener_;
		
		syncMessageQueue = new ArrayList<JSONObject>();
		isSyncMessageBeingPushed = false;
	}
	
	
	/**
	 * Must be set before any request completes, since postSync and fetchCacheMessages call
	 * httpListener without a null check.
	 */
	public void setHttpListener(PusherHttpListener httpListener) {
		this.httpListener = httpListener;
	}

	/**
	 * True only when a client exists, its connection reports CONNECTED and a presence channel is
	 * still held.
	 */
	public boolean hasConnected() {
		return pusher != null && pusher.getConnection().getState() == ConnectionState.CONNECTED && presenceChannel != null;
	}

	/**
	 * isHost sets "mode" to "0" for the host and "1" otherwise; isReAuth picks the reauth endpoint
	 * instead of auth. Each call builds a new client and replaces the fields, so listeners tied to
	 * the previous client stop reporting.
	 */
	public void subscribe2PresenceChannel(String roomName, boolean isHost, boolean isReAuth) {
		
		HashMap<String, String> authHeaders = new HashMap<String, String>();
		authHeaders.put("mode", isHost ? "0" : "1");
		authHeaders.put("objectid", selfPlayer.objectID);
		authHeaders.put("playername", selfPlayer.playerName);
		authHeaders.put("countryid", selfPlayer.countryID+ "");
		authHeaders.put("profileid", selfPlayer.profileID + "");
		authHeaders.put("profileuri", selfPlayer.profileURI);
		// The application context must be an SnlApplication, which supplies the total wins count.
		authHeaders.put("totalwins", ((SnlApplication) context.getApplicationContext()).getTotalWins() + "");
		authHeaders.put("type", selfPlayer.type + "");
		authHeaders.put("isios", selfPlayer.isIOS + "");
		authHeaders.put("ishost", isHost + "");
		
		HttpAuthorizer authorizer = new HttpAuthorizer(AppConstants.DO_BOX_PRIVATE_URL + (isReAuth ? "reauth": "auth"));
		authorizer.setHeaders(authHeaders);
		
		PusherOptions options = new PusherOptions();
		options.setCluster("ap2");
		if (AppConstants.PUSHER_SERVER != null) {
			// PUSHER_SERVER must have the form host:port with a numeric port; it overrides the
			// host and websocket port and turns encryption off.
			String[] server = AppConstants.PUSHER_SERVER.split(":");
			options.setHost(server[0]).setWsPort(Integer.parseInt(server[1])).setEncrypted(false);
		}
		options.setAuthorizer(authorizer);
		
		pusher = new Pusher("YOUR_PUSHER_APP_KEY",options);
		// The new client is already in pusher, so this listener captures it as its own client.
		PusherNetworkListener networkListener = new PusherNetworkListener();
		// The subscription is registered before connecting and goes out once the connection is up.
		presenceChannel = pusher.subscribePresence(roomName, networkListener);
		pusher.connect(networkListener);
		
	}
	
	/**
	 * Needs presenceChannel from subscribe2PresenceChannel; each bound listener overrides onEvent
	 * to decode the JSON payload for one event name.
	 */
	public void  bindPresenceEvents() {
		
		// Register listeners for the presence channel events
		presenceChannel.bind(EVENT_MATCH_START, new PusherNetworkListener() {
			@Override
			public void onEvent(String channelName, String eventName, String data) {
				try {
					// Match start is passed on even when this player sent it.
					listener.pusherMatchStartReceived(new JSONObject(data));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		presenceChannel.bind(EVENT_THROW_DICE, new PusherNetworkListener() {
			@Override
			public void onEvent(String channelName, String eventName, String data) {
				try {
					JSONObject response = new JSONObject(data);
					// A dice event whose playerId equals this player's objectID is dropped.
					if(isMessageFromOpponent(response))listener.pusherDiceThrownReceived(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		presenceChannel.bind(EVENT_CHAT, new PusherNetworkListener() {
			@Override
			public void onEvent(String channelName, String eventName, String data) {
				try {
					JSONObject response = new JSONObject(data);
					if(isMessageFromOpponent(response)) listener.pusherChatDataReceived(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	public void unsubscribe() {
		if (this.presenceChannel != null) {
			// Uses pusher, so disconnect calls this before clearing the client.
			pusher.unsubscribe(presenceChannel.getName());
			presenceChannel = null;
		}
	}
	
	public void disconnect() {
		if (this.pusher != null) {
			unsubscribe();
			if ( pusher.getConnection().getState() == ConnectionState.CONNECTED ) {
				pusher.disconnect();
			}
			// With pusher null, late callbacks from the old client fail the client == pusher check
			// and are dropped.
			pusher = null;
		}
	}

	/**
	 * Returns false only when playerId matches this player; a missing or unreadable playerId
	 * counts as an opponent.
	 */
	private boolean isMessageFromOpponent(JSONObject data) {
		try {
			String remotePlayerObjectID = data.getString(PLAYER_OBJECT_ID);
			if (selfPlayer.objectID.equals(remotePlayerObjectID)) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	
	/**
	 * Null colour slots are sent as empty strings. The room object makes postAsync use the
	 * start-match URL, with this player as host and the channel name as room name.
	 */
	public void publishStartMatchEvent( int totalPlayers, 
										String greenPlayerObjectID, 
										String redPlayerObjectID,
										String bluePlayerObjectID,
										String yellowPlayerObjectID) {
		try {
			JSONObject message = new JSONObject();
			message.put(PLAYER_OBJECT_ID, selfPlayer.objectID);
			message.put("greenPlayerId", greenPlayerObjectID == null ? "" : greenPlayerObjectID);
			message.put("redPlayerId", redPlayerObjectID == null ? "" : redPlayerObjectID);
			message.put("bluePlayerId", bluePlayerObjectID == null ? "" : bluePlayerObjectID);
			message.put("yellowPlayerId", yellowPlayerObjectID == null ? "" : yellowPlayerObjectID);
			
			JSONObject room = new JSONObject();
			room.put("name", presenceChannel.getName());
			room.put("host", selfPlayer.objectID);
			room.put("totalPlayers", totalPlayers);
			postAsync(EVENT_MATCH_START, message, EVENT_MATCH_START_TYPE, room);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the message with type 1 and queues it. If another throw is still in flight, postSync
	 * leaves it queued; e.g. with two quick throws, the second waits until the first one's success
	 * handler calls postSync again.
	 */
	public void publishDiceThrownEvent(int roomID, JSONObject diceThrown) {
		try {
			diceThrown.put("type", EVENT_THROW_DICE_TYPE);
			syncMessageQueue.add( diceThrown );
			postSync(roomID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public void publishChatEvent(JSONObject chat) {
		postAsync(EVENT_CHAT, chat, EVENT_CHAT_TYPE, null);
	}

	// For game messages - queued sync messages are pushed one at a time
	private void postSync(final int roomID) {
		try {
			
			if (!isSyncMessageBeingPushed && syncMessageQueue.size() > 0) {
			
				final JSONObject message = syncMessageQueue.remove(0);
				// The message leaves the queue here and goes back to its head if the push fails;
				// it must carry an integer messageId, which is handed back on success so the
				// listener can match the response.
				isSyncMessageBeingPushed = true;
				// Stamped here, so a message put back after a failure keeps the same playerId.
				message.put(PLAYER_OBJECT_ID, selfPlayer.objectID);
				
				JSONObject postData = new JSONObject();
				postData.put("roomId", roomID);
				postData.put("channel", presenceChannel.getName());
				postData.put("event", EVENT_THROW_DICE);
				postData.put("message", message);
				
				final int messageId = message.getInt("messageId");
				
				AsyncHttpClient client = new AsyncHttpClient();
				// Up to two retries, with no pause between them.
				client.setMaxRetriesAndTimeout(2, 0);
				client.post(context, URL_PUSH_SYNC_MESSAGE, new StringEntity(postData.toString()), "application/json", new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								
								// false marks this as a sync result; messageId lets the listener
								// match it to the throw it sent.
								httpListener.pusherHTTPSuccess(false, messageId, response);
								// A successful response clears the flag and sends the next
								// queued message, so each dice throw reaches the server after the
								// one before it.
								isSyncMessageBeingPushed = false;
								
								// Send next sync message, if exists
								postSync(roomID);
								
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								failed();
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
								failed();
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
								failed();
							}

							// The failed message goes out again, first, with the next push.
							private void failed() {
								syncMessageQueue.add(0, message);
								isSyncMessageBeingPushed = false;
								httpListener.pusherHTTPFail(false);
							}
						});				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds playerId and type to the caller's message object in place. A non-null room switches the
	 * URL to start match and adds the room to the body; otherwise the async push URL is used.
	 */
	private void postAsync(String eventID, JSONObject message,
			int type, JSONObject room) {
		try {

			message.put(PLAYER_OBJECT_ID, selfPlayer.objectID);
			
			JSONObject postData = new JSONObject();
			postData.put("channel", presenceChannel.getName());
			postData.put("event", eventID);

			message.put("type", type);
			postData.put("message", message);
			
			String url = URL_PUSH_ASYNC_MESSAGE;
			if (room != null) {
				url = URL_START_MATCH;
				postData.put("room", room);
			}
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.setMaxRetriesAndTimeout(2, 0);
			client.post(context, url, new StringEntity(postData.toString(), "UTF-8"), "application/json", new JSONResponseHandler(httpListener, true));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void sendBotsEvents(int type, JSONObject postData) {
		sendBotsEvents( type, postData, httpListener );
	}
	
	/**
	 * The URL starts at the public base and gets the path for type; a type not listed here posts
	 * to the bare base URL. Example: type 8 posts postData to base + "startmatch", and type 12
	 * sends a GET to base + "rolldice".
	 */
	public void sendBotsEvents(int type, JSONObject postData, PusherHttpListener listener) {
		try {

			String url = AppConstants.DO_BOX_PUBLIC_URL;
			boolean isGet = false;
			
			switch (type) {
			
				case EVENT_PUBLIC_GET_RANDOM_PLAYERS:
				case EVENT_PUBLIC_GET_COUNTRY_PLAYERS:
				case EVENT_PUBLIC_GET_NEW_PLAYERS:
				case EVENT_PUBLIC_GET_TOP_PLAYERS:
					url += EVENT_PUBLIC_GET_PLAYERS;
					break;
					
				case EVENT_PUBLIC_GET_SPECIFIC_PLAYER:
					url += EVENT_PUBLIC_GET_ONE_PLAYER;
					break;
					
				case EVENT_PUBLIC_JOIN_ROOM_TYPE:
					isGet = true;
					url += EVENT_PUBLIC_JOIN_ROOM;
					break;
				case EVENT_PUBLIC_CHAT_TYPE:
					url += EVENT_PUBLIC_CHAT;
					break;
				case EVENT_PUBLIC_THROW_DICE_TYPE:
					isGet = true;
					url += EVENT_PUBLIC_THROW_DICE;
					break;
			}
			
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.setMaxRetriesAndTimeout(2, 0);
			
			if (isGet) {
				client.get(context, url, new JSONResponseHandler(listener, true));
			} else {
				client.post(context, url, new StringEntity(postData.toString()), "application/json", new JSONResponseHandler(listener, true));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The server is asked for messages after lastIDofMessageDataStored; only opponents' dice
	 * throws among them are replayed to the listener, in the order returned.
	 */
	public void fetchCacheMessages(final int roomID, final int lastIDofMessageDataStored) {
		
		StringEntity stringEntity = null;
		try {
			JSONObject postData = new JSONObject();
			postData.put("roomId", roomID);
			postData.put("messageId", lastIDofMessageDataStored);
			stringEntity = new StringEntity(postData.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		// Only one retry, unlike the two used for pushes.
		client.setMaxRetriesAndTimeout(1, 0);
		client.post(context, URL_PULL_SYNC_MESSAGE, stringEntity, "application/json", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				// true with messageId -1 marks this as a cache pull result rather than a sync
				// push.
				httpListener.pusherHTTPSuccess(true, -1, response);
				try {
					JSONArray cacheMessages = response.getJSONArray("cache");
					JSONObject cacheMessage;
					for (int loopC = 0; loopC < cacheMessages.length(); loopC++) {
						cacheMessage = cacheMessages.getJSONObject(loopC);
						// Chat and match-start entries in the cache are skipped.
						if (cacheMessage.getInt("type") == EVENT_THROW_DICE_TYPE && isMessageFromOpponent(cacheMessage)) {
							listener.pusherDiceThrownReceived(cacheMessage);
						}  
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				httpListener.pusherHTTPFail(true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				httpListener.pusherHTTPFail(true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				httpListener.pusherHTTPFail(true);
			}
		});
		
	}

	/****************************************************************************
	 * ************************ CLASS FOR NETWORK LISTENERS *********************
	 ****************************************************************************/
	class PusherNetworkListener extends Object implements PresenceChannelEventListener, ConnectionEventListener {

		// The client this listener was made for. Once disconnect() or a new subscribe has replaced
		// it, its news is not passed on, and if it reconnects by itself it is closed.
		private final Pusher client = pusher;

		/*************************  Implements PresenceChannelEventListener **********************/

		@Override
		public void onAuthenticationFailure(String reason, Exception exception) {
			listener.pusherAuthFailed();
		}

		@Override
		public void onSubscriptionSucceeded(String channelName) {
			// Passes the stored channel object rather than looking it up by channelName.
			listener.pusherPresenceSelfSubscribed( presenceChannel );
		}

		@Override
		public void onUsersInformationReceived(String channelName, Set<User> userSet) {
		}

		@Override
		public void userSubscribed(String channelName, User user) {
			listener.pusherOpponentSubscribed(channelName, user);
		}

		@Override
		public void userUnsubscribed(String channelName, User user) {
			listener.pusherOpponentUnsubscribed(channelName, user);
		}

		@Override
		public void onEvent(String channel, String event, String data) {
			/*
			 * Not used - events are handled by the listeners
			 * bound in bindPresenceEvents
			 */
		}

		/*************************  Implements ConnectionEventListener **********************/

		@Override
		public void onConnectionStateChange(ConnectionStateChange connectionStateChange) {
			
			if ( client != pusher ) {
				if ( connectionStateChange.getCurrentState() == ConnectionState.CONNECTED ) {
					client.disconnect();
				}
				return;
			}
			// CONNECTING is not reported; a connection that drops goes to RECONNECTING.
			if ( connectionStateChange.getCurrentState() == ConnectionState.CONNECTED ) {
				listener.pusherClientConnected();
			} else if ( connectionStateChange.getCurrentState() == ConnectionState.RECONNECTING ) {
				listener.pusherClientReconnecting();
			} else if ( connectionStateChange.getCurrentState() == ConnectionState.DISCONNECTED ) {
				listener.pusherClientDisconnected();
			}
			
		}

		@Override
		public void onError(String message, String code, Exception e) {
			
			// Errors are not reported from a replaced client, or while the connection is closing or
			// closed.
			if ( client == pusher && 
					(pusher.getConnection().getState() != ConnectionState.DISCONNECTING && 
						pusher.getConnection().getState() != ConnectionState.DISCONNECTED) ) {
				listener.pusherConnectionError();
			}
			
		}

	}

	/**
	 * Custom HTTP Listener for responses - Extended the JsonHttpResponseHandler
	 * and added the isAsyncData field to tell the listener whether the received
	 * HTTP response is for async data or not
	 */
	
	class JSONResponseHandler extends JsonHttpResponseHandler {

		private boolean isAsyncData;
		private PusherHttpListener httpListener;

		public JSONResponseHandler(PusherHttpListener httpListener, boolean isAsyncData) {
			this.httpListener = httpListener;
			this.isAsyncData = isAsyncData;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
			httpListener.pusherHTTPSuccess(isAsyncData, -1, response);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			try {
				// A plain-text body is parsed as a JSON object; if it does not parse, the response
				// is reported as a failure.
				httpListener.pusherHTTPSuccess(isAsyncData, -1, new JSONObject(responseString));
			} catch (JSONException e) {
				e.printStackTrace();
				httpListener.pusherHTTPFail(isAsyncData);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			httpListener.pusherHTTPSuccess(isAsyncData, -1, response);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String resposeString, Throwable throwable) {
			httpListener.pusherHTTPFail(isAsyncData);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			httpListener.pusherHTTPFail(isAsyncData);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
			httpListener.pusherHTTPFail(isAsyncData);
		}

	}
	
}
