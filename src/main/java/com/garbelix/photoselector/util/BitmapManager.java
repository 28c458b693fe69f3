/*
 * Keeps a process-wide memory cache of decoded thumbnails, keyed by media type and id, and copies
 * images to files as JPEG. Bitmaps are held through soft references, so the garbage collector may
 * clear any entry, and load then reports a miss. cache, load and release are synchronized on the
 * class and share sBitmapCache. release recycles every bitmap still alive, so any view showing one
 * must stop using it first. Each method swallows its own exceptions and falls back to doing
 * nothing or returning null.
 */
package com.garbelix.photoselector.util;

import android.graphics.Bitmap;
import android.net.Uri;

import com.garbelix.photoselector.model.PhotoModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BitmapManager{

    /**
     * The key is type, an underscore, then id. A model of type "video" with id 42 maps to
     * "video_42", so an image and a video with the same id get separate entries.
     */
    public static Map<String, SoftReference<Bitmap>> sBitmapCache = new HashMap<>();

    /**
     * A second call with the same key replaces the earlier reference without recycling the old
     * bitmap.
     */
    public synchronized static void cache(PhotoModel model, Bitmap bm){
        try{
            sBitmapCache.put(model.getType()+"_"+model.getId(), new SoftReference<>(bm));
        }catch (Exception e){
        }
    }

    public synchronized static Bitmap load(PhotoModel model){
        try{
            // A missing key and an entry whose bitmap was already cleared both return null, so
            // callers treat null as a reason to decode again.
            if(!sBitmapCache.containsKey(model.getType()+"_"+model.getId())){
                return null;
            }
            SoftReference<Bitmap> bmRef = sBitmapCache.get(model.getType()+"_"+model.getId());
            if(bmRef != null) {
                return bmRef.get();
            }
        }catch (Exception e){
        }
        return null;
    }

    public synchronized static void release(){
        try{
            Iterator<SoftReference<Bitmap>> it = sBitmapCache.values().iterator();
            while (it.hasNext()){
                SoftReference<Bitmap> bmRef = it.next();
                if(bmRef == null){
                    it.remove();
                    continue;
                }
                Bitmap bm = bmRef.get();
                if(bm == null){
                    it.remove();
                    continue;
                }
                // Recycling frees the pixel memory at once, and a recycled bitmap can no longer be
                // drawn. Entries whose reference was already cleared are simply dropped above.
                if(!bm.isRecycled()) bm.recycle();
                it.remove();
            }
        }catch (Exception e){
        }
    }


    /**
     *  Get File from Uri
     *
     * */
    public static File copyFileByImageId(Uri imageUri, String path, String name){
        String imageUriStr = imageUri.toString();
        File f = null;
        FileOutputStream fos = null;
        try{
            // loadImageSync blocks the calling thread until the loader has decoded the image. A
            // null result means it could not be loaded, and no file is created.
            Bitmap bm = ImageLoader.getInstance().loadImageSync(imageUriStr);
            if(bm == null){
                return null;
            }
            f = new File(path, name);
            fos = new FileOutputStream(f);
            // Quality 100 keeps as much detail as JPEG allows. A false result from compress is
            // turned into an IOException so it takes the same path as a write error.
            if (!bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException("the image was not written");
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing usable was written.
            f = null;
        }finally {
            if(fos != null) try {
                fos.close();
            } catch (IOException e) {}
        }
        
        return f; 
    }

    /**
     *  Get File from Uri
     *
     * */
    public static File copyFileByImageUri(String imageUri, String path, String name){
        File f = null;
        FileOutputStream fos = null;
        try{
            // Works like copyFileByImageId, but takes the URI already as a string.
            Bitmap bm = ImageLoader.getInstance().loadImageSync(imageUri);
            if(bm == null){
                return null;
            }
            f = new File(path, name);
            fos = new FileOutputStream(f);
            if (!bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException("the image was not written");
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing usable was written.
            f = null;
        }finally {
            if(fos != null) try {
                fos.close();
            } catch (IOException e) {}
        }
        return f;
    }
}
