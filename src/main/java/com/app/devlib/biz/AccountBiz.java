/*
 * Wraps the account endpoints of a remote HTTP API (login, logout, profile fetch, avatar upload,
 * profile edit and password change) as static methods. Each method sends one request through the
 * ApiRequest singleton and reports back through an OnHttpRequestListener. Every success callback
 * sends its own exceptions to its onFailure, so the caller gets code -1 with null message and data
 * for transport failures and unreadable replies alike. Login is the one call that changes shared
 * state: on success it fills ApiRequest's and MqttBiz's static credential fields and saves the
 * token and its expiry to shared preferences.
 */
package com.app.devlib.biz;

import android.content.Context;

import com.app.devlib.listeners.OnHttpRequestListener;
import com.app.devlib.models.AccountBean;
import com.app.devlib.models.HttpResultBean;
import com.app.devlib.util.JsonUtils;
import com.app.devlib.util.MD5;
import com.app.devlib.util.SharedPrefUtils;
import com.app.devlib.util.mqtt.MqttBiz;
import com.app.devlib.util.retrofit.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBiz {
	/**
	 * 用户登录
	 * 
	 * @param context
	 * @param username
	 * @param password
	 * @param listener
	 */
	public static void login(final Context context, final String username,
			final String password,
			final OnHttpRequestListener listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("username", username);
			params.put("password", password);
			ApiRequest.getInstace().requestPostJsonCall(context, "https://app.iotvendor.example/system/passport/login", params, false, null,
					new ApiRequest.OnResponeListener() {

						@Override
						public void onSuccess(int statusCode, String response) {
							try {
								JSONObject jobj = SystemBiz.getJSONObject(response);
								int errCode = JsonUtils.validIntIsNull(jobj,
										"code");
								// Only code 0 counts as success. Any other code skips every store
								// below but still reaches the listener with the server's code and
								// msg.
								if (errCode == 0) {
									// These static fields are shared process-wide and are
									// overwritten only after the server has accepted the
									// credentials.
									ApiRequest.username = username;
									ApiRequest.password = password;
									// getJSONObject throws if data is missing, which lands in the
									// catch and reports -1 even though the code was 0.
									JSONObject jobj_data = jobj
											.getJSONObject("data");
									String salt = JsonUtils.validStringIsNull(
											jobj_data, "salt");
									String secret = JsonUtils
											.validStringIsNull(jobj_data,
													"secret");
									String ts = JsonUtils.validStringIsNull(
											jobj_data, "ts");
									String token = JsonUtils
											.validStringIsNull(jobj_data,
													"token");
									SharedPrefUtils.saveData(context,
											"token", token);
									// The expiry is stored as absolute Unix seconds rather than a
									// duration. For example, now = 1,000,000 s and expire = 7200
									// gives 1,007,200.
									long tokenExpire = System
											.currentTimeMillis()
											/ 1000L
											+ JsonUtils.validIntIsNull(
													jobj_data, "expire");
									SharedPrefUtils
											.saveLongData(
													context,
													"expire",
													tokenExpire);
									// 登录mqtt链接
									MqttBiz.username = JsonUtils
											.validStringIsNull(jobj_data,
													"username");
									// The MQTT password is derived locally: the SHA-256 string of
									// secret is joined with ts and then salt, in that order, and
									// the result is MD5-hashed. Changing the order changes the
									// password.
									MqttBiz.password = MD5.Md5(MD5
											.getSHA256StrJava(secret) + ts + salt);
									SharedPrefUtils
											.saveLongData(
													context,
													"expire",
													System.currentTimeMillis()
															/ 1000L
															+ JsonUtils.validIntIsNull(
																	jobj_data,
																	"expire"));
								}
								// Reached for both accepted and rejected logins, so callers must
								// branch on the code.
								listener.onResult(errCode,
										JsonUtils.validStringIsNull(jobj, "msg"),
										null);
							} catch (Exception e) {
								e.printStackTrace();
								// Routing through this listener's own onFailure keeps one error
								// path, which gives the caller -1 with null message and data.
								onFailure(-1, null);
							}
						}

						@Override
						public void onFailure(int statusCode, String err) {
							listener.onResult(-1, null, null);
						}
					});
		} catch (JSONException e) {
			// If building the body fails, the exception is only printed and the listener is never
			// called.
			e.printStackTrace();
		}
	}

	/**
	 * 用户退出登录
	 * 
	 * @param context
	 * @param listener
	 */
	public static void logout(final Context context,
			final OnHttpRequestListener listener) {
		ApiRequest.getInstace().postJsonCall(context, "https://app.iotvendor.example/system/passport/loginOut",
				new JSONObject(), new ApiRequest.OnResponeListener() {

					// The response body is not checked, so any reply that parses counts as a
					// successful logout.
					@Override
					public void onSuccess(int statusCode, String response) {
						// 注销直接表示成功
						try {
							listener.onResult(0, null, SystemBiz.getHttpResult(response));
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(-1, null);
						}
					}

					@Override
					public void onFailure(int statusCode, String err) {
						listener.onResult(-1, null, null);
					}
				});
	}

	/**
	 * 获取用户基本信息
	 * 
	 * @param context
	 * @param listener
	 */
	public static void getUserInfo(final Context context,
			final OnHttpRequestListener<AccountBean> listener) {
		ApiRequest.getInstace().getCall(context, "https://app.iotvendor.example/system/user/profile",
				new ApiRequest.OnResponeListener() {

					@Override
					public void onSuccess(int statusCode, String response) {
						try {
							JSONObject result = SystemBiz.getJSONObject(response);
							// The data field is read as a string and mapped into AccountBean by
							// the shared Gson instance.
							AccountBean bean = SystemBiz.gson.fromJson(
									JsonUtils.validStringIsNull(result, "data"),
									AccountBean.class);
							// A reply that parses reports the server's own code.
							listener.onResult(JsonUtils.validIntIsNull(result, "code"), null, bean);
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(-1, null);
						}
					}

					@Override
					public void onFailure(int statusCode, String err) {
						listener.onResult(-1, null, null);
					}
				});
	}

	/**
	 * 更换头像
	 * 
	 * @param context
	 * @param filePath
	 * @param listener
	 */
	public static void modifyAvatar(final Context context, final String filePath,
			final OnHttpRequestListener<HttpResultBean> listener) {
		// Unlike the other calls, upload takes no Context. The file at filePath is sent under the
		// field name avatarfile.
		ApiRequest.getInstace().upload("https://app.iotvendor.example/system/user/avatar", "avatarfile",
				filePath, new ApiRequest.OnResponeListener() {

					@Override
					public void onSuccess(int statusCode, String response) {
						try {
							// Code 0 is fixed here whenever the reply parses, so the server's own
							// verdict is only inside the returned HttpResultBean.
							listener.onResult(0, null, SystemBiz.getHttpResult(response));
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(-1, null);
						}
					}

					@Override
					public void onFailure(int statusCode, String err) {
						listener.onResult(-1, null, null);
					}
				});
	}

	/**
	 * 修改用户信息
	 * 
	 * @param context
	 * @param params
	 * @param listener
	 */
	public static void modifyUserInfo(final Context context, final JSONObject params,
			final OnHttpRequestListener<HttpResultBean> listener) {
		// params is sent exactly as the caller built it; no fields are added or checked here.
		ApiRequest.getInstace().postJsonCall(context, "https://app.iotvendor.example/system/user/edit",
				params, new ApiRequest.OnResponeListener() {

					@Override
					public void onSuccess(int statusCode, String response) {
						try {
							// As with the avatar upload, 0 only means the reply parsed; check the
							// HttpResultBean for the server's result.
							listener.onResult(0, null, SystemBiz.getHttpResult(response));
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(-1, null);
						}
					}

					@Override
					public void onFailure(int statusCode, String err) {
						listener.onResult(-1, null, null);
					}
				});
	}

	/**
	 * 修改密码
	 * 
	 * @param context
	 * @param oldPassword
	 * @param newPassword
	 * @param listener
	 */
	public static void modifyPassword(final Context context, final String oldPassword,
			final String newPassword,
			final OnHttpRequestListener<HttpResultBean> listener) {
		JSONObject params = new JSONObject();
		try {
			// Both passwords go into the JSON body as given, with no hashing applied in this
			// method.
			params.put("oldPassword", oldPassword);
			params.put("newPassword", newPassword);
			ApiRequest.getInstace().postJsonCall(context,
					"https://app.iotvendor.example/system/user/updatePwd", params,
					new ApiRequest.OnResponeListener() {

						@Override
						public void onSuccess(int statusCode, String response) {
							try {
								// A rejected old password still arrives here with code 0, so the
								// outcome must be read from the HttpResultBean.
								listener.onResult(0, null, SystemBiz.getHttpResult(response));
							} catch (Exception e) {
								e.printStackTrace();
								onFailure(-1, null);
							}
						}

						@Override
						public void onFailure(int statusCode, String err) {
							listener.onResult(-1, null, null);
						}
					});
		} catch (Exception e) {
			// As in login, a failure while building the body is only printed, and the listener is
			// not called.
			e.printStackTrace();
		}
	}
}
