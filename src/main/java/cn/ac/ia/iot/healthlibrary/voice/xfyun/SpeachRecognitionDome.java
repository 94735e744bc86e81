/*
 * Starts speech recognition through the com.iflytek.cloud dialog and passes the recognized text or
 * the error description to one caller-supplied listener, using a single lazily created instance.
 * initSpeech registers the SDK utility, stores the context, a Gson parser and the listener, then
 * opens the dialog. The dialog listener reads those stored fields, so initSpeech must run before
 * any callback arrives. Each result JSON is parsed into ResultBean, and its word pieces are joined
 * into one string.
 */
package cn.ac.ia.iot.healthlibrary.voice.xfyun;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.List;

public class SpeachRecognitionDome {

    private static final String TAG = "SpeachRecognitionDome";

    private Gson mGson;
    private Context mContext;
    // 语音识别回调接口
    private MyRecognizerListener myRecognizerListener;


    /**
     * result gets the joined text of one dialog result callback; recError gets the SDK's error
     * description.
     */
    public interface MyRecognizerListener {
         void result(String json);
         void recError(String errorDes);
    }

    private SpeachRecognitionDome() {

    }

    public static SpeachRecognitionDome getInstance() {
        return SpeachRecognitionDemoHolder.instance;
    }

    /**
     * Holder class: the instance is built on the first getInstance call, and class initialisation
     * ensures it is built only once.
     */
    private static class SpeachRecognitionDemoHolder {
        private static final SpeachRecognitionDome instance = new SpeachRecognitionDome();
    }

    /**
     * Each call replaces the stored context and listener and opens a new dialog; the fields are
     * set before the dialog is shown because its callbacks read them.
     */
    public void initSpeech(Context context, MyRecognizerListener mRecognizerListener) {
        SpeechUtility.createUtility(context, "appid=" + "YOUR_APP_ID");
        mContext = context;
//        初始化gson对象
        mGson = new Gson();
//        设置接口回掉
        myRecognizerListener = mRecognizerListener;
        startSpeechDialog();
    }

    private void startSpeechDialog() {
//        1.创建RecognizerDialog对象
        RecognizerDialog mDialog = new RecognizerDialog(mContext, null);
//        2.设置accent、language等参数
        mDialog.setParameter("language", "zh_cn");
        mDialog.setParameter("accent", "mandarin");
//        3.设置回调接口
        mDialog.setListener(new MyRecognizerDialogListener());
//        4.显示dialog，接收语音输入
        mDialog.show();
    }


    class MyInitListener implements InitListener {

        @Override
        public void onInit(int code) {
            if (code != 0) {
                showTip("初始化失败 ");
            }
        }
    }


    class MyRecognizerDialogListener implements RecognizerDialogListener {


        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            // isLast is not checked, so every onResult call, partial ones included,
            // reaches the listener.
            String recognizerResultString = recognizerResult.getResultString();
            System.out.println(" 没有解析的 :" + recognizerResultString);
            // Every w of every cw of every ws entry is appended in order, e.g. ws
            // [{cw:[{w:"he"}]},{cw:[{w:"llo"}]}] yields "hello".
            List<ResultBean.WsBean> ws = mGson.fromJson(recognizerResult.getResultString(),ResultBean.class).getWs();

            String text = "";
//            遍历所有的ws wb
            for (int i = 0; i < ws.size(); i++) {
                List<ResultBean.WsBean.CwBean> cw = ws.get(i).getCw();
                for (int j = 0; j < cw.size(); j++) {
                    text = text + cw.get(j).getW();
                }
            }
        myRecognizerListener.result(text);

        }

        @Override
        public void onError(SpeechError speechError) {
            myRecognizerListener.recError(speechError.getErrorDescription());

        }

    }

    private void showTip(final String str) {
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT)
                .show();
    }

}
