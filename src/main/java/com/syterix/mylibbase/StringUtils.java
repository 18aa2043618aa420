package com.syterix.mylibbase;

import android.text.TextUtils;

public class StringUtils {
	
	/**
	 * 根据字符串对应关系，替换字符串
	 * @param src 要更换的字符串
	 * @param strCoupleArray 字符串对应关系
	 * @return 更换后的字符串
	 * example: String str="http://www.baidu.com/"
	 *          String[] array={"www,bbb"}
	 *          result="http://bbb.baidu.com/"
	 */
	public static String replaceAll(String src,String[] strCoupleArray){
		if(!TextUtils.isEmpty(src) && strCoupleArray != null && strCoupleArray.length > 0){
			String[] couple;
			for(String tmp : strCoupleArray){
				// Each entry is "from,to". Entries without exactly one comma are skipped.
				couple = tmp.split(",");
				if(couple.length != 2) continue;
				if(src.contains(couple[0])){
					// String.replace substitutes couple[0] with couple[1] literally.
					src = src.replace(couple[0], couple[1]);
				}
			}
		}
		return src;
	}
	
	
	/**
	 * 把一个Object[]用特定字符连接
	 * @param array 用于连接的数组
	 * @param separator 用于连接的字符
	 * @return 连接结果
	 */
	public static String join(Object[] array, String separator) {
		String ret = null;
		// Returns null for a null or empty array or an empty separator.
		if (array != null && array.length > 0 && !TextUtils.isEmpty(separator)) {
			ret = "";
			for(int i = 0, length = array.length; i < length; i++){
				ret += separator + array[i].toString();
			}
			if(ret.length() >= separator.length())
				ret = ret.substring(separator.length());
		}
		return ret;
	}

	
	/**
	 * 把一个String[]用特定字符连接
	 * @param array 用于连接的数组
	 * @param separator 用于连接的字符
	 * @return 连接结果
	 */
	public static String join(String[] array, String separator) {
		String ret = null;
		if (array != null && array.length > 0 && !TextUtils.isEmpty(separator)) {
			ret = "";
			for(int i = 0, length = array.length; i < length; i++){
				ret += separator + array[i];
			}
			if(ret.length() >= separator.length())
				ret = ret.substring(separator.length());
		}
		return ret;
	}
	
	/**
	 * 把url给encode化
	 * @param url url地址
	 * @return encode后的地址
	 */
	public static String urlEncode(String url){
		String ret = "";
		if(!TextUtils.isEmpty(url)){
			String host = "";
			// The scheme and "://" are kept unencoded.
			if(url.contains("://")){
				host = url.substring(0, url.indexOf("://")+3);
				url = url.substring(url.indexOf("://")+3);
			}
			// The query is kept as it is, so its '?', '=' and '/' are not encoded into a segment.
			String query = "";
			if(url.contains("?")){
				query = url.substring(url.indexOf("?"));
				url = url.substring(0, url.indexOf("?"));
			}
			String[] list;
			list = url.split("/", -1);
			if(list.length > 0){
				String[] hostArray = new String[list.length];
				for(int i = 0; i < list.length; i++){
					// The first segment, the host, is kept as is. Only later segments are encoded.
					if(i == 0){
						hostArray[i] = list[i];
					}else{
						hostArray[i] = UrlDeal.encodeURIComponent(list[i]);
					}
				}
				host += join(hostArray, "/");
			}
			ret = host + query;
		}
		// An empty or null url gives "", not null.
		return ret;
	}
}
