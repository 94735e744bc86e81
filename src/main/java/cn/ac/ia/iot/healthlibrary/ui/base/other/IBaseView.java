package cn.ac.ia.iot.healthlibrary.ui.base.other;

/**
 * Marker of a screen that a presenter drives.
 */
public interface IBaseView {
}
