/*
 * Holds one shared account state: the login name and password loaded from PrefenceData on first
 * creation, an in-memory session id, and member info fetched from the server. login and
 * registAccount post the credentials. On success they store the returned session id, save the name
 * and password, then chain to getAccountInfoFromServer, which reports the final outcome to the
 * same listener. hasLogined depends only on the session id, which is never saved, so each new
 * instance starts logged out.
 */
package com.dorronix.lvdao.useraccount;

import android.util.Log;

import com.dorronix.generaltool.AppContext;
import com.dorronix.generaltool.PrefenceData;
import com.dorronix.lvdao.R;
import com.dorronix.lvdao.data.json.AccountInfo;
import com.dorronix.lvdao.data.json.AccountInfoResult;
import com.dorronix.lvdao.network.NetworkResult;
import com.dorronix.lvdao.network.NetworkRetMeans;
import com.dorronix.network.HttpCallback;
import com.dorronix.network.HttpHelper;

import flexjson.JSONDeserializer;

import java.util.HashMap;
import java.util.Map;

public class UserAccount {

	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static UserAccount getInstance() {
		if (mInstance == null) {
			mInstance = new UserAccount();
		}
		return mInstance;
	}

	/**
	 * Only the credentials are restored here; the session id and account info start null.
	 */
	private UserAccount() {
		loginName = PrefenceData.getInstance().getLoginName();
		loginPassword = PrefenceData.getInstance().getLoginPassword();
	}

	/**
	 * msg is empty on success and otherwise holds an error text for the user.
	 */
	public interface IAccountListener {
		public void onResult(boolean isOk, String msg);
	}

	private static UserAccount mInstance;
	private String session_id = null;
	AccountInfo mAccountInfo;

	public AccountInfo getAccountInfo() {
		return mAccountInfo;
	}

	public void setAccountInfo(AccountInfo accountInfo) {
		this.mAccountInfo = accountInfo;
	}

	private String loginName = null;

	/**
	 * Updates the field and the stored preference together, unlike login(name, pwd), which sets
	 * only the field.
	 */
	public void setLoginName(String name) {
		this.loginName = name;
		PrefenceData.getInstance().setLoginName(loginName);
	}

	public String getLoginName() {
		return loginName;
	}

	private String loginPassword = null;

	public void setLoginPassword(String pwd) {
		this.loginPassword = pwd;
		PrefenceData.getInstance().setLoginPassword(pwd);
	}

	public String getLoginPassword() {
		return loginPassword;
	}

	public String getSessionId() {
		return session_id;
	}

	public void setSessionId(String session_id) {
		this.session_id = session_id;
	}

	/**
	 * True from a successful login or registration until loginout, or until a new login or
	 * registration clears the id.
	 */
	public boolean hasLogined() {
		return getSessionId() != null;
	}

	/**
	 * The new credentials are kept in memory only; they reach preferences only after the server
	 * returns a session id.
	 */
	public void login(final String name, final String pwd, final IAccountListener l) {
		session_id = null;
		loginName = name;
		loginPassword = pwd;
		login(l);
	}

	/**
	 * Saving an empty password makes a later login(l) fail at once with the nologinname message
	 * until a password is set again.
	 */
	public void loginout() {
		session_id = null;
		setLoginPassword("");
	}

	private boolean isDoingLogin = false;

	public void login(final IAccountListener l) {
		// A null or empty name or password fails through the listener without sending any request.
		if (loginName == null || loginPassword == null || loginName.equals("") || loginPassword.equals("")) {
			if (l != null) {
				l.onResult(false, AppContext.getInstance().getString(R.string.nologinname));
			}
			return;
		}
		if (isDoingLogin) {
			return;
		}
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("module", "Member");
		postData.put("action", "memberLogin");
		postData.put("account", loginName);
		postData.put("password", loginPassword);
		HttpHelper.lvdaoHttp_Post("/api", postData, null, new HttpCallback() {

			@Override
			public void onResponse(byte[] result, int status, int id, Object callbackData) {
				isDoingLogin = false;
				// Status 1 means the request completed; anything else is reported as a network
				// timeout.
				if (status != 1) {
					if (l != null) {
						l.onResult(false, AppContext.getInstance().getString(R.string.networktimeout));
					}
				} else {
					if (result == null) {
						if (l != null) {
							l.onResult(false, AppContext.getInstance().getString(R.string.networkreterror));
						}
					} else {
						NetworkResult networkResult = new NetworkResult(result);
						// A non-zero server status is turned into text by
						// NetworkRetMeans.getLoginRetMeans.
						if (networkResult.status != 0) {
							if (l != null) {
								l.onResult(false, NetworkRetMeans.getLoginRetMeans(networkResult.status));
							}
						} else {
							if (networkResult.dataJsonObject == null) {
								if (l != null) {
									l.onResult(false, AppContext.getInstance().getString(R.string.loginerror));
								}
							} else {
								try {
									// A missing session_id throws here and lands in the catch,
									// which reports loginerror.
									session_id = networkResult.dataJsonObject.getString("session_id");
									setLoginName(loginName);
									setLoginPassword(loginPassword);
									// The listener is passed on, so it hears about the login only
									// after the member info request succeeds or fails.
									getAccountInfoFromServer(l);
								} catch (Exception e) {
									if (l != null) {
										l.onResult(false, AppContext.getInstance().getString(R.string.loginerror));
									}
								}
							}
						}
					}
				}
			}
		}, 0, null);
	}

