package com.ali.painting.service.aidl;

interface IBitmapHelperListener {
    void onFinishScaleBitmap(String filePath);
}
