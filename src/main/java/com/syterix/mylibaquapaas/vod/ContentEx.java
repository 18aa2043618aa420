/*
 * Holds one content record as a Payload. Public fields cover its identity, encoding, lifecycle and
 * upload state, plus nested Reference and Metadata records. The url stays private and is read only
 * through getUrl, which can apply substitution tokens to it.
 */
package com.syterix.mylibaquapaas.vod;

import com.syterix.mylibbase.Payload;
import com.syterix.mylibbase.StringUtils;

public class ContentEx extends Payload {
    
    public String id;
    
    public String name;
    
    public String usage;
    
    public String state;
    
    private String url;
    
    public String provider_id;
    
    public String provider_asset_id;
    
    public String Resolution;
    
    public String Bit_Rate;
    
    public String Movie_Sequence;
    
    public int ref_count;
    
    public boolean available;
    
    public String create_time;
    
    public String deactive_time;
    
    public String deletetime;
    
    public String ext_id;
    
    public String provider;
    
    public String source_url;
    
    public String last_upload_fail_info;
    
    public String create_user_id;
    
    public String task_id;
    
    public double file_size;
    
    public int upload_progress;
    
    public Reference[] reference_list;
    
    public Metadata metadata;
    
    /**
     * Reference and Metadata are non-static inner classes, so each instance needs an enclosing
     * ContentEx.
     */
    public class Reference {
        
        public String object_id;
        
        public String object_type;
        
        public String callback_url;
    }
    
    public class Metadata {
        
        public String Bit_Rate;
        
        public String Resolution;
        
        public String VideoType;
        
        public String quality_ids;
        
        public String TitleAssetID;
        
        public String TitleProviderID;
    }
    
    /**
     * A null or empty tokens array returns the stored url unchanged. Otherwise the url and tokens
     * are handed to StringUtils.replaceAll and its result is returned.
     */
    public String getUrl(String[] tokens) {
        if ((tokens != null) && (tokens.length > 0)) {
            return StringUtils.replaceAll(url, tokens);
        } else {
            return url;
        }
    }
}
