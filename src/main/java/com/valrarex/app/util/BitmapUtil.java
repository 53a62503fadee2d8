/*
 * Decodes image files into Bitmaps with RGB_565 as the preferred config, which stores two bytes
 * per pixel and no alpha channel.
 */
package com.valrarex.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtil {
	//decode图片的格式
	private final static BitmapFactory.Options getDecodeOptions(){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;	    
	    return opts;	    
	}
    /**
     * 将一个文件路径解码成Bitmap
     * 
     * @param path image file path
     * @return image
     */
    public static Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = getDecodeOptions();        
        // Returns null when the file can't be decoded.
        return BitmapFactory.decodeFile(path, options);
    }	

}
