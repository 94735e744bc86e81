/*
 * Empty marker type that BasePresenter uses as the bound for its view parameter.
 */
package cn.ac.ia.iot.sportshealth.im.mvp.base.view;

public interface IView { }
