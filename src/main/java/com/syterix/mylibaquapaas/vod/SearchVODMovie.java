/*
 * Runs a content search through SearchContent and keeps only the entries of type asset or bundle,
 * as Asset and Bundle objects; search fills the list and getList copies it out, both under the
 * list's lock.
 */
package com.syterix.mylibaquapaas.vod;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.search.SearchContent;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchVODMovie extends SearchContent {
	private static final Logger Log = Logger.getLogger(SearchVODMovie.class);
	protected final ArrayList<VODMovie> vodMovies = new ArrayList<VODMovie>();

	public SearchVODMovie(User user) {
		super(user);
	}

	public XHResult search(boolean overTimeReLogin) {
		// Offset 0 is passed to the inherited paging call; the returned entries are then read from
		// the inherited _list.
		XHResult result = super.getList(0, overTimeReLogin);
		synchronized (vodMovies) {
			// Cleared even when the request fails, so a failed search leaves no stale movies;
			// entries of any other type are dropped.
			vodMovies.clear();
			if (result.isSuccess() && _list != null && _list.length() > 0) {
				JSONObject jo;
				for (int i = 0; i < _list.length(); i++) {
					if (!_list.isNull(i)) {
						jo = JSONUtils.getJSONObject(_list, i);
						String doc_type = JSONUtils.getString(jo, "doc_type");
						if (!TextUtils.isEmpty(doc_type) && doc_type.equals("asset")) {
							Asset a = new Asset(mUser, jo);
							vodMovies.add(a);
						} else if (!TextUtils.isEmpty(doc_type) && doc_type.equals("bundle")) {
							Bundle b = new Bundle(mUser, jo);
							vodMovies.add(b);
						}
					}
				}
			}
		}
		return result;
	}

	public ArrayList<VODMovie> getList(ArrayList<VODMovie> list) {
		if (list == null) {
			list = new ArrayList<VODMovie>();
		} else {
			list.clear();
		}
		synchronized (vodMovies) {
			list.addAll(vodMovies);
		}
		return list;
	}

	@Override
	protected void finalize() throws Throwable {
		vodMovies.clear();
		super.finalize();
	}
}
