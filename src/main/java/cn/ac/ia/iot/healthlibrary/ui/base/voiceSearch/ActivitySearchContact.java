/*
 * Pairs the voice search screen with its presenter: the presenter starts and stops voice input,
 * and the view receives decoded text, volume and the end of a session.
 */
package cn.ac.ia.iot.healthlibrary.ui.base.voiceSearch;

import cn.ac.ia.iot.healthlibrary.ui.base.other.IBasePresenter;
import cn.ac.ia.iot.healthlibrary.ui.base.other.IBaseView;

interface ActivitySearchContact {
    interface View extends IBaseView{
        void onVoiceDecode(String voice);
        void onVoiceChanged(int volume);
        void onVoiceEnd();
    }
    interface Presenter extends IBasePresenter{
        void onVoiceInput();
        void onVoiceOver();
    }
}
