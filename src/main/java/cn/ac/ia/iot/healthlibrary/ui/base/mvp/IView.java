package cn.ac.ia.iot.healthlibrary.ui.base.mvp;

/**
 * MVP的View标记接口
 */
public interface IView {
}
