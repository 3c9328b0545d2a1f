/*
 * Stores an UploadText in a Bundle under the key "UPLOAD_TEXT" and reads it back, so the sender
 * and the receiver use the same key.
 */
package com.dallemex.citymanager.helper;

import android.content.Intent;
import android.os.Bundle;

import com.dallemex.citymanager.entity.UploadText;

/**
 * 操作Bundle的辅助类
 */

public class BundleHelper {

    public static Bundle create(UploadText text) {
        Bundle b = new Bundle();
        b.putParcelable("UPLOAD_TEXT", text);
        return b;
    }

    public static Bundle create(Intent intent) {
        // The cast lets the Intent extra pick the UploadText overload; if the Intent has no such
        // extra, the Bundle holds null under the key.
        return create((UploadText) intent.getParcelableExtra("UPLOAD_TEXT"));
    }

    public static UploadText extract(Bundle bundle) {
        return bundle.getParcelable("UPLOAD_TEXT");
    }
}
