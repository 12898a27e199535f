/*
 * Drives a profile-photo flow in three steps. The camera or album launcher starts a system
 * activity with REQUEST_PHOTO_CROP. The matching onActivityResult passes the returned image Uri to
 * cropPhoto, which starts a square crop that writes a JPEG to cropPhotoFile under
 * REQUEST_PHOTO_CROP_RESULT. When that result arrives, onActivityResult opens the file and posts
 * its absolute path to the caller's Handler as a SHOW_PHOTO message. Two static fields carry state
 * between these calls: cameraPhotoUri from the camera launch to the first result, and
 * cropPhotoFile from cropPhoto to the second result. Each step has an Activity overload and a
 * Fragment overload, and they differ mainly in which one starts the next activity.
 */
package wang.lvbu.mobile.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.velvelix.library.utils.L;
import com.velvelix.library.utils.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import wang.lvbu.mobile.R;

public class MediaManager
{

    public static final String SD_STORAGE_DIR_NAME = "lvbu_mobile";
    public static final String SAVE_PHONE_NAME_TEMP ="lvbu_mobile_camera_";
    public static final String SAVE_PHONE_NAME_CROP ="lvbu_mobile_crop_";

    public static final int UN_PHOTO_TYPE = 5;
    public static final int UP_PHOTO_SUCCES = 4;
    public static final int UP_PHOTO_FAIL = 6;
    public static final int UP_PHOTO_LOADING = 7;
    public static final int SHOW_PHOTO = 3;

    public static final int GET_USER_INFO_SUCCESS = 8;
    public static final int GET_USER_INFO_FAIL = 9;

    public static final String PHOTO = "photo";

    //拍照图片的Uri
    private static Uri cameraPhotoUri;
    /**
     * Maps an extension to a content type. It starts empty and is filled with the four image
     * extensions by getContentType on each call, so lookups only work through that method.
     */
    private static Map<String, String> FORMAT_TO_CONTENTTYPE = new HashMap<String, String>();

    public static final int RESULT_CODE = 1;

    /**
     * Request code for the camera and album launchers. onActivityResult treats this value as the
     * first stage and treats any other code as the crop result.
     */
    public static final int REQUEST_PHOTO_CROP = 0;
    public static final int REQUEST_PHOTO_CROP_RESULT = 1;       // 裁剪结果
    public static final int DATA_NULL = 2;

    /**
     * Set by getCropPhotoFile before each crop launch and read by onActivityResult when the crop
     * returns. It is static so the path survives between those two separate calls.
     */
    public static File cropPhotoFile ;  //裁剪照片存放的路径

    /**
     * 跳转到相机，拍摄图片
     */
    public static void getPhotoFromCamera(Activity activity)
    {
        // Without mounted external storage, no file is prepared and the camera is not started; the
        // rider only gets the no-SD-card toast.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            // 照片存放路径
            String photoPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Camera output and crop output both go into the lvbu_mobile folder under the external
            // storage root.
            File file = new File(photoPath, SD_STORAGE_DIR_NAME);
            if (!file.exists())
            {
                file.mkdirs();
            }
            // 拍照的名称:时间命名
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            // The stamp has second precision and 14 digits, so two launches within one second get
            // the same name, and the delete below clears the older file first.
            String photoName = format.format(new Date());
            // 照片路径地址(文件夹地址加上照片名称)
            File photoFile = new File(file.getAbsolutePath(), SAVE_PHONE_NAME_TEMP + photoName);
            if (photoFile.exists())
            {
                photoFile.delete();
            }
            // 用来保存拍照相机的信息
            cameraPhotoUri = Uri.fromFile(photoFile);

            // The Uri is stored in the static field before launch because onActivityResult falls
            // back to it when the camera returns no data Uri.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 告诉相机保存照片信息在cameraPhotoUri里面
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);

