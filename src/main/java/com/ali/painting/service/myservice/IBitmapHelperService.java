/*
 * Bound Android service that exposes two bitmap jobs through an AIDL stub; both jobs report
 * through IBitmapHelperListener.onFinishScaleBitmap with a file path or null. scaleBitmap runs
 * synchronously on the calling thread. It decodes a local image subsampled toward the screen size,
 * scales it to fit the screen and rewrites the same file as JPEG through a temporary sibling.
 * downLoadImage checks its arguments and hands the work to a new DownLoadTask thread. That thread
 * reads a cached copy under the fileface directory, downloads the image when the cache gives no
 * usable bitmap, fits it to the screen and rewrites the cache as PNG.
 */
package com.ali.painting.service.myservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.ali.painting.HuabaApplication;
import com.ali.painting.mode.AsyncImageLoader;
import com.ali.painting.mode.BitmapCache;
import com.ali.painting.service.aidl.IBitmapHelper;
import com.ali.painting.service.aidl.IBitmapHelperListener;
import com.ali.painting.utils.PGUtil;
import com.waterfall.android.bitmapfun.util.ImageFetcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

public class IBitmapHelperService extends Service{
    
    public static final String ACTION = "com.haowan.lab.BITMAP";
    public IBitmapHelperService() {
    }

    /**
     * Passes START_STICKY in the flags argument to the base implementation and returns whatever
     * that implementation returns.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("TrafficService", "startCommand");
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each bind builds a new stub, but the stub keeps no fields, so all instances behave alike and
     * every call brings its own listener.
     */
    @Override
    public IBinder onBind(Intent intent) {
        IBinder mBinder = new IBitmapHelperServiceImpl();

        return  mBinder;
    }

    /**
     * Every method answers through the listener it is given rather than through a return value.
     */
    private class IBitmapHelperServiceImpl extends IBitmapHelper.Stub {

        public IBitmapHelperServiceImpl() {

        }

