package com.cn95598.enterprise.actionbar;

/**
 * ActionBar Action项抽象类，所有自定义的ActionBar Action项都需要继承此抽象类
 * 
 */
public abstract class AbstractAction implements Action {

}
