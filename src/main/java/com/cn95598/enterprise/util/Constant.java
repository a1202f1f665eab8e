/*
 * Holds a static, initially null set of Tb_Jpush records shared app-wide.
 */
package com.cn95598.enterprise.util;

import com.cn95598.enterprise.db.model.Tb_Jpush;

import java.util.Set;

public class Constant {
	public static Set<Tb_Jpush> talist;

}
