package com.ali.painting.service.aidl;

import com.ali.painting.service.aidl.IBitmapHelperListener;

interface IBitmapHelper {
    void scaleBitmap(String filePath, int width, int height, IBitmapHelperListener listener);
    void downLoadImage(String imageUrl, int width, int height, IBitmapHelperListener listener);
}
