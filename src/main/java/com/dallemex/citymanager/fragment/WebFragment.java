/*
 * Hosts a WebView that loads the URL passed in the arguments, appending a keepersn query parameter
 * by default. JavaScript is enabled, and an AndroidtoJs bridge is exposed to the page as "jscall".
 * File requests from the page open either a photo bottom sheet or a system picker. Their results
 * come back through onActivityResult and are handed to whichever ValueCallback is pending.
 * Geolocation is granted only to the page's own origin, and the GetGps methods open map screens
 * through the inherited jump2Map.
 */
package com.dallemex.citymanager.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dallemex.citymanager.R;
import com.dallemex.citymanager.dialog.PhotoBottomSheetFragment;
import com.dallemex.citymanager.util.AndroidtoJs;
import com.dallemex.citymanager.util.FileUtil;
import com.dallemex.citymanager.util.GetGps;
import com.dallemex.citymanager.util.PointUtil;

import java.io.File;

public class WebFragment extends ParentFragment implements GetGps {
    /**
     * Request codes that let onActivityResult tell a camera capture from an image pick or a
     * general file pick.
     */
    private static final int TAKE_PHOTO = 1;
    private static final int FROM_PICTURE = 2;
    private static final int FROM_FILE = 3;
    /**
     * Pending callback from onShowFileChooser; mUploadMessage below is the single-Uri form from
     * openFileChooser. Each is answered at most once and then cleared.
     */
    private ValueCallback<Uri[]> uploadMessage;
    private ValueCallback<Uri> mUploadMessage;
    private WebView mWebView;
    private RelativeLayout mLoadView;
    private String mUrl;
    /**
     * Name of the camera output file, kept so onActivityResult can find the same file after the
     * capture.
     */
    private String mImageName;
    private AndroidtoJs mJsHook;
    private boolean mKeepersn;
    private PhotoBottomSheetFragment mFragment;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be present and hold "url"; "keepersn" defaults to true when it is
        // absent.
        mUrl = getArguments().getString("url");
        mKeepersn = getArguments().getBoolean("keepersn",true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view,container,false);
        mWebView = view.findViewById(R.id.web_view);