            // 开启活动
            activity.startActivityForResult(intent, REQUEST_PHOTO_CROP);

        }
        else
        {
            ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.toast_comm_noSDCard));
        }
    }


    /**
     * 跳转到相机，拍摄图片
     */
    public static void getPhotoFromCamera(Activity activity, Fragment fragment)
    {
        // Prepares the file exactly as the Activity overload does, but launches through the
        // Fragment, so the result arrives in that Fragment's onActivityResult.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            // 照片存放路径
            String photoPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file = new File(photoPath, SD_STORAGE_DIR_NAME);
            if (!file.exists())
            {
                file.mkdirs();
            }
            // 拍照的名称:时间命名
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            String photoName = format.format(new Date());
            // 照片路径地址(文件夹地址加上照片名称)
            File photoFile = new File(file.getAbsolutePath(), SAVE_PHONE_NAME_TEMP + photoName);
            if (photoFile.exists())
            {
                photoFile.delete();
            }
            // 用来保存拍照相机的信息
            cameraPhotoUri = Uri.fromFile(photoFile);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 告诉相机保存照片信息在cameraPhotoUri里面
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);

            // 开启活动
            fragment.startActivityForResult(intent, REQUEST_PHOTO_CROP);

        }
        else
        {
            ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.toast_comm_noSDCard));
        }
    }

    /**
     * 打开选择器，从相册中选取图片
     */
    public static void getPhotoFromAlbum(Activity activity)
    {
        Intent intent;
        // Any exception while building or starting the chooser, for example when no activity can
        // show it, ends in the no-album toast.
        try
        {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The pick returns with REQUEST_PHOTO_CROP, the same code the camera uses, so
            // onActivityResult tells the two apart only by whether data carries a Uri.
            intent.setType("image/*");
            Intent wrapperIntent = Intent.createChooser(intent,
                    activity.getResources().getString(R.string.comm_choosePhone));
            activity.startActivityForResult(wrapperIntent, REQUEST_PHOTO_CROP);

        } catch (Exception e)
        {
            ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.toast_comm_noAlbum));
        }


    }


    /**
     * 打开选择器，从相册中选取图片
     */
    public static void getPhotoFromAlbum(Activity activity, Fragment fragment)
    {
        Intent intent;
        try
        {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            Intent wrapperIntent = Intent.createChooser(intent,
                    activity.getResources().getString(R.string.comm_choosePhone));
            // The Fragment starts the chooser so its onActivityResult receives the pick; the
            // Activity supplies only the chooser title and the toast.
            fragment.startActivityForResult(wrapperIntent, REQUEST_PHOTO_CROP);

        } catch (Exception e)
        {
            ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.toast_comm_noAlbum));
        }


    }


    /**
     * 也放到activity的onActivityResult方法里面
     * <p/>
     * 1)当调用相机与图库完成后，跳转到裁剪页面
     * 2)当裁剪完成后，通过handler发送裁剪图片的路径
     */
    public static void onActivityResult(Activity activity, Handler handler, final int requestCode, final int resultCode, Intent data)
    {
        // Cancel or failure for either stage ends with the empty-photo toast.
        if (resultCode == Activity.RESULT_OK)
        {
            // REQUEST_PHOTO_CROP means a camera or album result that still needs cropping; every
            // other request code is handled as the finished crop.
            if (requestCode == REQUEST_PHOTO_CROP)
            {
                Uri photoUri;
                // The camera writes to EXTRA_OUTPUT and may return no Intent, or one without data.
                // In that case the Uri saved in getPhotoFromCamera is used.
                if (data == null || data.getData() == null)
                {
                    photoUri = cameraPhotoUri;
                }
                else
                {
                    photoUri = data.getData();
                    if (null == photoUri)
                    {
                        ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.toast_comm_photoIsEmpty));
                        return;
                    }

                    L.e("main_P", "图片地址 uri = "+photoUri.toString());
                    // Album Uris are checked by extension: a Uri containing file must end in jpg,
                    // jpeg, png or bmp, while content Uris pass. The camera fallback skips this
                    // check.
                    if (!isPhotoFormat(photoUri.toString()))
                    {
                        ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.toast_comm_isNotImage));
                        return;
                    }

                }

                //当requestCode=0时候是从拍照或者图片页面跳过来的
                cropPhoto(photoUri, activity);
            }
            else
            {


                // In the crop stage, cropPhotoFile must name the file the crop activity wrote. If
                // that file is missing, the FileNotFoundException is only printed and no message
                // reaches the handler.
                FileInputStream fis = null;
                try
                {
                    fis = new FileInputStream(cropPhotoFile);
                    System.out.println(cropPhotoFile + "路径");
                    BitmapFactory.decodeStream(fis);
                    // The message has what set to SHOW_PHOTO (3) and obj set to the absolute path
                    // string, which the handler's owner uses to show the cropped photo.
                    handler.sendMessage(handler.obtainMessage(SHOW_PHOTO, cropPhotoFile.getAbsolutePath()));

                } catch (FileNotFoundException e)
                {
                    e.printStackTrace();

                } finally
                {
                    // The stream is closed in finally so it is released whether or not opening
                    // succeeded further; an error during close is only printed.
                    if (fis != null)
                    {
                        try
                        {
                            fis.close();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
        else
        {
            ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.toast_comm_photoIsEmpty));
        }
    }



    /**
     * 也放到activity的onActivityResult方法里面
     * <p/>
     * 1)当调用相机与图库完成后，跳转到裁剪页面
     * 2)当裁剪完成后，通过handler发送裁剪图片的路径
     */
    public static void onActivityResult(Activity activity, Fragment fragment, Handler handler, final int requestCode, final int resultCode, Intent data)
    {
        // Follows the Activity overload step for step, except that the crop is launched through
        // the Fragment.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == REQUEST_PHOTO_CROP)
            {
                Uri photoUri;
                // With no data Uri, the Uri from the last camera launch is used. If no camera
                // launch has happened since the class loaded, that field is still null and is
                // passed to cropPhoto as is.
                if (data == null || data.getData() == null)
                {
                    photoUri = cameraPhotoUri;
                }
                else
                {
                    photoUri = data.getData();
                    if (null == photoUri)
                    {
                        ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.toast_comm_photoIsEmpty));
                        return;
                    }
                    if (!isPhotoFormat(photoUri.toString()))
                    {
                        L.e("main_P", "图片地址 = "+photoUri.toString());
                        ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.toast_comm_isNotImage));
                        return;
                    }

                }

                //当requestCode=0时候是从拍照或者图片页面跳过来的
                cropPhoto(photoUri, activity, fragment);
            }
            else
            {


                FileInputStream fis = null;
                try
                {
                    fis = new FileInputStream(cropPhotoFile);
                    System.out.println(cropPhotoFile + "路径");
                    BitmapFactory.decodeStream(fis);
                    handler.sendMessage(handler.obtainMessage(SHOW_PHOTO, cropPhotoFile.getAbsolutePath()));

                } catch (FileNotFoundException e)
                {
                    e.printStackTrace();

                } finally
                {
                    if (fis != null)
                    {
                        try
                        {
                            fis.close();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
        else
        {
            ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.toast_comm_photoIsEmpty));
        }
    }


    /**
     * 对指定的Uri进行裁剪，裁剪后图片存放在SD卡的cropPhotoFile中
     */
    public static void cropPhoto(Uri photoUri,Activity activity)
    {
        // This is an implicit crop action. If nothing handles it, the rider is told there is no
        // album app.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The source is either the camera file Uri or the album pick; the crop activity reads it
        // through the data and the image MIME type.
        intent.setDataAndType(photoUri, "image/*");
        //是否可裁剪
        intent.putExtra("crop", "true");
        //x轴比例
        intent.putExtra("aspectX", 1);
        //y轴比例
        intent.putExtra("aspectY", 1);
        //宽高
        int widthAndHeightPx = (int) activity.getResources().getDimension(R.dimen.up_head_size);
        // Width and height both come from the up_head_size dimension in pixels, truncated by the
        // int cast (80.5 becomes 80), which keeps the output square to match the 1:1 aspect
        // extras.
        intent.putExtra("outputX", widthAndHeightPx);
        intent.putExtra("outputY", widthAndHeightPx);
        //是否在Intent中返回图片
        intent.putExtra("return-data", false);
        // With return-data false, the image is not sent back in the result Intent, so the result
        // branch reads it from cropPhotoFile instead. getCropPhotoFile sets a fresh path only when
        // storage is mounted; otherwise the field keeps an earlier crop's path, or stays null
        // before the first one.
        getCropPhotoFile();
        // A null field means no crop path was ever prepared, so the write-limit toast is shown
        // instead of launching the crop.
        if(null != cropPhotoFile && !"".equals(cropPhotoFile)){
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropPhotoFile));
            // Requests JPEG output so the content matches the .jpg name built in getCropPhotoFile.
            intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());//输出图片的格式
            //是否为圆形裁剪器
            intent.putExtra("circleCrop", true);

            // REQUEST_PHOTO_CROP_RESULT sends the crop output into the file-reading branch of
            // onActivityResult. The crop screen belongs to the album app.
            try
            {
                activity.startActivityForResult(intent, REQUEST_PHOTO_CROP_RESULT);
            } catch (ActivityNotFoundException e)
            {
                ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.toast_comm_noAlbum));
            }
        }else{
            ToastUtil.showShortToast(activity, activity.getString(R.string.toast_comm_sdCardWriteLimit));
        }

    }




    /**
     * 对指定的Uri进行裁剪，裁剪后图片存放在SD卡的cropPhotoFile中
     */
    public static void cropPhoto(Uri photoUri,Activity activity,Fragment fragment)
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");

        //是否可裁剪
        intent.putExtra("crop", "true");

        //x轴比例
        intent.putExtra("aspectX", 1);

        //y轴比例
        intent.putExtra("aspectY", 1);

        //宽高
        int widthAndHeightPx = (int) activity.getResources().getDimension(R.dimen.up_head_size);
        intent.putExtra("outputX", widthAndHeightPx);
        intent.putExtra("outputY", widthAndHeightPx);

        //是否在Intent中返回图片
        intent.putExtra("return-data", false);
        getCropPhotoFile();
        // Only null is checked here, so a path left over from an earlier crop still passes.
        if (null == cropPhotoFile)
        {
            ToastUtil.showShortToast(activity, activity.getString(R.string.toast_comm_sdCardWriteLimit));
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropPhotoFile));
        intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());//输出图片的格式
        //是否为圆形裁剪器
        intent.putExtra("circleCrop", true);

        try
        {
            // The Fragment starts the crop, so the REQUEST_PHOTO_CROP_RESULT result returns to the
            // Fragment-based onActivityResult.
            fragment.startActivityForResult(intent, REQUEST_PHOTO_CROP_RESULT);
        } catch (ActivityNotFoundException e)
        {
            ToastUtil.showShortToast(activity, activity.getResources().getString(R.string.toast_comm_noAlbum));
        }

    }

    /**
     * Builds lvbu_mobile_crop_ plus a 14-digit timestamp plus .jpg in the shared lvbu_mobile
     * folder and stores it in cropPhotoFile. It only sets the path; the crop activity writes the
     * file.
     */
    private static void getCropPhotoFile(){
        //判断sd卡是否存在
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            L.e("getCropPhotoFile_1");
            // 照片存放路径
            String photoPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file = new File(photoPath, SD_STORAGE_DIR_NAME);
            if (!file.exists())
            {
                file.mkdirs();
            }
            // 拍照的名称:时间命名
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            String photoName = format.format(new Date());
            // 照片路径地址(文件夹地址加上照片名称)
            cropPhotoFile = new File(file.getAbsolutePath(), SAVE_PHONE_NAME_CROP + photoName + ".jpg");
        }
        L.e("getCropPhotoFile_2");
    }




    public static boolean isPhotoFormat(String uriName)
    {
        boolean isPhoto = true;
        if(uriName.contains("file"))
        {
            String fileFormat = uriName.substring(uriName.lastIndexOf('.') + 1);
            L.e("main_P", "扩展名 = " + fileFormat);
            String contentType = getContentType(fileFormat);
            isPhoto = PHOTO.equals(contentType);

        }
        return isPhoto;
    }

    /**
     * Queries the ContentResolver for the DATA column. A null cursor gives false, and any non-null
     * cursor gives true, even one with no rows; the cursor is closed before returning.
     */
    public static boolean isPhotoFormat(String uriName, Context context)
    {
        // 能查询到该Uri的数据即视为图片
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = cr.query(Uri.parse(uriName), projection, null, null, null);
        if (cursor == null)
        {
            return false;
        }
        cursor.close();
        return true;
    }

    // 根据扩展名取出内容类型
    public static String getContentType(String fileFormat)
    {
        // Refilling the map on each call does not grow it because put replaces equal keys; the map
        // only ever holds these four entries.
        FORMAT_TO_CONTENTTYPE.put("jpg", PHOTO);
        FORMAT_TO_CONTENTTYPE.put("jpeg", PHOTO);
        FORMAT_TO_CONTENTTYPE.put("png", PHOTO);
        FORMAT_TO_CONTENTTYPE.put("bmp", PHOTO);
        // No null-named key is ever added, so this default is null and a null extension returns
        // null.
        String contentType = FORMAT_TO_CONTENTTYPE.get("null");
        if (fileFormat != null)
        {
            // Lowercasing makes JPG match jpg. Unknown extensions return null, which isPhotoFormat
            // treats as not a photo.
            contentType = FORMAT_TO_CONTENTTYPE.get(fileFormat.toLowerCase());
            L.e("main_P", "contentType = " + contentType);
        }
        return contentType;
    }
}
