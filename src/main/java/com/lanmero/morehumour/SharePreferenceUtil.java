/*
 * Persists a boolean under "type" and an int under "ver" in a private preferences file named by
 * the caller, and writes each value at once with commit.
 */
package com.lanmero.morehumour;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {  
	private SharedPreferences sp;  
    private SharedPreferences.Editor editor;  
    public SharePreferenceUtil(Context context,String TABLE) {  
        sp = context.getSharedPreferences(TABLE, Context.MODE_PRIVATE);  
        editor = sp.edit();  
    }  
    public boolean getType() {  
        return sp.getBoolean("type", false);  
    }  
    public void setType(boolean type) {  
        editor.putBoolean("type", type);  
        editor.commit();  
    } 
    public int getVer() {  
    	// Returns -1 when no version was saved, so the first getTypeData call always downloads,
    	// because -1 is below any server version of zero or more.
    	return sp.getInt("ver", -1);  
    }
    public void setVer(int ver) {  
        editor.putInt("ver", ver);  
        editor.commit();  
    }    
}
