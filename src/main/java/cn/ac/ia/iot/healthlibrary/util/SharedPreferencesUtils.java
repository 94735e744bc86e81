/*
 * Keeps the app's login and account state in one private preferences file. It is read through the
 * shared instance and written through a single Editor created with it. Each setter puts a value
 * and calls apply, so writes are queued asynchronously while getters read the in-memory values at
 * once. clearAll wipes the file but writes back the remember flags, the remembered name and
 * password, and the first-load flag, then empties the cookie store and the separate cookie
 * preferences file. isFirstLoad also writes, so its first call returns true and later calls return
 * false.
 */
package cn.ac.ia.iot.healthlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.ac.ia.iot.healthlibrary.app.ApplicationDelegate;
import cn.ac.ia.iot.healthlibrary.network.retrofit.cookie.PersistentCookieStore;

import java.util.HashMap;

/**
 * Description: 封装了SharedPreferences的操作，保存了app中的状态信息等
 */

public class SharedPreferencesUtils {
    /**
     * Name of the preferences file; every key below is stored in it.
     */
    private static final String SP_NAME = "sp_info";
    private SharedPreferences sharedPreferences;

    private static final String KEY_ISLOGIN = "isLogin";           //是否登录
    private static final String KEY_USERNAME = "userName";          //用户名
    private static final String KEY_PASSWORD = "password";          //密码
    private static final String KEY_PASSWORD_MD5 = "password_md5";  //密码的md5值
    private static final String KEY_TEL = "tel";                    //电话
    private static final String KEY_SMS = "smsCode";                //验证码
    private static final String KEY_USERID = "userId";              //用户id
    private static final String KEY_REMEMBER_PASSWORD = "remember_password";
    private static final String KEY_REMEMBER_USER = "remember_user";
    private static final String KEY_FIRST_LOAD = "is_first_load";
    private static final String KEY_ACCOUNT = "account";

    /**
     * Private so instances only come from getInstance; the editor is created once here and reused
     * by every setter.
     */
    private SharedPreferencesUtils(Context context) {
        sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * volatile lets the double-checked lock in getInstance hand a fully built instance to other
     * threads.
     */
    private static volatile SharedPreferencesUtils instance = null;

    /**
     * Only the context of the first call opens the file; later calls return the same instance and
     * ignore their argument.
     */
    public static SharedPreferencesUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (SharedPreferencesUtils.class) {
                if (instance == null) {
                    instance = new SharedPreferencesUtils(context);
                }
            }
        }
        return instance;
    }

    private SharedPreferences.Editor editor;

    /**
     * 清除除了用户密码和是否记住密码信息以外的所有信息
     */
    public void clearAll() {
        // Everything to keep is read before the wipe. isFirstLoad stores false as a side effect,
        // so the value captured here is the one written back at the end.
        boolean saveUser=isRememberUser();
        boolean savePsd=isRememberPassword();
        boolean isFirstLoad=isFirstLoad();
        // getUsername and getPassword return an empty string when the key is absent, so a
        // remembered but never saved name gives "" rather than null and is still written back.
        String oldName=saveUser?getUsername():null;
        String oldPsd=savePsd?getPassword():null;
        // commit runs synchronously, so the clear has finished before the kept values are put back
        // through the same editor.
        editor.clear();
        editor.commit();

        if (oldName!=null){
            saveIsRememberUser(saveUser);
            saveUserName(oldName);
        }
        if (oldPsd!=null){
            saveIsRememberPassword(savePsd);
            savePassword(oldPsd);
        }
        editor.putBoolean(KEY_FIRST_LOAD,isFirstLoad);
        editor.apply();

        // Clearing also drops stored cookies: the PersistentCookieStore is emptied first, then the
        // raw cookies_prefs file.
        PersistentCookieStore store = new PersistentCookieStore(ApplicationDelegate.getAppContext());
        store.removeAll();

        SharedPreferences pref = ApplicationDelegate.getAppContext().getSharedPreferences("cookies_prefs", Context.MODE_PRIVATE);
        // This local editor belongs to cookies_prefs and shadows the field for the rest of the
        // method.
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 设置登录或者退出状态
     * @param isLogin 登录为true，退出为false
     */
    public void setLoginState(boolean isLogin){
        editor.putBoolean(KEY_ISLOGIN,isLogin);
        editor.apply();
    }
    /**
     * 判断是否登录
     */
    public Boolean isLogin(){
        return sharedPreferences.getBoolean(KEY_ISLOGIN,false);
    }
    /**
     * 保存注册信息
     */
    public void saveRegisterInfo(String username,String tel,String smsCode,String md5Password) {
        editor.putString(KEY_USERNAME, username);
        editor.putString(KEY_PASSWORD_MD5, md5Password);
        editor.putString(KEY_TEL, tel);
        editor.putString(KEY_SMS, smsCode);
        editor.apply();
    }
    /**
     * 获取注册信息
     */
    public HashMap<String,Object> getRegisterInfo() {
        HashMap<String,Object> map=new HashMap<>();
        map.put(KEY_USERNAME,sharedPreferences.getString(KEY_USERNAME, ""));
        map.put(KEY_TEL,sharedPreferences.getString(KEY_TEL, ""));
        map.put(KEY_SMS,sharedPreferences.getString(KEY_SMS, ""));
        // The MD5 value is returned under the plain password key, so callers read it as
        // map.get("password").
        map.put(KEY_PASSWORD,sharedPreferences.getString(KEY_PASSWORD_MD5, ""));
        return map;
    }
    /**
     * 保存密码
     */
    public void savePassword(String password){
        editor.putString(KEY_PASSWORD,password);
        editor.apply();
    }
    /**
     * 保存用户的id
     */
    public  void saveUserId(String userId){
        editor.putString(KEY_USERID,userId);
        editor.apply();
    }
    /**
     * 获取用户的id
     */
    public  String getUserId(){
        return sharedPreferences.getString(KEY_USERID,"");
    }
    public void saveUserName(String name){
        editor.putString(KEY_USERNAME,name);
        editor.apply();
    }
    public String getUsername(){
        return sharedPreferences.getString(KEY_USERNAME,"");
    }

    public String getPassword(){
        return sharedPreferences.getString(KEY_PASSWORD,"");
    }

    public void saveIsRememberPassword(boolean isPasswordRemember){
        editor.putBoolean(KEY_REMEMBER_PASSWORD,isPasswordRemember);
        editor.apply();
    }

    public void saveIsRememberUser(boolean isRemember){
        editor.putBoolean(KEY_REMEMBER_USER,isRemember);
        editor.apply();
    }

    public boolean isRememberPassword(){
        // Defaults to true, so remembering is on until saveIsRememberPassword(false) has been
        // stored; isRememberUser below works the same way.
        return sharedPreferences.getBoolean(KEY_REMEMBER_PASSWORD,true);
    }

    public boolean isRememberUser(){
        return sharedPreferences.getBoolean(KEY_REMEMBER_USER,true);
    }

    /**
     * Read-and-mark: returns the stored flag, which is true when never set, and then stores false,
     * so a second call returns false.
     */
    public boolean isFirstLoad(){
        boolean isFirstLoad=sharedPreferences.getBoolean(KEY_FIRST_LOAD, true);
        editor.putBoolean(KEY_FIRST_LOAD,false);
        editor.apply();
        return isFirstLoad;
    }
}