        // The loading overlay, shown from onPageStarted to onPageFinished.
        mLoadView = view.findViewById(R.id.load_view);
        // 加载中拦截所有触摸事件
        mLoadView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the page cannot be touched while it
                // loads.
                return true;
            }
        });

        //设置与Js交互的权限
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setAllowUniversalAccessFromFileURLs(false); //不允许通过文件url加载的Javascript读取其他来源的内容
        settings.setJavaScriptCanOpenWindowsAutomatically(true);  //允许JavaScript打开窗口的权限。
        settings.setAllowFileAccess(true); //设置可以访问文件
        settings.setAllowContentAccess(true); //是否允许在WebView中访问内容URL
        settings.setAppCacheEnabled(true); // 是否使用缓存
        settings.setSupportZoom(false); //是否支持缩放，默认true
        settings.setBuiltInZoomControls(false); //设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setUseWideViewPort(true); //设置此属性，可任意比例缩放
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        settings.setDatabaseEnabled(true); //启用数据库存储
        settings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        settings.setDisplayZoomControls(false);// 设置缩放轴 (图)
        settings.setGeolocationEnabled(true); // 启用地理定位
        settings.setAllowFileAccessFromFileURLs(false);//是否允许通过Javascript来访问文件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  //支持内容重新布局

        mJsHook = new AndroidtoJs(this, mWebView);
        // The page reaches mJsHook as the global object jscall.
        mWebView.addJavascriptInterface(mJsHook, "jscall");

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                Uri originUri = Uri.parse(origin);
                Uri pageUri = Uri.parse(mUrl);
                boolean allow = originUri.getHost() != null
                        && originUri.getHost().equalsIgnoreCase(pageUri.getHost())
                        && TextUtils.equals(originUri.getScheme(), pageUri.getScheme())
                        && originUri.getPort() == pageUri.getPort();
                // The third argument false means the decision is not remembered, so the prompt
                // comes back on later requests.
                callback.invoke(origin, allow, false);//注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            // Not in the public WebChromeClient API, so there is no @Override; this runs only if
            // the WebView calls it by name.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                showPick();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                showPick();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
                uploadMessage = uploadMsg;
                String[] types = fileChooserParams.getAcceptTypes();
                // Only the first accept type is used. An "image" type opens the photo sheet, any
                // other type opens a GET_CONTENT picker filtered by it, and with an empty list
                // nothing is launched.
                if(types.length>0){
                    String type = types[0];
                    if(type.contains("image")){
                        showPick();
                    }else {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType(type);
                        startActivityForResult(Intent.createChooser(intent, "File Chooser"), FROM_FILE);
                    }
                }
                // Returning true tells the WebView that uploadMessage will be answered later.
                return true;
            }
        });

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Below Android O the link is loaded into this same view and marked as handled.
                // From O on, returning false lets the WebView load it itself, so both paths keep
                // navigation inside the app.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mLoadView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mLoadView.setVisibility(View.GONE);
            }
        });
        String encodeSn = "";
        if(mKeepersn)
            encodeSn = "&keepersn=" + mMainApplication.getKeeperSn();
        mWebView.loadUrl(mUrl+encodeSn);

        return view;
    }

    /**
     * Returns true if a history step was taken, so the caller knows the back press was consumed.
     */
    public boolean back() {
        if (null != mWebView && mWebView.canGoBack()){
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void getGps(){
        jump2Map(getActivity(), false, "", 0, 0, PointUtil.MapStatus.LOCATE_MAP, "remote_sensing");
    }

    @Override
    public void showGps(double longitude, double latitude){
        // Note that jump2Map takes latitude before longitude.
        jump2Map(getActivity(), false, "", latitude, longitude, PointUtil.MapStatus.VIEW_MAP, "remote_sensing");
    }

    /**
     * The parameters arrive as longitude, latitude but are passed to setGps as latitude,
     * longitude.
     */
    public void setLongitude(double longitude,double latitude){
        if (null != mJsHook){
            mJsHook.setGps(latitude,longitude);
        }
    }


    private void showPick() {
        // Reuses the sheet already attached under its class-name tag, if there is one, so a second
        // sheet is not created.
        mFragment = (PhotoBottomSheetFragment) getChildFragmentManager().findFragmentByTag(PhotoBottomSheetFragment.class.getSimpleName());
        if(mFragment == null) {
            mFragment = PhotoBottomSheetFragment.newInstance();
        }
        mFragment.setOnPhotoClickListener(new PhotoBottomSheetFragment.OnPhotoClickListener() {
            @Override
            public void onTakePhoto() {
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The capture target is "<current millis>.jpg" in the external storage root, which
                // keeps each capture name distinct.
                long currentTime  = System.currentTimeMillis();
                // 存储照片文件
                mImageName = currentTime +".jpg";
                File file = new File(Environment.getExternalStorageDirectory() + "/", mImageName);
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(file)));
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(intentFromCapture, TAKE_PHOTO);
            }

            @Override
            public void onPickPhoto() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"),FROM_PICTURE);
            }

            @Override
            public void onCancel() {
                // Answering with null completes the page's pending request when the user dismisses
                // the sheet.
                if (null != mUploadMessage) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                if (null != uploadMessage) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
            }
        });
        mFragment.show(getChildFragmentManager(), PhotoBottomSheetFragment.class.getSimpleName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result = null;
        // Both picker results are handled the same way: a Uri is taken only on RESULT_OK with
        // data, and a non-OK result answers and clears both callbacks.
        if ((requestCode == FROM_PICTURE || requestCode == FROM_FILE)) {
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            if (resultCode != Activity.RESULT_OK) {
                if (null != mUploadMessage) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                if (null != uploadMessage) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
            }
            //mUploadMessage在openfile的时候就加入值了，所以在mUploadMessage不为空的时候，就不再走onShowfileChooser了。
            if (null != mUploadMessage) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
                return;
            }
            // An empty result with only the array callback pending answers it with null.
            if (result == null) {
                if (null != mUploadMessage) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                if (null != uploadMessage) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                return;
            }

            // Otherwise the content Uri is resolved to a filesystem path and passed on as a file
            // Uri; an empty path answers null.
            String path = FileUtil.getPath(getActivity(), result);
            if (TextUtils.isEmpty(path)) {
                if (null != uploadMessage) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                return;
            }
            Uri uri = Uri.fromFile(new File(path));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                uploadMessage.onReceiveValue(new Uri[]{uri});
            } else mUploadMessage.onReceiveValue(uri);
        }else if (requestCode == TAKE_PHOTO){
            // The capture is judged by the file written under mImageName rather than by the
            // returned intent.
            File file = new File(Environment.getExternalStorageDirectory() + "/", mImageName);
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            if (resultCode != Activity.RESULT_OK){
                if (null != mUploadMessage) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                if (null != uploadMessage) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                return;
            }

            // If the file exists, each pending callback gets its Uri; if it does not, each gets
            // null.
            if (file.exists())  {
                Uri uri = Uri.fromFile(file);
                if (null != mUploadMessage){
                    mUploadMessage.onReceiveValue(uri);
                    mUploadMessage = null;
                }
                if (null != uploadMessage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    Uri[] uris = new Uri[]{uri};
                    uploadMessage.onReceiveValue(uris);
                    uploadMessage = null;
                }
            } else {
                if (null != mUploadMessage) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                if (null != uploadMessage) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
            }
        }
    }
}
