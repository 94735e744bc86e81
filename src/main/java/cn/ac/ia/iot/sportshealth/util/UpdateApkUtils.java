/*
 * Handles app self-update. It decides from version strings whether the server build is newer,
 * saves a downloaded APK stream as sport.apk in external storage, and launches the system
 * installer on that file. The constructor builds the file Uri once: a plain file Uri before
 * Android 7.0, and a FileProvider content Uri from then on. install picks its launch path by API
 * level, and on Android 8.0 and later it first checks the unknown-sources permission. saveApkFile
 * has to finish before install, because both use the same path.
 */
package cn.ac.ia.iot.sportshealth.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UpdateApkUtils {

    public static final String APK_DOWNLOAD_PATH = "";
    /**
     * This is the request code passed to startActivityForResult when the unknown-sources settings
     * screen opens, so the activity can recognise that result.
     */
    public static int MANAGE_UNKNOWN_APP_SOURCES_CODE = 404;

    /**
     * Uri of sport.apk, built once in the constructor and handed to the installer by every install
     * path.
     */
    private Uri mUri;
    private Activity mAct;

    public UpdateApkUtils(Activity mAct) {
        this.mAct = mAct;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "sport.apk"));
        } else {
            // From Android 7.0 a file Uri shared with another app is refused. A content Uri is
            // used instead, from the FileProvider whose authority is the package name plus
            // ".provider", and that authority must match the provider declared in the manifest.
            mUri = FileProvider.getUriForFile(mAct, mAct.getApplication().getPackageName() + ".provider", new File(Environment.getExternalStorageDirectory(), "sport.apk"));
        }
    }

    public void install() {
        // The checks run from newest to oldest. So 8.0 and later go through the permission check,
        // 7.x grants read access directly, and older versions pass the file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startInstallO();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            startInstallN();
        } else {
            startInstall();
        }
    }


    /**
     * 安装应用（7.0以下）
     */
    private void startInstall() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(mUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mAct.startActivity(intent);

    }

    /**
     * 安装应用（7.0-8.0）
     */
    private void startInstallN() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the package installer open the content Uri; without it the installer
        // cannot read the APK.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(mUri, "application/vnd.android.package-archive");

        mAct.startActivity(intent);

    }

    /**
     * 安装应用（8.0以上）
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallO() {
        // canRequestPackageInstalls exists only from API 26, which the annotation and the version
        // guard in install both ensure.
        boolean haveInstallPermission = mAct.getPackageManager().canRequestPackageInstalls();
        if (haveInstallPermission) {//有权限
            startInstallN();
        } else {

            //弹框提示用户手动打开
            new AlertDialog.Builder(mAct)
                    .setCancelable(false)
                    .setTitle("安装应用需要打开未知来源权限，请去设置中开启权限")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //此方法需要API>=26才能使用
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                            // The user's choice comes back to the activity's onActivityResult with
                            // MANAGE_UNKNOWN_APP_SOURCES_CODE; this class does not retry the
                            // install itself.
                            mAct.startActivityForResult(intent, MANAGE_UNKNOWN_APP_SOURCES_CODE);
                        }
                    }).show();
        }
    }

    /**
     * 获取本地软件版本号
     */
    public static String getLocalVersionName(Context ctx) {
        String localVersion = "";
        try {
            PackageInfo packageInfo = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure a readable error message is returned in place of the version name, so the
            // result is not always a version string.
            localVersion = "获取本地版本出错";
        }
        return localVersion;
    }

    /**
     * 比较版本号
     */
    public static boolean compareVersion(Context ctx, String serverVersion) {
        String localVersion = "";
        try {
            PackageInfo packageInfo = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed lookup falls back to "0.0.0", which makes any server version with a nonzero
            // part compare as newer.
            localVersion = "0.0.0";
        }


        //1.如果版本相等不需要更新
        if (localVersion.equals(serverVersion)) {
            return false;
        }


        //2.分别将本地和服务器版本按把“.”拆成字符串数组，并比较位数
        boolean needUpdate = true;
        // The dot is escaped because split takes a regex. A null serverVersion has already failed
        // at equals. A non-numeric part such as "1.2-beta" makes parseInt throw
        // NumberFormatException, which is not caught here.
        String[] splitServer = serverVersion.split("\\.");
        String[] splitLocal = localVersion.split("\\.");


        //2.1.如果相同位数版本号对应相等，则跳过相同版本相同位数的比较
        int minLength = Math.min(splitServer.length, splitLocal.length);
        int position = 0;
        int diff = 0;


        // Compares part by part over the shared length and stops at the first difference. For
        // example, server "1.10.2" against local "1.9.5" gives diff 10-9=1 at position 1.
        while (position < minLength) {
            diff = Integer.parseInt(splitServer[position]) - Integer.parseInt(splitLocal[position]);
            if (diff != 0) {
                break;
            }
            position++;
        }
        //2.2.1：如果版本号位数相等则直接比较大小
        if (diff == 0) {
            needUpdate = false;

            //2.2.2.1：如果版本号位数不等，则左对齐方进行后续位数的补0比较（大于0则说明该版本需要更新）
            //（可能服务器的版本为1.9.0，本地版本为1.9的情况）
            for (int i = position; i < splitServer.length; i++) {
                if (Integer.parseInt(splitServer[i]) > 0) {
                    return true;
                }
            }

            //2.2.2.2：右对齐方进行后续位数的补0比较（大于0则说明该版本不需要安装）
            //（可能服务器的版本为1.9，本地版本为1.9.0的情况）
            for (int i = position; i < splitLocal.length; i++) {
                // A nonzero extra local part means the installed build is ahead, as with server
                // "1.9" against local "1.9.2"; with only zeros, the false set above stands.
                if (Integer.parseInt(splitLocal[i]) > 0) {
                    return false;
                }
            }
        }

        //2.3.1：如果安装版本号高于了服务器的版本则不需要更新
        //2.3.2：如果安装版本号低于了服务器的版本则需要更新
        else {
            // A positive diff means the server part is larger, so an update is needed. A negative
            // diff means the installed build is newer.
            needUpdate = (diff > 0) ? true : false;

        }


        return needUpdate;
    }

    /**
     * 写出APK文件
     *
     * @return 是否完整写出；为false时不可安装
     */
    public static boolean saveApkFile(InputStream inputStream) {

        OutputStream outputStream = null;

        try {
            File file;
            // With a null stream nothing is written and outputStream stays null, so the flush
            // below throws and the method returns false.
            if (inputStream != null) {

                file = new File(Environment.getExternalStorageDirectory(), "sport.apk");
                //定义输出流
                outputStream = new FileOutputStream(file );
                //定义date数组存储数据
                byte[] data = new byte[1024];
                int i = -1;
                //开始写入文件啦～～～
                while ((i = inputStream.read(data)) != -1) {
                    // Writes only the i bytes each read returned, so the last partial chunk is not
                    // padded; FileOutputStream has already truncated any earlier sport.apk.
                    outputStream.write(data, 0, i);
                }
            }
            outputStream.flush();
            return true;

        } catch (Exception e) {
            // Any failure, such as being unable to open the file or a read error mid-copy, returns
            // false, and a partly written sport.apk may remain.
            return false;
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output close; close errors are ignored and do not change the return value.
            try {
                if (inputStream != null) {

                    //也要关闭流
                    inputStream.close();
                }
            } catch (IOException e) {

            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {

            }
        }
    }
}
