/*
 * Shows a large view of either the current motor's bike photo or a user's portrait, and lets the
 * owner replace it from the album or camera. initView reads which screen opened this one and, from
 * that origin, loads the bike photo or the face picture over HTTP on the thread pool. The
 * top-right icon opens a popup whose two entries hand off to MediaManager. Its results come back
 * through onActivityResult, which routes them to handBikeImage or handUserImage by origin. Each
 * handler decodes the chosen file and uploads it to a SOAP web service on the pool, while it also
 * shows the picture locally and broadcasts its bytes so other screens can refresh.
 */
package wang.lvbu.mobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velvelix.library.utils.BitmapUtil;
import com.velvelix.library.utils.DensityUtil;
import com.velvelix.library.utils.L;
import com.velvelix.library.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.bean.JsonMotor;
import wang.lvbu.mobile.bean.JsonUser;
import wang.lvbu.mobile.constants.ConstantsValue;
import wang.lvbu.mobile.engine.ServerConfig;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.manager.ImageManager;
import wang.lvbu.mobile.manager.MediaManager;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.manager.TitleManager;
import wang.lvbu.mobile.picselect.widget.TouchImageView;
import wang.lvbu.mobile.utils.UserHelper;

/**
 * 查看大图界面（主要为了照片更新）
 */
