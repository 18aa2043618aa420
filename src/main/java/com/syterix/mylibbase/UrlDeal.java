/*
 * Percent-encodes and decodes URL text. encodeURL splits a URL after "://" into host, path and
 * query. It copies the scheme and host unchanged and passes each path segment and each query value
 * through encodeURIComponent, keeping the separators "/", "?", "=" and "&". encodeURIComponent
 * keeps unreserved characters and writes every other code point as UTF-8 bytes in %XX form through
 * getHex. decodeURIComponent reverses this, turning '+' into a space and rebuilding multi-byte
 * UTF-8 sequences.
 */
package com.syterix.mylibbase;

import android.text.TextUtils;

import com.syterix.mylibprintlog.Logger;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlDeal {
	 private static Logger Log = Logger.getLogger(UrlDeal.class);
	  /**
	   * Characters that encodeURIComponent copies as they are; any other code point is
	   * percent-encoded.
	   */
	  public static final String ALLOWED_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.~";
	  
	  public static String encodeURL (String url) {
		    Log.info("encodeURL()input=" + url);
		    String _ret = "";
		    if (!TextUtils.isEmpty(url) && url.indexOf("://") > 0) {
		      // index marks where the unprocessed rest of url begins; each section below advances
		      // it past what it consumed.
		      int  index = url.indexOf("://") + 3;
		      _ret = url.substring(0, index);
		      String server = url.substring(index);
		      String path = "";
		      String params = "";
		      // server
		      if (!TextUtils.isEmpty(server)) {
		        if (server.contains("/")) {
		          index += server.indexOf("/") + 1;
		          server = server.substring(0, server.indexOf("/") + 1);
		        } else {
		          index += server.length();
		        }
		      }
		      if (!TextUtils.isEmpty(server)) {
		        Log.info("encodeURL()server=" + server);
		        _ret += server;
		      }
		      Log.info("encodeURL()ret1=" + _ret);
		      // path
		      path = url.substring(index);
		      if (!TextUtils.isEmpty(path)) {
		        if (path.contains("?")) {
		          // index is left on the '?' so params starts with it; the '?' is appended and
		          // stripped below.
		          index += path.indexOf("?");
		          if (path.indexOf("?") > 0) {
		            path = path.substring(0, path.indexOf("?"));
		          } else {
		            path = "";
		          }
		        } else {
		          index += path.length();
		        }
		      }
		      if (!TextUtils.isEmpty(path)) {
		        Log.info("encodeURL()path=" + path);
		        // Slashes are copied one at a time and each non-empty segment is encoded, so "b
		        // c/d" becomes "b%20c/d".
		        do {
		          if (path.indexOf("/") > 0) {
		            _ret += encodeURIComponent(path.substring(0, path.indexOf("/"))) + "/";
		            path = path.substring(path.indexOf("/") + 1);
		          } else if (path.indexOf("/") == 0) {
		            _ret += "/";
		            path = path.substring(1);
		          }
		          else{
		            _ret += encodeURIComponent(path);
		            path = "";
		          }
		        } while (!TextUtils.isEmpty(path));
		      }
		      Log.info("encodeURL()ret2=" + _ret);
		      // param
		      params = url.substring(index);
		      if (!TextUtils.isEmpty(params)) {
		        _ret += "?";
		        params = params.substring(1);
		      }
		      if (!TextUtils.isEmpty(params)) {
		        String name_value = "";
		        Log.info("encodeURL()param=" + params);
		        do {
		          if (params.contains("&")) {
		            // The pair keeps its trailing '&' so it can be appended again after the value
		            // is encoded.
		            name_value = params.substring(0, params.indexOf("&") + 1);
		            params = params.substring(params.indexOf("&") + 1);
		          } else {
		            name_value = params;
		            params = "";
		          }
		          if (!TextUtils.isEmpty(name_value) && name_value.contains("=")) {
		            // The name and '=' are copied unencoded and only the value is encoded; a pair
		            // with no '=' is encoded whole as a value.
		            _ret += name_value.substring(0, name_value.indexOf("=") + 1);
		            name_value = name_value.substring(name_value.indexOf("=") + 1);
		          }
		          if (!TextUtils.isEmpty(name_value) && name_value.endsWith("&")) {
		            _ret += encodeURIComponent(name_value.substring(0, name_value.indexOf("&"))) + "&";
		          } else if (!TextUtils.isEmpty(name_value)) {
		            _ret += encodeURIComponent(name_value);
		          }
		        } while (!TextUtils.isEmpty(params));
		      }
		      Log.info("encodeURL()ret3=" + _ret);
		    }
		    Log.info("encodeURL()return " + _ret);
		    return _ret;
	  }

	  
	  public static String encodeURIComponent( String text ) {
		    String ret = text;
		    if( TextUtils.isEmpty(text) ) {
		      return ret;
		    }
		    // already percent-encoded text is returned unchanged
		    Pattern pattern = Pattern.compile("%[A-Fa-f0-9]{2}");
		    Matcher matcher = pattern.matcher(text);
		    // A single %XX anywhere leaves the whole text untouched, so "a b%20" is returned as
		    // is.
		    if (matcher.find()){
		      return ret;
		    }
		    
		    try {
		      int textLength = text.length();
		      StringBuilder sbResult = new StringBuilder(textLength * 3);
		      for( int i = 0, index = 0; i < textLength; i++ ) {
		        // Stepping by code point keeps a surrogate pair together, so it becomes one
		        // four-byte UTF-8 sequence, and i skips the second char.
		        int cp = text.codePointAt(i);
		        String character = text.substring( i, i + Character.charCount(cp) );
		        i += Character.charCount(cp) - 1;
		        index = ALLOWED_CHARS.indexOf(character);
		        
		        if(index == -1) {
		          // For example "é" has UTF-8 bytes C3 A9 and is written as "%C3%A9".
		          sbResult.append(getHex(character.getBytes("utf-8")));
		        }else{
		          sbResult.append(character);
		        }
		      }
		  
		      ret = sbResult.toString();
		  
		    } 
		    catch ( UnsupportedEncodingException e ) {
		      e.printStackTrace();
		    }

		    return (ret);
		  }
		  
		  private static String getHex(byte[] buf)
		  {
		        StringBuilder o = new StringBuilder(buf.length * 3);
		        for (int i = 0; i < buf.length; i++) {
		    // Masking turns the signed byte into 0..255, and values below 0x10 get a leading zero,
		    // so 10 becomes "%0A".
		    int n = buf[i] & 0xff;
		            o.append("%");
		            if (n < 0x10) {
		              o.append("0");
		            }
		            o.append(Long.toString(n, 16).toUpperCase());
		        }
		        return o.toString();
		  }
		  
		  public static String decodeURIComponent( String text ) {
			    if( TextUtils.isEmpty(text) ) {
			      return text;
			    }
			    
				int n,b,i;
				i = n = b = 0;
				int ul = text.length();
				StringBuffer sbResult = new StringBuffer();
				while (i < ul) {
					char c = text.charAt(i);
					switch (c) {
					case '%':
						// The two characters after '%' are read as hex digits; a '%' within two
						// characters of the end throws StringIndexOutOfBoundsException.
						c = text.charAt(++i);
						// Letters map through lowercase plus 10 minus 'a', masked to four bits, so
						// 'C' gives 12.
						int dn = Character.isDigit(c) ? c - '0' : (Character.toLowerCase(c)+10-'a')&0xf;
						c = text.charAt(++i);
						int en = Character.isDigit(c) ? c - '0' : (Character.toLowerCase(c)+10-'a')&0xf;
						c = (char) ((dn<<4)|(en&0xf));
						break;
					case '+':
						c = ' ';
						break;
					default:
						// Raw characters above 0x7F are appended directly and skip the byte
						// assembly below.
						if (c > 0x7f) {
							sbResult.append(c);
							i++;
							continue;
						}
						break;
					}
					
					// assemble UTF-8 multi-byte sequences
					if( (c & 0xc0) == 0x80 ) {
						// Each continuation byte adds six bits, and when n reaches zero the code
						// point is emitted; for %C3%A9, C3 sets b=3 and n=1, then A9 gives b=0xE9,
						// which is 'é'.
						b = ((b<<6)|(c&0x3f));
						if(--n==0){
							if (Character.isValidCodePoint(b)) {
								sbResult.appendCodePoint(b);
							} else {
								sbResult.append((char) b);
							}
						}
					}
					else if( (c & 0x80) == 0 ) {
						// A plain ASCII byte is appended directly as one character.
						sbResult.append((char) c);
					}
					else if( (c & 0xe0) == 0xc0 ) {
						// A lead byte sets the payload bits and how many continuation bytes
						// follow.
						b = c & 0x1f;
						n = 1;
					}
					else if( (c & 0xf0) == 0xe0 ) {
						b = c & 0x0f;
						n = 2;
					}
					else if( (c & 0xf8) == 0xf0 ) {
						b = c & 0x07;
						n = 3;
					}
					else if( (c & 0xfc) == 0xf8 ) {
						b = c & 0x03;
						n = 4;
					}
					else {
						b = c & 0x01;
						n = 5;
					}
					i++;
				}
				return (sbResult.toString());
		  }
}