        @Override
        public void scaleBitmap ( String filePath, int width, int height,
                IBitmapHelperListener listener ) throws RemoteException {
            // A missing file ends the call at once with a null result, before any decoding.
            File file = new File( filePath );
            if ( !file.exists() ) {
                listener.onFinishScaleBitmap ( null );
                return;
            }
            Bitmap b = null;
            Bitmap resizeBitmap = null;
            boolean flag = false;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the image size, so that inSampleSize can be chosen
                // against the screen size before any pixels are allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile ( filePath, options );
                options.inSampleSize = ImageFetcher.calculateInSampleSize ( options,
                        HuabaApplication.getmScreenWidth(),
                        HuabaApplication.getmScreenHeight() );
                options.inJustDecodeBounds = false;
                // The second pass decodes through the file descriptor, and the stream is closed in
                // finally even when decoding throws.
                FileInputStream fs = new FileInputStream ( filePath );
                try {
                    b = BitmapFactory.decodeFileDescriptor ( fs.getFD(), null, options );
                } finally {
                    if (fs!=null)
                    	fs.close();
                }
                if ( b == null || b.isRecycled() ) {
                    listener.onFinishScaleBitmap ( null );
                    return;
                }
                // The image is rescaled only when both decoded dimensions differ from the
                // screen's; if either one matches, the file is left untouched and its own path is
                // reported.
                if ( b.getWidth() != HuabaApplication.getmScreenWidth()
                        && b.getHeight() != HuabaApplication.getmScreenHeight() ) {
                    int wx = b.getWidth();
                    int hy = b.getHeight();
                    float scaelEx = ( float ) HuabaApplication.getmScreenWidth() / wx;
                    float scaleEy = ( float ) HuabaApplication.getmScreenHeight() / hy;
                    // The smaller ratio fits the image inside the screen and keeps its aspect: a
                    // 1600x1200 decode on a 1080x1920 screen gives ratios 0.675 and 1.6, so the
                    // scale is 0.675 and the result is 1080x810.
                    float scale = scaelEx > scaleEy ? scaleEy : scaelEx;
                    Matrix matrix = new Matrix();
                    matrix.postScale ( scale, scale );
                    Bitmap b2 = Bitmap.createBitmap ( b, 0, 0, wx, hy, matrix, true );
                    resizeBitmap = b2;
                    // flag tells the finally block that a resized bitmap exists and must be
                    // written; it is set only after createBitmap succeeds, so an exception or
                    // OutOfMemoryError before this point leaves the catch blocks to notify the
                    // listener.
                    flag = true;
                } else {//其他情况不处理，直接返回原路径
                    b.recycle();
                    b = null;
                    listener.onFinishScaleBitmap ( filePath );
                    return;
                }
            } catch ( Exception e ) {
                e.printStackTrace();
                listener.onFinishScaleBitmap ( null );
            } catch ( OutOfMemoryError e ) {
                listener.onFinishScaleBitmap ( null );
            } finally {
                // Comparing with b guards against createBitmap handing back the source bitmap
                // itself, which is recycled separately below.
                if ( flag && resizeBitmap != b ) {
                    Log.i ( "yantao", "resize bitamp ===>" + resizeBitmap.getWidth() + " height-->"
                            + resizeBitmap.getHeight() );
                    File desFilePath = new File ( filePath );
                    // Writing to a .tmp sibling and renaming it over the original means a failed
                    // compress never leaves a truncated file at filePath; the tmp file is deleted
                    // whenever the rename did not happen.
                    File tmpFile = new File ( filePath + ".tmp" );
                    FileOutputStream out = null;
                    boolean saved = false;
                    try {
                        out = new FileOutputStream ( tmpFile );
                        boolean compressed = resizeBitmap.compress ( Bitmap.CompressFormat.JPEG, 90, out );
                        out.flush();
                        out.close();
                        if ( compressed ) {
                            if ( desFilePath.exists() ) {
                                desFilePath.delete();
                            }
                            saved = tmpFile.renameTo ( desFilePath );
                        }
                    } catch ( FileNotFoundException e ) {
                        e.printStackTrace();
                    } catch ( IOException e ) {
                        e.printStackTrace();
                    } finally{
                        if ( out != null ) {
                            try {
                                out.close();
                            } catch ( IOException e ) {
                                e.printStackTrace();
                            }
                        }
                        if ( !saved ) {
                            tmpFile.delete();
                        }
                        try {
                            // Reports filePath, which now holds the JPEG at quality 90, on
                            // success, or null if compress, the stream or the rename failed; a
                            // RemoteException from the listener is only logged.
                            listener.onFinishScaleBitmap ( saved ? filePath : null );
                        } catch ( RemoteException e ) {
                            e.printStackTrace();
                        }
                    }
                    // The resized bitmap is recycled only after the file is written and the
                    // listener has been told.
                    resizeBitmap.recycle();
                }
                // Releases the decoded source on every path that still holds it; the early returns
                // above have either recycled it already or never decoded it.
                if ( b != null && !b.isRecycled() ) {
                    b.recycle();
                    b = null;
                    System.gc();
                }
            }
        }

        @Override
        public void downLoadImage ( String imageUrl, int width, int height,
                IBitmapHelperListener listener ) throws RemoteException {
            // An empty URL, or a zero width or height, fails at once on the calling thread;
            // otherwise the callback arrives later from the worker thread.
            if ( TextUtils.isEmpty ( imageUrl ) || width*height==0 ) {
                listener.onFinishScaleBitmap ( null );
                return;
            }
            new DownLoadTask(imageUrl,width,height,listener).start();
        }

        /**
         * One thread runs per request; the fields are set at construction and only read in run.
         */
        private class DownLoadTask extends Thread{
            private String imageUrl;
            private int width;
            private int height;
            private IBitmapHelperListener listener = null;

            public DownLoadTask ( String imageUrl, int expectWidth, int expectHeight,
                    IBitmapHelperListener listener ) {
                this.imageUrl = imageUrl;
                this.width = expectWidth;
                this.height = expectHeight;
                this.listener = listener;
            }

