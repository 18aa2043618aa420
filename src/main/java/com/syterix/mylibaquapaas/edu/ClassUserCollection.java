package com.syterix.mylibaquapaas.edu;

import android.os.Handler;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.UserCollection;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the members of a user collection as ClassUser objects. setByJSONObject lets the parent
 * parse the collection, then rebuilds users from the parent's _users array. It keeps only accepted
 * members other than the owning user. Members already known by user_id are reused, with their STB
 * name and collection id and type refreshed. New members must load their class info synchronously
 * through classInfoGet with the stored domainName, or they are dropped. The add and delete helpers
 * run the inherited calls on AquaPaas.fixedThreadPool and post the results to a Handler.
 */
public class ClassUserCollection extends UserCollection{
	private static Logger Log = Logger.getLogger(ClassUserCollection.class);
	
	private String domainName = null;

	public final ArrayList<ClassUser> users = new ArrayList<ClassUser>();

	public ClassUserCollection(User _user, String _domainName) {
		super(_user);
		domainName = _domainName;
	}
	
	@Override
	public void setByJSONObject(JSONObject collectionJson) {
		super.setByJSONObject(collectionJson);
		try {
			if(_users != null && _users.length() > 0){
				// Keeps a snapshot of the old members so their objects, and the class info already
				// loaded into them, can be reused instead of fetched again.
				ArrayList<ClassUser> oldClassUsers = new ArrayList<ClassUser>();
				oldClassUsers.addAll(users);
				users.clear();
				for (int i = 0; i < _users.length(); i++) {
					JSONObject classUserJSONObject = _users.getJSONObject(i);
					// For example, an entry with the owner's user_id, or with status "pending", is
					// skipped. An entry with another user_id and status "accepted" is kept.
					if(classUserJSONObject.has("user_id") && !classUserJSONObject.isNull("user_id") && classUserJSONObject.getString("user_id").compareTo(mUser.user_id) != 0
							&& classUserJSONObject.has("status") && !classUserJSONObject.isNull("status") && classUserJSONObject.getString("status").compareTo("accepted") == 0){						
						ClassUser oneClassUser = null;
						for (int j = 0; j < oldClassUsers.size(); j++) {
							if(oldClassUsers.get(j).user_id != null && oldClassUsers.get(j).user_id.compareTo(classUserJSONObject.getString("user_id")) == 0){
								oneClassUser = oldClassUsers.get(j);
								if(classUserJSONObject.has(ClassUser.ATTR_CLASS_USER_STB_NAME) && !classUserJSONObject.isNull(ClassUser.ATTR_CLASS_USER_STB_NAME)){
									oneClassUser.STBName = classUserJSONObject.getString(ClassUser.ATTR_CLASS_USER_STB_NAME);
								}else{
									oneClassUser.STBName = null;
								}
								// The id and type come from the collection fields the parent has
								// just set. modifySTBName depends on them.
								oneClassUser.collectionID = id;
								oneClassUser.collectionType = type;
								break;
							}
						}
						if(oneClassUser == null){
							try {
								oneClassUser = new ClassUser(mUser.mAquaPaas,classUserJSONObject.getString("user_name"));
								oneClassUser.user_id = classUserJSONObject.getString("user_id");
								if(classUserJSONObject.has(ClassUser.ATTR_CLASS_USER_STB_NAME) && !classUserJSONObject.isNull(ClassUser.ATTR_CLASS_USER_STB_NAME)){
									oneClassUser.STBName = classUserJSONObject.getString(ClassUser.ATTR_CLASS_USER_STB_NAME);
								}else{
									oneClassUser.STBName = null;
								}
								oneClassUser.collectionID = id;
								oneClassUser.collectionType = type;
								// This is a blocking network call for each new member, made on the
								// caller's thread. A failed fetch drops that member.
								if(!oneClassUser.classInfoGet(domainName, false).isSuccess()){
									oneClassUser = null;
								}
							} catch (Exception e) {
								ConfigureLog4J.printStackTrace(e, Log);
								oneClassUser = null;
							}
						}
						if(oneClassUser != null){
							users.add(oneClassUser);
						}
					}
				}
				oldClassUsers.clear();
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	@Override
	public void clear(){
		super.clear();
		users.clear();
	}
	
	/**
	 * If either argument is null or empty, nothing is queued and wHandler gets no message.
	 */
	public void addUserToCollection(String name, String auth, final Handler wHandler) {
		if (name != null && name.length() > 0 && auth != null && auth.length() > 0) {
			JSONObject parameters = new JSONObject();
			try {
				parameters.put("targetUserName", name);
				parameters.put("targetUserAuthorization", auth);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			AquaPaas.fixedThreadPool.execute(new MyRunnable(parameters, wHandler) {
				@Override
				public void run() {
					JSONObject obj = (JSONObject) this.obj;
					// The values are read back from the parameters object. The inherited
					// five-argument call runs in blocking mode on the pool thread, with the name
					// and authorization in the first two positions.
					XHResult result = addUserToCollection(JSONUtils.getString(obj, "targetUserName"), JSONUtils.getString(obj, "targetUserAuthorization"), null, null, true);
					wHandler.sendMessage(result.toMessage());
				}
			});
		}
	}
	
	public void addUserToCollection(String userName, final Handler wHandler) {
		if (userName != null && userName.length() > 0) {
			AquaPaas.fixedThreadPool.execute(new MyRunnable(userName,wHandler) {
				@Override
				public void run() {
					String name = (String)this.obj;
					// Here the user name goes in the third position, and the name and
					// authorization slots are null.
					XHResult result = addUserToCollection(null, null, name, null, true);
					wHandler.sendMessage(result.toMessage());
				}				
			});
		}
	}
	
	/**
	 * Queues the inherited blocking delete only for a non-empty name. Its result is posted to
	 * wHandler.
	 */
	public void deleteUserFromCollection(String name, final Handler wHandler) {
		if (name != null && name.length() > 0) {
			AquaPaas.fixedThreadPool.execute(new MyRunnable(name, wHandler) {
				@Override
				public void run() {
					String name = (String)this.obj;
					XHResult result = deleteUserFromCollection(name, true);
					wHandler.sendMessage(result.toMessage());
				}
			});
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		users.clear();
		super.finalize();
	}	
}
