/*
 * Extends an aqua-type User with class profile fields, an STB name, the id and type of the user
 * collection it belongs to, and a list of bound STBs. classInfoGet fetches the profile for
 * user_name and copies any present keys into the fields. modifySTBName and getSTBList run on
 * AquaPaas.fixedThreadPool and report back by posting an XHResult message to the given Handler.
 * modifySTBName builds its request path from collectionType and collectionID, which
 * ClassUserCollection fills in. logout clears all the added state after the parent logout. Both
 * the background task and logout lock boundSTBList on itself.
 */
package com.syterix.mylibaquapaas.edu;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassUser extends User{
	 
	private static Logger Log = Logger.getLogger(ClassUser.class);

	/**
	 * These are the JSON keys for the profile and member entries. The STB name is read from and
	 * written to the "description" key.
	 */
	public static final String
	ATTR_CLASS_USER_NAME = "user_name",
	ATTR_CLASS_USER_GENDER = "user_gender",
	ATTR_CLASS_USER_ORGANIZATION = "user_organization",
	ATTR_CLASS_USER_CLASS = "user_class",
	ATTR_CLASS_USER_GRADE = "user_grade",
	ATTR_CLASS_USER_GRADE_CODE = "user_grade_code",
	ATTR_CLASS_USER_STB_NAME = "description";
	public String classUserName = null;
	public String classUserGender =  null;
	public String classUserOrganization = null;
	public String classUserClass = null;
	public String classUserGrade = null;
	public String classUserGradeCode  = null;
	/**
	 * A non-static inner class. name starts as the first admin's user name and is replaced by this
	 * user's description entry when one is found.
	 */
	public class STB{
		public String name =  null;
		public String user_name = null;
	}
	public String STBName = null;
	public String collectionID = null;
	public String collectionType = null;
	/**
	 * The list is final and only cleared or refilled. Those writes happen under synchronized on
	 * the list itself, so readers should lock it too.
	 */
	public final ArrayList<STB> boundSTBList = new ArrayList<STB>();
		
	/**
	 * This constructor sets the aqua type after super. The other two pass EUserType.aqua to super
	 * directly.
	 */
	public ClassUser(AquaPaas _aquaPaas){
		super(_aquaPaas);
		user_type = EUserType.aqua;
	}
	
	public ClassUser(AquaPaas _aquaPaas,String _userName) throws Exception{
		super(_aquaPaas,_userName,EUserType.aqua);
	}
	
	public ClassUser(AquaPaas _aquaPaas,String _userName,String _userID,String _token,long _tokenLife,String _refreshToken,String _projectID) throws Exception{
		super(_aquaPaas,_userName,EUserType.aqua,_userID,_token,_tokenLife,_refreshToken,_projectID);		
	}
	
	/**
	 * Throws on a null or empty name. It sets only the name and type, not any token or login
	 * state.
	 */
	public void setData(String user_name) throws Exception{
		if(TextUtils.isEmpty(user_name)){
			throw new Exception("Some parameters are wrong.");
		}
		this.user_name = user_name;
		user_type = EUserType.aqua;
	}
	
	/**
	 * Rejects any empty string and any token_life of zero or below. project_id is accepted but
	 * neither checked nor stored. The token time comes from TimeUtil.aquaCurrentTimeMillis, and
	 * the login flag is set last, after the token fields.
	 */
	public void setData(String user_name, String user_id, String access_token, long token_life, String refresh_token, String project_id) throws Exception{
		if(TextUtils.isEmpty(user_name) || TextUtils.isEmpty(user_id) || TextUtils.isEmpty(access_token) || TextUtils.isEmpty(refresh_token) || token_life <= 0){
			throw new Exception("Some parameters are wrong.");
		}
		this.user_name = user_name;
		user_type = EUserType.aqua;
		this.user_id = user_id;
		this.access_token = access_token;
		this.getTokenTime = TimeUtil.aquaCurrentTimeMillis();
		this.token_life = token_life;
		this.refresh_token = refresh_token;
		this.userIsLogin.set(true);
	}
	
	/**
	 * Each field is overwritten only when its key is present and non-null, so absent keys keep
	 * their previous values. If one getString throws, the fields after it are not updated.
	 */
	private void setClassUserByJSONObject(JSONObject classUserJson){
		if(classUserJson != null){
			try {
				if(classUserJson.has(ATTR_CLASS_USER_NAME) && !classUserJson.isNull(ATTR_CLASS_USER_NAME)){
					this.classUserName = classUserJson.getString(ATTR_CLASS_USER_NAME);
				}
				if(classUserJson.has(ATTR_CLASS_USER_GENDER) && !classUserJson.isNull(ATTR_CLASS_USER_GENDER)){
					this.classUserGender = classUserJson.getString(ATTR_CLASS_USER_GENDER);
				}
				if(classUserJson.has(ATTR_CLASS_USER_ORGANIZATION) && !classUserJson.isNull(ATTR_CLASS_USER_ORGANIZATION)){
					this.classUserOrganization = classUserJson.getString(ATTR_CLASS_USER_ORGANIZATION);
				}
				if(classUserJson.has(ATTR_CLASS_USER_CLASS) && !classUserJson.isNull(ATTR_CLASS_USER_CLASS)){
					this.classUserClass = classUserJson.getString(ATTR_CLASS_USER_CLASS);
				}
				if(classUserJson.has(ATTR_CLASS_USER_GRADE) && !classUserJson.isNull(ATTR_CLASS_USER_GRADE)){
					this.classUserGrade = classUserJson.getString(ATTR_CLASS_USER_GRADE);
				}
				if(classUserJson.has(ATTR_CLASS_USER_GRADE_CODE) && !classUserJson.isNull(ATTR_CLASS_USER_GRADE_CODE)){
					this.classUserGradeCode = classUserJson.getString(ATTR_CLASS_USER_GRADE_CODE);
				}	
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}	
	}
	
	/**
	 * Does not check login. The aqua_domain_name parameter is omitted when the domain is empty.
	 */
	public XHResult classInfoGet(String _domainName,boolean _isSynchronize){
		XHResult returnValue = new XHResult();
		JSONObject parameter = new JSONObject();
		try {
			if(!TextUtils.isEmpty(_domainName)){
				parameter.put("aqua_domain_name",_domainName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		xhr.xhrResponse _xhrResponse = getXhrResponse("GET", "/webpanel/classinfo/" + user_name, parameter, null,null, _isSynchronize);
		returnValue.setResponse(_xhrResponse);
		// Success requires a 200 response with a non-empty body that parses as a JSON object.
		// Otherwise the profile fields are untouched and isSuccess stays false.
		returnValue.setIsSuccess(false);
		if (_xhrResponse != null && _xhrResponse.code == 200) {
			if(!TextUtils.isEmpty(_xhrResponse.result)){
				try {					
					JSONObject classUserJson = new JSONObject(_xhrResponse.result);
					setClassUserByJSONObject(classUserJson);
					returnValue.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * Returns true as soon as the task is queued, not when the server accepts it. The server's
	 * answer arrives later as a message on wHandler.
	 */
	public boolean modifySTBName(String _STBName,final Handler wHandler){
		boolean returnValue = false;
		// A null or empty name, or a logged-out user, queues nothing, so no message is ever sent.
		if(getIsLogin() && _STBName != null && _STBName.length() > 0){			
			JSONObject changeStbNameJSONObject = new JSONObject();
			try {
				changeStbNameJSONObject.put(ATTR_CLASS_USER_STB_NAME, _STBName);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			AquaPaas.fixedThreadPool.execute(new MyRunnable(changeStbNameJSONObject, wHandler){
				@Override
				public void run() {
					JSONObject obj = (JSONObject) this.obj;
					// Runs on the pool thread with the blocking flag set to true.
					xhr.xhrResponse response = getXhrResponse("PUT","/usercoll/" + collectionType + "/" + collectionID + "/users",obj,null, null, true);
					XHResult result = new XHResult(response);
					// STBName is read back from the sent body and changes only after the server
					// reports success.
					if(result.isSuccess()){
						try {
							STBName = obj.getString(ATTR_CLASS_USER_STB_NAME);
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
					// wHandler is dereferenced on the pool thread, so it must be non-null.
					wHandler.sendMessage(result.toMessage());
				}				
			});
			returnValue = true;
		}				
		return returnValue;
	}
	
	/**
	 * Like modifySTBName, returns true only to say the task was queued. The refreshed list is
	 * ready once the Handler gets the message.
	 */
	public boolean getSTBList(final Handler wHandler){
		boolean returnValue = false;
		if(getIsLogin()){
			AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
				@Override
				public void run() {
					// The list is emptied before the request, so it stays empty on any failure and
					// while the fetch is running.
					synchronized (boundSTBList) {
						boundSTBList.clear();
					}
					XHResult result = new XHResult(false);
					try {
						final xhr.xhrResponse response = getXhrResponse("GET","/aquapaas/rest/usercoll/family",null,null, null, true);
						result.setResponse(response);
						if(response != null && response.code == 200){
							if(!TextUtils.isEmpty(response.result)){
								JSONArray collListJson = new JSONArray(response.result);
								if(collListJson.length() > 0){
									for (int i = 0; i < collListJson.length(); i++) {
										JSONObject collJson = collListJson.getJSONObject(i);
										if(collJson != null){
											STB newSTB = new STB();
											// The first entry of "admins" becomes both the STB's
											// user_name and its default name.
											if(collJson.has("admins") && !collJson.isNull("admins")){
												JSONArray adminsJson = collJson.getJSONArray("admins");
												if(adminsJson != null && adminsJson.length() > 0){
													newSTB.user_name = adminsJson.getString(0);
													newSTB.name = newSTB.user_name;
												}
											}
											// Scans the members for the entry whose user_name
											// equals this user's user_name, and takes its
											// description as the STB name. For example, with
											// admins ["a"] and a users entry {user_name: this
											// user, description: "Living"}, the result is name
											// "Living" and user_name "a".
											if(collJson.has("users") && !collJson.isNull("users")){
												JSONArray usersJson = collJson.getJSONArray("users");
												for (int j = 0; j < usersJson.length(); j++) {
													JSONObject userJson = usersJson.getJSONObject(j);
													if(userJson != null && userJson.has(ClassUser.ATTR_CLASS_USER_NAME) && !userJson.isNull(ClassUser.ATTR_CLASS_USER_NAME)
															&& userJson.has(ClassUser.ATTR_CLASS_USER_STB_NAME) && !userJson.isNull(ClassUser.ATTR_CLASS_USER_STB_NAME)
															&& userJson.getString(ClassUser.ATTR_CLASS_USER_NAME).equals(user_name)){
														newSTB.name = userJson.getString(ClassUser.ATTR_CLASS_USER_STB_NAME);
														break;
													}														
												}
											}
											// Entries without a non-empty admins array are
											// skipped, because user_name stays null.
											if(newSTB.name != null && newSTB.user_name != null){
												synchronized (boundSTBList) {
													boundSTBList.add(newSTB);
												}
											}
										}											
									}
								}
								// Any 200 response with a non-empty JSON array counts as success,
								// even if no entries are kept. A parse error part-way through
								// keeps the entries already added but leaves success false.
								result.setIsSuccess(true);
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
					wHandler.sendMessage(result.toMessage());
				}
			});
			returnValue = true;
		}
		return returnValue;
	}
	
	/**
	 * Clears only the added class fields and the STB list; the parent clears its own state first.
	 */
	@Override
	public void logout(){
		super.logout();
		classUserName = null;
		classUserGender =  null;
		classUserOrganization = null;
		classUserClass = null;
		classUserGrade = null;
		classUserGradeCode  = null;
		STBName = null;
		collectionID = null;
		collectionType = null;
		synchronized (boundSTBList) {
			boundSTBList.clear();
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		boundSTBList.clear();
		super.finalize();
	}
}
