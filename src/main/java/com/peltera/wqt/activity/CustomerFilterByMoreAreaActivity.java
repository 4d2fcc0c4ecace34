package com.peltera.wqt.activity;

import android.app.Activity;

import com.peltera.wqt.R;

/**
 * 按省市筛选客户
 */
public class CustomerFilterByMoreAreaActivity extends Activity {
	/** 各省的城市数组，顺序与 R.array.province_item 一致 */
	public static int[] city = { R.array.city_beijing, R.array.city_tianjin, R.array.city_hebei, R.array.city_shanxi,
			R.array.city_neimenggu, R.array.city_liaoning, R.array.city_jilin, R.array.city_heilongjiang,
			R.array.city_shanghai, R.array.city_jiangsu, R.array.city_zhejiang, R.array.city_anhui,
			R.array.city_fujian, R.array.city_jiangxi, R.array.city_shandong, R.array.city_henan,
			R.array.city_hubei, R.array.city_hunan, R.array.city_guangdong, R.array.city_guangxi,
			R.array.city_hainan, R.array.city_chongqing, R.array.city_sichuan, R.array.city_guizhou,
			R.array.city_yunnan, R.array.city_xizang, R.array.city_shaanxi, R.array.city_gansu,
			R.array.city_qinghai, R.array.city_ningxia, R.array.city_xinjiang, R.array.city_taiwan,
			R.array.city_xianggang, R.array.city_aomen };
}