            @Override
            public void run () {
                // The cache is read first, and only when it yields no usable bitmap is the image
                // downloaded and the decode tried once more.
                Bitmap b = getBitmapFromNative(imageUrl, width, height);
                if(b==null||b.isRecycled()){
                    saveNetFileToNative(imageUrl);
                    b = getBitmapFromNative(imageUrl, width, height);
                }
                if(b!=null&&!b.isRecycled()){
                    // The fitted bitmap overwrites the cache file as lossless PNG, so the reported
                    // path is the cache file itself; the old file is deleted first, so a failed
                    // write leaves no cached copy.
                    File desFilePath = new File ( getBitmapFilePath ( imageUrl ) );
                    if ( desFilePath.exists() ) {
                        desFilePath.delete();
                    }
                    FileOutputStream out = null;
                    boolean saved = false;
                    try {
                        out = new FileOutputStream ( desFilePath );
                        boolean compressed = b.compress ( Bitmap.CompressFormat.PNG, 100, out );
                        out.flush();
                        out.close();
                        saved = compressed;
                    } catch ( FileNotFoundException e ) {
                        e.printStackTrace();
                    } catch ( IOException e ) {
                        e.printStackTrace();
                    } finally {
                        if ( out != null ) {
                            try {
                                out.close();
                            } catch ( IOException e ) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try{
                        // Any exception from the callback is only logged, so the bitmap is still
                        // cleared below.
                        listener.onFinishScaleBitmap ( saved ? desFilePath.toString() : null );
                    }catch(Exception e){
                        e.printStackTrace(); 
                    } 
                    PGUtil.clearBmp(b);
                    System.gc();
                }else{
                    try {
                        // Neither the cache nor the download produced a bitmap, so the caller gets
                        // null.
                        listener.onFinishScaleBitmap ( null );
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
            }
            
            /**
             * Returns null when no cache file exists, when the file cannot be decoded, or when
             * decoding throws; after an error the returned object may already be cleared, which is
             * why run checks isRecycled.
             */
            public Bitmap getBitmapFromNative ( String imageURL, int expectWidth, int expectHeight ) {

                Bitmap result = null;
                String tempPath = new StringBuilder ( getBitmapFilePath ( imageURL ) ).toString();
                File myCaptureFile = new File ( tempPath );
                if (myCaptureFile.exists()) {
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    op.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile ( tempPath, op );
                    // outHeight stays -1 when the bounds pass cannot read the file, as with the
                    // empty file left by a failed download; deleting that file lets the next
                    // request fetch the image again.
                    if ( op.outHeight == -1 ) {
                        myCaptureFile.delete();
                    } else {
                        int orgHeight = op.outHeight;
                        int orgWidght = op.outWidth;
                        // The scale comes from the original dimensions, so the final size fits the
                        // screen whatever sample size is used.
                        float scaleX = ( HuabaApplication.getmScreenWidth() * 1.0f / orgWidght );
                        float scaleY = ( HuabaApplication.getmScreenHeight() * 1.0f / orgHeight );
                        float scale = scaleX > scaleY ? scaleY : scaleX;
                        // The integer division runs before Math.ceil, so each factor is the
                        // whole-number ratio: a 4000x3000 image on a 1080x1920 screen gives sc_x 3
                        // and sc_y 1, so inSampleSize 3, and the result is then scaled to 1080x810
                        // (0.27 of each side).
                        int sc_y = ( int ) Math
                                .ceil ( op.outHeight / HuabaApplication.getmScreenHeight() );
                        int sc_x = ( int ) Math.ceil ( op.outWidth / HuabaApplication.getmScreenWidth() );
                        if ( sc_y > 1 || sc_x > 1 ) {
                            if ( sc_y > sc_x ) {
                                op.inSampleSize = sc_y;
                            } else {
                                op.inSampleSize = sc_x;
                            }
                        }
                        op.inJustDecodeBounds = false;
                        op.inDither = false;
                        op.inPurgeable = true;
                        op.inInputShareable = true;

                        FileInputStream fs = null;
                        try {
                            result = BitmapFactory.decodeFile ( myCaptureFile.toString(), op );
                            if ( result != null && !result.isRecycled() ) {
                                // The bitmap from PGUtil.scaleBitmap replaces the decoded one only
                                // when it is a different non-null object, and the decoded one is
                                // then recycled, so only one bitmap stays in memory.
                                Bitmap b = PGUtil.scaleBitmap ( result, ( int ) ( orgWidght * scale ),
                                        ( int ) ( orgHeight * scale ) );
                                if ( b != null && b != result ) {
                                    result.recycle ();
                                    result = null;
                                    result = b;
                                }
                            }
                        } catch ( OutOfMemoryError e ) {
                            e.printStackTrace();
                            PGUtil.clearBmp(result);
                        } catch ( Exception e ) {
                            e.printStackTrace();
                            PGUtil.clearBmp(result);
                        } finally {
                            try {
                                if ( fs != null ) {
                                    fs.close();
                                }
                            } catch ( IOException e ) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return result;
            }
            /**
             * 根据imageURL将网络上的图片保存本地。
             * 
             * @param imageURL
             *            需要的图片地址
             */
            public void saveNetFileToNative ( String imageURL ) {
                AsyncImageLoader.HttpUtil httpUtil =  new AsyncImageLoader.HttpUtil();
                InputStream is = null;
                FileOutputStream fos = null;
                Bitmap bitmap = null;

                // The cache file is first created empty; if that fails, the fileface directory is
                // created, and the file then appears when the output stream opens below.
                File bitmapFile = new File ( getBitmapFilePath ( imageURL ) );
                if ( !bitmapFile.exists() ) {
                    try {
                        bitmapFile.createNewFile();
                    } catch ( IOException e ) {
                        String mPath = new StringBuilder ( String.valueOf ( BitmapCache.getInstance().getSdPath() ) )
                                .append ( "/huaba/common/fileface/" ).toString();
                        File dirs = new File ( mPath );
                        if ( !dirs.exists() ) {
                            dirs.mkdirs();
                        }
                        e.printStackTrace();

                    }
                }
                try {
                    is = httpUtil.getStreamFromUrl ( imageURL );
                    bitmap = BitmapFactory.decodeStream ( is );
                    // Opening the stream truncates the file, so when decodeStream returns null the
                    // file stays empty and getBitmapFromNative later deletes it; the image is
                    // stored re-encoded as PNG, not as the downloaded bytes.
                    fos = new FileOutputStream ( bitmapFile );
                    if ( bitmap != null )
                        bitmap.compress ( Bitmap.CompressFormat.PNG, 100, fos );

                } catch ( MalformedURLException e ) {
                    e.printStackTrace();
                } catch ( IOException e ) {
                    e.printStackTrace();
                } finally {
                    // The downloaded bitmap only carries the bytes to disk, so it is recycled here
                    // and run decodes the file again.
                    if ( bitmap != null && !bitmap.isRecycled() )
                        bitmap.recycle();
                    try {
                        if ( is != null )
                            is.close();
                    } catch ( IOException e ) {
                        e.printStackTrace();

                    }
                    try {
                        if ( fos != null )
                            fos.close();
                    } catch ( IOException e ) {
                        e.printStackTrace();
                    }
                }
            }
            
            /**
             * Maps a URL to its cache path: the text after the last slash, without a lower-case
             * .png or .jpg suffix, under the SD path plus /huaba/common/fileface/, so
             * img/face12.png becomes <sd>/huaba/common/fileface/face12. URLs that share a last
             * segment share one file, and the directory is created on demand.
             */
            public String getBitmapFilePath ( String imageURL ) {
                String bitmapName;
                if ( imageURL.contains ( "/" ) )
                    bitmapName = imageURL.substring ( imageURL.lastIndexOf ( "/" ) + 1 );
                else
                    bitmapName = imageURL;
                bitmapName = dismissPrefix ( bitmapName );
                String mPath = new StringBuilder ( String.valueOf ( BitmapCache.getInstance().getSdPath() ) )
                        .append ( "/huaba/common/fileface/" ).toString();
                File dirs = new File ( mPath );
                if ( !dirs.exists() ) {
                    dirs.mkdirs();
                }
                String tempPath = new StringBuilder ( mPath ).append ( bitmapName ).toString();
                return tempPath;
            }
            
            /**
             * Drops exactly four trailing characters only for .png or .jpg; .jpeg and upper-case
             * suffixes are kept.
             */
            private String  dismissPrefix(String string){
                if(string.endsWith(".png")||string.endsWith(".jpg")){
                    string =string.substring(0, string.length()-4);
                }
                return string;
            }

        }
    }
}
