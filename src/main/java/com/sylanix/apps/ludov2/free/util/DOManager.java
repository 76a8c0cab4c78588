/*
 * Sends player and leaderboard requests to the server and turns each reply into a call on the
 * matching listener. Every public method builds a DOResponseHandler: its onReply reads the reply
 * and its onFail reports a failure. post and fetchLeaderboard each create a fresh AsyncHttpClient
 * for their single request, so no client state is shared between calls. HTTP errors, bodies that
 * are not JSON objects and missing keys all end in the listener's failure callback. A listener
 * therefore only ever hears through its success or failure methods.
 */
package com.sylanix.apps.ludov2.free.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylanix.apps.ludov2.free.AppConstants;
import com.sylanix.apps.ludov2.free.data.DOPlayer;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the player server on DO_BOX_PUBLIC_URL. Requests are JSON posts (the leaderboard is a
 * GET); every reply is a JSON object with "success", and a player comes under "player" in the
 * keys DOPlayer.setJson reads. Listeners are called on the caller's looper.
 */
public class DOManager {

	/**
	 * Android context passed with every request the client sends.
	 */
	private Context context;

	/**
	 * Each URL is the base string with a path appended directly and no separator added in between,
	 * so the base must end where a path can follow.
	 */
	private final String URL_CHECK_IN = AppConstants.DO_BOX_PUBLIC_URL + "checkin";
	private final String URL_SAVE_PLAYER = AppConstants.DO_BOX_PUBLIC_URL + "saveplayer";
	private final String URL_EDIT_PLAYER = AppConstants.DO_BOX_PUBLIC_URL + "editplayer";
	private final String URL_FIND_GPGS_PLAYER = AppConstants.DO_BOX_PUBLIC_URL + "findgpgsplayer";
	private final String URL_FIND_FB_PLAYER = AppConstants.DO_BOX_PUBLIC_URL + "findfbplayer";
	private final String URL_LEADERBOARD = AppConstants.DO_BOX_PUBLIC_URL + "leaderboard";

	public DOManager(Context context) {
		this.context = context;
	}

	/**
	 * {playerId} gives {success, wins, winningStreak, count}; success is false for an unknown player.
	 */
	public void checkInPlayer(JSONObject params, final DOCheckinListener listener) {
		post(URL_CHECK_IN, params, new DOResponseHandler() {
			@Override
			void onReply(JSONObject response) {
				// The opt getters default to false and 0, so a reply missing these keys reports an
				// unknown player with zero wins and zero online, rather than failing.
				listener.checkedIn(response.optBoolean("success"), response.optInt("wins"), response.optInt("winningStreak"), response.optInt("count"));
			}

			@Override
			void onFail() {
				listener.checkInFailed();
			}
		});
	}

	public void saveNewPlayer(JSONObject params, final DOSaveNewPlayerListener listener) {
		post(URL_SAVE_PLAYER, params, new DOResponseHandler() {
			@Override
			void onReply(JSONObject response) throws JSONException {
				// success is not checked here. A reply without a player object makes getJSONObject
				// throw JSONException, and the handler turns that into playerCreateFailed.
				listener.playerCreated(new DOPlayer(response.getJSONObject("player")));
			}

			@Override
			void onFail() {
				listener.playerCreateFailed();
			}
		});
	}

	/**
	 * Only the fields present besides playerId are changed. A null listener sends and forgets.
	 */
	public void editPlayer(JSONObject params, final DOEditPlayerListener listener) {
		post(URL_EDIT_PLAYER, params, new DOResponseHandler() {
			@Override
			void onReply(JSONObject response) {
				// A reply that arrives but says success is false is handled like a failed request,
				// through this handler's own onFail.
				if (!response.optBoolean("success")) {
					onFail();
				} else if (listener != null) {
					listener.playerEdited();
				}
			}

			@Override
			void onFail() {
				// Guarded because the listener may be null.
				if (listener != null) {
					listener.playerEditFailed();
				}
			}
		});
	}

	public void findGPGSPlayer(JSONObject params, DOFindPlayerListener listener) {
		findPlayer(URL_FIND_GPGS_PLAYER, params, listener);
	}

	public void findFBPlayer(JSONObject params, DOFindPlayerListener listener) {
		findPlayer(URL_FIND_FB_PLAYER, params, listener);
	}

	/**
	 * Replies {"scores":[{name, wins, rank, avatarURI}, ...]}, highest wins first.
	 */
	public void fetchLeaderboard(final DOLeaderboardListener listener) {
		// Unlike post, this sends a GET with no body and no parameters.
		AsyncHttpClient client = new AsyncHttpClient();
		// Up to two retries with no wait between them, the same policy that post uses.
		client.setMaxRetriesAndTimeout(2, 0);
		client.get(context, URL_LEADERBOARD, new DOResponseHandler() {
			@Override
			void onReply(JSONObject response) {
				listener.leaderboardFetched(response);
			}

			@Override
			void onFail() {
				listener.leaderboardFetchFailed();
			}
		});
	}

	private void findPlayer(String url, JSONObject params, final DOFindPlayerListener listener) {
		post(url, params, new DOResponseHandler() {
			@Override
			void onReply(JSONObject response) throws JSONException {
				// success false means the server has no such player. success true but with no
				// player object falls through the JSONException to playerFindFailed.
				if (response.optBoolean("success")) {
					listener.playerFound(new DOPlayer(response.getJSONObject("player")));
				} else {
					listener.playerNotFound();
				}
			}

			@Override
			void onFail() {
				listener.playerFindFailed();
			}
		});
	}

	private void post(String url, JSONObject params, DOResponseHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setMaxRetriesAndTimeout(2, 0);
		// The params object is serialised with toString and sent as a UTF-8 JSON body. A null
		// params throws a NullPointerException here, before any request is made.
		client.post(context, url, new StringEntity(params.toString(), "UTF-8"), "application/json", handler);
	}

	/**
	 * A JSON object reply goes to onReply; a failed request, or a reply that is not a JSON object
	 * or lacks what onReply reads, goes to onFail.
	 */
	private abstract class DOResponseHandler extends JsonHttpResponseHandler {

		/**
		 * Declared to throw so that implementations can call getJSONObject directly instead of
		 * null-checking opt results.
		 */
		abstract void onReply(JSONObject response) throws JSONException;

		abstract void onFail();

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				onReply(response);
			} catch (JSONException e) {
				// The printed stack trace is the only record of why a reply could not be read.
				e.printStackTrace();
				onFail();
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
			// A JSON array or plain string body is not an accepted reply from any endpoint here.
			onFail();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			onFail();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// All three failure overloads, whatever the error body, funnel into onFail.
			onFail();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			onFail();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			onFail();
		}
	}
}