public class ImageBrowseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds both kinds of image; the bike path and the portrait path share this one view.
     */
    private TouchImageView mImgUserIcon;
    /**
     * Origin tag from the opening bundle. It decides which image is loaded, whether the popup can
     * open, which handler gets picked pictures and which broadcast action is used. It starts as ""
     * so the comparisons hold when no bundle was passed.
     */
    private String mActivityFrom = "";
    /**
     * User whose face is loaded; when absent or empty, the signed-in user's id is used instead.
     */
    private String mUserId;

    /**
     * Built on the first popup request and kept for later ones.
     */
    private PopupWindow mPopWindow;
    private View mRenewPortraitView;

    private TextView mTvSelectFromAlbum;
    private TextView mTvTakePicture;
    private ImageView mImgTopRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);
        initView();
    }

    @Override
    protected void initView() {
        String title = getString(R.string.picBrowse_picBrowse);
        // Without a bundle, the default title and the empty origin stay, so neither image is
        // requested.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            title = bundle.getString("title");
            mActivityFrom = bundle.getString(ConstantsValue.ACTIVITY_FROM);
            mUserId = bundle.getString("userId");
        }
        mImgUserIcon = (TouchImageView) findViewById(R.id.img_bikeIcon);
        TitleManager.showTitle(this,new int[]{TitleManager.PIC_BROWSE},title,0,0);
        mImgTopRight = (ImageView) findViewById(R.id.img_top_right);

        // Viewing from the personal detail screen is read-only: the icon is hidden here, and
        // onClick also ignores it.
        if (mActivityFrom.equals(ConstantsValue.ACTIVITY_PERSONALDETAIL)) {
            mImgTopRight.setVisibility(View.GONE);
        }

        mImgTopRight.setOnClickListener(this);
        setLeftReturn();
        //请求网络加载图片
        if (mActivityFrom.equals(ConstantsValue.ACTIVITY_SETTING)) {//如果从车辆设置界面跳过来
            getBikeIcon();
        }
        // The personal detail origin loads a portrait but has no branch in onActivityResult, so it
        // never replaces it.
        if (mActivityFrom.equals(ConstantsValue.FRAGMENT_ME)||mActivityFrom.equals(ConstantsValue.ACTIVITY_PERSONALDETAIL)) {//如果从我的界面跳过来
            getFaceIcon();
        }

    }

    private void showPopWindow() {
        // Inflates the view and wires both entries only once; later calls reuse the same window.
        if (mPopWindow == null) {
            mRenewPortraitView = LayoutInflater.from(this).inflate(R.layout.view_popup_renew_portrait, null);
            mTvSelectFromAlbum = (TextView) mRenewPortraitView.findViewById(R.id.tv_selectFromAlbum);
            mTvTakePicture = (TextView) mRenewPortraitView.findViewById(R.id.tv_takePicture);
            mTvSelectFromAlbum.setOnClickListener(this);
            mTvTakePicture.setOnClickListener(this);
            // The last argument makes the window focusable, so it takes key events while shown.
            mPopWindow = new PopupWindow(mRenewPortraitView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopWindow.setOutsideTouchable(false);
            mPopWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopWindow.setAnimationStyle(R.style.pop);

        }
        // Drops the popup 14dp below the top-right icon.
        mPopWindow.showAsDropDown(mImgTopRight, 0, (int) DensityUtil.dp2px(this, 14));
    }

    //获得车辆图标
    private void getBikeIcon() {
        // Network work runs on the pool; only the image display is posted back to the UI thread.
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // The motor id is taken from App's current motor info when the request runs.
                    map.put("motorId", App.getInstance().getMotorInfo().getMotorId());
                    String data = HttpHelp.getData("/api/motor/Get_JsonMotor_BikePhoto_byMotorId", map, true, ImageBrowseActivity.this);
                    // When the reply fails checkSource, or anything throws, the view keeps
                    // whatever it showed before.
                    if (HttpHelp.checkSource(data)) {
                        final JsonMotor.BikePhoto bikePhoto = new Gson().fromJson(data, JsonMotor.BikePhoto.class);
                        L.e("photo = " + bikePhoto.getFileName() + " motorId = " + bikePhoto.getMotorId());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageManager.getInstance().displayImage(UserHelper.getBikeImageUri(bikePhoto.getFileName()), mImgUserIcon, ImageManager.getBikeIconOptions());
                            }
                        });
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    //获得用户头像
    private void getFaceIcon() {
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Prefers the id passed in the bundle and falls back to the signed-in user's
                    // id.
                    if (mUserId != null && !"".equals(mUserId) ) {
                        map.put("userId", mUserId);
                    }else {
                        map.put("userId", getUserId_2());
                    }
                    String data = HttpHelp.getData("api/user/Get_JsonUser_UserFace_byUserId",  map, true, ImageBrowseActivity.this);
                    if (HttpHelp.checkSource(data)) {
                        final JsonUser.UserFace userFace = new Gson().fromJson(data, JsonUser.UserFace.class);
                        // The reply's user id is matched in turn: the signed-in user's own id
                        // shows the returned picture, the passed id also shows it, and any other
                        // id resets the view to the default portrait drawable.
                        if (userFace.getUserId() == getUserId_2()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("main_b","userFace.getFileName() = "+userFace.getFileName());
                                    ImageManager.getInstance().displayImage(UserHelper.getFaceImageUri(userFace.getFileName()), ImageBrowseActivity.this.mImgUserIcon, ImageManager.getNewsHeadOptions());

                                }
                            });
                        }else  if (String.valueOf(userFace.getUserId()).equals(mUserId)){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ImageManager.getInstance().displayImage(UserHelper.getFaceImageUri(userFace.getFileName()), ImageBrowseActivity.this.mImgUserIcon, ImageManager.getNewsHeadOptions());

                                }
                            });
                        }else if (!String.valueOf(userFace.getUserId()).equals(mUserId)) {
                            // 视图只能在主线程修改
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mImgUserIcon.setImageResource(R.mipmap.ic_login_user_portrait);
                                }
                            });
                        }


                    }
                } catch (Exception e) {

                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_top_right:
                if (mActivityFrom.equals(ConstantsValue.ACTIVITY_PERSONALDETAIL)) {
                    return;
                }
                //显示pw
                showPopWindow();
                break;
            // The popup must already exist here, because these two entries live inside its view,
            // which showPopWindow creates on first use.
            case R.id.tv_selectFromAlbum:
                //打开相册
                MediaManager.getPhotoFromAlbum(ImageBrowseActivity.this);
                // Closes the popup after starting the picker, so it is gone when this screen
                // returns.
                if (mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
                break;
            case R.id.tv_takePicture:
                MediaManager.getPhotoFromCamera(ImageBrowseActivity.this);
                if (mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取到拍照或者选取的照片
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These are the picture (album or camera) and crop results started through MediaManager.
        if (requestCode == MediaManager.REQUEST_PHOTO_CROP ||
                requestCode == MediaManager.REQUEST_PHOTO_CROP_RESULT) {
            if (mActivityFrom.equals(ConstantsValue.ACTIVITY_SETTING)) {
                // MediaManager reports back through the handler's message, whose obj is read as
                // the picked file's path.
                MediaManager.onActivityResult(ImageBrowseActivity.this, handBikeImage, requestCode, resultCode, data);
            }
            if (mActivityFrom.equals(ConstantsValue.FRAGMENT_ME)) {
                MediaManager.onActivityResult(ImageBrowseActivity.this, handUserImage, requestCode, resultCode, data);
            }
        }
    }

    //用户图片-------------------
    private Handler handUserImage = new Handler() {
        public void handleMessage(final android.os.Message msg) {
            super.handleMessage(msg);
            L.e("handleMessage");
            try {
                // msg.obj must hold a path to a readable image file; a missing file ends here with
                // only a stack trace, and no upload or preview follows.
                L.e("route = " + msg.obj.toString());
                final Bitmap bitmap = BitmapUtil.InputStream2Bitmap(new FileInputStream(msg.obj.toString()));
                //请求网络上传图片
                ThreadPool.getInstance().addTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Re-encodes as JPEG at quality 100 before Base64, so the upload size
                            // follows the re-encoded image rather than the picked file.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] bytes = baos.toByteArray();
                            // The service path is appended to the configured web-service root,
                            // which the bike upload also uses.
                            String url = ServerConfig.getWsServerRoot() + "WebServices/user.asmx";
                            SoapObject soapObject = new SoapObject("http://motorapp.example/", "Set_userFace_update");
                            soapObject.addProperty("userId", getUserId_2());
                            soapObject.addProperty("bytes", Base64.encode(bytes));
                            soapObject.addProperty("authCode", HttpHelp.getAuthCode(ImageBrowseActivity.this));
                            // The call uses SOAP 1.2 with .NET-style encoding and the shared
                            // timeout; the method is named by the SoapObject, and no SOAPAction is
                            // passed.
                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                            envelope.bodyOut = soapObject;
                            envelope.dotNet = true;//如果WebServices是用.NET开发的，则需要写此代码
                            HttpTransportSE transportSE = new HttpTransportSE(url, ConstantsValue.HttpTransportSETimeout);
                            transportSE.call(null, envelope);
                            //判断结果
                            if (envelope.bodyIn instanceof SoapFault) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showShortToast(ImageBrowseActivity.this, getString(R.string.toast_comm_uploadFailWebServicesError));
                                    }
                                });
                            }
                            if (envelope.getResponse() == null) {
								//网络不通
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showShortToast(ImageBrowseActivity.this, getString(R.string.toast_comm_uploadFailNetworkError));
                                    }
                                });
                            }
                            SoapObject object = (SoapObject) envelope.bodyIn;
                            // The result arrives in double quotes; stripping them lets "error"
                            // compare directly.
                            String result = object.getProperty("Set_userFace_updateResult").toString().replace("\"", "");
                            if (result.equals("error")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showShortToast(ImageBrowseActivity.this, getString(R.string.toast_comm_uploadFailServerError));
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // A fault has shown its own toast above; any other failure is told here.
                            if (!(e instanceof SoapFault)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showShortToast(ImageBrowseActivity.this, getString(R.string.toast_comm_uploadFailNetworkError));
                                    }
                                });
                            }
                        }
                    }
                });
                //在本地设置图片
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mImgUserIcon.setImageBitmap(bitmap);
                        //发送广播
                        Intent intent = new Intent();
                        // The bitmap's bytes travel under "portrait"; the action comes from the
                        // origin, not from which handler runs.
                        intent.putExtra("portrait", BitmapUtil.Bitmap2Bytes(bitmap));
                        if (mActivityFrom.equals(ConstantsValue.ACTIVITY_SETTING)) {
                            intent.setAction("action_renew_bike_portrait");
                        }
                        if (mActivityFrom.equals(ConstantsValue.FRAGMENT_ME)) {
                            intent.setAction("action_renew_portrait");
                        }
                        sendBroadcast(intent);
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    //车辆图片-------------------
    private Handler handBikeImage = new Handler() {
        public void handleMessage(final android.os.Message msg) {
            super.handleMessage(msg);
            try {
                L.e("route = " + msg.obj.toString());
                final Bitmap bitmap = BitmapUtil.InputStream2Bitmap(new FileInputStream(msg.obj.toString()));
                //请求网络上传图片
                ThreadPool.getInstance().addTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] bytes = baos.toByteArray();
                            String url = ServerConfig.getWsServerRoot() + "WebServices/motor.asmx";
                            SoapObject soapObject = new SoapObject("http://motorapp.example/", "Set_bikePhoto_update");
                            // The motor id is read from App when the upload runs, not when the
                            // picture was picked.
                            soapObject.addProperty("motorId", App.getInstance().getMotorInfo().getMotorId());
                            soapObject.addProperty("bytes", Base64.encode(bytes));
                            soapObject.addProperty("authCode", HttpHelp.getAuthCode(ImageBrowseActivity.this));
                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                            envelope.bodyOut = soapObject;
                            envelope.dotNet = true;
                            HttpTransportSE transportSE = new HttpTransportSE(url, ConstantsValue.HttpTransportSETimeout);
                            transportSE.call(null, envelope);
                            //判断结果
                            if (envelope.bodyIn instanceof SoapFault) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
										//返回错误
                                        ToastUtil.showShortToast(ImageBrowseActivity.this, getString(R.string.toast_comm_uploadFailWebServicesError));
                                    }
                                });

                            }
                            if (envelope.getResponse() == null) {
								//网络不通
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showShortToast(ImageBrowseActivity.this, getString(R.string.toast_comm_uploadFailNetworkError));
                                    }
                                });
                            }
                            SoapObject object = (SoapObject) envelope.bodyIn;
                            // As with the face upload, quotes are stripped so the result can be
                            // compared with "error".
                            String result = object.getProperty("Set_bikePhoto_updateResult").toString().replace("\"", "");
                            if (result.equals("error")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showShortToast(ImageBrowseActivity.this, getString(R.string.toast_comm_uploadFailServerError));
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // A fault has shown its own toast above; any other failure is told here.
                            if (!(e instanceof SoapFault)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showShortToast(ImageBrowseActivity.this, getString(R.string.toast_comm_uploadFailNetworkError));
                                    }
                                });
                            }
                        }
                    }
                });
                // Shows and broadcasts at once, whatever the upload's outcome; with the settings
                // origin, the broadcast uses the bike action.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mImgUserIcon.setImageBitmap(bitmap);
                        //发送广播
                        Intent intent = new Intent();
                        intent.putExtra("portrait", BitmapUtil.Bitmap2Bytes(bitmap));
                        if (mActivityFrom.equals(ConstantsValue.ACTIVITY_SETTING)) {
                            intent.setAction("action_renew_bike_portrait");
                        }
                        if (mActivityFrom.equals(ConstantsValue.FRAGMENT_ME)) {
                            intent.setAction("action_renew_portrait");
                        }
                        sendBroadcast(intent);

                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

}