	/**
	 * Sends the current session_id, so it needs a successful login or registration first; it can
	 * also be called alone to refresh mAccountInfo.
	 */
	public void getAccountInfoFromServer(final IAccountListener l) {
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("module", "Member");
		postData.put("action", "getMemberInfo");
		postData.put("session_id", session_id);
		HttpHelper.lvdaoHttp_Post("/api", postData, null, new HttpCallback() {

			@Override
			public void onResponse(byte[] result, int status, int id, Object callbackData) {
				isDoingLogin = false;
				if (status != 1) {
					if (l != null) {
						l.onResult(false, AppContext.getInstance().getString(R.string.networktimeout));
					}
				} else {
					if (result == null) {
						if (l != null) {
							l.onResult(false, AppContext.getInstance().getString(R.string.networkreterror));
						}
					} else {
						try {
							String resultString = new String(result);
							// The whole response body is parsed with flexjson into
							// AccountInfoResult, unlike login, which reads it through
							// NetworkResult; any parse error is reported as networkreterror.
							JSONDeserializer<AccountInfoResult> deserializer = new JSONDeserializer<AccountInfoResult>();
							AccountInfoResult accountInfo = deserializer.deserialize(resultString,
									AccountInfoResult.class);
							Log.v("dog", resultString);
							if (accountInfo.getStatus() != 0) {
								if (l != null) {
									l.onResult(false, NetworkRetMeans.getLoginRetMeans(accountInfo.getStatus()));
								}
							} else {
								// mAccountInfo changes only on a zero status; failures keep the
								// previous info.
								mAccountInfo = accountInfo.getResult();
								if (l != null) {
									l.onResult(true, "");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (l != null) {
								l.onResult(false, AppContext.getInstance().getString(R.string.networkreterror));
							}
						}
					}
				}
			}
		}, 0, null);
	}

	/**
	 * Clears the session and sets the credentials in memory before the request, so a failed
	 * registration leaves the user logged out with new credentials that are not saved.
	 */
	public void registAccount(final String name, final String pwd, final IAccountListener l) {
		session_id = null;
		loginName = name;
		loginPassword = pwd;
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("module", "Member");
		postData.put("action", "registration");
		postData.put("account", loginName);
		postData.put("password", loginPassword);
		HttpHelper.lvdaoHttp_Post("/api", postData, null, new HttpCallback() {

			@Override
			public void onResponse(byte[] result, int status, int id, Object callbackData) {
				if (status != 1) {
					if (l != null) {
						l.onResult(false, AppContext.getInstance().getString(R.string.networktimeout));
					}
				} else {
					NetworkResult retJson = new NetworkResult(result);
					// Registration errors are turned into text by getRegistRetMeans; a response
					// with no data object or no session_id becomes registerr through the catch.
					if (retJson.status != 0) {
						if (l != null) {
							l.onResult(false, NetworkRetMeans.getRegistRetMeans(retJson.status));
						}
					} else {
						try {
							if (retJson.dataJsonObject == null) {
								throw new NullPointerException();
							}
							setSessionId(retJson.dataJsonObject.getString("session_id"));
							setLoginName(loginName);
							setLoginPassword(loginPassword);
							getAccountInfoFromServer(l);
						} catch (Exception e) {
							if (l != null) {
								l.onResult(false, AppContext.getInstance().getString(R.string.registerr));
							}
						}
					}
				}
			}
		}, 0, null);
	}

}
